/*
 * Replacement for Google Play services fused location (play-services-location): the real package
 * only forwards to Google Play services, which no machine here has; this one works through
 * Android's LocationManager. Only the members the app calls are written.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Delivers locations from the device's providers: for high accuracy GPS and the network together
 * (the newest fix of either), otherwise the network, no more often than the request's fastest
 * interval.
 */
public class FusedLocationProviderClient {

    private final LocationManager mLocationManager;
    private final Map<LocationCallback, LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /**
     * Starts delivering locations to the callback on the looper (the calling thread's looper when
     * null). The app must hold the location permission.
     */
    public Task<Void> requestLocationUpdates(final LocationRequest request,
            final LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        LocationListener listener = new LocationListener() {
            private long mLastDelivered = Long.MIN_VALUE;

            @Override
            public void onLocationChanged(Location location) {
                long now = android.os.SystemClock.elapsedRealtime();
                if (mLastDelivered != Long.MIN_VALUE && now - mLastDelivered < request.mFastestInterval) {
                    return;
                }
                mLastDelivered = now;
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        Looper callbackLooper = looper != null ? looper : Looper.myLooper();
        List<String> providers = mLocationManager.getAllProviders();
        // Any priority other than high accuracy turns on the network provider, so even a no-power
        // request starts updates of its own, where Play services' no-power priority only passes on
        // fixes that other apps asked for.
        for (String provider : request.mPriority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}
                : new String[] {LocationManager.NETWORK_PROVIDER}) {
            if (providers.contains(provider)) {
                mLocationManager.requestLocationUpdates(provider, request.mInterval, 0, listener,
                        callbackLooper);
            }
        }
        synchronized (mListeners) {
            mListeners.put(callback, listener);
        }
        return Tasks.forResult(null);
    }

    /** Stops the deliveries to the callback. */
    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        LocationListener listener;
        synchronized (mListeners) {
            listener = mListeners.remove(callback);
        }
        if (listener != null) {
            mLocationManager.removeUpdates(listener);
        }
        return Tasks.forResult(null);
    }
}
