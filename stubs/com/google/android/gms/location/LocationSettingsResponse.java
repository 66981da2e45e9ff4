/*
 * Replacement for Google Play services fused location (play-services-location): the real package
 * only forwards to Google Play services, which no machine here has; this one works through
 * Android's LocationManager. Only the members the app calls are written.
 */
package com.google.android.gms.location;

/**
 * The answer of a successful settings check: the device can give the locations asked for.
 */
public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
