/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.Image;

/**
 * The marker of the current position on the map.
 */
public class PositionIndicator {

    private boolean mVisible;
    private boolean mAccuracyIndicatorVisible;
    private Image mMarker;

    PositionIndicator() {
    }

    public void setVisible(boolean visible) {
        mVisible = visible;
    }

    public void setAccuracyIndicatorVisible(boolean visible) {
        mAccuracyIndicatorVisible = visible;
    }

    public void setMarker(Image marker) {
        mMarker = marker;
    }
}
