/*
 * Carries one HOSInfo, which may be null, to InMotionDetector, which passes it on to the status
 * callbacks.
 */
package com.tordevio.app.geotab.event;

import com.tordevio.app.inmotion.HOSInfo;

/**
 * The driver's HOS clocks as last read.
 */
public class DriverClocksEvent {

    private final HOSInfo mInfo;

    public DriverClocksEvent(HOSInfo info) {
        mInfo = info;
    }

    public HOSInfo getInfo() {
        return mInfo;
    }
}
