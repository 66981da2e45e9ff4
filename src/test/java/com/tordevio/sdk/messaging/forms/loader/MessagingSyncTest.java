/*
 * Checks the messaging sync under Robolectric against the rule's server. signIn builds a
 * ConversationManager on the ConversationsLoader's config and session, so whatever a sync stores
 * is what the loaders read. One test syncs down and reads conversations and a form version back
 * through the loaders. The other saves a location update locally, syncs, and looks for it in the
 * server's data for the user.
 */
package com.tordevio.sdk.messaging.forms.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.tordevio.app.ServerRule;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.FormVersion;
import com.tordevio.sdk.util.inject.InjectingApplication;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class MessagingSyncTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    private InjectingApplication mApp;
    private ConversationsLoader mLoader;
    private ConversationManager mManager;

    /** The manager works on the loaders' database: the session the component gave the loader. */
    @Before
    public void signIn() throws Exception {
        mApp = (InjectingApplication) RuntimeEnvironment.getApplication();
        mLoader = new ConversationsLoader(mApp);
        SessionManager sessionManager = new SessionManager();
        // The token comes from the server's sign-in, and the username matches the JDOE entry that
        // user() reads.
        sessionManager.setAuthentication(new Gson().fromJson(
                "{\"token\": \"" + mServer.signIn("JDOE", "truck123") + "\", \"username\": \"JDOE\"}", Authentication.class));
        mManager = new ConversationManager(mApp, mLoader.mConfig, sessionManager,
                Volley.newRequestQueue(mApp), mLoader.mSession, EventBus.getDefault());
    }

    @Test
    public void loadersReadWhatTheSyncStored() throws Exception {
        mManager.syncForeground(false);
        // The test waits for hasEverSynced before reading, so the loaders see stored data and not
        // an empty store.
        ServerRule.await(() -> ConversationManager.hasEverSynced(mApp, mLoader.mConfig));

        // loadInBackground is called directly on the test thread, without starting the loader.
        List<Conversation> conversations = mLoader.loadInBackground();
        // The server's two conversations for the user; the first one, with this subject, holds two
        // transactions.
        assertEquals(2, conversations.size());
        assertEquals("Load 1001 pickup", conversations.get(0).getSubject());
        assertEquals(2, conversations.get(0).getTxs().size());

        // Reads the stored form version for the code FUEL; its validation script holds the message
        // that the form test triggers when gallons is empty.
        FormVersion fuel = new FormVersionLoader(mApp, "FUEL").loadInBackground();
        assertEquals("fv-fuel-2", fuel.getUuid());
        assertTrue(fuel.getValidationScript().contains("Gallons must be more than zero"));
    }

    @Test
    public void locationUpdateIsSentWithTheSync() throws Exception {
        mManager.saveLocationUpdate(mManager.createLocationUpdate("1001",
                JsonParser.parseString("{\"location\": {\"latitude\": 41.9, \"longitude\": -87.6}}"), null));
        // The update was only saved locally; this sync must carry it to the server.
        mManager.sync(true);

        JsonObject jdoe = user("JDOE");
        // The user's server data gets location_updates only when the upload arrives, so the wait
        // keys on that field.
        ServerRule.await(() -> jdoe.has("location_updates"));
        JsonObject update = jdoe.getAsJsonArray("location_updates").get(0).getAsJsonObject();
        assertEquals("1001", update.get("load_reference").getAsString());
        // The server keeps the parsed JSON as the update's location, so the latitude sits one
        // level deeper, under location.location.
        assertEquals(41.9, update.getAsJsonObject("location").getAsJsonObject("location")
                .get("latitude").getAsDouble(), 0);
    }

    private JsonObject user(String username) {
        return mServer.server.data.getAsJsonObject("messaging").getAsJsonObject("users").getAsJsonObject(username);
    }
}
