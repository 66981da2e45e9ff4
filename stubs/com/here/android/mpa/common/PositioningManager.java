/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Positions from Android's LocationManager (GPS and network providers), and from custom
 * LocationDataSources and the guidance simulator through deliver(), handed to the listeners.
 */
public class PositioningManager {

    private static final String LOG_TAG = PositioningManager.class.getName();

    private static PositioningManager sInstance;

    public enum LocationMethod {
        GPS_NETWORK
    }

    /**
     * Ordinals are what LocationDataSource statuses carry.
     */
    public enum LocationStatus {
        AVAILABLE,
        OUT_OF_SERVICE,
        TEMPORARILY_UNAVAILABLE
    }

    /**
     * Kinds of position logs. The stand-in keeps no logs.
     */
    public enum LogType {
    }

    public interface OnPositionChangedListener {
        void onPositionUpdated(LocationMethod method, GeoPosition position, boolean isMapMatched);

        void onPositionFixChanged(LocationMethod method, LocationStatus status);
    }

    private final List<WeakReference<? extends OnPositionChangedListener>> mListeners = new ArrayList<>();
    private OnPositionChangedListener mGuidanceListener;
    private GeoPosition mLastPosition;
    private long mLastTime;
    private LocationStatus mStatus = LocationStatus.OUT_OF_SERVICE;
    private LocationManager mLocationManager;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            deliver(LocationMethod.GPS_NETWORK, location);
        }

        @Override
        public void onProviderEnabled(String provider) {
            updateStatus(LocationMethod.GPS_NETWORK, providerStatus());
        }

        @Override
        public void onProviderDisabled(String provider) {
            updateStatus(LocationMethod.GPS_NETWORK, providerStatus());
        }
    };

    private PositioningManager() {
    }

    public static synchronized PositioningManager getInstance() {
        if (sInstance == null) {
            sInstance = new PositioningManager();
        }
        return sInstance;
    }

    public void addListener(WeakReference<? extends OnPositionChangedListener> listener) {
        mListeners.add(listener);
    }

    public void removeListener(OnPositionChangedListener listener) {
        for (int i = mListeners.size() - 1; i >= 0; i--) {
            OnPositionChangedListener current = mListeners.get(i).get();
            if (current == null || current == listener) {
                mListeners.remove(i);
            }
        }
    }

    /**
     * Stand-in plumbing: the guidance engine hears of each position before the app's listeners,
     * so what they read from it is current.
     */
    public void setGuidanceListener(OnPositionChangedListener listener) {
        mGuidanceListener = listener;
    }

    /**
     * Requests updates from the GPS and network providers. Fails before the engine has started.
     */
    public boolean start(LocationMethod method) {
        Context context = MapEngine.getContext();
        if (context == null) {
            return false;
        }
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean started = false;
        Location newest = null;
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                mLocationManager.requestLocationUpdates(provider, 0L, 0f, mLocationListener,
                        Looper.getMainLooper());
                started = true;
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null && (newest == null || last.getTime() > newest.getTime())) {
                    newest = last;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Log.w(LOG_TAG, "No updates from " + provider + ": " + e.getMessage());
            }
        }
        // The system's newest fix, unless the one held is newer.
        if (newest != null && newest.getTime() > mLastTime) {
            mLastPosition = new GeoPosition(newest);
            mLastTime = newest.getTime();
        }
        mStatus = providerStatus();
        return started;
    }

    public void stop() {
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
    }

    /**
     * The newest position; one that is not valid while none has been received.
     */
    public GeoPosition getLastKnownPosition() {
        if (mLastPosition == null) {
            return new GeoPosition(new GeoCoordinate(Double.NaN, Double.NaN), 0.0, 0.0);
        }
        return mLastPosition;
    }

    public GeoPosition getPosition() {
        return getLastKnownPosition();
    }

    public LocationStatus getLocationStatus(LocationMethod method) {
        return mStatus;
    }

    public void setLogType(EnumSet<LogType> types) {
        // No position logs are kept.
    }

    /**
     * Stand-in plumbing: takes one fix (from Android, a LocationDataSource or the simulator) and
     * hands it to the guidance engine, then to the listeners.
     */
    public void deliver(LocationMethod method, Location location) {
        GeoPosition position = new GeoPosition(location);
        mLastPosition = position;
        mLastTime = location.getTime();
        if (mStatus != LocationStatus.AVAILABLE) {
            updateStatus(method, LocationStatus.AVAILABLE);
        }
        if (mGuidanceListener != null) {
            // isMapMatched is always false in this stub, whereas the SDK reports map-matched
            // positions while guidance runs.
            mGuidanceListener.onPositionUpdated(method, position, false);
        }
        for (OnPositionChangedListener listener : liveListeners()) {
            listener.onPositionUpdated(method, position, false);
        }
    }

    void updateStatus(LocationMethod method, LocationStatus status) {
        if (status == mStatus) {
            return;
        }
        mStatus = status;
        if (mGuidanceListener != null) {
            mGuidanceListener.onPositionFixChanged(method, status);
        }
        for (OnPositionChangedListener listener : liveListeners()) {
            listener.onPositionFixChanged(method, status);
        }
    }

    private LocationStatus providerStatus() {
        if (mLocationManager != null && (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))) {
            return LocationStatus.AVAILABLE;
        }
        return LocationStatus.OUT_OF_SERVICE;
    }

    private List<OnPositionChangedListener> liveListeners() {
        List<OnPositionChangedListener> live = new ArrayList<>();
        for (WeakReference<? extends OnPositionChangedListener> reference : mListeners) {
            OnPositionChangedListener listener = reference.get();
            if (listener != null) {
                live.add(listener);
            }
        }
        return live;
    }
}
