/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

import com.here.android.mpa.routing.Route;

/**
 * A route shown on the map.
 */
public class MapRoute extends MapObject {

    private final Route mRoute;

    public MapRoute(Route route) {
        mRoute = route;
    }

    public Route getRoute() {
        return mRoute;
    }

    @Override
    public Type getType() {
        return Type.ROUTE;
    }
}
