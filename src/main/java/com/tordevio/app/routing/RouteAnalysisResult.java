/*
 * Holds the input and the outcome of analysing one route leg: the load and stop it serves, the
 * routing plan with its result or error, the route serialized as a string, and what the rules
 * decided (the allow flag, messages and difficult maneuvers). Each instance gets a random route id
 * and creation timestamps when built.
 */
package com.tordevio.app.routing;

import com.tordevio.sdk.loads.Load;
import com.google.gson.JsonObject;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;

import java.util.Date;
import java.util.List;
import java.util.UUID;

public class RouteAnalysisResult {

    public String batchUuid;
    public String parentRouteId;
    public String routeId;         // uuid of this route

    public Load load;
    public Long stopNumber;
    public AnalysisOptions options;

    public Date requestedAt;  // TIMESTAMP
    public Date generatedAt;  // TIMESTAMP
    public Date departureTime;  // TIMESTAMP

    public RoutePlan routePlan;
    public RouteResult routeResult;
    public RoutingError routingError;

    public String errorMessage;
    public String warningMessage;
    public String ttsMessage;

    public String serializedRoute;

    public Boolean isReroute = false;
    /**
     * Starts false, so a leg counts as blocked until an analysis explicitly sets it to true.
     */
    public boolean allow = false;
    public List<DifficultManeuver> difficultManeuvers;
    public List<DifficultManeuver> ignoredManeuvers;
    public List<DifficultManeuver> avoidedManeuvers;

    public JsonObject router;

    public RouteAnalysisResult() {
        this.requestedAt = new Date();
        this.generatedAt = new Date();
        this.departureTime = new Date();

        this.routeId = UUID.randomUUID().toString();
    }

    /**
     * Resets generatedAt and departureTime to now, so they record when the routing result arrived
     * rather than when the object was built.
     */
    public void setResults(RoutingError routingError, RouteResult routeResult) {
        this.routeResult = routeResult;
        this.routingError = routingError;
        this.generatedAt = new Date();
        this.departureTime = new Date();
    }

}
