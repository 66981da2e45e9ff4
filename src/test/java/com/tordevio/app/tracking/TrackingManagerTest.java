package com.tordevio.app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.Settings;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tordevio.app.Application;
import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;
import com.tordevio.app.loads.LocationUpdateService;
import com.tordevio.app.loads.LoadListActivityTest;
import com.tordevio.app.loads.LocationUpdateView;
import com.tordevio.app.loads.TripPlannerActivity;
import com.tordevio.sdk.loads.LoadManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TrackingManagerTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void trackingCardStartSendsTheLocationAndStopEndsTheService() throws Exception {
        Application app = (Application) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.95);
        fix.setLongitude(-121.27);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        // The load's screen shows its tracking card.
        TripPlannerActivity activity = LoadListActivityTest.openLoad("JDOE", "truck123", 0);
        LoadManager loadManager = app.getAppComponent().loadManager();
        LocationUpdateView card = Screens.find(activity.getWindow().getDecorView(), LocationUpdateView.class);
        card.button.performClick();

        JsonObject users = mServer.server.data.getAsJsonObject("messaging").getAsJsonObject("users");
        ServerRule.await(() -> users.getAsJsonObject("JDOE").has("location_updates"));
        JsonArray updates = users.getAsJsonObject("JDOE").getAsJsonArray("location_updates");
        assertEquals("L-1001", updates.get(0).getAsJsonObject().get("load_reference").getAsString());
        assertTrue(updates.get(0).toString().contains("37.95"));
        assertTrue(loadManager.getLoad("L-1001").isLocationUpdatesActive());
        assertEquals(LocationUpdateService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        card.button.performClick();
        assertFalse(loadManager.getLoad("L-1001").isLocationUpdatesActive());
        assertEquals(LocationUpdateService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        card.mTrackingManager.destroy();
    }

    @Test
    public void trackingCardWithoutLocationPermissionOpensTheAppsSettings() throws Exception {
        TripPlannerActivity activity = LoadListActivityTest.openLoad("JDOE", "truck123", 0);
        Screens.find(activity.getWindow().getDecorView(), LocationUpdateView.class).button.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
    }
}
