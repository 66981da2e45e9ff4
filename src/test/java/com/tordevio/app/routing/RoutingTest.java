/*
 * Tests route requests to the server, rule-script analysis of routed legs, and route-log upload
 * with its trip-policy answer. Before each test a driver is signed in and loads are synced. This
 * class is registered on EventBus with a catch-all onEvent, so every event posted lands in
 * mEvents. Tests start work that reports back by event, then call await with the expected event
 * class, which waits and removes that event so a later await of the same class only sees a newer
 * one. The map engine's licence flag is set by startEngine and reset after each test.
 */
package com.tordevio.app.routing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RoutingError;
import com.tordevio.app.Application;
import com.tordevio.app.Config;
import com.tordevio.app.ServerRule;
import com.tordevio.app.loads.event.RouteAnalysisFinishedEvent;
import com.tordevio.app.loads.event.RoutePolicyEvent;
import com.tordevio.app.routing.event.RouteApiResultEvent;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Route requests, route analysis by the load's rule script, route log upload and trip policy.
 */
@RunWith(RobolectricTestRunner.class)
public class RoutingTest {

    /**
     * Local server whose base URL, read from Config.META_BASE_URL, the tests point away and back
     * to cause network failures.
     */
    @Rule
    public ServerRule mServer = new ServerRule();

    /**
     * Written by EventBus delivery and read by the test thread; await polls it until an event of
     * the wanted type arrives.
     */
    private final List<Object> mEvents = new ArrayList<>();
    private Application mApp;
    private LoadManager mLoadManager;
    private Load mLoad;

    @Before
    public void signInAndSync() throws Exception {
        // Registering before sign-in means events from the sync land in mEvents too; they do no
        // harm because await only takes the type it is given.
        EventBus.getDefault().register(this);
        mApp = (Application) RuntimeEnvironment.getApplication();
        mLoadManager = TestRoutes.signInAndSync(mServer, mApp);
        // The tests route this load's sorted stops and rely on it having three of them.
        mLoad = mLoadManager.getLoad("L-1001");
    }

    @After
    public void unregister() {
        // Unregisters so later tests' events do not reach this instance, and clears the licence
        // flag startEngine set.
        EventBus.getDefault().unregister(this);
        MapEngine.setLicenseGrantedForTest(false);
    }

    /**
     * An Object parameter receives every posted event, since EventBus delivers an event to
     * handlers of its supertypes.
     */
    public void onEvent(Object event) {
        mEvents.add(event);
    }

    /**
     * Waits until an event of the type is present, then takes the first one, removes it and
     * returns it cast, so events of one type are consumed oldest first.
     */
    private <T> T await(Class<T> type) throws InterruptedException {
        ServerRule.await(() -> mEvents.stream().anyMatch(type::isInstance));
        Object event = mEvents.stream().filter(type::isInstance).findFirst().get();
        mEvents.remove(event);
        return type.cast(event);
    }

    @Test
    public void tripPlanGivesEachLegTheGeometryBetweenItsStops() throws Exception {
        // calculateRoute posts its answer as a RouteApiResultEvent instead of returning it.
        RouteManager manager = new RouteManager(mApp);
        List<Stop> stops = mLoad.getSortedStopList();
        manager.calculateRoute(stops, null, new Date());
        RouteManager.RouteResponse response = await(RouteApiResultEvent.class).getResponse();

        assertEquals(RouteManager.Status.SUCCESS, response.getStatus());
        // Leg n runs from stop n to stop n+1: its geometry must start at the first stop's latitude
        // and end at the next stop's longitude, within 1e-9 degrees.
        for (int leg = 0; leg < 2; leg++) {
            List<Coordinate> geometry = response.getGeometry(leg);
            assertEquals(stops.get(leg).getLocation().getLatitude(), geometry.get(0).getLatitude(), 1e-9);
            assertEquals(stops.get(leg + 1).getLocation().getLongitude(),
                    geometry.get(geometry.size() - 1).getLongitude(), 1e-9);
        }
        // Three stops give only legs 0 and 1, so index 2 has no geometry.
        assertNull(response.getGeometry(2));

        // A stop without a location comes back with the server's error and no geometry.
        stops.get(1).setLocation(null);
        // The same stops with the second one's location cleared. The server answers per stop, and
        // that stop's error message is read from its JSON.
        manager.calculateRoute(stops, null, null);
        response = await(RouteApiResultEvent.class).getResponse();
        assertNull(response.getGeometry(0));
        assertTrue(response.getStops().get(1).getError().getAsJsonObject().get("message").getAsString()
                .contains("Tracy weigh station"));

        // Without the server, the answer is a network error.
        mServer.setMetaData(Config.META_BASE_URL, "http://127.0.0.1:9");
        // The base URL now points at a port with nothing listening, so the request cannot connect
        // and the manager reports NETWORK_ERROR instead of a server status.
        manager.calculateRoute(stops, null, null);
        assertEquals(RouteManager.Status.NETWORK_ERROR, await(RouteApiResultEvent.class).getResponse().getStatus());
    }

