/*
 * Replacement for Google Play services fused location (play-services-location): the real package
 * only forwards to Google Play services, which no machine here has; this one works through
 * Android's LocationManager. Only the members the app calls are written.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Checks whether the device's location settings allow the requests.
 */
public class SettingsClient {

    private final LocationManager mLocationManager;

    SettingsClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Succeeds when, for each request, a provider it would use is enabled (GPS for high accuracy,
     * the network otherwise); fails otherwise.
     */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        for (LocationRequest locationRequest : request.mRequests) {
            String provider = locationRequest.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY
                    ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
            if (!mLocationManager.isProviderEnabled(provider)) {
                // Fails with an IllegalStateException, where Play services fails with an
                // ApiException, usually a ResolvableApiException that can prompt the user to turn
                // location on.
                return Tasks.forException(new IllegalStateException(
                        "Location provider " + provider + " is disabled"));
            }
        }
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
