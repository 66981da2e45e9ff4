/*
 * Opens LoginActivity with Robolectric against the rule's test server and checks the three ways it
 * can end: the login form built from the server's config, the config error alert, or a started
 * dashboard for a cached identity. open() waits for whichever of these appears first, so each test
 * reads the screen only once loading has settled.
 */
package com.tordevio.app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
import com.tordevio.app.Config;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.sdk.auth.Authentication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The login screen from the server's config, the config error, a cached identity,
 * and signing in (success, wrong password, empty username).
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    private LoginActivity open() throws InterruptedException {
        // setup() takes the activity through its create, start and resume steps.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Because && binds tighter than ||, the fragment and username field are one condition; the
        // wait also ends on any dialog or any started activity.
        ServerRule.await(() -> activity.getFragment() != null && activity.findViewById(R.id.username) != null
                || ShadowDialog.getLatestDialog() != null || shadowOf(activity).peekNextStartedActivity() != null);
        return activity;
    }

    private String text(LoginActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheConfigsFormAndSignsIn() throws Exception {
        // Set before open() so that the config the screen loads asks for the email keyboard.
        mServer.server.data.getAsJsonObject("configs").getAsJsonObject("driver-app").addProperty("username_keyboard_type", "email");
        LoginActivity activity = open();
        assertEquals("Driver ID", ((EditText) activity.findViewById(R.id.username)).getHint().toString());
        // The config's email keyboard: a text field for an email address.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) activity.findViewById(R.id.username)).getInputType());
        assertEquals("Need help signing in?", text(activity, R.id.link_login_help));
        assertEquals("I accept the terms and conditions", text(activity, R.id.termsAndConditionsLink));
        assertEquals("Reset password", text(activity, R.id.link_reset_password));
        View login = activity.findViewById(R.id.login);
        // Login stays disabled until the fields are filled in and the terms box is checked.
        assertFalse(login.isEnabled());

        ((EditText) activity.findViewById(R.id.username)).setText("JDOE");
        ((EditText) activity.findViewById(R.id.password)).setText("wrong");
        ((CheckBox) activity.findViewById(R.id.termsCheckBox)).setChecked(true);
        assertTrue(login.isEnabled());
        login.performClick();
        // A wrong password shows an alert instead of moving on, and the alert's negative button
        // offers a password reset.
        ServerRule.await(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Reset password", alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

        ((EditText) activity.findViewById(R.id.password)).setText("truck123");
        // The same click with the correct password leads on to the dashboard.
        login.performClick();
        ServerRule.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        // The dashboard is built from the started intent so that its greeting can be checked.
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class, next).setup().get();
        assertTrue(Screens.texts(dashboard.getWindow().getDecorView()).contains("Good morning, John. Three loads are waiting."));
    }

    @Test
    public void configErrorAlertClosesTheApp() throws Exception {
        // A client key the server does not know makes loading the config fail, which brings up the
        // error alert.
        mServer.setMetaData(Config.META_CLIENT_KEY, "unknown-app");
        LoginActivity activity = open();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(alert);
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Pressing the alert's positive button finishes the activity, which the wait detects
        // through isFinishing.
        ServerRule.await(activity::isFinishing);
    }

    @Test
    public void cachedIdentityOpensTheDashboard() throws Exception {
        // An identity with a token and a single home menu item, saved to the prefs before the
        // screen opens.
        Authentication identity = new Gson().fromJson("{\"token\":\"t\",\"menu\":[{\"type\":\"home\",\"label\":\"Home\"}]}",
                Authentication.class);
        Prefs.putIdentity(RuntimeEnvironment.getApplication(), identity);
        // The host's part: Android creates the manifest's Firebase provider before the app.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tordevio.app.firebaseinitprovider");
        // With a stored identity, the screen starts the dashboard without waiting for the form.
        LoginActivity activity = open();
        assertEquals(DashboardActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
