/*
 * Holds the given list by reference, fixed at construction; subscribers must handle null before
 * they iterate.
 */
package com.tordevio.app.search.event;

import com.tordevio.app.search.Poi;

import java.util.List;

/**
 * Posted with the points of interest a search found; null when a corridor search failed.
 */
public class PoiListReceivedEvent {
    private final List<Poi> mPois;

    public PoiListReceivedEvent(List<Poi> pois) {
        mPois = pois;
    }

    public List<Poi> getPois() {
        return mPois;
    }
}
