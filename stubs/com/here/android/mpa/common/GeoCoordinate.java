/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

/**
 * A latitude/longitude pair in degrees, with an optional altitude in meters.
 */
public class GeoCoordinate {

    private static final double EARTH_RADIUS_METERS = 6371000.0;

    private final double mLatitude;
    private final double mLongitude;
    private final double mAltitude;

    public GeoCoordinate(double latitude, double longitude) {
        this(latitude, longitude, 0.0);
    }

    public GeoCoordinate(double latitude, double longitude, double altitude) {
        mLatitude = latitude;
        mLongitude = longitude;
        mAltitude = altitude;
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public boolean isValid() {
        return mLatitude >= -90.0 && mLatitude <= 90.0 && mLongitude >= -180.0 && mLongitude <= 180.0;
    }

    /**
     * Great-circle (haversine) distance in meters.
     */
    public double distanceTo(GeoCoordinate other) {
        double lat1 = Math.toRadians(mLatitude);
        double lat2 = Math.toRadians(other.mLatitude);
        double dLat = lat2 - lat1;
        double dLon = Math.toRadians(other.mLongitude - mLongitude);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * EARTH_RADIUS_METERS * Math.asin(Math.min(1.0, Math.sqrt(a)));
    }

    @Override
    public String toString() {
        return mLatitude + "," + mLongitude;
    }
}
