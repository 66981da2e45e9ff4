/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.guidance;

import com.here.android.mpa.routing.Route;

/**
 * Warns of traffic on the route. The stand-in has no traffic feed: it issues no notification, so
 * none is ahead or on a route.
 */
public class TrafficWarner {

    public interface Listener {
        void onTraffic(TrafficNotification notification);
    }

    TrafficWarner() {
    }

    public boolean isAhead(TrafficNotification notification) {
        return false;
    }

    public boolean isOnRoute(Route route, TrafficNotification notification) {
        return false;
    }
}
