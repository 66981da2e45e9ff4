/*
 * Runs LoadManager synchronizations against the rule's server under Robolectric and checks what a
 * freshly built manager reads back afterwards. Each sync goes through synchronizeAs, which sets a
 * token in the manager's session and then waits until this test receives an end or failure event
 * from the EventBus. This is why register must run before any sync, and unregister after each
 * test.
 */
package com.tordevio.sdk.loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.tordevio.app.ServerRule;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.event.SynchronizeFailedEvent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class LoadManagerTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    /**
     * Filled by the onEvent methods and watched by synchronizeAs; it is cleared before each sync
     * so that an event from the previous sync cannot end the next wait early.
     */
    private final List<Object> mEvents = new ArrayList<>();

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The default EventBus finds these by the onEvent name, so they must stay public and keep that
     * name.
     */
    public void onEvent(SynchronizeEndedEvent event) {
        mEvents.add(event);
    }

    public void onEvent(SynchronizeFailedEvent event) {
        mEvents.add(event);
    }

    private LoadManager synchronizeAs(String token) throws Exception {
        LoadManager manager = new LoadManager(RuntimeEnvironment.getApplication());
        manager.mSessionManager.setAuthentication(
                new Gson().fromJson("{\"token\": \"" + token + "\"}", Authentication.class));
        mEvents.clear();
        manager.synchronize(true);
        ServerRule.await(() -> !mEvents.isEmpty());
        return manager;
    }

    @Test
    public void storesTheDriversLoadsAndKeepsTheDevicesStateOnTheNextSync() throws Exception {
        LoadManager manager = synchronizeAs(mServer.signIn("JDOE", "truck123"));
        Load load = manager.getLoad("L-1001");
        load.setLocationUpdatesActive(true);
        manager.updateLoad(load);
        // A second sync must keep the location-updates flag the device set; the reader checks it
        // below.
        synchronizeAs(mServer.signIn("JDOE", "truck123"));

        // A new manager holds nothing in memory, so everything it returns comes from what the two
        // syncs stored.
        LoadManager reader = new LoadManager(RuntimeEnvironment.getApplication());
        assertEquals(3, reader.getLoads().size());
        load = reader.getLoad("L-1001");
        assertEquals("Bay Foods DC", load.getSortedStopList().get(2).getName());
        assertEquals(37.7397, load.getViasBefore(3L).get(0).getLocation().getLatitude(), 1e-9);
        assertTrue(load.isLocationUpdatesActive());
        assertEquals(1, reader.getLoadsWithUpdates().size());
        assertTrue(reader.getJavascript(load.getOfflineWorkflowJavascriptUrl()).contains("function executeWorkflow"));
    }

    @Test
    public void rejectedTokenLeavesTheStoredLoads() throws Exception {
        synchronizeAs(mServer.signIn("JDOE", "truck123"));
        // The unknown token makes the sync fail, and the three loads stored by the first sync must
        // still be there.
        LoadManager manager = synchronizeAs("t-unknown");

        assertTrue(mEvents.get(0) instanceof SynchronizeFailedEvent);
        assertEquals(3, manager.getLoads().size());
    }
}
