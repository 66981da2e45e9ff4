/*
 * Drives the sign-in screen through three entry routes besides the typed form and checks where
 * each leads, under Robolectric with the test server from ServerRule. Each test builds
 * LoginActivity from a launch intent, or after installing a content provider defined here, and
 * then either takes the first screen it starts through nextScreen or waits for a dialog. The
 * Firebase provider is set up before every test because the app depends on it existing first, and
 * the event-bus recorder is registered only by the test that needs it.
 */
package com.tordevio.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.firebase.provider.FirebaseInitProvider;
import com.tordevio.app.OtherAppProvider;
import com.tordevio.app.Config;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.geotab.HOSActivity;
import com.zonarsystems.twenty20.sdk.driver.DriverProfile;
import com.zonarsystems.twenty20.sdk.driver.DriverProfileManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.SubscriberExceptionEvent;

/**
 * Sign-in by a launch ticket, team sign-in to the HOS page, and the Zonar driver app's
 * driver signed in automatically.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherSignInsTest {

    /**
     * Each test gets its own server whose data the tests can read and change, as the unreachable
     * base URL below does.
     */
    @Rule
    public ServerRule mServer = new ServerRule();

    @Before
    public void startFirebase() {
        // The host's part: Android creates the manifest's Firebase provider before the app.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tordevio.app.firebaseinitprovider");
    }

    /**
     * Waits until the activity has recorded a start request, then takes that intent off its queue;
     * peek only looks, while getNext removes the intent, so a second call would wait for the next
     * start.
     */
    private static Intent nextScreen(Activity activity) throws InterruptedException {
        ServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launchTicketSignsIn() throws Exception {
        // Only the ticket extra is set, so the screen has to sign in from it with no typed
        // username or password.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("ticket", "ticket-jdoe-1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // Reaching the dashboard's component proves the ticket alone was accepted.
        assertEquals(DashboardActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }

    /** Records the failures of the app's event handlers, which the event bus logs and drops. */
    public static class HandlerFailures extends ArrayList<Throwable> {
        /**
         * The event bus calls this by its onEvent name and parameter type; registering an instance
         * collects every exception a subscriber threw while handling some other event.
         */
        public void onEvent(SubscriberExceptionEvent event) {
            add(event.throwable);
        }
    }

    @Test
    public void launchTicketWithoutTheServerShowsTheSignInError() throws Exception {
        // Points the app's server base URL at a loopback port the test expects to be closed, so
        // the ticket exchange fails instead of reaching the test server.
        mServer.setMetaData(Config.META_DRIVE_AXLE_BASE_URL, "http://127.0.0.1:1");
        HandlerFailures failures = new HandlerFailures();
        // Registered before the activity is built so failures thrown during its first sign-in
        // attempt are caught too.
        EventBus.getDefault().register(failures);
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra("ticket", "ticket-jdoe-1");
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // The failure shows up as a dialog, not a started screen, so the test waits for a dialog
        // and then searches its view texts for the error label.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(Screens.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.label_sign_in_error)));
        // Comparing with an empty ArrayList works because list equality compares elements only;
        // any thrown handler exception would appear here and fail the test with its message.
        assertEquals(new ArrayList<>(), failures);
    }

    @Test
    public void teamSignInOpensTheTeamsHosPage() throws Exception {
        // The team flag switches the form to team sign-in; the test then fills the same username,
        // password and terms fields.
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class)
                .putExtra(LoginActivity.ARG_TEAM_LOGIN, true);
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        // The form may not exist right after setup, so the fields are looked up only once the
        // username view appears.
        ServerRule.await(() -> activity.findViewById(R.id.username) != null);
        ((EditText) activity.findViewById(R.id.username)).setText("TEAM2");
        ((EditText) activity.findViewById(R.id.password)).setText("team789");
        ((CheckBox) activity.findViewById(R.id.termsCheckBox)).setChecked(true);
        // The click only works with the terms box checked, which is why it is set just before.
        activity.findViewById(R.id.login).performClick();

        Intent next = nextScreen(activity);
        assertEquals(HOSActivity.class.getName(), next.getComponent().getClassName());
        // The URL passed on is the server base followed by "/hos/" and the typed team name, here
        // "TEAM2".
        assertEquals("http://127.0.0.1:8080/hos/TEAM2", next.getStringExtra("ARG_TEAM_URL"));
    }

    /** Plays the Zonar driver app: JDOE is logged in there. */
    public static class ZonarDriverApp extends OtherAppProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Builds a cursor with just the two driver-profile columns and one row; every query
            // returns this row whatever its URI, projection or selection.
            MatrixCursor cursor = new MatrixCursor(new String[]{DriverProfile.COLUMN_EXTERNAL_ID, DriverProfile.COLUMN_PIN});
            cursor.addRow(new Object[]{"JDOE", "truck123"});
            return cursor;
        }
    }

    @Test
    public void zonarDriverIsSignedIn() throws Exception {
        // Registering under the driver-profile authority makes the app see a driver already logged
        // in there.
        Robolectric.setupContentProvider(ZonarDriverApp.class, DriverProfileManager.AUTHORITY);
        // No extras and no typed fields: reaching the dashboard can only come from the provider's
        // JDOE row.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(DashboardActivity.class.getName(), nextScreen(activity).getComponent().getClassName());
    }
}
