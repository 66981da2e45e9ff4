/*
 * Base for fix sources: subclasses implement start, stop and isStarted and call deliver() with
 * each fix, which forwards it to the single listener set by setListener. ConfigureLocationService
 * stores the core's settings in protected fields that subclasses read when they start, and
 * restarts a running provider so the new values take effect.
 */
package com.pridatra;

import com.pridatra.model.Location;

/**
 * A source of GPS fixes for the drive cycle. The DriveManager starts and stops it and listens to it;
 * the core may reconfigure it through ConfigureLocationService.
 */
public abstract class LocationProvider {

    /**
     * Receives the provider's fixes.
     */
    public interface LocationListener {
        void onLocationChange(Location location);

        void notifyDebugTravelEvent(String systemTime, String note);
    }

    /**
     * Only one listener is kept; a later setListener replaces it and null silences delivery.
     */
    protected LocationListener mListener;
    /** Wanted interval between fixes, ms. */
    protected long mInterval = 1000;
    /** Shortest interval between fixes, ms. */
    protected long mFastestInterval = 1000;
    /** Wanted accuracy: 100 high, 102 balanced, 104 low power (the Android location priorities). */
    protected int mPriority = 100;
    /** Smallest displacement between fixes, m. */
    protected float mSmallestDisplacement = 0;

    public void setListener(LocationListener listener) {
        mListener = listener;
    }

    /**
     * Hands a fix to the listener, if any.
     */
    protected void deliver(Location location) {
        // The local copy keeps a concurrent setListener(null) between the check and the call from
        // causing a NullPointerException.
        LocationListener listener = mListener;
        if (listener != null) {
            listener.onLocationChange(location);
        }
    }

    /**
     * Applies the core's location service settings: interval and fastest interval (ms), priority and
     * smallest displacement (m). A started provider restarts with them.
     */
    public void ConfigureLocationService(double interval, double fastestInterval, double priority, double smallestDisplacement) {
        // The doubles are truncated: 1500.9 becomes 1500 ms, priority 102.0 becomes 102.
        mInterval = (long) interval;
        mFastestInterval = (long) fastestInterval;
        mPriority = (int) priority;
        mSmallestDisplacement = (float) smallestDisplacement;
        // A restart is needed because subclasses read these fields only inside start().
        if (isStarted()) {
            stop();
            start();
        }
    }

    public abstract void start();

    public abstract void stop();

    public abstract boolean isStarted();

    /**
     * Stops the provider for good.
     */
    public void close() {
        stop();
    }
}
