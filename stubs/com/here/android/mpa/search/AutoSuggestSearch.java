/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

/**
 * A suggested category search. The stand-in suggests places only.
 */
public abstract class AutoSuggestSearch extends AutoSuggest {

    public abstract String getCategory();

    public abstract GeoCoordinate getPosition();

    public abstract GeoBoundingBox getBoundingBox();
}
