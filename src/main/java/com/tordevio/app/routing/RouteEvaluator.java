/*
 * Collects the per-leg RouteAnalysisResults of one trip plan, keyed by leg number in a TreeMap so
 * every traversal runs in ascending leg order, and runs their analysis in the background. Callers
 * add legs with addResults, which stamps each with the trip plan uuid, then call beginAnalysis.
 * When the task finishes without being cancelled, an event is posted on the default EventBus;
 * which event depends on isNavigation. The other methods fold the legs into single answers such as
 * allowed, retry, errors, messages, maneuvers, violations, totals and bounds. updateForIgnore
 * gives the plan and each leg new ids.
 */
package com.tordevio.app.routing;

import android.content.Context;
import android.util.Log;

import com.tordevio.app.R;
import com.tordevio.app.loads.event.RouteAnalysisFinishedEvent;
import com.tordevio.app.navigation.NavigationUtil;
import com.tordevio.app.navigation.event.NavigationRouteAnalysisFinishedEvent;
import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteTta;
import com.here.android.mpa.routing.RoutingError;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;

public class RouteEvaluator {

    private static final String LOG_TAG = RouteEvaluator.class.getName();

    /**
     * The constructor creates this as a TreeMap, giving ascending leg order, which the first-wins
     * and last-wins getters below rely on. The same map object is handed to the analysis task, so
     * the background work reads these entries.
     */
    private Map<Integer, RouteAnalysisResult> analysisResults;
    private Context mContext;
    private boolean isNavigation;
    private boolean mHasMissingStops = false;
    private RouteAnalysisTask task;
    private String mTripPlanUuid;
    private String mMapVersion;
    private RouteManager.RequestType mRequestType;
    private GeoCoordinate startLocation;
    private Long mStartStopNumber;

    public RouteEvaluator(Context context, String mapVersion, String uuid) {

        this.mContext = context;
        // Without a uuid from the caller, a new trip plan gets a random one.
        if (uuid == null) {
            mTripPlanUuid = UUID.randomUUID().toString();
        } else {
            mTripPlanUuid = uuid;
        }

        this.mMapVersion = mapVersion;

        // just a map of results
        this.analysisResults = new TreeMap<>();
    }

    public void setIsNavigation(boolean isNavigation) {
        this.isNavigation = isNavigation;
    }

    public boolean isNavigation() {
        return this.isNavigation;
    }

    public void setHasMissingStops(boolean hasMissingStops) {
        this.mHasMissingStops = hasMissingStops;
    }

    public void setStartLocation(GeoCoordinate location) {
        this.startLocation = location;
    }

    public GeoCoordinate getStartLocation() {
        return this.startLocation;
    }

    /**
     * The explicit flag wins. Otherwise any leg whose error is neither NONE nor VIOLATES_OPTIONS
     * counts as a missing stop, and so does a null error, since null differs from both. For
     * example, legs {0: NONE, 1: GRAPH_DISCONNECTED} give true.
     */
    public boolean hasMissingStops() {
        if (mHasMissingStops) {
            return true;
        }

        // If all routes have no / OPTIONS error, then stops were not missing
        for (RoutingError e : getRouteErrors().values()) {
            if (e != RoutingError.NONE && e != RoutingError.VIOLATES_OPTIONS) {
                return true;
            }
        }

        return false;
    }

    public void setStartStopNumber(long stopNumber) {
        this.mStartStopNumber = stopNumber;
    }

    public Long getStartStopNumber() {
        return mStartStopNumber;
    }

    /**
     * Putting the same leg number again replaces the earlier result.
     */
    public void addResults(int leg, RouteAnalysisResult result) {
        result.batchUuid = getTripPlanUuid();
        analysisResults.put(leg, result);
    }

    public Map<Integer, RouteAnalysisResult> getAnalysisResults() {
        return analysisResults;
    }

    public void beginAnalysis(String runtimeScript) {
        // The task receives the shared results map, so legs added or cleared while it runs are
        // visible to it.
        task = new RouteAnalysisTask(analysisResults, runtimeScript, mMapVersion) {
            @Override
            protected void onPostExecute(Void result) {
                // The finished event is posted only when the task was not cancelled, and only then
                // is the task reference dropped.
                if (! isCancelled()) {
                    if (RouteEvaluator.this.isNavigation) {
                        EventBus.getDefault().post(new NavigationRouteAnalysisFinishedEvent());
                    } else {
                        EventBus.getDefault().post(new RouteAnalysisFinishedEvent());
                    }

                    RouteEvaluator.this.task = null;
                }
                else {
                    Log.d(LOG_TAG, "Task is canceled.");
                }
            }
        };
        task.execute();
    }

    public void cancel() {
        if (task != null) {
            Log.d(LOG_TAG, "Canceling task");
            // Dropping the reference makes a second cancel a no-op.
            task.cancel(true);
            task = null;
        }
    }

