/*
 * Tests the drive-tracking foreground service under Robolectric against the local server that
 * ServerRule runs. Each test gets a running DriveManagerService in one of two ways. It signs in
 * through the login screen and replays the service start that sign-in requests, or it stores an
 * identity itself and starts the service by hand. Assertions then read the foreground
 * notification, the server's recorded data, the dashboard alerts kept in Prefs and toasts.
 * ServerRule.await polls wherever the service reacts asynchronously. Location permission is
 * granted before every start.
 */
package com.tordevio.app.pridatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.Gson;
import com.pridatra.DriveScreenActivity;
import com.pridatra.internal.JDrive;
import com.tordevio.app.Prefs;
import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.pridatra.event.PridatraDashboardEvent;
import com.tordevio.sdk.auth.Authentication;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class DriveManagerServiceTest {

    /**
     * Local server whose base URL the helpers sign in against and whose data map records what the
     * service sent.
     */
    @Rule
    public ServerRule mServer = new ServerRule();

    private final Application mApp = RuntimeEnvironment.getApplication();
    /**
     * Set only by signInAndStart; the notification-stop test needs the dashboard it returns to
     * open the menu afterwards.
     */
    private DashboardActivity mDashboard;

    /** Signs ASMITH in at the server and stores the identity (with its bypass), as the sign-in does. */
    private Authentication signInAsmith() throws Exception {
        // Logs in over plain HTTP; setDoOutput makes the connection send a body, so the request
        // goes out as a POST with the credentials as JSON.
        HttpURLConnection connection = (HttpURLConnection) new URL(mServer.server.getBaseUrl() + "/auth/login").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write("{\"username\":\"ASMITH\",\"password\":\"haul456\"}".getBytes());
        // Reading the response sends the request and waits for the reply. The identity is only
        // parsed and returned here; storing it is left to the caller.
        Authentication identity = new Gson().fromJson(new InputStreamReader(connection.getInputStream()), Authentication.class);
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return identity;
    }

    private ServiceController<DriveManagerService> start() {
        // Builds the service with a start-action intent, runs onCreate, then onStartCommand with
        // flags 0 and start id 1, as a first start by the system would.
        return Robolectric.buildService(DriveManagerService.class, new Intent("action.START_SERVICE")).create().startCommand(0, 1);
    }

    /** Signs ASMITH in through the login form and starts the drive service that the sign-in asks for, as Android does. */
    private DriveManagerService signInAndStart() throws Exception {
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        mDashboard = Screens.signIn("ASMITH", "haul456");
        // Sign-in must have asked for a service; the next started service intent is taken and
        // checked to target DriveManagerService before it is replayed.
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(DriveManagerService.class.getName(), started.getComponent().getClassName());
        // Replays that exact intent, so the service sees the same action and extras the sign-in
        // sent.
        return Robolectric.buildService(DriveManagerService.class, started).create().startCommand(0, 1).get();
    }

    @Test
    public void startsFromTheBypassAndSignsInThroughTheServer() throws Exception {
        DriveManagerService service = signInAndStart();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The ongoing flag keeps the tracking notification from being swiped away.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals("Drive tracking is running.", shadowOf(notification).getContentText().toString());
        // The service's own sign-in reaches the server asynchronously, so this waits for exactly
        // one record, then checks its driver id is built from the signed-in username.
        ServerRule.await(() -> mServer.server.data.getAsJsonArray("pridatra").size() == 1);
        assertEquals("driver-ASMITH", mServer.server.data.getAsJsonArray("pridatra").get(0).getAsJsonObject()
                .getAsJsonObject("entityInfo").getAsJsonObject("driver").get("id").getAsString());

        // Once the engine is ready, the dashboard action opens its screen.
        ServerRule.await(() -> {
            // Each poll posts the dashboard event again and checks the next started activity, so
            // the wait ends on the first post that opens the drive screen.
            EventBus.getDefault().post(new PridatraDashboardEvent());
            Intent next = shadowOf(mApp).getNextStartedActivity();
            return next != null && DriveScreenActivity.class.getName().equals(next.getComponent().getClassName());
        });
        // A successful start leaves no dashboard alert stored.
        assertFalse(Prefs.hasDashboardAlerts(mApp));
    }

    @Test
    public void afterTheNotificationsStopTheDriveDashboardSaysTrackingIsNotRunning() throws Exception {
        DriveManagerService service = signInAndStart();

        // Fires the first action of the foreground notification. Idling the main looper runs what
        // that send queued before the menu is tapped.
        shadowOf(service).getLastForegroundNotification().actions[0].actionIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Screens.tapMenu(mDashboard, "Drive dashboard");
        assertEquals("Drive tracking is not running.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rejectedCredentialGivesTheDashboardAlertCard() throws Exception {
        Authentication identity = signInAsmith();
        // The bypass token is swapped for one the server refuses, so the service's sign-in fails.
        identity.getBypass().credentialToken = "revoked";
        Prefs.putIdentity(mApp, identity);
        // Started by hand rather than through sign-in, so the altered stored identity is what the
        // service reads.
        DriveManagerService service = start().get();

        // The failure is reported as a stored dashboard alert whose text property carries the
        // message, then the service leaves the foreground.
        ServerRule.await(() -> Prefs.hasDashboardAlerts(mApp));
        assertEquals("Drive tracking is not running.",
                Prefs.getDashboardAlerts(mApp).get(0).getProperties().get("text").getAsString());
        ServerRule.await(() -> shadowOf(service).isForegroundStopped());
    }

    @Test
    public void anEngineFailureOfAnotherKindAlsoGivesTheAlertCardAndStops() throws Exception {
        DriveManagerService service = signInAndStart();

        // The engine reports a failure of its own, neither HTTP nor a rejected identity.
        JDrive.instance().emit("{\"eventType\":\"exception\",\"exceptionType\":\"storage\",\"message\":\"disk full\"}");
        // The stop is awaited first, so the alert is read only after the service has reacted to
        // the event.
        ServerRule.await(() -> shadowOf(service).isForegroundStopped());
        assertEquals("Drive tracking is not running.",
                Prefs.getDashboardAlerts(mApp).get(0).getProperties().get("text").getAsString());
    }
}
