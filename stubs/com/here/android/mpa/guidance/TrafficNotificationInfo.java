/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.guidance;

/**
 * One traffic event of a notification. The stand-in has no traffic feed, so there are none.
 */
public abstract class TrafficNotificationInfo {

    public abstract String getType();

    public abstract String getSeverity();

    /**
     * Seconds.
     */
    public abstract long getTravelTime();

    public abstract long getTravelTimeWithTraffic();
}
