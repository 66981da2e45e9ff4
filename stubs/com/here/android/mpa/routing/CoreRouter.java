/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.routing;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Calculates a route through the given coordinates (see Route) and reports it to the listener on
 * the main thread. Needs the engine started and at least two coordinates.
 */
public class CoreRouter {

    public enum Connectivity {
        ONLINE
    }

    /**
     * Receives the progress and the result of a calculation.
     */
    public interface Listener {
        void onProgress(int percentage);

        void onCalculateRouteFinished(List<RouteResult> results, RoutingError error);
    }

    private Connectivity mConnectivity = Connectivity.ONLINE;
    private DynamicPenalty mDynamicPenalty = new DynamicPenalty();

    public CoreRouter() {
    }

    /**
     * The stub keeps the connectivity but never reads it, so every route is calculated the same
     * way, whereas the SDK chooses between online and offline calculation by this setting.
     */
    public void setConnectivity(Connectivity connectivity) {
        mConnectivity = connectivity;
    }

    public void setDynamicPenalty(DynamicPenalty penalty) {
        mDynamicPenalty = penalty;
    }

    /**
     * A route through the shape points, in order, with the given options.
     */
    public void calculateRoute(List<GeoCoordinate> points, RouteOptions options, Listener listener) {
        RoutePlan plan = new RoutePlan();
        plan.setRouteOptions(options);
        for (GeoCoordinate point : points) {
            plan.addWaypoint(new RouteWaypoint(point));
        }
        calculateRoute(plan, listener);
    }

    public void calculateRoute(RoutePlan plan, Listener listener) {
        RoutingError error = RoutingError.NONE;
        if (!MapEngine.isInitialized()) {
            error = RoutingError.INVALID_OPERATION;
        } else if (plan.getWaypointCount() < 2) {
            error = RoutingError.INVALID_PARAMETERS;
        }
        final RoutingError result = error;
        final List<RouteResult> results = error == RoutingError.NONE
                ? new ArrayList<>(Collections.singletonList(new RouteResult(new Route(plan))))
                : new ArrayList<>();
        new Handler(Looper.getMainLooper()).post(() -> {
            listener.onProgress(100);
            listener.onCalculateRouteFinished(results, result);
        });
    }
}
