/*
 * Carries one RouteManager.RouteResponse, fixed at construction. Its own type lets subscribers
 * tell navigation answers apart from trip planner ones.
 */
package com.tordevio.app.routing.event;

import com.tordevio.app.routing.RouteManager;

/**
 * Posted when the server answers a route request made during navigation.
 */
public class NavigationRouteApiResultEvent {
    private final RouteManager.RouteResponse mResponse;

    public NavigationRouteApiResultEvent(RouteManager.RouteResponse response) {
        mResponse = response;
    }

    public RouteManager.RouteResponse getResponse() {
        return mResponse;
    }
}
