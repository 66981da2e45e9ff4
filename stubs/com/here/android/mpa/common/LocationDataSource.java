/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

import android.location.Location;

/**
 * A custom source of positions. What a subclass reports through onLocationUpdated and
 * onStatusUpdated goes to the PositioningManager like any other fix.
 */
public abstract class LocationDataSource {

    public abstract boolean start(PositioningManager.LocationMethod method);

    public abstract void stop();

    public abstract int getGpsStatus();

    public abstract int getNetworkStatus();

    public abstract int getIndoorStatus();

    public abstract Location getLastKnownLocation();

    protected void onLocationUpdated(PositioningManager.LocationMethod method, Location location) {
        if (location != null) {
            PositioningManager.getInstance().deliver(method, location);
        }
    }

    /**
     * status is the ordinal of a PositioningManager.LocationStatus.
     */
    protected void onStatusUpdated(PositioningManager.LocationMethod method, int status) {
        PositioningManager.getInstance().updateStatus(method, PositioningManager.LocationStatus.values()[status]);
    }
}