    /** Routes the load's legs on the map engine into an evaluator. */
    private RouteEvaluator routeLegs() throws Exception {
        // Starts the map engine with its licence granted and waits until it reports initialised.
        TestRoutes.startEngine(mApp);
        RouteEvaluator evaluator = new RouteEvaluator(mApp, "map-1", null);
        evaluator.setRequestType(RouteManager.RequestType.TRIP_PLANNER);
        // Stop numbering for this analysis begins at 1.
        evaluator.setStartStopNumber(1);
        List<Stop> stops = mLoad.getSortedStopList();
        // One result per adjacent pair of stops, so three stops make legs 0 and 1. Each result
        // carries the load, the destination stop's number and router, and the engine's route
        // between the two stops.
        for (int leg = 0; leg + 1 < stops.size(); leg++) {
            RouteAnalysisResult result = new RouteAnalysisResult();
            result.load = mLoad;
            result.stopNumber = stops.get(leg + 1).getStopNumber();
            result.router = stops.get(leg + 1).getRouter();
            result.routePlan = new RoutePlan();
            // RoutingError.NONE marks each leg as routed; the retry check later swaps one leg to
            // INSUFFICIENT_MAP_DATA.
            result.setResults(RoutingError.NONE, TestRoutes.route(result.routePlan, stops.get(leg), stops.get(leg + 1)));
            evaluator.addResults(leg, result);
        }
        return evaluator;
    }

    @Test
    public void loadsRuleScriptDecidesTheRoute() throws Exception {
        RouteEvaluator evaluator = routeLegs();
        // The load's own rule script is fetched through the LoadManager by its URL and run against
        // the routed legs. Completion is reported by event.
        evaluator.beginAnalysis(mLoadManager.getJavascript(mLoad.getRouteAnalysisJavascriptUrl()));
        await(RouteAnalysisFinishedEvent.class);
        assertTrue(evaluator.isAllowed());
        // Both messages come from the load's script: a warning counting via points and text for
        // speech naming the load.
        assertEquals("The route passes 1 via point.", evaluator.getWarningMessage());
        assertEquals("Route accepted for load L-1001.", evaluator.getTTSMessage());
        assertTrue(evaluator.getDangerousManeuvers().isEmpty());

        // A rule that flags the last maneuver of each leg as difficult and denies the route.
        evaluator.beginAnalysis("function executeRules(route, load) {"
                + " var m = route.maneuvers[route.maneuvers.length - 1];"
                + " var p = {lat: m.lat, long: m.long};"
                + " return {allow: false, difficultManeuvers: [{id: 'dm-' + load.id, code: 'tight-turn',"
                + " description: 'Tight turn at ' + m.lat, position: p,"
                + " bannedPolygons: [{id: 'bp-1', polygon: [p, p, p]}, {id: 'bp-2', polygon: [p, p, p]}]}]}; }");
        // Two legs give two maneuvers, one at the end of each leg's route, so the rule is applied
        // to each leg.
        await(RouteAnalysisFinishedEvent.class);
        assertFalse(evaluator.isAllowed());
        List<DifficultManeuver> maneuvers = evaluator.getDangerousManeuvers();
        assertEquals(2, maneuvers.size());
        Stop delivery = mLoad.getSortedStopList().get(2);
        // Leg 1 ends at the third sorted stop, the delivery, so its last maneuver lies at that
        // stop's latitude.
        assertEquals(delivery.getLocation().getLatitude(), maneuvers.get(1).getPosition().getLat(), 1e-9);
        // findRouteUuid maps a maneuver back to the route id of the leg it was found on; for the
        // second maneuver that is result 1's routeId.
        assertEquals(evaluator.getAnalysisResults().get(1).routeId, evaluator.findRouteUuid(maneuvers.get(1)));
        // Banned polygons keep the script's order, so the second listed is bp-2.
        assertEquals("bp-2", maneuvers.get(1).getBannedPolygons().get(1).getId());

        // Avoiding a maneuver sends its banned polygon with the next route request.
        JsonObject request = new Gson().fromJson(new RouteManager(mApp).buildRequest(mLoad.getSortedStopList(),
                maneuvers.subList(1, 2), null, null, null, RouteManager.RequestType.REROUTE, null, null, null, true),
                JsonObject.class);
        assertEquals("dm-L-1001", request.getAsJsonArray("avoid_areas").get(0).getAsJsonObject().get("id").getAsString());
        // The REROUTE type is written in lower case in the request.
        assertEquals("reroute", request.get("request_type").getAsString());

        // A script that fails denies the route.
        evaluator.beginAnalysis("function executeRules(route, load) { return load.missing.field; }");
        // Reading a field of an undefined value throws inside the script, and the analysis still
        // finishes, with the route denied.
        await(RouteAnalysisFinishedEvent.class);
        assertFalse(evaluator.isAllowed());

        // A leg the engine lacked map data for is retried, with no fatal error.
        evaluator.getAnalysisResults().get(1).setResults(RoutingError.INSUFFICIENT_MAP_DATA, null);
        // Changing leg 1's error after analysis is enough for shouldRetry to see it; insufficient
        // map data counts as retryable, not fatal.
        assertTrue(evaluator.shouldRetry());
        assertNull(evaluator.getFatalErrorMessage());
    }

