/*
 * Listens on the default EventBus for clock events and forwards each one, with the driving status
 * read from OpenCabManager at that moment, to its DriverStatusManager. It posts an InMotionEvent
 * whenever driving changes, comparing whether the status equals TRUE before and after the update;
 * a null status counts as not driving.
 */
package com.tordevio.app.inmotion;

import android.util.Log;

import com.tordevio.app.geotab.event.DriverClocksEvent;
import com.tordevio.app.opencab.OpenCabManager;

import org.opencabstandard.provider.IdentityContract;

import java.util.List;

import de.greenrobot.event.EventBus;

/**
 * Keeps the driver's latest HOS clocks and driving status and hands them to the status
 * callbacks; clocks arrive as DriverClocksEvent on the default bus, the driving status comes from
 * the OpenCab active drivers. A change of the driving status posts InMotionEvent.
 */
public class InMotionDetector {

    private static final String LOG_TAG = InMotionDetector.class.getName();

    protected final DriverStatusManager mDriverStatusManager = new DriverStatusManager();
    protected final OpenCabManager mOpenCabManager;

    public InMotionDetector(OpenCabManager openCabManager) {
        mOpenCabManager = openCabManager;
        // Registers in the constructor and never unregisters, so the bus keeps this instance
        // receiving events from the time it is created.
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
        // The driving status is read again on every clock event, so it may change only when clocks
        // arrive or on reset.
        updateStatus(isDriving(mOpenCabManager.getActiveDrivers()), event.getInfo());
    }

    /**
     * Forgets the signed-out driver's clocks and lock.
     */
    public void reset() {
        // Passing null status and null clocks notifies every callback and, if the driver was
        // driving, posts UNLOCKED.
        updateStatus(null, null);
    }

    /**
     * True when an active driver drives; null without active drivers.
     */
    private static Boolean isDriving(List<IdentityContract.Driver> drivers) {
        if (drivers == null) {
            // Null means no active-driver list at all; an empty list gives false.
            return null;
        }
        for (IdentityContract.Driver driver : drivers) {
            if (driver.isDriving()) {
                return true;
            }
        }
        return false;
    }

    private void updateStatus(Boolean drivingStatus, HOSInfo info) {
        // Read before the update so the old and new values can be compared.
        boolean wasDriving = Boolean.TRUE.equals(mDriverStatusManager.getDrivingStatus());
        mDriverStatusManager.updateStatus(drivingStatus, info);
        if (wasDriving != Boolean.TRUE.equals(drivingStatus)) {
            // From not driving to TRUE posts LOCKED, and from TRUE to false or null posts
            // UNLOCKED. Going from null to false posts nothing, because neither value is TRUE.
            EventBus.getDefault().post(new InMotionEvent(wasDriving ? InMotionState.UNLOCKED : InMotionState.LOCKED));
        }
    }
}
