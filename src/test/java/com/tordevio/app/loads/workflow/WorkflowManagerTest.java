package com.tordevio.app.loads.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.tordevio.app.Application;
import com.tordevio.app.Config;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.loads.LoadListActivityTest;
import com.tordevio.app.loads.StopMenuDialog;
import com.tordevio.app.loads.StopView;
import com.tordevio.app.loads.TripPlannerActivity;
import com.tordevio.app.loads.TripPlannerActivityTest;
import com.tordevio.app.loads.WorkflowResultHandler;
import com.tordevio.app.loads.event.LoadChangedEvent;
import com.tordevio.app.loads.event.WorkflowResponseEvent;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.dao.WorkflowAction;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.dao.LoadChange;
import com.tordevio.sdk.util.Action;

import org.junit.After;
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
        MapEngine.setLicenseGrantedForTest(false);
    }

    private <T> T await(Class<T> type) throws InterruptedException {
        ServerRule.await(() -> mEvents.stream().anyMatch(type::isInstance));
        T event = type.cast(mEvents.stream().filter(type::isInstance).findFirst().get());
        mEvents.clear();
        return event;
    }

    @Test
    public void formResultOfAStopActionIsPutToTheServer() throws Exception {
        signIn();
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
        signIn();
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

    /** The names of the stop rows of the load's screen, in order. */
    private static List<String> stopNames(TripPlannerActivity activity) {
        ViewGroup rows = (ViewGroup) Screens.find(activity.getWindow().getDecorView(), StopView.class).getParent();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (rows.getChildAt(i) instanceof StopView) {
                names.add(((TextView) rows.getChildAt(i).findViewById(R.id.stop_name)).getText().toString());
            }
        }
        return names;
    }

    /**
     * J15, J22: the panel of a point of interest adds it as a stop: the change is saved, the load
     * rebuilt by the offline script shows the stop, and the route is planned again.
     */
    @Test
    public void aPointOfInterestAddedFromItsPanelIsSavedAndTheLoadRebuiltAndPlanned() throws Exception {
        MapEngine.setLicenseGrantedForTest(true);
        TripPlannerActivity activity = LoadListActivityTest.openLoad("JDOE", "truck123", 0);
        AndroidXMapFragment map = TripPlannerActivityTest.map(activity);
        JsonObject batches = mServer.server.data.getAsJsonObject("routing").getAsJsonObject("batches");
        ServerRule.await(() -> batches.size() == 1);
        map.getMap().setZoomLevel(12);
        ServerRule.await(() -> {
            map.getMapGesture().tapForTest(new GeoCoordinate(37.937, -121.287));
            return activity.findViewById(R.id.poi_info).getVisibility() == View.VISIBLE;
        });
        activity.findViewById(R.id.poi_info_add_stop).performClick();

        ServerRule.await(() -> stopNames(activity).size() == 4);
        assertEquals("Stockton Truck Plaza", stopNames(activity).get(3));
        Application app = (Application) RuntimeEnvironment.getApplication();
        LoadChange change = app.getAppComponent().conversationManager().loadLoadChanges("L-1001").get(0);
        assertEquals("add_stop", change.getCommand());
        Load stored = app.getAppComponent().loadManager().getLoad("L-1001");
        assertEquals(List.of(change.getUuid()), stored.getLoadChangesApplied());
        assertTrue(stored.getSortedStopList().get(3).isUserStop());
        ServerRule.await(() -> batches.size() == 2);
    }

    /** J15, J22: a user stop's menu moves it down a place, then deletes it (the offline script). */
    @Test
    public void aUserStopsMenuMovesItDownAndDeletesIt() throws Exception {
        MapEngine.setLicenseGrantedForTest(true);
        TripPlannerActivity activity = LoadListActivityTest.openLoad("JDOE", "truck123", 2);
        ViewGroup rows = (ViewGroup) Screens.find(activity.getWindow().getDecorView(), StopView.class).getParent();
        assertEquals(List.of("River City Foods", "Elk Grove truck parking", "Lodi Cannery"), stopNames(activity));

        rows.getChildAt(1).findViewById(R.id.stop_menu_icon).performClick();
        TripPlannerActivityTest.dialog(activity, StopMenuDialog.TAG).findViewById(R.id.stop_menu_move_down).performClick();
        ServerRule.await(() -> stopNames(activity).get(2).equals("Elk Grove truck parking"));

        rows.getChildAt(2).findViewById(R.id.stop_menu_icon).performClick();
        TripPlannerActivityTest.dialog(activity, StopMenuDialog.TAG).findViewById(R.id.stop_menu_delete).performClick();
        ServerRule.await(() -> stopNames(activity).equals(List.of("River City Foods", "Lodi Cannery")));
    }
}
