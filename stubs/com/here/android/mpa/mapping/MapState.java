/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

/**
 * The map's zoom level and orientation after a change.
 */
public class MapState {

    private final double mZoomLevel;
    private final float mOrientation;

    MapState(double zoomLevel, float orientation) {
        mZoomLevel = zoomLevel;
        mOrientation = orientation;
    }

    public double getZoomLevel() {
        return mZoomLevel;
    }

    public float getOrientation() {
        return mOrientation;
    }
}
