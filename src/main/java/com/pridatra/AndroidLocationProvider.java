/*
 * Turns LocationManager updates into the SDK's Location fixes. start() picks the GPS or network
 * provider from mPriority and registers mSystemListener on the main looper, whose callback
 * converts each fix and passes it to deliver(). mStarted, read and written only in synchronized
 * methods, makes repeated start and stop calls harmless.
 */
package com.pridatra;

import android.content.Context;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.pridatra.internal.Log;
import com.pridatra.model.Location;

/**
 * The native location provider: GPS fixes from Android's LocationManager.
 */
public class AndroidLocationProvider extends LocationProvider {
    private static final String LOG_TAG = "AndroidLocation";

    private final LocationManager mLocationManager;
    private boolean mStarted = false;

    private final android.location.LocationListener mSystemListener = new android.location.LocationListener() {
        @Override
        public void onLocationChanged(android.location.Location fix) {
            // Copies the fix's time, coordinates, speed (m/s), bearing and accuracy (m) from the
            // Android fix.
            deliver(new Location(fix.getTime(), fix.getLatitude(), fix.getLongitude(), fix.getSpeed(),
                    fix.getBearing(), fix.getAccuracy(), 1));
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

    public AndroidLocationProvider(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public synchronized void start() {
        if (mStarted) {
            return;
        }
        // High accuracy uses the GPS; the lower priorities use the network provider.
        String provider = mPriority <= 100 ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            // The minimum time is the larger of the two intervals: interval 1000 and fastest 5000
            // give 5000 ms. Callbacks arrive on the main looper.
            mLocationManager.requestLocationUpdates(provider, Math.max(mInterval, mFastestInterval),
                    mSmallestDisplacement, mSystemListener, Looper.getMainLooper());
            // Set only after the request succeeds, so a failed start leaves the provider stopped
            // and a later start() tries again.
            mStarted = true;
        } catch (SecurityException | IllegalArgumentException e) {
            // A missing location permission raises SecurityException and an unknown provider
            // IllegalArgumentException; both are only logged.
            Log.exception(LOG_TAG, "Cannot receive locations: " + e.getMessage());
        }
    }

    @Override
    public synchronized void stop() {
        if (mStarted) {
            mLocationManager.removeUpdates(mSystemListener);
            mStarted = false;
        }
    }

    @Override
    public synchronized boolean isStarted() {
        return mStarted;
    }
}
