/*
 * Checks POI lookups against the local test server: a radius search around a point, a corridor
 * search along a computed route, and the shorter corridor search through SearchManager. PoiManager
 * reports its results asynchronously as a PoiListReceivedEvent on the default EventBus. This class
 * subscribes itself, queues each event in mEvents, and awaitPois removes them in arrival order.
 * The single test runs its steps one after another, so each wait consumes exactly one event before
 * the next request goes out.
 */
package com.tordevio.app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RoutePlan;
import com.tordevio.app.ServerRule;
import com.tordevio.app.navigation.PoiAlert;
import com.tordevio.app.navigation.SearchManager;
import com.tordevio.app.routing.TestRoutes;
import com.tordevio.app.search.event.PoiListReceivedEvent;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Stop;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * POI search near a point and along a route, and the weigh-station corridor search.
 */
@RunWith(RobolectricTestRunner.class)
public class PoiSearchTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    /**
     * Filled by the bus subscriber and drained from the head by awaitPois, so an event left
     * unconsumed would be returned by the next wait instead of the new one.
     */
    private final List<PoiListReceivedEvent> mEvents = new ArrayList<>();

    /**
     * Found by the bus from its name and parameter type once register has been called; it only
     * records the event.
     */
    public void onEvent(PoiListReceivedEvent event) {
        mEvents.add(event);
    }

    /**
     * Undoes the registration made in the test and the map engine license flag set by starting the
     * test engine, so later tests start without either.
     */
    @After
    public void stopEngine() {
        EventBus.getDefault().unregister(this);
        MapEngine.setLicenseGrantedForTest(false);
    }

    /**
     * Builds a Stop whose only field set is its location.
     */
    private static Stop stop(double latitude, double longitude) {
        Stop stop = new Stop();
        stop.setLocation(new Coordinate(latitude, longitude));
        return stop;
    }

    /**
     * Blocks until at least one event is queued, then returns the oldest event's list unchanged; a
     * null list passes straight through, which the failure step relies on.
     */
    private List<Poi> awaitPois() throws InterruptedException {
        ServerRule.await(() -> !mEvents.isEmpty());
        return mEvents.remove(0).getPois();
    }

    @Test
    public void findsPoisNearAPointAndAlongTheRoute() throws Exception {
        EventBus.getDefault().register(this);
        PoiManager manager = new PoiManager(RuntimeEnvironment.getApplication());
        // The manager's session needs a token, so the test signs in against the test server and
        // parses the token into an Authentication from a one-field JSON object.
        manager.mSessionManager.setAuthentication(new Gson().fromJson(
                "{\"token\": \"" + mServer.signIn("JDOE", "truck123") + "\"}", Authentication.class));

        manager.execute(37.9577, -121.2681, 5f);
        List<Poi> pois = awaitPois();
        assertEquals(1, pois.size());
        assertEquals("Stockton Truck Plaza", pois.get(0).getName());
        assertEquals("209-555-0101", pois.get(0).getPhone());

        // Stockton, Tracy, Oakland: the scales at Livermore lie within a mile of the route.
        TestRoutes.startEngine(RuntimeEnvironment.getApplication());
        Route route = TestRoutes.route(new RoutePlan(), stop(37.9577, -121.2681), stop(37.7397, -121.4252),
                stop(37.7955, -122.2797)).getRoute();
        // Route and route id go in as one-element lists; the last argument is the load reference.
        manager.corridorSearch(Collections.singletonList(route), Collections.singletonList("route-1"),
                new SearchOptions(2, new ArrayList<>(Arrays.asList("weigh station", "rest_area"))), "L-1001");
        pois = awaitPois();
        assertEquals(1, pois.size());
        assertEquals("Livermore Scales", pois.get(0).getName());

        List<PoiAlert> alerts = new ArrayList<>();
        // Built from the first manager's config, session and request queue, so it uses the same
        // sign-in; its results come to a callback rather than the bus, which is why alerts is a
        // separate list.
        new SearchManager(manager.mConfig, manager.mSessionManager, manager.mRequestQueue)
                .corridorSearchShort("weigh station", route, alerts::addAll);
        ServerRule.await(() -> !alerts.isEmpty());
        assertEquals("Livermore Scales", alerts.get(0).getTitle());
        // The tolerance of 1e-9 means the latitude must match the server's value almost exactly.
        assertEquals(37.76, alerts.get(0).getCoordinate().getLatitude(), 1e-9);

        // A failed corridor search answers null rather than an empty list.
        mServer.setMetaData(com.tordevio.app.Config.META_BASE_URL, "http://127.0.0.1:9");
        // The manager is built after the base URL points at a local port with nothing listening,
        // so its request fails.
        new PoiManager(RuntimeEnvironment.getApplication()).corridorSearch(Collections.singletonList(route),
                Collections.singletonList("route-1"), new SearchOptions(2, new ArrayList<>()), "L-1001");
        assertNull(awaitPois());

        // Signed out, the corridor search sends nothing.
        manager.mSessionManager.setAuthentication(null);
        manager.corridorSearch(Collections.singletonList(route), Collections.singletonList("route-1"),
                new SearchOptions(2, new ArrayList<>()), "L-1001");
        // Checked at once, with no wait; the failure event was already removed by awaitPois, so
        // the list is empty unless this call queues an event synchronously.
        assertTrue(mEvents.isEmpty());
    }
}