    public Map<Integer, RouteResult> getRouteResults() {
        Map<Integer, RouteResult> results = new TreeMap<>();
        for (Integer k : analysisResults.keySet()) {
            RouteAnalysisResult r = analysisResults.get(k);
            // Legs without a route result are skipped, so the returned keys can have gaps.
            if (r.routeResult != null) {
                results.put(k, r.routeResult);
            }
        }
        return results;
    }

    public Map<Integer, RoutingError> getRouteErrors() {
        Map<Integer, RoutingError> errors = new TreeMap<>();
        for (Integer k : analysisResults.keySet()) {
            // Every leg is included, even one whose routing error is still null.
            errors.put(k, analysisResults.get(k).routingError);
        }
        return errors;
    }

    /**
     * Also resets the missing-stop flag and cancels a running task, so a cleared evaluator starts
     * from a clean state.
     */
    public void clear() {
        analysisResults.clear();
        mHasMissingStops = false;
        if (task != null) {
            task.cancel(true);
        }
    }

    // assumes all routes are allowed unless otherwise told
    public boolean isAllowed() {
        // An empty map gives true. A null entry is logged and skipped. The first leg with allow
        // false makes the whole route not allowed.
        for (Integer k : analysisResults.keySet()) {
            RouteAnalysisResult r = analysisResults.get(k);
            if (r == null) {
                Log.d(LOG_TAG, "RAR is null");
            } else if (!r.allow) {
                return false;
            }
        }

        return true;
    }

    public boolean shouldRetry() {
        for (Integer k : analysisResults.keySet()) {
            RoutingError e = analysisResults.get(k).routingError;
            // These four errors come from connectivity, map data or the operation itself rather
            // than from the route, so any leg having one makes a retry worthwhile.
            if (e == RoutingError.NETWORK_COMMUNICATION ||
                    e == RoutingError.INVALID_OPERATION ||
                    e == RoutingError.NO_CONNECTIVITY ||
                    e == RoutingError.INSUFFICIENT_MAP_DATA) {
                return true;
            }
        }

        return false;
    }

    public String getFatalErrorMessage() {
        String errorMessage = null;
        // Later legs overwrite earlier ones, so the message of the last leg that has one wins. A
        // leg's own errorMessage takes precedence over its routing error, and retryable or
        // non-fatal codes leave the message unchanged. For example, leg 0 GRAPH_DISCONNECTED and
        // leg 1 NONE give the graph-disconnected text.
        for (Integer k : analysisResults.keySet()) {
            RouteAnalysisResult r = analysisResults.get(k);

            if (r.errorMessage != null) {
                errorMessage =  r.errorMessage;
            }
            else if (r.routingError != null) {
                RoutingError e = r.routingError;
                Log.d(LOG_TAG, "Routing error: " + e);
                switch (e) {
                    case NONE:
                    case NO_CONNECTIVITY:
                    case NETWORK_COMMUNICATION:
                    case INVALID_OPERATION:
                    case INSUFFICIENT_MAP_DATA:
                    case VIOLATES_OPTIONS:
                        break;
                    case GRAPH_DISCONNECTED:
                        errorMessage = mContext.getResources().getString(R.string.error_route_graph_diconnected);
                        break;
                    case GRAPH_DISCONNECTED_CHECK_OPTIONS:
                        errorMessage = mContext.getResources().getString(R.string.error_route_graph_disconnected_options);
                        break;
                    default:
                        // Just display error name as a fallback
                        errorMessage = mContext.getResources().getString(R.string.error_route_message, e.name());
                        break;
                }
            }
        }

        return errorMessage;
    }

    public String getTripPlanUuid() {
        return mTripPlanUuid;
    }

    // ------------------------------
    // accessors to access data
    // ------------------------------

    public List<DifficultManeuver> getDangerousManeuvers() {
        // Flattens the maneuvers of all legs in leg order, tagging each stored maneuver with its
        // leg key through setLeg.
        List<DifficultManeuver> maneuvers = new ArrayList<>();

        for(Integer k : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(k);

            if (rar != null && rar.difficultManeuvers != null) {
                for (DifficultManeuver dm : rar.difficultManeuvers) {
                    dm.setLeg(k);
                    maneuvers.add(dm);
                }
            }
        }

        return maneuvers;
    }

    // todo: should this return a list of warning messages?
    public String getWarningMessage() {
        String warning = null;

        // Returns the first non-null warning in leg order.
        for(Integer k : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(k);
            if (rar != null && rar.warningMessage != null) {
                warning = rar.warningMessage;
                break;
            }
        }

        return warning;
    }

    public String getTTSMessage() {
        String ttsMessage = null;

        // Takes the ttsMessage of the first non-null leg, even when that message is null; later
        // legs are not consulted.
        for(Integer k : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(k);
            if (rar != null) {
                ttsMessage = rar.ttsMessage;
                break;
            }
        }

        return ttsMessage;
    }

