/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.search;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;

/**
 * A suggested place: the typed address at the position the request computed for it.
 */
public class AutoSuggestPlace extends AutoSuggest {

    private final String mTitle;
    private final GeoCoordinate mPosition;

    AutoSuggestPlace(String title, GeoCoordinate position) {
        mTitle = title;
        mPosition = position;
    }

    @Override
    public Type getType() {
        return Type.PLACE;
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    @Override
    public String getHighlightedTitle() {
        return "<b>" + android.text.TextUtils.htmlEncode(mTitle) + "</b>";
    }

    /**
     * No web page describes a typed address.
     */
    @Override
    public String getUrl() {
        return null;
    }

    /**
     * The part of the title after the first comma (city, state...), or null.
     */
    public String getVicinity() {
        int comma = mTitle.indexOf(',');
        return comma >= 0 ? mTitle.substring(comma + 1).trim() : null;
    }

    /**
     * An address has no place category.
     */
    public String getCategory() {
        return null;
    }

    public GeoCoordinate getPosition() {
        return mPosition;
    }

    /**
     * An address is a point, with no area.
     */
    public GeoBoundingBox getBoundingBox() {
        return null;
    }

    public PlaceRequest getPlaceDetailsRequest() {
        return new PlaceRequest(this);
    }
}
