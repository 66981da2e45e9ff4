/*
 * Exercises workflow actions and stop changes on a load's trip planner against the rule's test
 * server. Results are read from the server's recorded data, the app's load and conversation
 * managers, and the stop rows on screen. Private helpers tap views by label, find the stop marked
 * current by its indicator colour, fill in the arrival form, and pass the form screen's result
 * back to the planner with receiveResult. The tests wait with ServerRule.await because sends,
 * syncs, rebuilds and replanning all finish asynchronously; only the map tests grant the licence,
 * and it is revoked after every test.
 */
package com.tordevio.app.loads.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.tordevio.app.Application;
import com.tordevio.app.Config;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.loads.LoadListActivity;
import com.tordevio.app.loads.LoadListActivityTest;
import com.tordevio.app.loads.StopMenuDialog;
import com.tordevio.app.loads.StopView;
import com.tordevio.app.loads.TripPlannerActivity;
import com.tordevio.app.loads.TripPlannerActivityTest;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.dao.LoadChange;
import com.tordevio.sdk.messaging.forms.FormFragment;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;

import java.util.ArrayList;
import java.util.List;

/**
 * Workflow actions and load changes from the load's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class WorkflowManagerTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @After
    public void revokeLicence() {
        MapEngine.setLicenseGrantedForTest(false);
    }

    /** Taps the view under the root that shows this label. */
    private static void tap(View root, String label) {
        // Searches depth first and clicks every TextView whose text matches, not only the first;
        // when nothing matches, nothing happens and no error is raised.
        if (root instanceof TextView && label.contentEquals(((TextView) root).getText())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                tap(((ViewGroup) root).getChildAt(i), label);
            }
        }
    }

    /** The name of the stop row marked current. */
    private static String currentStop(TripPlannerActivity activity) {
        // The current row's indicator has this colour as its background, read here from the app's
        // resources.
        int current = activity.getResources().getColor(R.color.current_dispatch);
        // The container of the stop rows is taken as the parent of the first StopView.
        ViewGroup rows = (ViewGroup) Screens.find(activity.getWindow().getDecorView(), StopView.class).getParent();
        for (int i = 0; i < rows.getChildCount(); i++) {
            View indicator = rows.getChildAt(i).findViewById(R.id.stop_current_indicator);
            // Rows without an indicator are skipped; the cast expects each indicator's background
            // to be a plain ColorDrawable.
            if (indicator != null && ((ColorDrawable) indicator.getBackground()).getColor() == current) {
                return ((TextView) rows.getChildAt(i).findViewById(R.id.stop_name)).getText().toString();
            }
        }
        // Returns null when no row has the current colour; the waits compare using the expected
        // string's equals, so a null does not throw.
        return null;
    }

    /**
     * Taps the first stop's Arrived and fills its form (BOL); returns the form's screen once sent.
     */
    private static Activity arriveWithTheForm(TripPlannerActivity planner) throws Exception {
        tap(Screens.find(planner.getWindow().getDecorView(), StopView.class), "Arrived");
        // The tap starts the form's screen, and Screens.next gives that activity.
        FragmentActivity screen = (FragmentActivity) Screens.next(planner);
        FormFragment form = (FormFragment) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // The form is built only after its version loads, so filling it any earlier would find no
        // field.
        ServerRule.await(() -> form.getFormVersion() != null);
        // The form's first EditText receives the BOL number.
        Screens.find(form.getView(), EditText.class).setText("4711001");
        return screen;
    }

    /** Hands the form screen's result back to the load's screen, as Android does. */
    private static void returnResult(TripPlannerActivity planner, Activity screen) {
        // Takes the intent the planner started for a result and passes it, with the form screen's
        // result code and result data, to the planner's result handling.
        shadowOf(planner).receiveResult(shadowOf(planner).getNextStartedActivityForResult().intent,
                shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /**
     * The current stop's Arrived opens its form; the form's values are put to the server as
     * the workflow action, and the rows show the server's load at its next stop.
     */
    @Test
    public void arrivalWithItsFormIsPutToTheServerAndTheNextStopIsCurrent() throws Exception {
        TripPlannerActivity planner = LoadListActivityTest.openLoad("JDOE", "truck123", 0);
        // Before the arrival, the first stop is the current one.
        assertEquals("Valley Grain Co.", currentStop(planner));
        Activity screen = arriveWithTheForm(planner);
        // Send is tapped before the result is handed back, so the result carries the form's
        // values.
        tap(screen.getWindow().getDecorView(), "Send");
        returnResult(planner, screen);

        JsonObject actions = mServer.server.data.getAsJsonObject("loads").getAsJsonObject("actions");
        // The server keeps each action it receives as an entry in this object, so a size of one
        // means exactly one send.
        ServerRule.await(() -> actions.size() == 1);
        JsonObject sent = actions.entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("arrive", sent.get("action_code").getAsString());
        assertEquals("fv-bol-1", sent.get("form_version_uuid").getAsString());
        // The form's values arrive as a JSON string under data, keyed by the field's name.
        assertEquals("{\"bol_number\":\"4711001\"}", sent.get("data").getAsString());
        // The current marker moves to the next stop once the server's updated load is back.
        ServerRule.await(() -> "Tracy weigh station".equals(currentStop(planner)));
    }

    /**
     * With the server unreachable the offline script moves the load on; the pending action
     * reaches the server when the network returns.
     */
    @Test
    public void offlineTheScriptMovesTheLoadOnAndTheActionIsSentWhenTheNetworkReturns() throws Exception {
        TripPlannerActivity planner = LoadListActivityTest.openLoad("JDOE", "truck123", 0);
        Activity screen = arriveWithTheForm(planner);
        // The base URL is changed before Send, so the action cannot reach the rule's server.
        mServer.setMetaData(Config.META_BASE_URL, "http://127.0.0.1:9");
        tap(screen.getWindow().getDecorView(), "Send");
        returnResult(planner, screen);

        // The load still moves to the next stop without the server, and the action stays pending.
        ServerRule.await(() -> "Tracy weigh station".equals(currentStop(planner)));
        LoadManager loads = ((Application) RuntimeEnvironment.getApplication()).getAppComponent().loadManager();
        assertTrue(loads.getLoad("L-1001").hasPendingWorkflows());

        // Restores the rule server's base URL, then signals that the network is back by calling
        // onAvailable on every registered network callback.
        mServer.setMetaData(Config.META_BASE_URL, mServer.server.getBaseUrl());
        ConnectivityManager connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(ShadowNetwork.newInstance(1));
        }
        JsonObject actions = mServer.server.data.getAsJsonObject("loads").getAsJsonObject("actions");
        // The test waits for both conditions: one recorded action and nothing left pending, so the
        // action was sent exactly once after the reconnect.
        ServerRule.await(() -> actions.size() == 1 && !loads.getLoad("L-1001").hasPendingWorkflows());
        assertEquals("Tracy weigh station", currentStop(planner));
    }

    /** The names of the stop rows of the load's screen, in order. */
    private static List<String> stopNames(TripPlannerActivity activity) {
        ViewGroup rows = (ViewGroup) Screens.find(activity.getWindow().getDecorView(), StopView.class).getParent();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Only StopView children are counted; any other view in the container is skipped.
            if (rows.getChildAt(i) instanceof StopView) {
                names.add(((TextView) rows.getChildAt(i).findViewById(R.id.stop_name)).getText().toString());
            }
        }
        return names;
    }

    /**
     * The panel of a point of interest adds it as a stop: the change is saved, the load
     * rebuilt by the offline script shows the stop, and the route is planned again.
     */
    @Test
    public void aPointOfInterestAddedFromItsPanelIsSavedAndTheLoadRebuiltAndPlanned() throws Exception {
        MapEngine.setLicenseGrantedForTest(true);
        TripPlannerActivity activity = LoadListActivityTest.openLoad("JDOE", "truck123", 0);
        AndroidXMapFragment map = TripPlannerActivityTest.map(activity);
        JsonObject batches = mServer.server.data.getAsJsonObject("routing").getAsJsonObject("batches");
        // The first planning batch is awaited so that a later count of two means exactly one
        // replan.
        ServerRule.await(() -> batches.size() == 1);
        map.getMap().setZoomLevel(12);
        ServerRule.await(() -> {
            // The tap is repeated until the markers are on the map and the panel shows.
            map.getMapGesture().tapForTest(new GeoCoordinate(37.937, -121.287));
            return activity.findViewById(R.id.poi_info).getVisibility() == View.VISIBLE;
        });
        activity.findViewById(R.id.poi_info_add_stop).performClick();

        // The stop list grows from three rows to four when the rebuilt load comes back.
        ServerRule.await(() -> stopNames(activity).size() == 4);
        assertEquals("Stockton Truck Plaza", stopNames(activity).get(3));
        Application app = (Application) RuntimeEnvironment.getApplication();
        // The saved change is read back from the conversation manager, and its uuid must be listed
        // as applied on the stored load.
        LoadChange change = app.getAppComponent().conversationManager().loadLoadChanges("L-1001").get(0);
        assertEquals("add_stop", change.getCommand());
        Load stored = app.getAppComponent().loadManager().getLoad("L-1001");
        assertEquals(List.of(change.getUuid()), stored.getLoadChangesApplied());
        assertTrue(stored.getSortedStopList().get(3).isUserStop());
        // A second routing batch shows that the route was planned again after the stop was added.
        ServerRule.await(() -> batches.size() == 2);
        // The leg to the added stop reached the server with its route.
        TripPlannerActivityTest.assertEachLegHasItsRoute(batches);
    }

    /**
     * A user stop's menu moves it down a place, then deletes it (the offline script);
     * the saved change stays through a loads sync.
     */
    @Test
    public void aUserStopsMenuMovesItDownAndDeletesIt() throws Exception {
        MapEngine.setLicenseGrantedForTest(true);
        TripPlannerActivity activity = LoadListActivityTest.openLoad("JDOE", "truck123", 2);
        ViewGroup rows = (ViewGroup) Screens.find(activity.getWindow().getDecorView(), StopView.class).getParent();
        // The third load starts with the user stop in the middle.
        assertEquals(List.of("River City Foods", "Elk Grove truck parking", "Lodi Cannery"), stopNames(activity));

        // Row 1 is the user stop, and its menu icon opens the stop menu dialog.
        rows.getChildAt(1).findViewById(R.id.stop_menu_icon).performClick();
        TripPlannerActivityTest.dialog(activity, StopMenuDialog.TAG).findViewById(R.id.stop_menu_move_down).performClick();
        // Moving it down swaps it with the last stop.
        ServerRule.await(() -> stopNames(activity).get(2).equals("Elk Grove truck parking"));

        // The server renames the pickup. Once the menu's Loads has synced, the load opened again
        // shows the server's change and the driver's, and the next change builds on both.
        mServer.server.data.getAsJsonObject("loads").getAsJsonObject("by_user").getAsJsonArray("JDOE").get(2)
                .getAsJsonObject().getAsJsonArray("stops").get(0).getAsJsonObject().addProperty("name", "River City Foods West");
        // Loads is opened from the planner's own menu, and the test waits until all three loads
        // are listed before tapping one.
        LoadListActivity list = (LoadListActivity) Screens.openMenu(activity, "Loads");
        ListView loads = Screens.find(list.getWindow().getDecorView(), ListView.class);
        ServerRule.await(() -> loads.getAdapter() != null && loads.getAdapter().getCount() == 3);
        loads.performItemClick(null, 2, 2);
        TripPlannerActivity again = (TripPlannerActivity) Screens.next(list);
        // The reopened screen must show the server's new name with the driver's reordering still
        // in place.
        ServerRule.await(() -> stopNames(again).get(0).equals("River City Foods West"));
        assertEquals(List.of("River City Foods West", "Lodi Cannery", "Elk Grove truck parking"), stopNames(again));

        // rows is looked up again because the previous container belonged to the first planner
        // screen.
        rows = (ViewGroup) Screens.find(again.getWindow().getDecorView(), StopView.class).getParent();
        // After the move, the user stop is at index 2.
        rows.getChildAt(2).findViewById(R.id.stop_menu_icon).performClick();
        TripPlannerActivityTest.dialog(again, StopMenuDialog.TAG).findViewById(R.id.stop_menu_delete).performClick();
        // Deleting the user stop leaves the two stops that came from the server.
        ServerRule.await(() -> stopNames(again).equals(List.of("River City Foods West", "Lodi Cannery")));
    }
}
