/*
 * Robolectric tests of the app's session handling against the server started by ServerRule. One
 * test checks that a new push token is stored in the server's session. The other checks that a
 * failed verify clears the saved identity and opens the login screen with an expiry message.
 */
package com.tordevio.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.google.firebase.provider.FirebaseInitProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tordevio.app.login.LoginActivity;
import com.tordevio.app.push.MessagingService;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.RequestVerifyEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    /**
     * The app under test, cast to the app's own Application class.
     */
    private final Application mApp = (Application) RuntimeEnvironment.getApplication();

    /** The host's part: Android runs the manifest's FirebaseInitProvider before the app starts. */
    @Before
    public void startFirebase() {
        // Must run before the app uses Firebase, as the host would do on launch.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.tordevio.app.firebaseinitprovider");
    }

    private Authentication identity(String token) {
        // Builds an identity from JSON with the given token and the user "JDOE".
        return new Gson().fromJson("{\"token\": \"" + token + "\", \"username\": \"JDOE\"}", Authentication.class);
    }

    @Test
    public void tokenRefreshIsVerifiedAtTheServer() throws Exception {
        // Makes a real session at the server, so the token is one the server knows.
        String token = mServer.signIn("JDOE", "truck123");
        // The login event comes before the token refresh, so there is a signed-in identity for the
        // refresh to send.
        EventBus.getDefault().post(new LoginSucceededEvent(identity(token)));
        // Calls the push service's token callback as the messaging system would.
        Robolectric.buildService(MessagingService.class).create().get().onNewToken("fcm-token-2");

        // Reads the server's live in-memory data, so the check below sees the update once it
        // lands.
        JsonObject session = mServer.server.data.getAsJsonObject("auth").getAsJsonObject("sessions").getAsJsonObject(token);
        ServerRule.await(() -> session.has("gcm_registration_id"));
        assertEquals("fcm-token-2", session.get("gcm_registration_id").getAsString());
    }

    @Test
    public void rejectedVerifyLogsOutToLoginWithTheMessage() throws Exception {
        // Saves an identity whose token the server never issued.
        Prefs.putIdentity(mApp, identity("revoked-token"));
        EventBus.getDefault().post(new LoginSucceededEvent(identity("revoked-token")));
        // Asks the app to verify the session, which the server rejects.
        EventBus.getDefault().post(new RequestVerifyEvent());

        ServerRule.await(() -> !Prefs.hasIdentity(mApp));
        Intent login = shadowOf(mApp).getNextStartedActivity();
        // Skips any other screens that were started until the login screen's intent turns up.
        while (login != null && !LoginActivity.class.getName().equals(login.getComponent().getClassName())) {
            login = shadowOf(mApp).getNextStartedActivity();
        }
        // The login intent carries the expiry message in "ARG_MESSAGE".
        assertEquals("Your session has expired. Please log in again.", login.getStringExtra("ARG_MESSAGE"));
    }
}
