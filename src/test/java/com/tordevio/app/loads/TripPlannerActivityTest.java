package com.tordevio.app.loads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.here.android.mpa.common.MapEngine;
import com.tordevio.app.R;
import com.tordevio.app.ServerRule;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


/**
 * The trip planner plans a load's route through its stops and shows the trip policy (J22).
 */
@RunWith(RobolectricTestRunner.class)
public class TripPlannerActivityTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @After
    public void revokeLicence() {
        MapEngine.setLicenseGrantedForTest(false);
    }

    @Test
    public void plansTheLoadsRouteAndShowsItsPolicy() throws Exception {
        MapEngine.setLicenseGrantedForTest(true);
        TripPlannerActivity activity = LoadListActivityTest.openLoad("JDOE", "truck123", 0);
        assertEquals("Load 1001", activity.getTitle().toString());

        TextView overview = activity.findViewById(R.id.work_overview_text);
        TextView policy = activity.findViewById(R.id.policy_button_text);
        ServerRule.await(() -> "1/2".contentEquals(policy.getText()));
        assertTrue(overview.getText().toString().endsWith("The route passes 1 via point."));
    }
}
