/*
 * Checks the two location sources the map engine can draw fixes from and the service that returns
 * truck speed limits for a route's tiles. Every test starts the map engine on the test application
 * first, and the licence flag that some tests grant is reset afterwards so the next test starts
 * unlicensed. The fused source is fed through Robolectric's LocationManager shadow, the network
 * source through a real loopback socket it listens on, and speed-limit results come back through a
 * callback into a list the test watches.
 */
package com.tordevio.app.navigation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RoutePlan;
import com.tordevio.app.Application;
import com.tordevio.app.ServerRule;
import com.tordevio.app.routing.TestRoutes;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Stop;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The location sources report fixes to the map engine, and truck speed limits come for a
 * route's tiles.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationSourcesTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    /**
     * The application instance from Robolectric, cast to the app's own class that
     * TestRoutes.startEngine needs.
     */
    private Application mApp;

    @Before
    public void startEngine() throws Exception {
        mApp = (Application) RuntimeEnvironment.getApplication();
        TestRoutes.startEngine(mApp);
    }

    @After
    public void stopEngine() {
        // The licence flag is static across the engine, so a grant made by one test would leak
        // into the next without this reset.
        MapEngine.setLicenseGrantedForTest(false);
    }

    @Test
    public void fusedSourceReportsFixesWhileStarted() throws Exception {
        // The fused source is started before any fix is simulated; a fix sent earlier would not be
        // delivered to it.
        FusedLocationDataSource source = new FusedLocationDataSource(mApp);
        source.start(PositioningManager.LocationMethod.GPS_NETWORK);
        LocationManager manager = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(37.9577);
        location.setLongitude(-121.2681);
        location.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(location);
        ServerRule.await(() -> source.getLastKnownLocation() != null);
        // Reading the latitude back from the engine's PositioningManager, not the source, shows
        // the fix was passed on to the engine.
        assertEquals(37.9577, PositioningManager.getInstance().getLastKnownPosition().getCoordinate().getLatitude(), 1e-9);

        // After stop the source must ignore fixes: a second fix at latitude 38.5 has to leave the
        // last known latitude at 37.9577.
        source.stop();
        location.setLatitude(38.5);
        shadowOf(manager).simulateLocation(location);
        ServerRule.await(() -> true);
        assertEquals(37.9577, source.getLastKnownLocation().getLatitude(), 1e-9);
    }

    @Test
    public void networkSourceTakesFixesFromItsSocket() throws Exception {
        NetworkLocationDataSource source = new NetworkLocationDataSource(mApp);
        source.start(PositioningManager.LocationMethod.GPS_NETWORK);
        // Connects to the port the source's server socket bound; the test reads the port from that
        // field rather than assuming one.
        try (Socket socket = new Socket("127.0.0.1", source.mServerSocket.getLocalPort())) {
            OutputStream out = socket.getOutputStream();
            // One line of comma-separated values ends with a newline; the speed check below shows
            // the third value, 12.5, is taken as the speed.
            out.write("37.7397,-121.4252,12.5,270\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            ServerRule.await(() -> source.getLastKnownLocation() != null);
            assertEquals(12.5f, source.getLastKnownLocation().getSpeed(), 1e-6);
            // The GPS status is compared as the ordinal of the engine's LocationStatus enum, since
            // that is the int the source returns.
            assertEquals(PositioningManager.LocationStatus.AVAILABLE.ordinal(), source.getGpsStatus());

            // A line that is not a fix leaves the last location alone but drops the status to
            // TEMPORARILY_UNAVAILABLE.
            out.write("unknown\n".getBytes(StandardCharsets.UTF_8));
            out.flush();
            ServerRule.await(() -> source.getGpsStatus()
                    == PositioningManager.LocationStatus.TEMPORARILY_UNAVAILABLE.ordinal());
        }
        // Teardown comes after the try block has closed the client socket.
        source.tearDown();

        // Torn down, the source takes no more connections.
        assertThrows(ConnectException.class, () -> new Socket("127.0.0.1", source.mServerSocket.getLocalPort()).close());
    }

    /**
     * A stop carrying only a location, enough for TestRoutes to plan through it.
     */
    private static Stop stop(double latitude, double longitude) {
        Stop stop = new Stop();
        stop.setLocation(new Coordinate(latitude, longitude));
        return stop;
    }

    @Test
    public void truckSpeedLimitsComeForTheRoutesTilesOnceLicensed() throws Exception {
        // Three stops give a route with two legs whose tiles are looked up below.
        Route route = TestRoutes.route(new RoutePlan(), stop(37.9577, -121.2681), stop(37.7397, -121.4252),
                stop(37.7955, -122.2797)).getRoute();
        List<Map<String, Float>> results = new ArrayList<>();
        PDEManager manager = new PDEManager(mApp);

        // The tile service refuses without a licence: no speeds come back.
        manager.retrieveData(NavigationUtil.findTiles(route), results::add);
        // Waiting, sleeping half a second and waiting again gives a refused request time to come
        // back, so an empty list means nothing was returned and not just that an answer was late.
        ServerRule.await(() -> true);
        Thread.sleep(500);
        ServerRule.await(() -> true);
        assertFalse(results.size() > 0);

        // Changes the server's routing data in place, so the next request from the same manager is
        // granted.
        mServer.server.data.getAsJsonObject("routing").addProperty("pde_licence_granted", true);
        manager.retrieveData(NavigationUtil.findTiles(route), results::add);
        ServerRule.await(() -> !results.isEmpty());
        // A key missing from a result map reads as null rather than zero, so the second check
        // shows that link got no limit.
        assertEquals(88f, results.get(0).get("88231450"), 1e-6);
        assertNull(results.get(0).get("90117302"));
    }
}
