/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoPolygon;

import java.util.ArrayList;
import java.util.List;

/**
 * Penalties for a route calculation: traffic mode and banned areas. The stand-in's routes follow
 * the given coordinates, so it keeps these but routes around nothing.
 */
public class DynamicPenalty {

    private Route.TrafficPenaltyMode mTrafficPenaltyMode = Route.TrafficPenaltyMode.OPTIMAL;
    private final List<GeoPolygon> mBannedAreas = new ArrayList<>();

    public DynamicPenalty() {
    }

    public void setTrafficPenaltyMode(Route.TrafficPenaltyMode mode) {
        mTrafficPenaltyMode = mode;
    }

    public void addBannedArea(GeoPolygon area) {
        mBannedAreas.add(area);
    }
}
