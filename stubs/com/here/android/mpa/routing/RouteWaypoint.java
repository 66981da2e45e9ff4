/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;

/**
 * A point a route must pass.
 */
public class RouteWaypoint {

    private final GeoCoordinate mPosition;

    public RouteWaypoint(GeoCoordinate position) {
        mPosition = position;
    }

    public GeoCoordinate getOriginalPosition() {
        return mPosition;
    }
}
