/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.Image;

import java.util.List;

/**
 * The exit sign of a maneuver. The stand-in has no road data, so its maneuvers have none.
 */
public abstract class Signpost {

    /**
     * One direction shown on a sign.
     */
    public abstract static class LocalizedLabel {
        public abstract String getRouteName();

        public abstract String getRouteDirection();

        public abstract String getText();
    }

    public abstract String getExitText();

    public abstract String getExitNumber();

    public abstract List<LocalizedLabel> getExitDirections();

    public abstract Image getExitIcon();
}
