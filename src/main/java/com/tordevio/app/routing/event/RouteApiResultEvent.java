/*
 * Wraps a RouteManager.RouteResponse that is set once in the constructor; a separate class lets
 * subscribers receive trip planner answers apart from navigation ones.
 */
package com.tordevio.app.routing.event;

import com.tordevio.app.routing.RouteManager;

/**
 * Posted when the server answers a route request of the trip planner.
 */
public class RouteApiResultEvent {
    private final RouteManager.RouteResponse mResponse;

    public RouteApiResultEvent(RouteManager.RouteResponse response) {
        mResponse = response;
    }

    public RouteManager.RouteResponse getResponse() {
        return mResponse;
    }
}
