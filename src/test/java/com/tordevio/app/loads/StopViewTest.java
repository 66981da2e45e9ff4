/*
 * Checks the stop rows drawn by StopView, both on a load's trip planner and on the dashboard, by
 * reading each row's texts and buttons. The dashboard test also taps a row's navigate button and
 * reads the stop that the navigation intent carries.
 */
package com.tordevio.app.loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import android.view.View;

import com.tordevio.app.R;
import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.navigation.NavigationActivity;
import com.tordevio.sdk.loads.Stop;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StopViewTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    /**
     * Loads → a load shows its stops as rows: type, name, address, the action buttons and,
     * without trip planning, the stop map and navigate buttons.
     */
    @Test
    public void theLoadScreenShowsItsStopsAsRows() throws Exception {
        // Position 1 opens the second load, whose first row is a pickup.
        TripPlannerActivity activity = LoadListActivityTest.openLoad("JDOE", "truck123", 1);

        StopView row = Screens.find(activity.getWindow().getDecorView(), StopView.class);
        // As the expected string shows, the texts come one per line: type, name, two address
        // lines, then the action button's label.
        assertEquals("pickup\nDenver Steel\n4400 York St\nDenver, CO 80216\nArrived\n", Screens.texts(row));
        assertEquals(View.VISIBLE, row.findViewById(R.id.button_stop_map).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.button_navigation).getVisibility());
        // A later stop's name appears elsewhere on the screen, so more than one row is drawn.
        assertTrue(Screens.texts(activity.getWindow().getDecorView()).contains("Springs Fabrication"));
    }

    /**
     * The dashboard syncs the loads and shows each load's current stop, with its navigate
     * button (the identity has map credentials) even for a trip-planner load.
     */
    @Test
    public void theDashboardShowsEachLoadsCurrentStop() throws Exception {
        DashboardActivity dashboard = Screens.signIn("JDOE", "truck123");
        // The dashboard's stop rows appear only after its loads sync, so the test waits for a stop
        // name before it looks for a row.
        ServerRule.await(() -> Screens.texts(dashboard.getWindow().getDecorView()).contains("Denver Steel"));

        StopView row = Screens.find(dashboard.getWindow().getDecorView(), StopView.class);
        assertEquals("Pick up\nValley Grain Co.\n2100 E Main St\nStockton, CA 95205\nArrived\nLoaded\n",
                Screens.texts(row));
        // The row found first is the Valley Grain Co. stop, and its navigate button is tapped.
        row.findViewById(R.id.button_navigation).performClick();
        Intent navigation = shadowOf(dashboard).getNextStartedActivity();
        assertEquals(NavigationActivity.class.getName(), navigation.getComponent().getClassName());
        // The stop arrives as a Parcelable under ARG_DESTINATION, inside the bundle stored under
        // ARG_BUNDLE.
        assertEquals("Valley Grain Co.", ((Stop) navigation.getBundleExtra("ARG_BUNDLE")
                .getParcelable("ARG_DESTINATION")).getName());
    }
}
