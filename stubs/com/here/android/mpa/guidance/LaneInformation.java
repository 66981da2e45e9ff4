/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.guidance;

/**
 * One lane at a junction. The stand-in has no lane data, so guidance reports none.
 */
public abstract class LaneInformation {
}
