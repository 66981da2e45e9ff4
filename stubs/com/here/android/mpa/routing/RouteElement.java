/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.RoadElement;

/**
 * One stretch of a route, travelled in the direction of the route.
 */
public class RouteElement {

    public enum TravelDirection {
        FORWARD
    }

    private final RoadElement mRoadElement;

    RouteElement(RoadElement roadElement) {
        mRoadElement = roadElement;
    }

    public RoadElement getRoadElement() {
        return mRoadElement;
    }

    public TravelDirection getTravelDirection() {
        return TravelDirection.FORWARD;
    }
}
