/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

import java.util.ArrayList;
import java.util.List;

/**
 * A closed polygon given by its vertices in order.
 */
public class GeoPolygon {

    private final List<GeoCoordinate> mPoints;

    public GeoPolygon(List<GeoCoordinate> points) {
        mPoints = new ArrayList<>(points);
    }
}
