/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.routing;

/**
 * Travel time of (part of) a route.
 */
public class RouteTta {

    private final int mDuration;

    public RouteTta(int duration) {
        mDuration = duration;
    }

    /**
     * Seconds.
     */
    public int getDuration() {
        return mDuration;
    }
}
