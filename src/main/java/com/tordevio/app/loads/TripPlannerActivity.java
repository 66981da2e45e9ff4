/*
 * Shows one load's located stops on a HERE map and plans the route through them once the map
 * engine starts. planRoute asks the RouteManager for leg shapes; the RouteApiResultEvent handler
 * routes each leg with CoreRouter, and addLeg gathers the legs in the RouteEvaluator, which runs
 * the load's script once all are in. The RouteAnalysisFinishedEvent handler then draws routes,
 * maneuvers and totals and sends the route log. Stop and point-of-interest markers sit in lists
 * aligned index for index with mStops and mPois, which selectMarker relies on. Every load change
 * goes through saveLoadChange and returns as a LoadChangedEvent that redraws and replans.
 */
package com.tordevio.app.loads;

import android.app.AlertDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.RequestQueue;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RoutingError;
import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.databinding.TripPlannerMapBinding;
import com.tordevio.app.loads.command.AddStopCommand;
import com.tordevio.app.loads.command.DeleteStopCommand;
import com.tordevio.app.loads.command.LoadChangeCommand;
import com.tordevio.app.loads.command.MoveStopCommand;
import com.tordevio.app.loads.event.LoadChangedEvent;
import com.tordevio.app.loads.event.RouteAnalysisFinishedEvent;
import com.tordevio.app.loads.event.RoutePolicyEvent;
import com.tordevio.app.loads.event.WorkflowActionFinishedEvent;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.navigation.NavigationUtil;
import com.tordevio.app.navigation.SearchManager;
import com.tordevio.app.routing.RouteAnalysisResult;
import com.tordevio.app.routing.RouteEvaluator;
import com.tordevio.app.routing.RouteLogManager;
import com.tordevio.app.routing.RouteManager;
import com.tordevio.app.routing.DifficultManeuver;
import com.tordevio.app.routing.TripPolicyResult;
import com.tordevio.app.routing.event.RouteApiResultEvent;
import com.tordevio.app.search.Poi;
import com.tordevio.app.search.PoiManager;
import com.tordevio.app.search.event.PoiListReceivedEvent;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.loads.TripPolicy;
import com.tordevio.sdk.loads.event.SynchronizeEndedEvent;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.inject.Inject;

import de.greenrobot.event.EventBus;

/**
 * The trip planner: a load's stops on the map, the planned route between them (shapes from the
 * trip plan server, checked by the load's rule script, logged for the trip policy) and the points
 * of interest near the stops when zoomed in. Below the route's overview, the load's tracking card
 * and its stop rows, whose workflow actions return here, and the route's difficult maneuvers.
 * The driver changes the load here (a point of interest or a searched place added as a stop, a
 * user stop moved or deleted); the changed load is planned again.
 */
public class TripPlannerActivity extends InjectingActionBarDrawerActivity {
    private static final String LOG_TAG = TripPlannerActivity.class.getName();
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
    /** Zoom level from which points of interest are shown. */
    private static final double POI_ZOOM_LEVEL = 11;
    /** Miles around the first stop searched for points of interest. */
    private static final float POI_RADIUS = 25f;

    @Inject
    protected ConversationManager mConversationManager;
    @Inject
    protected EventBus mEventBus;
    @Inject
    protected LoadManager mLoadManager;
    @Inject
    protected SearchManager mSearchManager;
    @Inject
    protected RequestQueue mRequestQueue;
    @Inject
    protected RouteLogManager mRouteLogManager;
    @Inject
    protected WorkflowManager mWorkflowManager;
    @Inject
    protected RouteManager mRouteManager;

