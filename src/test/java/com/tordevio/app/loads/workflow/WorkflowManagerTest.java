package com.tordevio.app.loads.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tordevio.app.Application;
import com.tordevio.app.Config;
import com.tordevio.app.Prefs;
import com.tordevio.app.ServerRule;
import com.tordevio.app.loads.WorkflowResultHandler;
import com.tordevio.app.loads.command.AddStopCommand;
import com.tordevio.app.loads.event.LoadChangedEvent;
import com.tordevio.app.loads.event.WorkflowResponseEvent;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.dao.WorkflowAction;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.dao.LoadChange;
import com.tordevio.sdk.util.Action;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class WorkflowManagerTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    private final List<Object> mEvents = new ArrayList<>();
    private WorkflowManager mManager;

    public void onEvent(SynchronizeEndedEvent event) {
        mEvents.add(event);
    }

    public void onEvent(WorkflowResponseEvent event) {
        mEvents.add(event);
    }

    public void onEvent(LoadChangedEvent event) {
        mEvents.add(event);
    }

    /** Signs JDOE in for the app's managers (identity saved) and synchronizes his loads. */
    @Before
    public void signIn() throws Exception {
        EventBus.getDefault().register(this);
        mManager = new WorkflowManager((Application) RuntimeEnvironment.getApplication());
        Authentication identity = new Gson().fromJson("{\"token\": \""
                + mServer.signIn("JDOE", "truck123") + "\", \"username\": \"JDOE\"}", Authentication.class);
        Prefs.putIdentity(RuntimeEnvironment.getApplication(), identity);
        mManager.mSessionManager.setAuthentication(identity);
        mManager.mLoadManager.synchronize(true);
        await(SynchronizeEndedEvent.class);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        ServerRule.await(() -> mEvents.stream().anyMatch(type::isInstance));
        T event = type.cast(mEvents.stream().filter(type::isInstance).findFirst().get());
        mEvents.clear();
        return event;
    }

    @Test
    public void formResultOfAStopActionIsPutToTheServer() throws Exception {
        Load load = mManager.mLoadManager.getLoad("L-1001");
        WorkflowResultHandler handler = new WorkflowResultHandler(RuntimeEnvironment.getApplication(),
                mManager.mLoadManager, mManager);
        handler.registerForEvents();
        handler.setLoad(load);
        handler.startAction(new Gson().fromJson("{\"code\": \"arrive\"}", Action.class), "L-1001", 1L);
        handler.handle(7001, Activity.RESULT_OK, new Intent()
                .putExtra("RESULT_WORKFLOW_ACTION_DATA", "{\"dock\": \"4\"}")
                .putExtra("RESULT_WORKFLOW_ACTION_UUID", "fv-bol-1"));

        assertEquals(WorkflowManager.Status.SUCCESS, await(WorkflowResponseEvent.class).getStatus());
        JsonObject actions = mServer.server.data.getAsJsonObject("loads").getAsJsonObject("actions");
        JsonObject sent = actions.entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("arrive", sent.get("action_code").getAsString());
        assertEquals("fv-bol-1", sent.get("form_version_uuid").getAsString());
        // The handler's sync brings the server's load, now at its next stop.
        await(SynchronizeEndedEvent.class);
        assertTrue(mManager.mLoadManager.getLoad("L-1001").getStop(2L).getCurrent());
        handler.unregisterForEvents();
    }

    @Test
    public void offlineTheScriptAdvancesTheLoadAndTheActionIsSentLater() throws Exception {
        mServer.setMetaData(Config.META_BASE_URL, "http://127.0.0.1:9");
        WorkflowAction action = new WorkflowAction(null, "wa-offline-1", "L-1001", 1L, "arrive", null,
                null, null, null, new Date(), null);
        mManager.send(action, mManager.mLoadManager.getLoad("L-1001"));

        assertEquals(WorkflowManager.Status.FAILURE, await(WorkflowResponseEvent.class).getStatus());
        Load offline = mManager.mLoadManager.getLoad("L-1001");
        assertTrue(offline.hasPendingWorkflows());
        assertFalse(offline.getStop(1L).getCurrent());
        assertTrue(offline.getStop(2L).getCurrent());

        mServer.setMetaData(Config.META_BASE_URL, mServer.server.getBaseUrl());
        mManager.processAllPendingWorkflows();
        await(SynchronizeEndedEvent.class);
        assertTrue(mServer.server.data.getAsJsonObject("loads").getAsJsonObject("actions").has("wa-offline-1"));
        assertFalse(mManager.mLoadManager.getLoad("L-1001").hasPendingWorkflows());
        assertTrue(mManager.loadPendingWorkflowActions("L-1001").isEmpty());
    }

    @Test
    public void addedStopIsSavedAndTheLoadRebuiltByTheScript() throws Exception {
        mManager.saveLoadChange("L-1001", null, new AddStopCommand(new Coordinate(37.8, -121.9)));

        LoadChangedEvent event = await(LoadChangedEvent.class);
        LoadChange change = event.getLoadChange();
        assertEquals("add_stop", change.getCommand());
        assertEquals(change, mManager.mConversationManager.loadLoadChanges("L-1001").get(0));
        Load stored = mManager.mLoadManager.getLoad("L-1001");
        assertEquals(List.of(change.getUuid()), stored.getLoadChangesApplied());
        Stop added = stored.getSortedStopList().get(3);
        assertTrue(added.isUserStop());
        assertEquals(-121.9, added.getLocation().getLongitude(), 1e-9);
    }
}
