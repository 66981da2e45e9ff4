/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.routing;

import java.util.ArrayList;
import java.util.List;

/**
 * What a route is asked for: its waypoints in order and its options.
 */
public class RoutePlan {

    private final List<RouteWaypoint> mWaypoints = new ArrayList<>();
    private RouteOptions mRouteOptions = new RouteOptions();

    public RoutePlan() {
    }

    public RoutePlan addWaypoint(RouteWaypoint waypoint) {
        mWaypoints.add(waypoint);
        return this;
    }

    public int getWaypointCount() {
        return mWaypoints.size();
    }

    public RouteWaypoint getWaypoint(int index) {
        return mWaypoints.get(index);
    }

    public RoutePlan setRouteOptions(RouteOptions routeOptions) {
        mRouteOptions = routeOptions;
        return this;
    }

    public RouteOptions getRouteOptions() {
        return mRouteOptions;
    }
}
