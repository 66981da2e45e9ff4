/*
 * Turns one route analysis result into a UTF-8 JSON string, built in a single pass with Android's
 * JsonWriter. The constructor copies the request plan, avoided and ignored maneuvers, error,
 * computed route and metadata into fields, and serialize then writes them in a fixed order: the
 * request first, then the ignores, then metadata, then the computed route if one exists. The
 * request, difficult-maneuver and waypoint helpers each write one complete JSON value at the
 * writer's current position, so the caller must write the key first.
 */
package com.tordevio.app.routing;

import android.util.JsonWriter;

import com.google.gson.JsonObject;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.Version;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteElement;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class StringSerializer {
    private static final String LOG_TAG = StringSerializer.class.getName();
    protected String batchUuid;
    protected RouteResult route;
    protected RoutePlan routePlan;
    protected List<DifficultManeuver> avoids;
    protected List<DifficultManeuver> ignores;
    protected RoutingError routeError;
    protected Route.TrafficPenaltyMode penaltyMode;
    protected String mapVersion;
    protected Date departureTime;
    protected JsonObject router;
    /**
     * One formatter per serializer, used for both the request's departureTime and each maneuver's
     * startTime; the pattern comes from RouteLogManager.
     */
    protected final SimpleDateFormat rfc3339 = new SimpleDateFormat(RouteLogManager.RFC3339_PATTERN);
    /**
     * Leaves every field null; the fields are protected so a subclass can fill them before
     * serialize is called.
     */
    public StringSerializer(){

    }
    /**
     * Keeps references to the analysis result's parts and adds the penalty mode and map version,
     * which the result does not carry.
     */
    public StringSerializer(RouteAnalysisResult routeResult, Route.TrafficPenaltyMode penaltyMode, String mapVersion){
        this.batchUuid = routeResult.batchUuid;
        this.route = routeResult.routeResult;
        this.routePlan = routeResult.routePlan;
        this.avoids = routeResult.avoidedManeuvers;
        this.ignores = routeResult.ignoredManeuvers;
        this.routeError = routeResult.routingError;
        this.penaltyMode = penaltyMode;
        this.mapVersion = mapVersion;
        this.departureTime = routeResult.departureTime;
        this.router = routeResult.router;
    }
    /**
     * Writes one top-level object whose keys follow the order of the calls below; the
     * route-specific keys from violations to baseDuration appear only when a route was computed.
     */
    public String serialize() throws Exception{
        ByteArrayOutputStream body = new ByteArrayOutputStream();

        // JsonWriter buffers its output, so body holds nothing usable until the writer is closed
        // at the end.
        JsonWriter writer = new JsonWriter(new BufferedWriter(new OutputStreamWriter(body, "utf-8")));
        writer.beginObject();
            writer.name("routeRequest");
            // Writes a value right after the key, as required; with no route plan this is an empty
            // object.
            serializeRouteOptions(writer, routePlan, penaltyMode, avoids);
            writer.name("ignores");
            writer.beginArray();
            // A null ignore list still gives an empty array, so the key is always present.
            if(ignores!=null)
                for(DifficultManeuver ignoredManeuver:ignores){
                    serializeDifficultManeuver(writer,ignoredManeuver);
                }
            writer.endArray();

            writer.name("sdkVersion").value(Version.getSdkVersion())
                .name("platform").value("Android")
                .name("mapVersion").value(mapVersion)
                .name("appBuildNumber").value(String.valueOf(5997))
                .name("batchUuid").value(batchUuid)
                .name("error").value(routeError.name())
            ;
            // With no computed route, for example when routing failed, the output stops after the
            // metadata and error name.
            if (route != null) {
                    // The violations key is left out entirely when there are none, instead of
                    // being written as an empty array.
                    if (route.getViolatedOptions() != null && route.getViolatedOptions().size() > 0) {
                        writer.name("violations");
                        writer.beginArray();
                        for (RouteResult.ViolatedOption violation : route.getViolatedOptions()) {
                            writer.value(violation.name());
                        }
                        writer.endArray();

                    }
                Route mapRoute = route.getRoute();
                writer.name("maneuvers");
                writer.beginArray();
                for (Maneuver m : mapRoute.getManeuvers()) {
                    writer.beginObject()
                        .name("action").value(m.getAction().name())
                            .name("icon").value(m.getIcon().name())
                            .name("roadName").value(m.getRoadName())
                            .name("roadNumber").value(m.getRoadNumber())
                            .name("nextRoadName").value(m.getNextRoadName())
                            .name("nextRoadNumber").value(m.getNextRoadNumber())
                            .name("turn").value(m.getTurn().name())
                            .name("lat").value(m.getCoordinate().getLatitude())
                            .name("long").value(m.getCoordinate().getLongitude())
                            .name("startTime").value(rfc3339.format(m.getStartTime()))
                            .name("trafficDirection").value(m.getTrafficDirection().name())
                            .name("angle").value(m.getAngle())
                            .name("distanceFromPreviousManeuver").value(m.getDistanceFromPreviousManeuver())
                            .name("distanceToNextManeuver").value(m.getDistanceToNextManeuver());
                    // Must run between beginObject and endObject of this maneuver, because it adds
                    // the minLanes and maxLanes keys to the open object.
                    setLaneInfo(m, writer);
                    writer.name("geometry");
                    writer.beginArray();
                    for (GeoCoordinate c : m.getManeuverGeometry()) {
                        writer.beginObject();
                        writer.name("lat").value(c.getLatitude())
                            .name("long").value(c.getLongitude());

                        writer.endObject();
                    }
                    writer.endArray();
                    // Exit number and text are written only when the maneuver has a signpost;
                    // otherwise both keys are absent.
                    if (m.getSignpost() != null) {
                        writer.name("exitNumber").value(m.getSignpost().getExitNumber())
                                .name("exitText").value(m.getSignpost().getExitText());
                    }
                    writer.endObject();

                }
                writer.endArray();
                writer.name("start");
                writer.beginObject();
                    writer.name("lat").value(mapRoute.getStart().getLatitude())
                    .name("long").value(mapRoute.getStart().getLongitude());
                writer.endObject();
                writer.name("destination");
                writer.beginObject();
                    writer.name("lat").value(mapRoute.getDestination().getLatitude())
                    .name("long").value(mapRoute.getDestination().getLongitude());
                writer.endObject();
                writer.name("routeElements");
                writer.beginArray();
                for (RouteElement el : mapRoute.getRouteElements().getElements()) {
                    writer.beginObject();
                    // Elements without a road element get no road object, so a consumer should
                    // expect only travelDirection in them.
                    if(el.getRoadElement()!=null){
                        writer.name("road");
                        writer.beginObject();
                            writer.name("speedLimit").value(el.getRoadElement().getSpeedLimit())
                                .name("length").value(el.getRoadElement().getGeometryLength())
                                .name("numberOfLanes").value(el.getRoadElement().getNumberOfLanes())
                                .name("isPedestrian").value(el.getRoadElement().isPedestrian())
                                .name("formOfWay").value(el.getRoadElement().getFormOfWay().name());
                        writer.endObject();
                    }
                    writer.name("travelDirection").value(el.getTravelDirection().name());
                    writer.endObject();
                }
                writer.endArray();
                writer.name("length").value(mapRoute.getLength());
                // WHOLE_ROUTE asks for the travel time of the entire route; duration includes
                // traffic and baseDuration leaves it out, so their difference is the traffic
                // delay.
                writer.name("duration").value(mapRoute.getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration());
                writer.name("baseDuration").value(mapRoute.getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration());
            }
        writer.endObject();
        // Closing flushes the BufferedWriter and OutputStreamWriter into body; skipping it would
        // leave the returned string truncated.
        writer.close();

        return body.toString();
    }



    /**
     * Writes the smallest and largest lane counts among the maneuver's route elements. For
     * example, lanes 2, 3 and 2 give minLanes 2 and maxLanes 3. A maneuver with no road elements
     * gives 0 and 0.
     */
    private void setLaneInfo(Maneuver m, JsonWriter writer) throws Exception{
        // MAX_VALUE is the starting value for min; if it is unchanged, no element had a lane count
        int min = Integer.MAX_VALUE;
        int max = 0;
        for (RouteElement el : m.getRouteElements()) {
            // Elements without a road element, such as a ferry, have no lanes.
            if (el.getRoadElement() == null)
                continue;
            // Lane counts are compared only among elements that have a road element, so one
            // element with 4 lanes and one ferry element give 4 and 4.
            int numLanes = el.getRoadElement().getNumberOfLanes();
            if(numLanes>max)
                max = numLanes;
            if(numLanes<min)
                min = numLanes;

        }
        if(min==Integer.MAX_VALUE)
            min = 0;
        writer.name("minLanes").value(min)
                .name("maxLanes").value(max);
    }

    /**
     * Public so the request can be written on its own; it takes the plan, penalty mode and avoids
     * as arguments but reads departureTime from the field.
     */
    public void serializeRouteOptions(JsonWriter writer, RoutePlan routePlan, Route.TrafficPenaltyMode penaltyMode, List<DifficultManeuver> avoids) throws Exception{
        // A missing plan is written as {} so the preceding routeRequest key still has a value and
        // the JSON stays well formed.
        if(routePlan==null){
            writer.beginObject().endObject();
            return;
        }
        RouteOptions options = routePlan.getRouteOptions();

        writer.beginObject()
            .name("transportMode").value(options.getTransportMode().name())
            .name("truckType").value(options.getTruckType().name())
            .name("trailerCount").value(options.getTruckTrailersCount())
            .name("truckLength").value(Float.isNaN(options.getTruckLength()) ? null : options.getTruckLength())
            .name("truckHeight").value(Float.isNaN(options.getTruckHeight()) ? null : options.getTruckHeight())
            .name("truckWidth").value(Float.isNaN(options.getTruckWidth()) ? null : options.getTruckWidth())
            .name("truckLimitedWeight").value(Float.isNaN(options.getTruckLimitedWeight()) ? null : options.getTruckLimitedWeight())
            .name("truckWeightPerAxle").value(Float.isNaN(options.getTruckWeightPerAxle()) ? null : options.getTruckWeightPerAxle())
            .name("difficultTurnsAllowed").value(options.isTruckDifficultTurnsAllowed())
            .name("dirtRoadsAllowed").value(options.areDirtRoadsAllowed())
            .name("ferriesAllowed").value(options.areFerriesAllowed())
            .name("tunnelsAllowed").value(options.areTunnelsAllowed())
            .name("tollRoadsAllowed").value(options.areTollRoadsAllowed())
            .name("speedProfile").value(options.getSpeedProfile().name())
            .name("trafficPenaltyMode").value(penaltyMode.name())
            .name("tunnelCategory").value(options.getTruckTunnelCategory().name())
            .name("departureTime").value(rfc3339.format(departureTime));
                writer.name("hazardousGoodTypes");
                writer.beginArray();
                for (RouteOptions.HazardousGoodType hg : options.getTruckShippedHazardousGoods()) {
                    writer.value(hg.name());
                }
                writer.endArray();
                writer.name("waypoints");
                writer.beginArray();
                // Only the first and last waypoints are written, so with 4 waypoints indices 0 and
                // 3 appear and the two in between are dropped; with one waypoint it appears twice.
                int waypointCount = routePlan.getWaypointCount();
                serializeWaypoint(writer, routePlan.getWaypoint(0));
                serializeWaypoint(writer, routePlan.getWaypoint(waypointCount - 1));
                writer.endArray();
                writer.name("avoids");
                writer.beginArray();
                // A null avoid list gives an empty array, matching how ignores are handled.
                if(avoids!=null)
                    for (DifficultManeuver m : avoids) {
                        serializeDifficultManeuver(writer, m);
                    }
                writer.endArray();
            writer.endObject();
    }

    /**
     * Writes one maneuver with its position and banned polygons; a null polygon list, or a polygon
     * with null points, gives an empty array rather than a missing key.
     */
    private void serializeDifficultManeuver(JsonWriter writer, DifficultManeuver m) throws Exception{
        writer.beginObject();
            writer.name("id").value(m.getId());
                writer.name("code").value(m.getCode());
                writer.name("description").value(m.getDescription());
                writer.name("streetViewUrl").value(m.getStreetViewUrl());
                writer.name("position");
                writer.beginObject();
                writer.name("lat").value(m.getPosition().getLat());
                writer.name("long").value(m.getPosition().getLong());
                writer.endObject();
            writer.name("bannedPolygons");
            writer.beginArray();
            if(m.getBannedPolygons()!=null)
                for(BannedPolygon polygon:m.getBannedPolygons()){
                    writer.beginObject();
                        writer.name("id").value(polygon.getId());
                        writer.name("polygon");
                        writer.beginArray();
                        if(polygon.getPolygon()!=null)
                            for (LatLng pt : polygon.getPolygon()) {
                                writer.beginObject();
                                writer.name("lat").value(pt.getLat());
                                writer.name("long").value(pt.getLong());
                                writer.endObject();
                            }
                        writer.endArray();
                    writer.endObject();
                }
            writer.endArray();
        writer.endObject();
    }

    /**
     * Writes the waypoint's original position as a lat and long object.
     */
    private void serializeWaypoint(JsonWriter writer, RouteWaypoint waypoint) throws Exception{
        writer.beginObject()
            .name("lat").value(waypoint.getOriginalPosition().getLatitude())
            .name("long").value(waypoint.getOriginalPosition().getLongitude())
        .endObject();
    }
}
