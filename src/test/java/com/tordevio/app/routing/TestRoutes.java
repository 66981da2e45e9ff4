/*
 * Helpers shared by the routing tests. They sign a driver in and sync loads, start the map engine,
 * and compute an engine route through given stops. Each one starts asynchronous work and blocks
 * with ServerRule.await on its completion signal, so callers get ready results.
 */
package com.tordevio.app.routing;

import android.content.Context;

import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;
import com.google.gson.Gson;
import com.tordevio.app.Application;
import com.tordevio.app.ServerRule;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.loads.Stop;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Signs in and syncs the driver's loads, starts the map engine stand-in (the test grants its
 * licence) and routes through stops with it.
 */
public class TestRoutes {

    /** Receives the end of a loads sync. */
    public static class SyncWaiter {
        /**
         * Set from EventBus delivery and read by the waiting thread; never cleared, so one waiter
         * serves one sync.
         */
        public boolean mEnded;

        public void onEvent(SynchronizeEndedEvent event) {
            mEnded = true;
        }
    }

    /** Signs JDOE in for the app's session and returns the loads synced from the server. */
    public static LoadManager signInAndSync(ServerRule server, Application app) throws Exception {
        // Signs in at the server for a token and stores an Authentication holding only that token
        // in the session manager reached through a RouteManager. The sync below runs under that
        // session.
        new RouteManager(app).mSessionManager.setAuthentication(new Gson().fromJson(
                "{\"token\": \"" + server.signIn("JDOE", "truck123") + "\"}", Authentication.class));
        // Registered before synchronize is called, so the end event cannot be posted before anyone
        // listens.
        SyncWaiter waiter = new SyncWaiter();
        EventBus.getDefault().register(waiter);
        LoadManager manager = new LoadManager(app);
        manager.synchronize(true);
        ServerRule.await(() -> waiter.mEnded);
        // Unregistered once the sync has ended, so later syncs do not reach this waiter.
        EventBus.getDefault().unregister(waiter);
        return manager;
    }

    public static void startEngine(Context context) throws InterruptedException {
        // The licence is granted before init; RoutingTest clears it again after each test.
        MapEngine.setLicenseGrantedForTest(true);
        // The init callback ignores its error; success is detected only by polling isInitialized.
        MapEngine.getInstance().init(new ApplicationContext(context), error -> { });
        ServerRule.await(MapEngine::isInitialized);
    }

    /** The route through the stops' locations, in order. */
    public static RouteResult route(RoutePlan plan, Stop... stops) throws InterruptedException {
        // Each stop becomes a waypoint at its location in the given order, so two stops give one
        // leg from the first to the second.
        for (Stop stop : stops) {
            plan.addWaypoint(new RouteWaypoint(new GeoCoordinate(stop.getLocation().getLatitude(),
                    stop.getLocation().getLongitude())));
        }
        // Filled by the listener when routing finishes; the wait polls it and the first route is
        // returned.
        List<RouteResult> routes = new ArrayList<>();
        new CoreRouter().calculateRoute(plan, new CoreRouter.Listener() {
            @Override
            public void onProgress(int percentage) {
            }

            @Override
            public void onCalculateRouteFinished(List<RouteResult> results, RoutingError error) {
                // Results are added whatever the error, so a failed calculation with no results
                // leaves the list empty and the wait does not end with a route.
                routes.addAll(results);
            }
        });
        ServerRule.await(() -> !routes.isEmpty());
        return routes.get(0);
    }
}
