package com.tordevio.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.here.android.mpa.common.MapEngine;
import com.tordevio.app.Application;
import com.tordevio.app.R;
import com.tordevio.app.ServerRule;
import com.tordevio.app.routing.TestRoutes;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;


/**
 * The navigation screen routes to a load's stop, starts guidance after the legal dialog and
 * reports the arrival (J21).
 */
@RunWith(RobolectricTestRunner.class)
public class NavigationActivityTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @After
    public void revokeLicence() {
        MapEngine.setLicenseGrantedForTest(false);
    }

    private static void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(5);
        location.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(location);
    }

    @Test
    public void routesToTheStopAndReportsTheArrival() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapEngine.setLicenseGrantedForTest(true);
        LoadManager loadManager = TestRoutes.signInAndSync(mServer, app);
        Stop tracy = loadManager.getLoad("L-1001").getSortedStopList().get(1);
        moveTo(37.9577, -121.2681);

        Bundle bundle = new Bundle();
        bundle.putString(NavigationActivity.ARG_LOAD_ID, "L-1001");
        bundle.putParcelable(NavigationActivity.ARG_DESTINATION, tracy);
        ActivityController<NavigationActivity> controller = Robolectric.buildActivity(NavigationActivity.class,
                new Intent(app, NavigationActivity.class).putExtra(NavigationActivity.ARG_BUNDLE, bundle)).setup();
        NavigationActivity activity = controller.get();

        // The route comes from the trip plan server; once analysed, guidance can start.
        TextView distance = activity.findViewById(R.id.route_summary_dist);
        ServerRule.await(() -> distance.getText().length() > 0);
        assertEquals("17 mi", distance.getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.end_text)).getText().toString().contains("Tracy"));

        // The first start asks for the legal agreement.
        activity.findViewById(R.id.startNavigation).performClick();
        AlertDialog legal = (AlertDialog) ShadowDialog.getLatestDialog();
        legal.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ServerRule.await(app::isNavigating);

        // Driving to the stop ends guidance with the arrived stop as the result.
        moveTo(37.7397, -121.4252);
        ServerRule.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(2L, shadowOf(activity).getResultIntent().getLongExtra(NavigationActivity.STOP_NUMBER_ARRIVED, 0));
    }
}
