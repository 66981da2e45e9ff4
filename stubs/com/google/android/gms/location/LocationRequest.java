/*
 * Replacement for Google Play services fused location (play-services-location): the real package
 * only forwards to Google Play services, which no machine here has; this one works through
 * Android's LocationManager. Only the members the app calls are written.
 */
package com.google.android.gms.location;

/**
 * How often and how precisely locations are wanted.
 */
public class LocationRequest {

    /** The most precise locations: from GPS as well as the network. */
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    long mInterval;
    long mFastestInterval;
    /**
     * Defaults here are high accuracy and intervals of 0, so every fix passes; Play services
     * defaults to balanced power, an hour and ten minutes.
     */
    int mPriority = PRIORITY_HIGH_ACCURACY;

    private LocationRequest() {
    }

    public static LocationRequest create() {
        return new LocationRequest();
    }

    /** The wanted time between locations, in milliseconds. */
    public LocationRequest setInterval(long millis) {
        mInterval = millis;
        return this;
    }

    /** The shortest time between two locations delivered, in milliseconds. */
    public LocationRequest setFastestInterval(long millis) {
        mFastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        mPriority = priority;
        return this;
    }
}
