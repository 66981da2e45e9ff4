/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoCoordinate;

/**
 * A place in a list of search results. The stand-in's searches answer with suggestions only, so
 * it gives none.
 */
public abstract class PlaceLink {

    public abstract GeoCoordinate getPosition();

    public abstract String getTitle();

    public abstract String getVicinity();
}
