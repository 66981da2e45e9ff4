/*
 * Exercises AuthManager login and token verification against the test server, catching the four
 * result events posted on the default EventBus in arrival order. A correct password yields an
 * Authentication with a token, dashboard and menu, and verifying that token returns the same user.
 * A wrong password, and a token the server does not know, both produce events marked as a bad
 * login.
 */
package com.tordevio.sdk.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tordevio.app.ServerRule;
import com.tordevio.sdk.auth.event.LoginFailedEvent;
import com.tordevio.sdk.auth.event.LoginSucceededEvent;
import com.tordevio.sdk.auth.event.VerifyFailedEvent;
import com.tordevio.sdk.auth.event.VerifySucceededEvent;
import com.tordevio.sdk.util.Action;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class AuthManagerTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    /**
     * All four event types are appended to one list, so a second request's event is read from
     * index 1.
     */
    private final List<Object> mEvents = new ArrayList<>();
    private AuthManager mAuth;

    @Before
    public void register() {
        EventBus.getDefault().register(this);
        // A new manager is built for each test after registration.
        mAuth = new AuthManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    public void onEvent(LoginSucceededEvent event) {
        mEvents.add(event);
    }

    public void onEvent(LoginFailedEvent event) {
        mEvents.add(event);
    }

    public void onEvent(VerifySucceededEvent event) {
        mEvents.add(event);
    }

    public void onEvent(VerifyFailedEvent event) {
        mEvents.add(event);
    }

    /**
     * Wraps the two strings in the JSON object that login takes; the second argument is always
     * false here.
     */
    private void login(String username, String password) {
        JsonObject credentials = new JsonObject();
        credentials.addProperty("username", username);
        credentials.addProperty("password", password);
        mAuth.login(credentials, false);
    }

    @Test
    public void goodPasswordGivesTheIdentityWhoseTokenVerifies() throws Exception {
        // The username is sent in lower case, while the verified identity later reports it in
        // upper case.
        login("jdoe", "truck123");

        ServerRule.await(() -> !mEvents.isEmpty());
        Authentication auth = ((LoginSucceededEvent) mEvents.get(0)).getAuthentication();
        assertNotNull(auth.getToken());
        // The dashboard must hold two entries, and the flattened menu must contain at least one
        // SCAN_FLOW action.
        assertEquals(2, auth.getDashboard().size());
        assertTrue(auth.getFlattenedMenu().anyMatch(action -> action.getType() == Action.Type.SCAN_FLOW));

        // Verifies the token just received, passing an empty map.
        mAuth.verify(auth, new HashMap<>());
        // Waits for a second event because the login event is still at index 0.
        ServerRule.await(() -> mEvents.size() > 1);
        assertEquals("JDOE", ((VerifySucceededEvent) mEvents.get(1)).getAuthentication().getUsername());
    }

    @Test
    public void wrongPasswordIsABadLogin() throws Exception {
        login("jdoe", "wrong");

        ServerRule.await(() -> !mEvents.isEmpty());
        LoginFailedEvent event = (LoginFailedEvent) mEvents.get(0);
        assertTrue(event.isBadLogin());
        // The status code is a boxed Integer, so it is compared with Integer.valueOf(401).
        assertEquals(Integer.valueOf(401), event.getNetworkResponseStatusCode());
    }

    @Test
    public void verifyWithAnUnknownTokenIsABadLogin() throws Exception {
        // An Authentication carrying only a token the server has never issued.
        mAuth.verify(new Gson().fromJson("{\"token\": \"unknown\"}", Authentication.class), new HashMap<>());

        ServerRule.await(() -> !mEvents.isEmpty());
        assertTrue(((VerifyFailedEvent) mEvents.get(0)).isBadLogin());
    }
}
