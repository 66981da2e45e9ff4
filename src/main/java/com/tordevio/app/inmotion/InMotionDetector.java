package com.tordevio.app.inmotion;

import android.util.Log;

import com.tordevio.app.geotab.event.DriverClocksEvent;

import de.greenrobot.event.EventBus;

/**
 * Keeps the driver's latest HOS clocks and hands them to the status
 * callbacks; clocks arrive as DriverClocksEvent on the default bus.
 */
public class InMotionDetector {

    private static final String LOG_TAG = InMotionDetector.class.getName();

    protected final DriverStatusManager mDriverStatusManager = new DriverStatusManager();

    public InMotionDetector() {
        EventBus.getDefault().register(this);
    }

    public DriverStatusManager getDriverStatusManager() {
        return mDriverStatusManager;
    }

    /**
     * The latest clocks, or null before any arrived.
     */
    public HOSInfo getHOS() {
        return mDriverStatusManager.getInfo();
    }

    public void onEventMainThread(DriverClocksEvent event) {
        Log.d(LOG_TAG, "DriverClocksEvent: " + (event.getInfo() != null ? event.getInfo().getState() : null));
        mDriverStatusManager.updateStatus(mDriverStatusManager.getDrivingStatus(), event.getInfo());
    }

    /**
     * Forgets the signed-out driver's clocks and lock.
     */
    public void reset() {
        mDriverStatusManager.updateStatus(null, null);
    }
}
