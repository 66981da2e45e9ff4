/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

/**
 * A traffic event shown on the map. The stand-in has no traffic feed, so it shows none.
 */
public abstract class TrafficEventObject extends MapProxyObject {

    public abstract TrafficEvent getTrafficEvent();

    @Override
    public Type getType() {
        return Type.TRAFFIC_EVENT;
    }
}