    public List<String> getViolations(boolean isShortForm) {
        List<String> results = new ArrayList<>();

        // Violated options from all legs are translated, and duplicate texts are dropped while
        // first-seen order is kept.
        for(Integer k : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(k);
            RouteResult r = rar.routeResult;
            if (r != null) {
                EnumSet<RouteResult.ViolatedOption> violations = r.getViolatedOptions();
                if (violations != null && violations.size() > 0) {
                    Iterator<RouteResult.ViolatedOption> it = violations.iterator();
                    while (it.hasNext()) {
                        RouteResult.ViolatedOption o = it.next();
                        String t = NavigationUtil.translateViolation(mContext, o, isShortForm);
                        if (!results.contains(t)) {
                            results.add(t);
                        }
                    }
                }
            }
        }

        return results;
    }

    public String getErrorMessage() {
        String e = null;
        // Returns the first non-null errorMessage in leg order, or null.
        for(Integer k : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(k);
            e = rar.errorMessage;
            if(e != null) {
                break;
            }
        }

        return e;
    }

    public long getDuration() {
        long d = 0;
        // Sums each leg's whole-route travel time excluding traffic, in the unit RouteTta reports;
        // legs without a result add nothing.
        for(Integer k : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(k);

            RouteResult r = rar.routeResult;
            if (r != null) {
                RouteTta t = r.getRoute().getTtaExcludingTraffic(Route.WHOLE_ROUTE);
                d += t.getDuration();
            }
        }
        return d;
    }

    public long getDurationWithTraffic() {
        long d = 0;
        // Same sum as getDuration, but with traffic included.
        for(Integer k : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(k);

            RouteResult r = rar.routeResult;
            if (r != null) {
                RouteTta t = r.getRoute().getTtaIncludingTraffic(Route.WHOLE_ROUTE);
                d += t.getDuration();
            }
        }
        return d;
    }

    public int getDistance() {
        int d = 0;
        // Adds up each routed leg's length into an int.
        for(Integer k : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(k);

            RouteResult r = rar.routeResult;
            if (r != null) {
                d += r.getRoute().getLength();
            }
        }
        return d;
    }

    public GeoBoundingBox getRouteBox() {
        GeoBoundingBox box = null;

        // Stays null when no leg has a result; otherwise the first box is merged with each later
        // leg's box.
        for(Integer k : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(k);

            RouteResult r = rar.routeResult;
            if (r != null) {
                if (box == null) {
                    box = r.getRoute().getBoundingBox();
                } else {
                    box = box.merge(r.getRoute().getBoundingBox());
                }
            }
        }
        return box;
    }

    public List<String> getRouteIds() {
        List<String> results = new ArrayList<>();
        // Includes every leg's route id in leg order.
        for(Integer k : analysisResults.keySet()) {
            RouteAnalysisResult rar = analysisResults.get(k);
            results.add(rar.routeId);
        }
        return results;
    }

    public String findRouteUuid(DifficultManeuver dm) {

        String foundUuid = null;

        // search through analyses for a route containing this DM.
        for (RouteAnalysisResult analysisResult : analysisResults.values()) {
            List<DifficultManeuver> maneuvers = analysisResult.difficultManeuvers;
            if (maneuvers != null) {
                for (DifficultManeuver maneuver : maneuvers) {
                    // maneuvers are matched by hash code
                    if (maneuver.hashCode() == dm.hashCode()) {
                        foundUuid = analysisResult.routeId;
                        break;
                    }
                }
            }
        }

        if (foundUuid == null) {
            Log.d(LOG_TAG, "Could not find route_uuid for DM: " + dm.getId());
        }

        return foundUuid;
    }

    public void updateForIgnore(List<DifficultManeuver> newDifficultManeuvers,
                                List<DifficultManeuver> newAvoidedManeuvers) {

        // ignore invalidates trip plan -- so assign it a new uuid
        mTripPlanUuid = UUID.randomUUID().toString();

        // update DifficultManeuvers in route
        for (Integer k : analysisResults.keySet()) {
            // Each leg is re-serialized first, then gets a new routeId and generatedAt. The same
            // two list instances are shared by every leg.
            RouteAnalysisResult r = analysisResults.get(k);

            if (r != null) {
                StringSerializer serializer = new StringSerializer(r, Route.TrafficPenaltyMode.OPTIMAL, mMapVersion);

                try {
                    // A failure is only logged, and the previous serializedRoute is kept.
                    r.serializedRoute = serializer.serialize();
                }
                catch (Exception e) {
                    Log.e(LOG_TAG, "Error serializing: " + e.getMessage());
                }

                // ignore results from this route -- so assign a new routeid
                r.routeId = UUID.randomUUID().toString();
                r.generatedAt = new Date();

                // every leg gets the same ignored and avoided maneuvers
                r.ignoredManeuvers = newDifficultManeuvers;
                r.avoidedManeuvers = newAvoidedManeuvers;
            }
        }

    }

    public RouteManager.RequestType getRequestType() {
        return mRequestType;
    }

    public void setRequestType(RouteManager.RequestType requestType) {
        mRequestType = requestType;
    }

}
