/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

/**
 * Where a place is: its coordinate and address.
 */
public class Location {

    private final GeoCoordinate mCoordinate;
    private final Address mAddress;

    Location(GeoCoordinate coordinate, Address address) {
        mCoordinate = coordinate;
        mAddress = address;
    }

    public GeoCoordinate getCoordinate() {
        return mCoordinate;
    }

    public Address getAddress() {
        return mAddress;
    }
}
