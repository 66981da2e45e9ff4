/*
 * Set once in the constructor and never changed, as there are no setters. Neither value is
 * range-checked.
 */
package com.tordevio.sdk.loads;

/**
 * A point given by latitude and longitude in degrees.
 */
public class Coordinate {

    private double latitude;
    private double longitude;

    public Coordinate(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
