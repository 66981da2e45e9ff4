/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

/**
 * A box given by its top-left (north-west) and bottom-right (south-east) corners.
 */
public class GeoBoundingBox {

    private final GeoCoordinate mTopLeft;
    private final GeoCoordinate mBottomRight;

    public GeoBoundingBox(GeoCoordinate topLeft, GeoCoordinate bottomRight) {
        mTopLeft = topLeft;
        mBottomRight = bottomRight;
    }

    public GeoCoordinate getTopLeft() {
        return mTopLeft;
    }

    public GeoCoordinate getBottomRight() {
        return mBottomRight;
    }

    public GeoCoordinate getCenter() {
        return new GeoCoordinate((mTopLeft.getLatitude() + mBottomRight.getLatitude()) / 2,
                (mTopLeft.getLongitude() + mBottomRight.getLongitude()) / 2);
    }

    /**
     * Returns the smallest box holding this box and the other one.
     */
    public GeoBoundingBox merge(GeoBoundingBox other) {
        return new GeoBoundingBox(
                new GeoCoordinate(Math.max(mTopLeft.getLatitude(), other.mTopLeft.getLatitude()),
                        Math.min(mTopLeft.getLongitude(), other.mTopLeft.getLongitude())),
                new GeoCoordinate(Math.min(mBottomRight.getLatitude(), other.mBottomRight.getLatitude()),
                        Math.max(mBottomRight.getLongitude(), other.mBottomRight.getLongitude())));
    }

    @Override
    public String toString() {
        return "[" + mTopLeft + "; " + mBottomRight + "]";
    }
}
