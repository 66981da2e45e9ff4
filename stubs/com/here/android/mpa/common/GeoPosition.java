/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

import android.location.Location;

/**
 * A position fix: coordinate, heading and speed. A position without a fix is not valid.
 */
public class GeoPosition {

    private final GeoCoordinate mCoordinate;
    private final double mHeading;
    private final double mSpeed;

    GeoPosition(GeoCoordinate coordinate, double heading, double speed) {
        mCoordinate = coordinate;
        mHeading = heading;
        mSpeed = speed;
    }

    GeoPosition(Location location) {
        this(new GeoCoordinate(location.getLatitude(), location.getLongitude(), location.getAltitude()),
                location.hasBearing() ? location.getBearing() : 0.0,
                location.hasSpeed() ? location.getSpeed() : 0.0);
    }

    public boolean isValid() {
        return mCoordinate != null && mCoordinate.isValid();
    }

    public GeoCoordinate getCoordinate() {
        return mCoordinate;
    }

    /**
     * Degrees clockwise from north.
     */
    public double getHeading() {
        return mHeading;
    }

    /**
     * Meters per second.
     */
    public double getSpeed() {
        return mSpeed;
    }
}
