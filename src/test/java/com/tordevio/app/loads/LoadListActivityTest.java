/*
 * Signs in, opens Loads from the dashboard menu, waits until the synced list has rows and taps one
 * of them. openLoad is shared with the other load tests, which use it to reach the
 * TripPlannerActivity for a given row.
 */
package com.tordevio.app.loads;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * After sign-in, the menu's Loads syncs and lists the driver's loads; a tap opens the load.
 */
@RunWith(RobolectricTestRunner.class)
public class LoadListActivityTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    /** Signs the user in, opens Loads and, once synced, the load at this place of the list. */
    public static TripPlannerActivity openLoad(String username, String password, int position) throws Exception {
        LoadListActivity activity = (LoadListActivity) Screens.openMenu(Screens.signIn(username, password), "Loads");
        ListView list = Screens.find(activity.getWindow().getDecorView(), ListView.class);
        // Waits until a row at position exists; the list fills after the sync, so a click made
        // earlier could land past the end.
        ServerRule.await(() -> list.getAdapter().getCount() > position);
        // The view passed is null; the position is also passed as the row id.
        list.performItemClick(null, position, position);
        // Screens.next gives the activity the click started, cast here to the load's trip planner.
        return (TripPlannerActivity) Screens.next(activity);
    }

    @Test
    public void listsTheSyncedLoadsAndATapOpensTheLoad() throws Exception {
        LoadListActivity activity = (LoadListActivity) Screens.openMenu(Screens.signIn("JDOE", "truck123"), "Loads");
        ListView list = Screens.find(activity.getWindow().getDecorView(), ListView.class);
        ServerRule.await(() -> list.getAdapter().getCount() == 3);
        assertEquals("Load 1001", list.getAdapter().getItem(0));

        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TripPlannerActivity.class.getName(), opened.getComponent().getClassName());
        // The second row's intent carries its load's id as ARG_LOAD_ID, which differs from the
        // label the list shows.
        assertEquals("L-1002", opened.getStringExtra("ARG_LOAD_ID"));
    }
}
