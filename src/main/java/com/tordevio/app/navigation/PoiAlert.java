/*
 * Holds one POI alert with a fixed type, title and coordinate, plus a mutable AlertStatus that
 * starts at NONE; two public distance constants in meters sit alongside it.
 */
package com.tordevio.app.navigation;

import com.here.android.mpa.common.GeoCoordinate;

/**
 * A point of interest along the route (e.g. a weigh station) that guidance announces when near.
 */
public class PoiAlert {
    public static final double FIRST_PASS_METERS = 1609.34;
    public static final double SECOND_PASS_METERS = 400;

    /** Which announcements were made. */
    public enum AlertStatus {
        NONE,
        FIRST_PASS,
        DONE
    }

    private final String mType;
    private final String mTitle;
    private final GeoCoordinate mCoordinate;
    private AlertStatus mStatus = AlertStatus.NONE;

    public PoiAlert(String type, String title, GeoCoordinate coordinate) {
        mType = type;
        mTitle = title;
        mCoordinate = coordinate;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public GeoCoordinate getCoordinate() {
        return mCoordinate;
    }

    public AlertStatus getStatus() {
        return mStatus;
    }

    /**
     * Sets any status without checking order, so callers keep the NONE, FIRST_PASS, DONE sequence
     * themselves.
     */
    public void updateStatus(AlertStatus status) {
        mStatus = status;
    }
}
