/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.search;

/**
 * The details of a place.
 */
public class Place {

    private final Location mLocation;

    Place(Location location) {
        mLocation = location;
    }

    public Location getLocation() {
        return mLocation;
    }
}
