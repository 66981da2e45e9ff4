/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

/**
 * One stretch of road of a route. The stand-in has no road data: a stretch is the straight line
 * between two route coordinates, its speed limit is the plain speed routes are timed at, and its
 * lane count and form of way are unknown (0, UNDEFINED).
 */
public class RoadElement {

    public enum FormOfWay {
        UNDEFINED
    }

    private final double mLength;
    private final float mSpeedLimit;

    public RoadElement(double length, float speedLimit) {
        mLength = length;
        mSpeedLimit = speedLimit;
    }

    /**
     * Meters per second.
     */
    public float getSpeedLimit() {
        return mSpeedLimit;
    }

    /**
     * Meters.
     */
    public double getGeometryLength() {
        return mLength;
    }

    public int getNumberOfLanes() {
        return 0;
    }

    public boolean isPedestrian() {
        // Always false in this stub, whereas the SDK reads this from its road data.
        return false;
    }

    public FormOfWay getFormOfWay() {
        return FormOfWay.UNDEFINED;
    }
}
