/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Image;

import java.util.Date;
import java.util.List;

/**
 * A maneuver of a route, at one of the coordinates the route was calculated through: its turn
 * comes from the change of bearing there. The stand-in has no road data, so road names, numbers,
 * signposts and road icons are null.
 */
public class Maneuver {

    public enum Action {
        NO_ACTION,
        JUNCTION,
        UTURN,
        END,
        ENTER_HIGHWAY,
        ENTER_HIGHWAY_FROM_LEFT,
        ENTER_HIGHWAY_FROM_RIGHT,
        CONTINUE_HIGHWAY,
        CHANGE_HIGHWAY,
        LEAVE_HIGHWAY
    }

    public enum Turn {
        NO_TURN,
        LIGHT_LEFT,
        QUITE_LEFT,
        HEAVY_LEFT,
        LIGHT_RIGHT,
        QUITE_RIGHT,
        HEAVY_RIGHT,
        RETURN
    }

    public enum Icon {
        START,
        GO_STRAIGHT,
        LIGHT_LEFT,
        QUITE_LEFT,
        HEAVY_LEFT,
        LIGHT_RIGHT,
        QUITE_RIGHT,
        HEAVY_RIGHT,
        UTURN,
        END
    }

    public enum TrafficDirection {
        RIGHT
    }

    private final Action mAction;
    private final Turn mTurn;
    private final Icon mIcon;
    private final GeoCoordinate mCoordinate;
    private final int mAngle;
    private final int mDistanceFromStart;
    private final int mDistanceFromPrevious;
    private final int mDistanceToNext;
    private final Date mStartTime;
    private final List<GeoCoordinate> mGeometry;
    private final List<RouteElement> mRouteElements;

    Maneuver(Action action, Turn turn, Icon icon, GeoCoordinate coordinate, int angle, int distanceFromStart,
             int distanceFromPrevious, int distanceToNext, Date startTime, List<GeoCoordinate> geometry,
             List<RouteElement> routeElements) {
        mAction = action;
        mTurn = turn;
        mIcon = icon;
        mCoordinate = coordinate;
        mAngle = angle;
        mDistanceFromStart = distanceFromStart;
        mDistanceFromPrevious = distanceFromPrevious;
        mDistanceToNext = distanceToNext;
        mStartTime = startTime;
        mGeometry = geometry;
        mRouteElements = routeElements;
    }

    public Action getAction() {
        return mAction;
    }

    public Turn getTurn() {
        return mTurn;
    }

    public Icon getIcon() {
        return mIcon;
    }

    public GeoCoordinate getCoordinate() {
        return mCoordinate;
    }

    /**
     * Bearing of the way on from the maneuver, degrees clockwise from north.
     */
    public int getAngle() {
        return mAngle;
    }

    /**
     * Meters along the route from its start; stand-in plumbing for guidance.
     */
    public int getDistanceFromStart() {
        return mDistanceFromStart;
    }

    public int getDistanceFromPreviousManeuver() {
        return mDistanceFromPrevious;
    }

    public int getDistanceToNextManeuver() {
        return mDistanceToNext;
    }

    public Date getStartTime() {
        return mStartTime;
    }

    /**
     * This is always RIGHT in the stub, even where traffic keeps left, whereas the SDK gives the
     * side of the road that traffic drives on.
     */
    public TrafficDirection getTrafficDirection() {
        return TrafficDirection.RIGHT;
    }

    /**
     * The way from this maneuver to the next.
     */
    public List<GeoCoordinate> getManeuverGeometry() {
        return mGeometry;
    }

    public List<RouteElement> getRouteElements() {
        return mRouteElements;
    }

    public String getRoadName() {
        return null;
    }

    public String getRoadNumber() {
        return null;
    }

    public String getNextRoadName() {
        return null;
    }

    public String getNextRoadNumber() {
        return null;
    }

    public Signpost getSignpost() {
        return null;
    }

    public Image getNextRoadImage() {
        return null;
    }
}
