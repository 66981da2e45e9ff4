/*
 * Drives the trip planner for a load opened through LoadListActivityTest.openLoad, with the map
 * engine's licence granted for each test and revoked after it. The static helpers are shared with
 * WorkflowManagerTest: map waits for the map fragment's map, dialog runs the main looper and then
 * waits for the view of a tagged dialog fragment, and assertEachLegHasItsRoute walks the route
 * batches the server recorded. The tests tap map coordinates and click buttons and menu items,
 * then poll with ServerRule.await for the routing, search and save results, which arrive
 * asynchronously.
 */
package com.tordevio.app.loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.app.navigation.NavigationActivityTest;
import com.tordevio.sdk.loads.Stop;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


/**
 * The trip planner: a load's route through its stops, the trip policy, the points of
 * interest, the route's difficult maneuvers and navigation to a stop.
 */
@RunWith(RobolectricTestRunner.class)
public class TripPlannerActivityTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @After
    public void revokeLicence() {
        // Reset after each test so that one test's grant does not carry over into the next test.
        MapEngine.setLicenseGrantedForTest(false);
    }

    /** The started map of the trip planner. */
    public static AndroidXMapFragment map(TripPlannerActivity activity) throws InterruptedException {
        // The map fragment is taken as the first fragment in the manager; the wait covers the time
        // before its map is available.
        AndroidXMapFragment map = (AndroidXMapFragment) activity.getSupportFragmentManager().getFragments().get(0);
        ServerRule.await(() -> map.getMap() != null);
        return map;
    }

    /** The view of the dialog fragment shown under this tag, once shown. */
    public static View dialog(TripPlannerActivity activity, String tag) throws InterruptedException {
        // Runs the pending main-looper work first, so fragment transactions posted by the click
        // have been carried out before the wait starts.
        shadowOf(Looper.getMainLooper()).idle();
        // Both checks are needed because the fragment can already be added before its view has
        // been created.
        ServerRule.await(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && activity.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    /** Every leg of the route log batches that the server received carries its route. */
    public static void assertEachLegHasItsRoute(JsonObject batches) {
        // Batches are keyed by name in the server data. Every leg of every batch must have a route
        // key, and an empty batches object passes with no checks.
        for (String batch : batches.keySet()) {
            for (JsonElement leg : batches.getAsJsonObject(batch).getAsJsonArray("routeLegs")) {
                assertTrue(leg.getAsJsonObject().has("route"));
            }
        }
    }

    @Test
    public void plansTheLoadsRouteAndListsItsPolicyResults() throws Exception {
        // Granted before the load opens so the planner can start its map.
        MapEngine.setLicenseGrantedForTest(true);
        TripPlannerActivity activity = LoadListActivityTest.openLoad("JDOE", "truck123", 0);
        assertEquals("Load 1001", activity.getTitle().toString());

        TextView overview = activity.findViewById(R.id.work_overview_text);
        TextView policy = activity.findViewById(R.id.policy_button_text);
        // The policy text is filled only after planning, so the test waits for 1/2 before it
        // checks the overview.
        ServerRule.await(() -> "1/2".contentEquals(policy.getText()));
        assertTrue(overview.getText().toString().endsWith("The route passes 1 via point."));
        // Each leg, the one to the via too, reached the server with its route.
        assertEachLegHasItsRoute(mServer.server.data.getAsJsonObject("routing").getAsJsonObject("batches"));

        // The results, a violation muted with the reason the load's policy asks for.
        activity.findViewById(R.id.policy_button).performClick();
        Dialog results = ShadowDialog.getLatestDialog();
        // The rows are taken as the parent of the first PolicyView in the dialog, so the count
        // covers every child of that container.
        ViewGroup rows = (ViewGroup) Screens.find(results.getWindow().getDecorView(), PolicyView.class).getParent();
        assertEquals(2, rows.getChildCount());
        // Index 1 is the second row, the Short haul result.
        PolicyView shortHaul = (PolicyView) rows.getChildAt(1);
        assertEquals("Short haul", shortHaul.title.getText().toString());
        // Tapping the row's button reveals its reason box.
        shortHaul.button.performClick();
        assertEquals(View.VISIBLE, shortHaul.reason.getVisibility());
        // The reason box takes text, so the keyboard opens for it.
        assertEquals(InputType.TYPE_CLASS_TEXT, shortHaul.reason.getInputType() & InputType.TYPE_MASK_CLASS);
    }

    @Test
    public void aPoiMarkerShowsItsPanelAndDetailsThatCallAndNavigate() throws Exception {
        // Registers a dialer so the call button in the details has a handler to start.
        Screens.installAppFor(new Intent(Intent.ACTION_DIAL));
        MapEngine.setLicenseGrantedForTest(true);
        TripPlannerActivity activity = LoadListActivityTest.openLoad("JDOE", "truck123", 0);
        AndroidXMapFragment map = map(activity);

        // Zoomed in, the points of interest near the first stop are on the map; a tap on one.
        map.getMap().setZoomLevel(12);
        // The panel becomes visible only after a tap hits a marker.
        View panel = activity.findViewById(R.id.poi_info);
        // The tap is repeated inside the wait, because the markers may not be on the map yet for
        // the first tries; the loop ends once the panel is visible.
        ServerRule.await(() -> {
            map.getMapGesture().tapForTest(new GeoCoordinate(37.937, -121.287));
            return panel.getVisibility() == View.VISIBLE;
        });
        assertEquals("Stockton Truck Plaza\n1500 Charter Way\nStockton, CA 95206\nAdd stop\n", Screens.texts(panel));

        // Tapping the top of the panel opens the details dialog, and dialog() waits for it by its
        // tag.
        activity.findViewById(R.id.poi_top_container).performClick();
        dialog(activity, PoiDetailsDialog.TAG).findViewById(R.id.poi_info_call).performClick();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals(Uri.parse("tel:209-555-0101"), call.getData());

        // The details are opened a second time for the navigate button. Location permission and a
        // current position are set first so navigation can route from there.
        activity.findViewById(R.id.poi_top_container).performClick();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        NavigationActivityTest.moveTo(37.9577, -121.2681);
        dialog(activity, PoiDetailsDialog.TAG).findViewById(R.id.poi_info_navigate).performClick();
        NavigationActivity navigation = (NavigationActivity) Screens.next(activity);
        TextView distance = navigation.findViewById(R.id.route_summary_dist);
        // The route summary's distance fills once routing has finished, so waiting for it shows
        // that a route to the point was found.
        ServerRule.await(() -> distance.getText().length() > 0);
        assertTrue(((TextView) navigation.findViewById(R.id.end_text)).getText().toString().contains("Stockton Truck Plaza"));

        // The panel's cancel button hides the panel as GONE.
        activity.findViewById(R.id.poi_info_cancel).performClick();
        assertEquals(View.GONE, panel.getVisibility());
    }

    /**
     * The place searched for shows as a pin; moved (the driver drags the map) it is added as a
     * stop there.
     */
    @Test
    public void aStopAddedBySearchIsAddedWhereItsPinIsMoved() throws Exception {
        MapEngine.setLicenseGrantedForTest(true);
        TripPlannerActivity activity = LoadListActivityTest.openLoad("JDOE", "truck123", 0);
        AndroidXMapFragment map = map(activity);

        // Opens the add-stop search dialog from the options menu.
        shadowOf(activity).clickMenuItem(R.id.add_stop);
        View search = dialog(activity, AddStopDialog.TAG);
        ((SearchView) search.findViewById(R.id.add_stop_search)).setQuery("38.2,-121.3", false);
        ListView results = search.findViewById(R.id.resultsListViev);
        // A coordinate query gives one result. The adapter is null until the first search returns,
        // hence the null check.
        ServerRule.await(() -> results.getAdapter() != null && results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        // Choosing the result shows the move-pin button, and the next line checks that the map is
        // centred on the result.
        ServerRule.await(() -> activity.findViewById(R.id.move_pin_button).getVisibility() == View.VISIBLE);
        assertEquals(38.2, map.getMap().getCenter().getLatitude(), 1e-9);

        // Recentring without animation does what a drag would; the button then adds the stop at
        // the new centre, 38.25 instead of 38.2.
        map.getMap().setCenter(new GeoCoordinate(38.25, -121.31), Map.Animation.NONE);
        activity.findViewById(R.id.move_pin_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.edit_pin_marker).getVisibility());
        View progress = activity.findViewById(R.id.load_work_progress);
        // The progress view is shown while the stop is saved; the test treats its hiding as the
        // end of that work.
        assertEquals(View.VISIBLE, progress.getVisibility());
        ServerRule.await(() -> progress.getVisibility() == View.GONE);
        // Reads the stored load straight from the app's load manager and looks up the added stop
        // as stop 4.
        Stop added = ((Application) RuntimeEnvironment.getApplication()).getAppComponent().loadManager()
                .getLoad("L-1001").getStop(4L);
        assertEquals(38.25, added.getLocation().getLatitude(), 1e-9);
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("Added stop"));
    }

    /**
     * The rule script's difficult maneuver (the turn into the user stop) is listed; a tapped stop
     * marker selects the stop that "Route" navigates to.
     */
    @Test
    public void listsTheDifficultManeuversAndRoutesToTheSelectedStop() throws Exception {
        MapEngine.setLicenseGrantedForTest(true);
        // Position 2 opens the third load, which has the user stop whose turn the rule script
        // flags.
        TripPlannerActivity activity = LoadListActivityTest.openLoad("JDOE", "truck123", 2);
        AndroidXMapFragment map = map(activity);

        // Maneuver rows appear only after planning, so the test waits for the first one.
        ServerRule.await(() -> Screens.find(activity.getWindow().getDecorView(), ManeuverView.class) != null);
        assertEquals("Tight turn into Elk Grove truck parking",
                Screens.find(activity.getWindow().getDecorView(), ManeuverView.class).description.getText().toString());

        // The policy counts the load's real legs.
        TextView policy = activity.findViewById(R.id.policy_button_text);
        ServerRule.await(() -> policy.getText().length() > 0);
        activity.findViewById(R.id.policy_button).performClick();
        // The first PolicyView in the dialog is the leg-length result.
        PolicyView legLength = Screens.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), PolicyView.class);
        assertEquals("Longest leg 20 mi, limit 300 mi", legLength.description.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping this coordinate hits a stop marker and selects that stop; Route then targets it,
        // which here is Lodi Cannery.
        map.getMapGesture().tapForTest(new GeoCoordinate(38.13, -121.265));
        activity.findViewById(R.id.route_to_stop).performClick();
        Intent navigation = shadowOf(activity).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());
        // The navigation intent carries the destination stop and the load id together in the
        // bundle under ARG_BUNDLE.
        Bundle bundle = navigation.getBundleExtra(NavigationActivity.ARG_BUNDLE);
        assertEquals("Lodi Cannery", ((Stop) bundle.getParcelable(NavigationActivity.ARG_DESTINATION)).getName());
        assertEquals("L-1003", bundle.getString(NavigationActivity.ARG_LOAD_ID));
    }
}
