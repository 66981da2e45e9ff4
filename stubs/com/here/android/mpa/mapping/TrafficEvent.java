/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

/**
 * A traffic event (jam, closure...). The stand-in has no traffic feed, so there are none.
 */
public abstract class TrafficEvent {

    public abstract String getEventText();
}
