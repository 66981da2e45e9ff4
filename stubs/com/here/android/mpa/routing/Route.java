/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.routing;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.RoadElement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A route through the waypoints of its plan, in straight lines: its length is the sum of the
 * great-circle distances, its travel time that length at SPEED_MPS (no traffic data, so with and
 * without traffic are the same), and it has one maneuver at each waypoint.
 */
public class Route {

    /**
     * Sub-leg index meaning the whole route.
     */
    public static final int WHOLE_ROUTE = 268435455;

    /**
     * The plain speed, in meters per second, that travel times are computed at.
     */
    public static final float SPEED_MPS = 25f;

    private static final double STRAIGHT_DEGREES = 20.0;

    public enum TrafficPenaltyMode {
        OPTIMAL
    }

    private final RoutePlan mRoutePlan;
    private final List<GeoCoordinate> mGeometry = new ArrayList<>();
    private final List<RouteElement> mElements = new ArrayList<>();
    private final List<Maneuver> mManeuvers = new ArrayList<>();
    private final double[] mDistances;

    /**
     * Joins the waypoints with straight lines, where the real SDK's routes follow the road
     * network; of the route options, only the departure time is read here.
     */
    Route(RoutePlan routePlan) {
        mRoutePlan = routePlan;
        int count = routePlan.getWaypointCount();
        for (int i = 0; i < count; i++) {
            mGeometry.add(routePlan.getWaypoint(i).getOriginalPosition());
        }
        mDistances = new double[count];
        for (int i = 1; i < count; i++) {
            double length = mGeometry.get(i - 1).distanceTo(mGeometry.get(i));
            mDistances[i] = mDistances[i - 1] + length;
            mElements.add(new RouteElement(new RoadElement(length, SPEED_MPS)));
        }
        Date departure = routePlan.getRouteOptions().getTime() != null ? routePlan.getRouteOptions().getTime() : new Date();
        for (int i = 0; i < count; i++) {
            mManeuvers.add(buildManeuver(i, departure));
        }
    }

    /**
     * Gives one maneuver per waypoint, with the turn judged from the change of bearing there; the
     * real SDK places maneuvers at road junctions along the route.
     */
    private Maneuver buildManeuver(int i, Date departure) {
        int last = mGeometry.size() - 1;
        GeoCoordinate here = mGeometry.get(i);
        double bearingOut = i < last ? bearing(here, mGeometry.get(i + 1)) : (i > 0 ? bearing(mGeometry.get(i - 1), here) : 0);
        Maneuver.Turn turn = Maneuver.Turn.NO_TURN;
        if (i > 0 && i < last) {
            double change = ((bearingOut - bearing(mGeometry.get(i - 1), here)) % 360 + 540) % 360 - 180;
            turn = turnFor(change);
        }
        Maneuver.Action action;
        Maneuver.Icon icon;
        if (i == last) {
            action = Maneuver.Action.END;
            icon = Maneuver.Icon.END;
        } else if (turn == Maneuver.Turn.NO_TURN) {
            action = Maneuver.Action.NO_ACTION;
            icon = i == 0 ? Maneuver.Icon.START : Maneuver.Icon.GO_STRAIGHT;
        } else if (turn == Maneuver.Turn.RETURN) {
            action = Maneuver.Action.UTURN;
            icon = Maneuver.Icon.UTURN;
        } else {
            action = Maneuver.Action.JUNCTION;
            icon = Maneuver.Icon.valueOf(turn.name());
        }
        List<GeoCoordinate> geometry = i < last ? mGeometry.subList(i, i + 2) : mGeometry.subList(i, i + 1);
        List<RouteElement> elements = i < last ? mElements.subList(i, i + 1) : Collections.<RouteElement>emptyList();
        Date startTime = new Date(departure.getTime() + Math.round(mDistances[i] / SPEED_MPS * 1000));
        return new Maneuver(action, turn, icon, here, (int) Math.round(bearingOut) % 360,
                (int) Math.round(mDistances[i]),
                i > 0 ? (int) Math.round(mDistances[i] - mDistances[i - 1]) : 0,
                i < last ? (int) Math.round(mDistances[i + 1] - mDistances[i]) : 0,
                startTime, geometry, elements);
    }

    /**
     * change is in degrees, positive to the right.
     */
    private static Maneuver.Turn turnFor(double change) {
        double size = Math.abs(change);
        if (size < STRAIGHT_DEGREES) {
            return Maneuver.Turn.NO_TURN;
        } else if (size >= 170) {
            return Maneuver.Turn.RETURN;
        } else if (size < 45) {
            return change > 0 ? Maneuver.Turn.LIGHT_RIGHT : Maneuver.Turn.LIGHT_LEFT;
        } else if (size < 120) {
            return change > 0 ? Maneuver.Turn.QUITE_RIGHT : Maneuver.Turn.QUITE_LEFT;
        }
        return change > 0 ? Maneuver.Turn.HEAVY_RIGHT : Maneuver.Turn.HEAVY_LEFT;
    }

    /**
     * Initial great-circle bearing from a to b, degrees clockwise from north in [0, 360).
     */
    public static double bearing(GeoCoordinate a, GeoCoordinate b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLon = Math.toRadians(b.getLongitude() - a.getLongitude());
        double y = Math.sin(dLon) * Math.cos(lat2);
        double x = Math.cos(lat1) * Math.sin(lat2) - Math.sin(lat1) * Math.cos(lat2) * Math.cos(dLon);
        return (Math.toDegrees(Math.atan2(y, x)) + 360) % 360;
    }

    public RoutePlan getRoutePlan() {
        return mRoutePlan;
    }

    public List<GeoCoordinate> getRouteGeometry() {
        return new ArrayList<>(mGeometry);
    }

    public List<Maneuver> getManeuvers() {
        return new ArrayList<>(mManeuvers);
    }

    public Maneuver getFirstManeuver() {
        return mManeuvers.get(0);
    }

    public GeoCoordinate getStart() {
        return mGeometry.get(0);
    }

    public GeoCoordinate getDestination() {
        return mGeometry.get(mGeometry.size() - 1);
    }

    public RouteElements getRouteElements() {
        return new RouteElements(new ArrayList<>(mElements));
    }

    /**
     * Meters.
     */
    public int getLength() {
        return (int) Math.round(mDistances[mDistances.length - 1]);
    }

    /**
     * subLeg is WHOLE_ROUTE or the index of the stretch between two waypoints.
     */
    public RouteTta getTtaExcludingTraffic(int subLeg) {
        double length = subLeg == WHOLE_ROUTE ? mDistances[mDistances.length - 1]
                : mDistances[subLeg + 1] - mDistances[subLeg];
        return new RouteTta((int) Math.round(length / SPEED_MPS));
    }

    /**
     * Returns the same time as without traffic in this stub, while the real route adds the delay
     * from live traffic.
     */
    public RouteTta getTtaIncludingTraffic(int subLeg) {
        return getTtaExcludingTraffic(subLeg);
    }

    public GeoBoundingBox getBoundingBox() {
        double north = -90, south = 90, west = 180, east = -180;
        for (GeoCoordinate c : mGeometry) {
            north = Math.max(north, c.getLatitude());
            south = Math.min(south, c.getLatitude());
            west = Math.min(west, c.getLongitude());
            east = Math.max(east, c.getLongitude());
        }
        return new GeoBoundingBox(new GeoCoordinate(north, west), new GeoCoordinate(south, east));
    }
}