    @Test
    public void routeLogIsUploadedOrKeptAndResentAndAnswersTheTripPolicy() throws Exception {
        RouteEvaluator evaluator = routeLegs();
        evaluator.beginAnalysis(mLoadManager.getJavascript(mLoad.getRouteAnalysisJavascriptUrl()));
        await(RouteAnalysisFinishedEvent.class);
        RouteLogManager logManager = new RouteLogManager(mApp);

        // Uploads the evaluator's log. The server's trip-policy answer comes back as a
        // RoutePolicyEvent with one result per policy.
        logManager.sendLogSync(evaluator);
        RoutePolicyEvent event = await(RoutePolicyEvent.class);
        assertEquals(RoutePolicyEvent.Status.SUCCESS, event.getStatus());
        TripPolicyResult leg = event.getResults().get(0);
        TripPolicyResult shortHaul = event.getResults().get(1);
        // The first policy passes and the second, titled Short haul, reports a violation for this
        // trip.
        assertFalse(leg.getViolation());
        assertTrue(shortHaul.getViolation());
        assertEquals("Short haul", shortHaul.getTitle());
        // The server files the batch under the evaluator's trip plan uuid; it holds one entry per
        // routed leg, two here.
        JsonObject batch = mServer.server.data.getAsJsonObject("routing").getAsJsonObject("batches")
                .getAsJsonObject(evaluator.getTripPlanUuid());
        assertEquals("6f1c2a4e-1001-4c2e-9a51-7d0b2f3c1001", batch.get("routeBatchUuid").getAsString());
        assertEquals(2, batch.getAsJsonArray("routeLegs").size());

        // No server: the log is kept in the cache and sent with the next resend.
        String baseUrl = mServer.server.getBaseUrl();
        mServer.setMetaData(Config.META_BASE_URL, "http://127.0.0.1:9");
        evaluator.updateForIgnore(new ArrayList<>(), new ArrayList<>());
        logManager.sendLogSync(evaluator);
        assertEquals(RoutePolicyEvent.Status.SERVER_FAILURE, await(RoutePolicyEvent.class).getStatus());
        // The failed upload is left as exactly one file in the cache's route_analysis directory.
        File cached = new File(mApp.getCacheDir(), "route_analysis");
        assertEquals(1, cached.listFiles().length);

        mServer.setMetaData(Config.META_BASE_URL, baseUrl);
        // Resending uploads each cached file and removes it once accepted, leaving the directory
        // empty and the batch on the server.
        logManager.checkForAndResendFiles();
        RoutePolicyEvent resent = await(RoutePolicyEvent.class);
        assertEquals(RoutePolicyEvent.Status.SUCCESS, resent.getStatus());
        assertEquals(0, cached.listFiles().length);
        assertNotNull(mServer.server.data.getAsJsonObject("routing").getAsJsonObject("batches")
                .get(evaluator.getTripPlanUuid()));
        // The same policies answer again: each result matches its earlier copy, and no other value.
        assertTrue(new HashSet<>(event.getResults()).containsAll(resent.getResults()));
        // Equality with null must be false rather than throw.
        assertFalse(leg.equals(null));

        // A route with no load (a place, not a stop) is logged too.
        for (RouteAnalysisResult result : evaluator.getAnalysisResults().values()) {
            result.load = null;
        }
        logManager.sendLogSync(evaluator);
        assertEquals(RoutePolicyEvent.Status.SUCCESS, await(RoutePolicyEvent.class).getStatus());
    }
}
