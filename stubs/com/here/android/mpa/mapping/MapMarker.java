/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

/**
 * A marker: an icon at a coordinate, with a title and a description.
 */
public class MapMarker extends MapObject {

    private GeoCoordinate mCoordinate;
    private Image mIcon;
    private String mTitle;
    private String mDescription;
    private PointF mAnchorPoint;

    public MapMarker() {
    }

    public MapMarker(GeoCoordinate coordinate) {
        mCoordinate = coordinate;
    }

    public MapMarker setCoordinate(GeoCoordinate coordinate) {
        mCoordinate = coordinate;
        return this;
    }

    public GeoCoordinate getCoordinate() {
        return mCoordinate;
    }

    public MapMarker setIcon(Image icon) {
        mIcon = icon;
        return this;
    }

    public Image getIcon() {
        return mIcon;
    }

    public MapMarker setTitle(String title) {
        mTitle = title;
        return this;
    }

    public String getTitle() {
        return mTitle;
    }

    public MapMarker setDescription(String description) {
        mDescription = description;
        return this;
    }

    public String getDescription() {
        return mDescription;
    }

    /**
     * The icon pixel that sits on the coordinate.
     */
    public MapMarker setAnchorPoint(PointF anchorPoint) {
        mAnchorPoint = anchorPoint;
        return this;
    }

    @Override
    public Type getType() {
        return Type.MARKER;
    }
}