    private TripPlannerMapBinding mBinding;
    private AndroidXMapFragment mMapFragment;
    private Map mMap;
    private Load mLoad;
    /** The stops with a location, in order, and their markers. */
    private List<Stop> mStops;
    /**
     * Same length and order as mStops: the marker at index i belongs to mStops.get(i), which
     * selectMarker relies on.
     */
    private List<MapMarker> mStopMarkers = new ArrayList<>();
    /**
     * Holds every stop marker so showStops can drop them all in one call; the container itself is
     * added to the map once, when the engine starts.
     */
    private MapContainer mStopContainer = new MapContainer();
    /**
     * The routes currently drawn, kept so a new analysis can remove them before drawing its own.
     */
    private List<MapRoute> mMapRoutes = new ArrayList<>();
    /** The stop that "Route" navigates to: the current stop, or the one whose marker was tapped. */
    private Stop mSelectedStop;
    /** The point of interest in the panel. */
    private Poi mPoi;
    /** The searched place, added as a stop where the pin is once moved. */
    private AddStopCommand mPendingStop;
    /**
     * Null until the first RoutePolicyEvent; while it is null the policy button shows nothing.
     */
    private List<TripPolicyResult> mPolicyResults;
    /**
     * Replaced by every planRoute, read by addLeg and by the analysis handler, and cancelled in
     * onStop.
     */
    private RouteEvaluator mRouteEvaluator;
    private MapContainer mPoiContainer = new MapContainer();
    /**
     * Aligned with mPoiMarkers index for index, as mStops is with mStopMarkers.
     */
    private List<Poi> mPois = new ArrayList<>();
    private List<MapMarker> mPoiMarkers = new ArrayList<>();
    private LinearLayout mStopRows;
    private LinearLayout mManeuverRows;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplicationContext()).getAppComponent().inject(this);
        mBinding = TripPlannerMapBinding.inflate(getLayoutInflater());
        setContentView(mBinding.getRoot());

        // The extra must name a stored load, since the title is read from it right away.
        mLoad = mLoadManager.getLoad(getIntent().getStringExtra(ARG_LOAD_ID));
        setTitle(mLoad.getDisplayIdentifier());

        mWorkflowResultHandler = new WorkflowResultHandler(this, mLoadManager, mWorkflowManager);
        mWorkflowResultHandler.setLoad(mLoad);
        // Stop rows and maneuver rows share one vertical layout inside a scroll view, stop rows
        // first, placed below the overview text.
        mStopRows = new LinearLayout(this);
        mStopRows.setOrientation(LinearLayout.VERTICAL);
        mManeuverRows = new LinearLayout(this);
        mManeuverRows.setOrientation(LinearLayout.VERTICAL);
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        rows.addView(mStopRows);
        rows.addView(mManeuverRows);
        ScrollView scroll = new ScrollView(this);
        scroll.addView(rows);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.BELOW, R.id.work_overview_text);
        mBinding.workOverviewBar.addView(scroll, params);
        // Runs before the map exists so mStops is ready when planRoute runs; the markers go into a
        // container that is not on the map yet.
        showStops();

        mBinding.poiInfoCancel.setOnClickListener(v -> mBinding.poiInfo.setVisibility(View.GONE));
        mBinding.poiTopContainer.setOnClickListener(v -> PoiDetailsDialog.Companion.newInstance(mPoi, false)
                .show(getSupportFragmentManager(), PoiDetailsDialog.TAG));
        mBinding.poiInfoAddStop.setOnClickListener(v -> {
            mBinding.poiInfo.setVisibility(View.GONE);
            // Adds the panel's point of interest, set in selectMarker, as a new stop; no existing
            // stop is named, so the stop number is null.
            saveLoadChange(null, new AddStopCommand(new Coordinate(mPoi.getLat(), mPoi.getLng()), mPoi));
        });
        mBinding.movePinButton.setOnClickListener(v -> {
            // The map's center is taken as the pin position and replaces the searched place's
            // location in the pending command.
            GeoCoordinate pin = mMap.getCenter();
            mPendingStop.setLocation(new Coordinate(pin.getLatitude(), pin.getLongitude()));
            showMovePin(View.GONE);
            saveLoadChange(null, mPendingStop);
        });
        mBinding.cancelMovePinButton.setOnClickListener(v -> showMovePin(View.GONE));
        mBinding.policyButton.setOnClickListener(v -> showPolicies());
        mBinding.routeToStop.setOnClickListener(v -> startActivity(
                StopViewHelper.createNavigationIntent(this, mSelectedStop, mLoad.getId())));

        mMapFragment = new AndroidXMapFragment();
        // commitNow attaches the fragment synchronously, so init below runs on a fragment that is
        // already attached.
        getSupportFragmentManager().beginTransaction().add(mBinding.mapContainer.getId(), mMapFragment).commitNow();
        // On failure mMap stays null, which the LoadChangedEvent handler checks before replanning.
        mMapFragment.init(error -> {
            if (error == OnEngineInitListener.Error.NONE) {
                mMap = mMapFragment.getMap();
                mMap.addTransformListener(new TripPlannerMapTransformListener(this));
                mMapFragment.getMapGesture().addOnGestureListener(new MapGesture.OnGestureListener.OnGestureListenerAdapter() {
                    @Override
                    public boolean onMapObjectsSelected(List<ViewObject> objects) {
                        // Returning true consumes the tap only when it hit one of this screen's
                        // markers.
                        return selectMarker(objects);
                    }
                }, 0, false);
                // Both containers are added once; later redraws change only their contents.
                mMap.addMapObject(mStopContainer);
                mMap.addMapObject(mPoiContainer);
                // The first route plan waits for the engine because its results are drawn on the
                // map.
                planRoute();
            } else {
                Log.w(LOG_TAG, "Map engine failed to start: " + error);
                mBinding.workOverviewText.setText(getString(R.string.error_route_message, error.name()));
            }
        });
    }

    /**
     * The load as stored now: its stops' markers, its tracking card, when it shares its location,
     * and its stop rows (a user stop's menu icon opens its stop menu).
     */
    private void showStops() {
        // Reads the load again so changes saved since the last call show up.
        mLoad = mLoadManager.getLoad(mLoad.getId());
        // All markers and rows are rebuilt from scratch, and mStops is a new list so it stays
        // aligned with the new markers.
        mStops = new ArrayList<>();
        mStopMarkers.clear();
        mStopContainer.removeAllMapObjects();
        mStopRows.removeAllViews();
        if (mLoad.isLocationUpdatesEnabled()) {
            LocationUpdateView card = new LocationUpdateView(this);
            card.updateView(mLoad);
            mStopRows.addView(card);
        }
        for (Stop stop : mLoad.getSortedStopList()) {
            // A stop without a location still gets a row but no marker, and it is left out of
            // mStops and so out of the route.
            if (stop.getLocation() != null) {
                MapMarker marker = new MapMarker(NavigationUtil.getGeoCoordinate(stop));
                marker.setTitle(NavigationUtil.createTitle(stop, false));
                mStopContainer.addMapObject(marker);
                mStopMarkers.add(marker);
                mStops.add(stop);
            }
            // An earlier selection is kept unless a stop is flagged current. With nothing selected
            // and stops A, B (current), C, A is picked first and B replaces it; C does not.
            if (mSelectedStop == null || Boolean.TRUE.equals(stop.getCurrent())) {
                mSelectedStop = stop;
            }
            StopView row = new StopView(this);
            row.setStop(this, mLoad, stop);
            // The lambda captures this iteration's stop, so each row's menu acts on its own stop.
            row.findViewById(R.id.stop_menu_icon).setOnClickListener(v -> showStopMenu(stop));
            mStopRows.addView(row);
        }
    }

    /** A user stop's menu: move it up or down a place, or delete it. */
    private void showStopMenu(Stop stop) {
        StopMenuDialog menu = new StopMenuDialog();
        // Tells the dialog whether the stop is the load's first or last.
        menu.setStopState(mLoad.isFirstStop(stop), mLoad.isLastStop(stop));
        menu.setStopMenuCallback(new StopMenuDialog.StopMenuCallback() {
            @Override
            public void moveStopUp() {
                // The internal stop number names the stop the command applies to.
                saveLoadChange(stop.getInternalStopNumber(), new MoveStopCommand(MoveStopCommand.Direction.UP));
            }

            @Override
            public void moveStopDown() {
                saveLoadChange(stop.getInternalStopNumber(), new MoveStopCommand(MoveStopCommand.Direction.DOWN));
            }

            @Override
            public void deleteStop() {
                saveLoadChange(stop.getInternalStopNumber(), new DeleteStopCommand());
            }
        });
        menu.show(getSupportFragmentManager(), StopMenuDialog.TAG);
    }

    /** Saves a change of the load; the progress shows until the changed load comes back. */
    private void saveLoadChange(Long stopNumber, LoadChangeCommand command) {
        // Hidden again by the LoadChangedEvent handler; the workflow manager saves the change
        // under the load's id.
        mBinding.loadWorkProgress.setVisibility(View.VISIBLE);
        mWorkflowManager.saveLoadChange(mLoad.getId(), stopNumber, command);
    }

    /** The load was changed: the planner shows its stops and plans the route again. */
    public void onEventMainThread(LoadChangedEvent event) {
        mBinding.loadWorkProgress.setVisibility(View.GONE);
        showStops();
        // Before the engine starts there is no map to draw on; in that case onCreate's init
        // callback plans the route.
        if (mMap != null) {
            planRoute();
        }
    }

    /** A place searched for (AddStopDialog): the pin shows at it until moved there or cancelled. */
    public void addStop(Stop stop) {
        // Only the searched location is kept here, and the pin button later overwrites it with the
        // map center. The map must already be initialised, because its center moves here.
        mPendingStop = new AddStopCommand(stop.getLocation());
        mMap.setCenter(NavigationUtil.getGeoCoordinate(stop), Map.Animation.NONE);
        showMovePin(View.VISIBLE);
    }

    private void showMovePin(int visibility) {
        mBinding.editPinMarker.setVisibility(visibility);
        mBinding.movePinButton.setVisibility(visibility);
        mBinding.cancelMovePinButton.setVisibility(visibility);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trip_planner, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.add_stop) {
            AddStopDialog.Companion.newInstance("").show(getSupportFragmentManager(), AddStopDialog.TAG);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A tapped stop marker selects the stop to route to; a tapped point of interest shows its
     * panel.
     */
    private boolean selectMarker(List<ViewObject> objects) {
        // The first object that is a stop or point-of-interest marker decides, and its index in
        // its marker list picks the matching stop or point. Returning false lets the gesture go on
        // when no such marker was hit.
        for (ViewObject object : objects) {
            if (mStopMarkers.contains(object)) {
                mSelectedStop = mStops.get(mStopMarkers.indexOf(object));
                return true;
            }
            if (mPoiMarkers.contains(object)) {
                mPoi = mPois.get(mPoiMarkers.indexOf(object));
                mBinding.poiName.setText(mPoi.getName());
                mBinding.poiAddress.setText(StopViewHelper.formatAddress(NavigationUtil.createStopFromPoi(mPoi)));
                mBinding.poiInfo.setVisibility(View.VISIBLE);
                return true;
            }
        }
        return false;
    }

    /** The trip policy's results as rows; a violation may be muted, with a reason where the load's policy asks. */
    private void showPolicies() {
        if (mPolicyResults == null) {
            return;
        }
        // A load without a trip policy is shown against a default-constructed one.
        TripPolicy policy = mLoad.getTripPolicy() != null ? mLoad.getTripPolicy() : new TripPolicy();
        LinearLayout rows = new LinearLayout(this);
        rows.setOrientation(LinearLayout.VERTICAL);
        for (TripPolicyResult result : mPolicyResults) {
            PolicyView row = new PolicyView(this);
            row.setPolicyAndResults(policy, result);
            rows.addView(row);
        }
        new AlertDialog.Builder(this).setView(rows).setPositiveButton(android.R.string.ok, null).show();
    }

    /** The loads were synced (after a workflow action, too): the rows show the load as it is now. */
    public void onEventMainThread(SynchronizeEndedEvent event) {
        showStops();
    }

    /** A workflow action ended without a sync (applied offline, or failed). */
    public void onEventMainThread(WorkflowActionFinishedEvent event) {
        showStops();
    }

    @Override
    protected void onStop() {
        // Null only before the first plan, which waits for the map engine.
        if (mRouteEvaluator != null) {
            mRouteEvaluator.cancel();
        }
        super.onStop();
    }

    /** Asks the trip plan server for the shape between the stops. */
    private void planRoute() {
        mBinding.routeProgress.setVisibility(View.VISIBLE);
        // Resets the policy button before the new plan's RoutePolicyEvent sets it again.
        mBinding.policyButton.reset();
        // A fresh evaluator per plan starts with no leg results for addLeg to count.
        mRouteEvaluator = new RouteEvaluator(this, Prefs.getMapVersion(this), null);
        mRouteEvaluator.setRequestType(RouteManager.RequestType.TRIP_PLANNER);
        // Needs at least one located stop; the route starts at the first one.
        mRouteEvaluator.setStartStopNumber(mStops.get(0).getInternalStopNumber());
        // Asks for shapes through every located stop in order, departing now.
        mRouteManager.calculateRoute(mStops, null, new Date());
    }

    /** Routes each leg along the server's shape, then runs the load's rule script over them. */
    public void onEventMainThread(RouteApiResultEvent event) {
        RouteManager.RouteResponse response = event.getResponse();
        // One leg for each pair of neighbouring stops: three located stops give legs 0 and 1, and
        // leg 0 runs from stop 0 to stop 1. With a single stop there are no legs, so no analysis
        // starts from here.
        int legs = mStops.size() - 1;
        for (int leg = 0; leg < legs; leg++) {
            List<Coordinate> geometry = response.getGeometry(leg);
            RouteAnalysisResult result = new RouteAnalysisResult();
            result.load = mLoad;
            // Each leg's result is tagged with its destination stop's number and router.
            result.stopNumber = mStops.get(leg + 1).getInternalStopNumber();
            result.router = mStops.get(leg + 1).getRouter();
            // A leg with fewer than two shape points cannot be routed, so it is recorded at once
            // as GRAPH_DISCONNECTED and the leg count can still complete.
            if (geometry == null || geometry.size() < 2) {
                result.setResults(RoutingError.GRAPH_DISCONNECTED, null);
                addLeg(leg, result, legs);
                continue;
            }
            List<GeoCoordinate> points = new ArrayList<>();
            for (Coordinate c : geometry) {
                points.add(NavigationUtil.getGeoCoordinate(c));
            }
            // CoreRouter answers later, so the callback needs its own copy of this leg's index.
            final int index = leg;
            new CoreRouter().calculateRoute(points, new RouteOptions(), new CoreRouter.Listener() {
                @Override
                public void onProgress(int percentage) {
                }

                @Override
                public void onCalculateRouteFinished(List<RouteResult> results, RoutingError error) {
                    // An empty result list records the error with no route.
                    result.setResults(error, results.isEmpty() ? null : results.get(0));
                    addLeg(index, result, legs);
                }
            });
        }
    }

    private void addLeg(int leg, RouteAnalysisResult result, int legs) {
        mRouteEvaluator.addResults(leg, result);
        // The rule script runs once the evaluator holds as many results as there are legs; with
        // two legs, whichever leg finishes second starts it.
        if (mRouteEvaluator.getAnalysisResults().size() == legs) {
            mRouteEvaluator.beginAnalysis(mLoadManager.getJavascript(mLoad.getRouteAnalysisJavascriptUrl()));
        }
    }

    /** Shows the routed legs and their totals, and logs the route for the trip policy. */
    public void onEventMainThread(RouteAnalysisFinishedEvent event) {
        mBinding.routeProgress.setVisibility(View.GONE);
        // Routes from an earlier plan are removed first so replans do not stack on the map.
        for (MapRoute route : mMapRoutes) {
            mMap.removeMapObject(route);
        }
        mMapRoutes.clear();
        for (RouteResult result : mRouteEvaluator.getRouteResults().values()) {
            MapRoute route = new MapRoute(result.getRoute());
            mMapRoutes.add(route);
            mMap.addMapObject(route);
        }
        mManeuverRows.removeAllViews();
        for (DifficultManeuver maneuver : mRouteEvaluator.getDangerousManeuvers()) {
            ManeuverView row = new ManeuverView(this);
            row.setManeuver(maneuver, DifficultManeuver.Type.VIEW);
            mManeuverRows.addView(row);
        }
        String error = mRouteEvaluator.getFatalErrorMessage();
        String warning = mRouteEvaluator.getWarningMessage();
        // The text is the distance, a comma and the duration with traffic, without the distance
        // when the load hides total miles; a warning adds a new line with its text, and a fatal
        // error replaces everything.
        StringBuilder overview = new StringBuilder();
        if (!mLoad.getHideTotalMiles()) {
            overview.append(NavigationUtil.formatDistance((long) mRouteEvaluator.getDistance())).append(", ");
        }
        overview.append(NavigationUtil.formatDuration(mRouteEvaluator.getDurationWithTraffic()));
        if (error != null) {
            overview = new StringBuilder(error);
        } else if (warning != null) {
            overview.append("\n").append(warning);
        }
        mBinding.workOverviewText.setText(overview);
        mRouteLogManager.sendLogSync(mRouteEvaluator);
    }

    public void onEventMainThread(RoutePolicyEvent event) {
        // Kept for showPolicies, which needs the full results when the button is tapped.
        mPolicyResults = event.getResults();
        mBinding.policyButton.setResults(event.getResults());
    }

    public void onEventMainThread(PoiListReceivedEvent event) {
        // A null list counts as empty; the markers are rebuilt so mPoiMarkers stays aligned with
        // mPois.
        mPois = event.getPois() == null ? new ArrayList<>() : event.getPois();
        mPoiContainer.removeAllMapObjects();
        mPoiMarkers.clear();
        for (Poi poi : mPois) {
            MapMarker marker = new MapMarker(new GeoCoordinate(poi.getLat(), poi.getLng()));
            marker.setTitle(poi.getName());
            mPoiContainer.addMapObject(marker);
            mPoiMarkers.add(marker);
        }
    }

    public boolean isPoiInfoOpen() {
        return mBinding.poiInfo.getVisibility() == View.VISIBLE;
    }

    /** Near enough, the points of interest around the first stop are shown; further out, none. */
    public void handlePoiState(double zoomLevel) {
        // At zoom 12 a PoiManager runs with the first stop's coordinates and POI_RADIUS, once per
        // call; at zoom 10 the markers are only taken off the map. mStops holds only located
        // stops, so the first stop's location is always set.
        if (zoomLevel >= POI_ZOOM_LEVEL) {
            Stop first = mStops.get(0);
            new PoiManager(getApplication()).execute(first.getLocation().getLatitude(),
                    first.getLocation().getLongitude(), POI_RADIUS);
        } else {
            mPoiContainer.removeAllMapObjects();
        }
    }
}
