/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.routing;

import java.util.EnumSet;

/**
 * A calculated route and the options it violates. The stand-in's routes violate none.
 */
public class RouteResult {

    public enum ViolatedOption {
        AVOID_DIRT_ROADS,
        AVOID_FERRIES,
        AVOID_HIGHWAYS,
        AVOID_TOLL_ROADS,
        AVOID_TUNNELS,
        TIME_RESTRICTED_TURN,
        PERMANENT_TRUCK_RESTRICTION,
        BLOCKED_ROADS,
        START_DIRECTION,
        CARPOOL
    }

    private final Route mRoute;

    RouteResult(Route route) {
        mRoute = route;
    }

    public Route getRoute() {
        return mRoute;
    }

    public EnumSet<ViolatedOption> getViolatedOptions() {
        return EnumSet.noneOf(ViolatedOption.class);
    }
}
