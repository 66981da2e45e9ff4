/*
 * Drives a load screen's tracking card through the UI and checks both the device side and the
 * server side. openLoad grants the location permissions, injects a network fix into the shadowed
 * LocationManager and opens the first load of the test user. awaitUpdates reads the location
 * updates the test server has stored for that user. The tests cover a start then stop click, a
 * click without permission, and a dispatch-side interval change followed by sign-out. The
 * Robolectric shadows of the application and LocationManager record started and stopped services
 * and registered location PendingIntents.
 */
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

    /**
     * Shared by the helpers and tests; their shadows collect started services, stopped services
     * and pending location requests.
     */
    private final Application mApp = (Application) RuntimeEnvironment.getApplication();
    private final LocationManager mLocationManager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);

    /** JDOE's first load opened, with a network fix on the device. */
    private TripPlannerActivity openLoad() throws Exception {
        // Both permissions are granted before the screen opens; without them a click takes the
        // settings path shown in the second test.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(37.95);
        fix.setLongitude(-121.27);
        // Injected before the load opens so that the first update sent can carry 37.95.
        shadowOf(mLocationManager).simulateLocation(fix);
        // The load's screen shows its tracking card.
        return LoadListActivityTest.openLoad("JDOE", "truck123", 0);
    }

    /** The location updates that JDOE's device has sent, once there are this many. */
    private JsonArray awaitUpdates(int count) throws InterruptedException {
        // The user's entry is looked up again inside the condition because location_updates exists
        // only after the first update arrives.
        JsonObject users = mServer.server.data.getAsJsonObject("messaging").getAsJsonObject("users");
        // Holds only when there are exactly count entries, so an extra update sent before the
        // check would keep it false.
        ServerRule.await(() -> users.getAsJsonObject("JDOE").has("location_updates")
                && users.getAsJsonObject("JDOE").getAsJsonArray("location_updates").size() == count);
        return users.getAsJsonObject("JDOE").getAsJsonArray("location_updates");
    }

    @Test
    public void trackingCardStartSendsTheLocationAndStopEndsTheService() throws Exception {
        TripPlannerActivity activity = openLoad();
        LoadManager loadManager = mApp.getAppComponent().loadManager();
        LocationUpdateView card = Screens.find(activity.getWindow().getDecorView(), LocationUpdateView.class);
        // The first click starts tracking for the load.
        card.button.performClick();

        JsonArray updates = awaitUpdates(1);
        assertEquals("L-1001", updates.get(0).getAsJsonObject().get("load_reference").getAsString());
        assertTrue(updates.get(0).toString().contains("37.95"));
        assertTrue(loadManager.getLoad("L-1001").isLocationUpdatesActive());
        // getNextStartedService removes the intent it returns, so the later stop check sees only
        // the stop intent.
        assertEquals(LocationUpdateService.class.getName(),
                shadowOf(mApp).getNextStartedService().getComponent().getClassName());

        // A second click on the same button turns tracking off again.
        card.button.performClick();
        assertFalse(loadManager.getLoad("L-1001").isLocationUpdatesActive());
        assertEquals(LocationUpdateService.class.getName(),
                shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
        // Tears down the card's tracking manager at the end of the test.
        card.mTrackingManager.destroy();
    }

    @Test
    public void trackingCardWithoutLocationPermissionOpensTheAppsSettings() throws Exception {
        // Opens the load directly, without openLoad, so no location permission is granted.
        TripPlannerActivity activity = LoadListActivityTest.openLoad("JDOE", "truck123", 0);
        Screens.find(activity.getWindow().getDecorView(), LocationUpdateView.class).button.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings screen is aimed at this app through a package URI built from the activity's
        // package name.
        assertEquals(Uri.fromParts("package", activity.getPackageName(), null), settings.getData());
    }

    @Test
    public void anIntervalClearedOnTheServerKeepsOneTimerAndSignOutEndsTheLocationRequests() throws Exception {
        TripPlannerActivity activity = openLoad();
        LocationUpdateView card = Screens.find(activity.getWindow().getDecorView(), LocationUpdateView.class);
        card.button.performClick();
        awaitUpdates(1);

        // Dispatch clears the load's interval; going back to the loads list syncs it.
        mServer.server.data.getAsJsonObject("loads").getAsJsonObject("by_user").getAsJsonArray("JDOE")
                .get(0).getAsJsonObject().addProperty("location_updates_interval", 0);
        // Going to the loads list syncs the changed load, and awaitUpdates(2) waits for a second
        // stored update.
        Screens.openMenu(activity, "Loads");
        awaitUpdates(2);
        // After the sync, this click stops tracking, and no location-update PendingIntent stays
        // registered.
        card.button.performClick();
        assertTrue(shadowOf(mLocationManager).getLocationUpdatePendingIntents().isEmpty());

        card.button.performClick();
        // Restarting registers a request again; sign-out alone, with no click, must remove it.
        assertFalse(shadowOf(mLocationManager).getLocationUpdatePendingIntents().isEmpty());
        Screens.tapMenu(activity, "Sign out");
        assertTrue(shadowOf(mLocationManager).getLocationUpdatePendingIntents().isEmpty());
    }
}
