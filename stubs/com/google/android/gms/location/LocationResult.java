/*
 * Replacement for Google Play services fused location (play-services-location): the real package
 * only forwards to Google Play services, which no machine here has; this one works through
 * Android's LocationManager. Only the members the app calls are written.
 */
package com.google.android.gms.location;

import android.location.Location;

import java.util.List;

/**
 * The locations delivered to a {@link LocationCallback} at once.
 */
public class LocationResult {

    private final List<Location> mLocations;

    LocationResult(List<Location> locations) {
        mLocations = locations;
    }

    /** The newest location, or null when there is none. */
    public Location getLastLocation() {
        return mLocations.isEmpty() ? null : mLocations.get(mLocations.size() - 1);
    }
}
