/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.routing;

import java.util.List;

/**
 * The stretches of a route, in order.
 */
public class RouteElements {

    private final List<RouteElement> mElements;

    RouteElements(List<RouteElement> elements) {
        mElements = elements;
    }

    public List<RouteElement> getElements() {
        return mElements;
    }
}
