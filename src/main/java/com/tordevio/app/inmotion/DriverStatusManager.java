/*
 * Fans the driver status out to registered callbacks. updateStatus saves the values and then calls
 * each callback, in registration order, on the calling thread. Register and unregister calls share
 * the instance lock with the save.
 */
package com.tordevio.app.inmotion;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Hands the driver's status (driving or not, HOS clocks) to the registered callbacks.
 */
public class DriverStatusManager {

    private static final String LOG_TAG = DriverStatusManager.class.getName();

    public interface Callback {
        void updateStatus(Boolean drivingStatus, HOSInfo info);
    }

    /**
     * Callbacks are the map's keys and their tags the values. A LinkedHashMap keeps registration
     * order, and adding a callback again only replaces its tag without moving it.
     */
    protected final Map<Callback, String> mCallbacks = new LinkedHashMap<>();
    protected Boolean mDrivingStatus;
    protected HOSInfo mInfo;

    /**
     * The tag names the caller in logs; a callback is held once.
     */
    public synchronized void addCallback(Callback callback, String tag) {
        mCallbacks.put(callback, tag);
    }

    public synchronized void removeCallback(Callback callback) {
        mCallbacks.remove(callback);
    }

    public void updateStatus(Boolean drivingStatus, HOSInfo info) {
        Callback[] callbacks;
        synchronized (this) {
            mDrivingStatus = drivingStatus;
            mInfo = info;
            // The copy is taken under the lock, and the callbacks run outside it. A callback may
            // therefore add or remove callbacks without breaking the loop; such changes take
            // effect from the next update.
            callbacks = mCallbacks.keySet().toArray(new Callback[0]);
        }
        for (Callback callback : callbacks) {
            callback.updateStatus(drivingStatus, info);
        }
    }

    public HOSInfo getInfo() {
        // Read without the lock.
        return mInfo;
    }

    public Boolean getDrivingStatus() {
        return mDrivingStatus;
    }
}
