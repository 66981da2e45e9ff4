/*
 * Replacement for Google Play services fused location (play-services-location): the real package
 * only forwards to Google Play services, which no machine here has; this one works through
 * Android's LocationManager. Only the members the app calls are written.
 */
package com.google.android.gms.location;

/**
 * Receives the locations a {@link FusedLocationProviderClient} was asked for.
 */
public abstract class LocationCallback {

    /**
     * The only callback here: unlike Play services, no onLocationAvailability reports whether
     * locations can be had.
     */
    public void onLocationResult(LocationResult result) {
    }
}
