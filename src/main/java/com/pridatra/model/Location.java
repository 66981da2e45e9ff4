/*
 * Immutable GPS fix for the drive core: every field is final, is set once by the constructor and
 * is returned unchanged by its getter, with no validation or unit conversion.
 */
package com.pridatra.model;

/**
 * A GPS fix handed to the drive core: time (epoch ms), position, speed (m/s), bearing (degrees),
 * accuracy (m) and a quality flag.
 */
public class Location {
    private final long mTime;
    private final double mLatitude;
    private final double mLongitude;
    private final float mSpeed;
    private final float mBearing;
    private final float mAccuracy;
    private final int mQuality;

    /**
     * The argument order is time, latitude, longitude, speed, bearing, accuracy, quality. Latitude
     * and longitude are both doubles, and the three floats sit next to each other, so swapped
     * arguments still compile.
     */
    public Location(long time, double latitude, double longitude, float speed, float bearing, float accuracy, int quality) {
        mTime = time;
        mLatitude = latitude;
        mLongitude = longitude;
        mSpeed = speed;
        mBearing = bearing;
        mAccuracy = accuracy;
        mQuality = quality;
    }

    public long getTime() {
        return mTime;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public float getSpeed() {
        return mSpeed;
    }

    public float getBearing() {
        return mBearing;
    }

    public float getAccuracy() {
        return mAccuracy;
    }

    public int getQuality() {
        return mQuality;
    }
}
