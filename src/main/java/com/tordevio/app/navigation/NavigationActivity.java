/*
 * Runs a truck navigation screen, from route planning through live turn-by-turn guidance. Once
 * location permission is granted, it initializes the HERE map engine. It then sends the
 * destination stop to RouteManager and gets back a route shape. CoreRouter turns that shape into a
 * drivable truck route, and RouteEvaluator analyses it before the route is drawn as an overview
 * the driver can start. Results come back as EventBus events, and the flags mIsRerouting and
 * isTrafficReroute decide whether each result is handled as a first route, an off-route reroute or
 * a polled traffic reroute. Position updates start the first calculation, switch day/night schemes
 * and drive ETA, via and weigh-station checks, while onEnded tears guidance down and reports
 * arrival back to the caller.
 */
package com.tordevio.app.navigation;

import android.Manifest;
import android.app.AlertDialog;
import android.app.FragmentManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.databinding.DataBindingUtil;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import ch.qos.logback.classic.Level;

import com.androidadvance.topsnackbar.TSnackbar;
import com.tordevio.app.Application;
import com.tordevio.app.InjectingActionBarMotionActivity;
import com.tordevio.app.Prefs;
import com.tordevio.app.R;
import com.tordevio.app.analytics.Analytics;
import com.tordevio.app.dashboard.DashboardActivity;
import com.tordevio.app.databinding.ActivityNavBinding;
import com.tordevio.app.geotab.HOSUpdater;
import com.tordevio.app.inmotion.InMotionEvent;
import com.tordevio.app.inmotion.InMotionState;
import com.tordevio.app.inmotion.TTSInMotionEvent;
import com.tordevio.app.navigation.event.NavigationRouteAnalysisFinishedEvent;
import com.tordevio.app.navigation.event.StopNavigationEvent;
import com.tordevio.app.navigation.event.StopServiceEvent;
import com.tordevio.app.routing.BannedPolygon;
import com.tordevio.app.routing.DifficultManeuver;
import com.tordevio.app.routing.RouteAnalysisResult;
import com.tordevio.app.routing.RouteEvaluator;
import com.tordevio.app.routing.RouteLogManager;
import com.tordevio.app.routing.RouteManager;
import com.tordevio.app.routing.RouteUtil;
import com.tordevio.app.routing.event.NavigationRouteApiResultEvent;
import com.tordevio.sdk.auth.Authentication;
import com.tordevio.sdk.loads.Coordinate;
import com.tordevio.sdk.loads.Load;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.loads.Stop;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.RoutePreference;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.SimpleAlert;
import com.tordevio.sdk.util.Strings;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.IconCategory;
import com.here.android.mpa.common.Image;
import com.here.android.mpa.common.OnEngineInitListener;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.common.ViewObject;
import com.here.android.mpa.guidance.LaneInformation;
import com.here.android.mpa.guidance.NavigationManager;
import com.here.android.mpa.guidance.TrafficNotification;
import com.here.android.mpa.guidance.TrafficNotificationInfo;
import com.here.android.mpa.guidance.TrafficWarner;
import com.here.android.mpa.guidance.VoiceCatalog;
import com.here.android.mpa.guidance.VoicePackage;
import com.here.android.mpa.guidance.VoiceSkin;
import com.here.android.mpa.mapping.AndroidXMapFragment;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.mapping.MapContainer;
import com.here.android.mpa.mapping.MapGesture;
import com.here.android.mpa.mapping.MapMarker;
import com.here.android.mpa.mapping.MapObject;
import com.here.android.mpa.mapping.MapProxyObject;
import com.here.android.mpa.mapping.MapRoute;
import com.here.android.mpa.mapping.MapState;
import com.here.android.mpa.mapping.OnMapRenderListener;
import com.here.android.mpa.mapping.TrafficEvent;
import com.here.android.mpa.mapping.TrafficEventObject;
import com.here.android.mpa.routing.CoreRouter;
import com.here.android.mpa.routing.DynamicPenalty;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteOptions;
import com.here.android.mpa.routing.RoutePlan;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteTta;
import com.here.android.mpa.routing.RouteWaypoint;
import com.here.android.mpa.routing.RoutingError;

import de.greenrobot.event.EventBus;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Screen providing navigation functionality.
 *
 */
public class NavigationActivity extends InjectingActionBarMotionActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback,
        LoaderManager.LoaderCallbacks {

    /**
     * Tag for Logcat output. The slf4j logger LOG is separate and is written only through
     * logRemote when remote logging is enabled for the user.
     */
    private static final String LOG_TAG = NavigationActivity.class.getCanonicalName();
    /**
     * Assigned in onCreate, so logRemote must not run before onCreate. logRemote writes to it only
     * when mRemoteLoggingEnabled is true, prefixing each line with REMOTE_LOG_KEY.
     */
    private Logger LOG;
    private static final String REMOTE_LOG_KEY = "NAVIGATION - ";
    /**
     * Boolean stored in the PREFERENCES_KEY preferences. While it is false (the default when
     * absent), the start button opens the LegalDialog instead of starting guidance.
     */
    private static final String AGREEMENT_KEY = "AGREEMENT_KEY";

    /**
     * Intent extra holding a Bundle. onCreate reads ARG_LOAD_ID and ARG_TRIP_PLAN_UUID from it,
     * and the engine init callback reads the ARG_DESTINATION Stop parcelable from it.
     */
    public static final String ARG_BUNDLE = "ARG_BUNDLE";
    public static final String ARG_LOAD_ID = "ARG_LOAD_ID";
    public static final String ARG_ORIGIN = "ARG_ORIGIN";
    public static final String ARG_DESTINATION = "ARG_DESTINATION";
    public static final String ARG_STOP_LIST = "ARG_STOP_LIST";
    public static final String ARG_APP_LOCKED = "ARG_APP_LOCKED";
    public static final String ARG_TRIP_PLAN_UUID = "ARG_TRIP_PLAN_UUID";
    /**
     * Result extra set on RESULT_OK when onEnded decides the driver arrived; it carries the
     * destination's internal stop number.
     */
    public static final String STOP_NUMBER_ARRIVED = "STOP_NUMBER_ARRIVED";

    protected static final String PREFERENCES_KEY = "eleos";

    /**
     * Distance, in the metres returned by GeoCoordinate.distanceTo, under which a via counts as
     * passed. checkForPassedVias then drops it from mVias, so later reroutes no longer route
     * through it.
     */
    private static final double VIA_THRESHOLD = 100.0;
    /**
     * onEnded treats guidance that stops within this many metres of the end marker as an arrival.
     * A simulation counts as an arrival at any distance.
     */
    private static final double ARRIVAL_THRESHOLD = 300.0;

    /**
     * Chooses how onRerouteBegin recalculates. When true it calls calculateShape, which asks the
     * server for a new shape; when false it calls reroute(), which asks CoreRouter directly for a
     * route from the current position to the destination.
     */
    private static final boolean USE_REROUTE_HACK = true;

    /**
     * Milliseconds during which speakAdvisement will not repeat the same text, e.g. an identical
     * advisory 30 s after the first one stays silent.
     */
    private static final int ADVISEMENT_INTERVAL = 60 * 1000;

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult.
     */
    private static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 101;

    /**
     * Camera tilt and zoom applied in startGuidance. guidanceStopped resets the tilt to 0.
     */
    private static final int NAVIGATION_TILT = 55;
    private static final int NAVIGATION_ZOOM = 18;

    /**
     * Set to true just before the one delayed retry after INSUFFICIENT_MAP_DATA. It is never reset
     * here, so each activity instance retries that error at most once.
     */
    private boolean isInsufficient = false;
    /**
     * Voice skin id looked up locally in initializeAudio and downloaded through
     * downloadCatalogAndSkin when absent.
     */
    private final int EN_US_ID = 206;

    /**
     * Null until the map engine finishes initializing successfully. Most map-related handlers here
     * dereference it without a check.
     */
    private Map map = null;
    private AndroidXMapFragment mapFragment = null;
    private Bundle mBundle;
    private ActivityNavBinding mBinding;
    private Image mNavImage;
    private Image mGPSImage;
    private Image mWeighStation;
    private Image mPoiImage;
    private Image mViaImage;
    /**
     * Marker images, all created in the engine init callback. mPoiImage marks start/end, mViaImage
     * marks vias, mWeighStation marks corridor POIs and mManeuverWarning marks dangerous
     * maneuvers. mNavImage and mGPSImage swap on the position indicator between guidance and
     * browsing.
     */
    private Image mManeuverWarning;

    @Inject
    protected LoadManager mLoadManager;
    @Inject
    protected RouteManager mRouteManager;
    @Inject
    protected EventBus mEventBus;
    @Inject
    protected SearchManager mSearchManager;
    @Inject
    protected ConversationManager mConversationManager;
    @Inject
    protected PDEManager mPDEManager;
    @Inject
    protected IConfig mConfig;
    @Inject
    protected RouteLogManager mRouteLogManager;

    protected Application mApp;
    protected HOSUpdater mHOSUpdater;
    /**
     * Posted by rerouteDelayed and removed in the exit dialog. It reads mDestination at run time
     * and requests a new shape, and because mIsRerouting is still true the request goes out as a
     * REROUTE.
     */
    protected Runnable mRerouteRunnable = () -> calculateShape(this.mDestination);

    /**
     * Display density, passed to NavigationUtil.showRoadIcon for sizing road icons.
     */
    private float mDensity;

    public NavigationActivity() {

    }

    /**
     * When null, addRouteToMap places the start marker at the route's start location with the
     * current-location title.
     */
    private Stop mOrigin;
    private Stop mDestination;
    private Load mLoad;
    private String mLoadId;
    /**
     * Vias before the destination. They are reloaded from mLoad on every non-reroute shape
     * request, but kept between reroutes, minus those removed by checkForPassedVias, so a reroute
     * does not send the driver back to a via already passed.
     */
    protected List<Stop> mVias;
    /**
     * routeId of the last initial route analysis. Reroute and traffic-reroute analyses are stamped
     * with it as parentRouteId to link them to that route.
     */
    private String mParentRouteId;
    /**
     * First valid position seen when there is no destination. clearRoute resets it, and
     * calculateShape falls back to it when the last known position is invalid.
     */
    private GeoCoordinate mDefaultLocation;
    /**
     * Replaced as a whole, never edited in place: by the options dialog callback or by the
     * destination's HERE standard options. applyOptions and route requests read it.
     */
    private NavigationOptions mNavigationOptions = new NavigationOptions();
    private NavigationManager mNavigationManager;
    private NavigationAudioHandler mAudioHandler;
    private RouteEvaluator mRouteEvaluator;

    /**
     * Guards the one-time start of route calculation when the first valid fix arrives. clearRoute
     * and the back key reset it so a later fix can start again.
     */
    private boolean firstPositionSet = false;
    protected ArrayList<String> mMessages;
    /**
     * Holds at most one entry, the last advisory spoken, because speakAdvisement clears the map
     * before each put.
     */
    private HashMap<String, Date> mLastAdvisement = new HashMap<String, Date>();
    private String mUsername;
    private Gson mGson;
    /**
     * Runs the traffic-reroute polling task. guidanceStopped replaces it with a new Timer, because
     * a cancelled java.util.Timer throws IllegalStateException if it is scheduled again.
     */
    private Timer mTimer;
    private LinearLayout mHOSContainer;
    private MapMarker mStartMarker;
    private MapMarker mEndMarker;
    /**
     * Transform center captured in startGuidance before the downward shift, so guidanceStopped can
     * restore the original.
     */
    private PointF mTransformCenter;
    /**
     * mPoiContainer holds the start, end and via markers; mMapContainer holds the weigh-station
     * markers from corridorSearch. clearRoute removes both.
     */
    private MapContainer mPoiContainer;
    private MapContainer mMapContainer;
    private MapRoute currentRoute;
    private String mTripPlanUuid;

    private MapContainer mDangerousManeuverContainer;
    /**
     * Maneuvers currently drawn on the map. findDangerousManeuver searches it to map a tapped
     * marker back to its maneuver.
     */
    private List<DifficultManeuver> mDangerousManeuvers;
    /**
     * Filled by onLoadFinished from stored route preferences. Avoided maneuvers go into route
     * requests and banned areas, and both lists go into each RouteAnalysisResult.
     */
    private ArrayList<DifficultManeuver> mAvoidManeuvers;
    private List<DifficultManeuver> mIgnoreManeuvers;

    /**
     * Updated by mInstructionListener: on each new instruction the old next maneuver becomes the
     * current one.
     */
    private Maneuver mCurrentManeuver;
    private Maneuver mNextManeuver;

    // Handlers for misc actions
    private Handler mHandler;

    // Weigh Stations/POI alerting
    private List<PoiAlert> mPoisToAlert = new ArrayList<PoiAlert>();

    // Text to Speech
    private TextToSpeech mTTS;
    /**
     * Set in init from the identity's remote logging settings. It stays false when the identity or
     * its remote logging block is null.
     */
    private boolean mRemoteLoggingEnabled = false;

    /**
     * Set when the driver accepts a route despite violations. showRouteOverview then shows the
     * options-violated text; the next calculateRoute and clearRoute reset it.
     */
    private boolean mHasViolations = false;
    /**
     * True from onRerouteBegin until a reroute result with a route is installed. While it is true,
     * shape results go to handleRerouteUpdates, failures retry after 5 s, onEnded skips its
     * teardown and position updates recenter the map by hand.
     */
    private boolean mIsRerouting = false;

    /**
     * True while a polled traffic check is in flight or its offer snackbar is showing. The poll
     * task skips while it is set. It is cleared when no route results, when dangerous maneuvers
     * are found, or when any snackbar is dismissed.
     */
    private boolean isTrafficReroute = false;
    /**
     * Sent with the next route request and cleared as soon as any NavigationRouteApiResultEvent
     * arrives.
     */
    protected boolean mForceReroute = false;

    private TSnackbar mSnackbar;

    private AudioManager mAudioManager;

    SharedPreferences mPreferences;
    /**
     * Its mState (DAY or otherwise) resolves AUTO map mode in applyOptions and the lane listener;
     * checkMapMode recalculates it.
     */
    private TwilightCalculator mTwilightCalculator = new TwilightCalculator();

    /**
     * Gesture listener swapped in by startGuidance, when all map gestures are disabled, and
     * swapped out by guidanceStopped.
     */
    private NavigationGestureListener mNavGestureListener = new NavigationGestureListener();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(LOG_TAG, "onCreate() - " + (savedInstanceState == null));
        ((InjectingApplication)getApplicationContext()).getAppComponent().inject(this);

        // Inflate Data Binding object and update the content view
        mBinding = DataBindingUtil.setContentView(this, R.layout.activity_nav);
        // Container handed to HOSUpdater, which onResume starts and onPause finishes.
        mHOSContainer = mBinding.hosContainer;
        mApp = (Application) getApplication();
        mHOSUpdater = new HOSUpdater(mApp, mHOSContainer, new Handler());
        LOG = LoggerFactory.getLogger(NavigationActivity.class);

        // Set log level to INFO
        ch.qos.logback.classic.Logger logger = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(NavigationActivity.class);
        // Raises the logger to INFO so the LOG.info calls in logRemote are not filtered out.
        logger.setLevel(Level.INFO);

        // Gson used in onLoadFinished to parse the stored maneuver JSON into DifficultManeuver
        // objects. The builder flag lets it write NaN and Infinity instead of throwing.
        mGson = new GsonBuilder().serializeSpecialFloatingPointValues().create();

        // Preferences for user agreement
        mPreferences = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);

        // Screen density
        DisplayMetrics metrics = new DisplayMetrics();
        // Fills metrics from the default display; only the density is kept.
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        mDensity = metrics.density;

        // Hide Action Bar for complete screen
        getSupportActionBar().hide();

        // Audio manager used for audio focus
        mAudioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);

        // Initialize globals
        firstPositionSet = false;

        // Destination information is contained in bundle extra
        mBundle = getIntent().getBundleExtra(ARG_BUNDLE);
        // Without the bundle, mLoadId and mLoad stay null and the engine init callback sends the
        // user to the dashboard.
        if (mBundle != null) {
            mLoadId = mBundle.getString(ARG_LOAD_ID);
            // mLoad may be null if LoadManager has no such load. Most later uses check mLoad
            // before reading vias or the analysis script.
            mLoad = mLoadManager.getLoad(mLoadId);

            if (mBundle.containsKey(ARG_TRIP_PLAN_UUID)) {
                mTripPlanUuid = mBundle.getString(ARG_TRIP_PLAN_UUID);
            }
        }

        // Find the MapFragment
        mapFragment = (AndroidXMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapfragment);

        // Sets the map disk cache path here, before init runs mapFragment.init with MapManager's
        // disk cache size.
        MapManager.setMapDiskCachePath(getApplicationContext(), false);

        // Registers the channel before guidance can post navigation notifications through
        // NavigationNotification.
        createNotificationChannel();

        // Without permission, init is deferred: onRequestPermissionsResult calls it after a grant
        // or finishes the activity after a denial.
        if (checkAndRequestPermissions()) {
            init();
        }
    }

    /* Initialization method called once the location permission is granted.
     */
    private void init() {
        // A null identity leaves mUsername null, remote logging off and no map credentials set on
        // the application context.
        Authentication identity = Prefs.getIdentity(this);
        if (identity != null) {
            mUsername = identity.getUsername();

            // Setup remote logging
            mRemoteLoggingEnabled = (identity.getRemoteLogging() == null) ? false : identity.getRemoteLogging().isNavigationEnabled();
        }

        // Bind the mapfragment to the activity and start
        ApplicationContext appContext = new ApplicationContext(this);
        // Map credentials come from the identity; without them the engine starts with whatever the
        // manifest or SDK defaults supply.
        if (identity != null && identity.getHereCredentials() != null) {
            appContext.setAppIdCode(identity.getHereCredentials().appId, identity.getHereCredentials().appCode);
            appContext.setLicenseKey(identity.getHereCredentials().licenseKey);
        }

        // Pre-set the center for the map
        appContext.setMapCenter(39.8282213, -98.5817062);
        // Set on the ApplicationContext before init, together with the disk cache size below.
        appContext.setSdkVersionInCrashStack(false);
        appContext.setDiskCacheSize(MapManager.getDiskCacheSize());
        // Engine initialization is asynchronous. All map setup, listener registration and the
        // first route decision happen in this callback.
        mapFragment.init(appContext, new OnEngineInitListener() {
            @Override
            public void onEngineInitializationCompleted(Error error) {
                Log.d(LOG_TAG, "onEngineInitializationCompleted(): " + error);
                // Success path. Any other error shows a blocking alert whose only button finishes
                // the activity.
                if (error == Error.NONE) {
                    // retrieve a reference of the map from the map fragment
                    map = mapFragment.getMap();

                    // mDefaultLocation is only written by the position listener registered further
                    // down, so if it is not yet known the map starts at a fixed coordinate at zoom
                    // 5.
                    if (mDefaultLocation != null) {
                        map.setCenter(mDefaultLocation, Map.Animation.BOW);
                        map.setZoomLevel(15);
                    } else {
                        map.setCenter(new GeoCoordinate(39.8282213, -98.5817062), Map.Animation.NONE);
                        map.setZoomLevel(5);
                    }

                    // Apply defaults when new map instance is created.
                    map.setProjectionMode(Map.Projection.GLOBE);
                    map.setExtrudedBuildingsVisible(true);
                    map.setLandmarksVisible(true);
                    map.setCartoMarkersVisible(IconCategory.ALL, false);
                    map.setSafetySpotsVisible(false);
                    map.setFleetFeaturesVisible(EnumSet.of(Map.FleetFeature.TRUCK_RESTRICTIONS));
                    map.setTrafficInfoVisible(true);

                    // Setup positioning manager
                    PositioningManager positioningManager = PositioningManager.getInstance();
                    // The position manager holds only a weak reference, so the mapPositionHandler
                    // field is what keeps the listener alive for the activity's lifetime.
                    positioningManager.addListener(new WeakReference<PositioningManager.OnPositionChangedListener>(mapPositionHandler));
                    if (mapFragment.getPositionIndicator() != null) {
                        mapFragment.getPositionIndicator().setVisible(true);
                        mapFragment.getPositionIndicator().setAccuracyIndicatorVisible(true);
                    } else {
                        Log.w(LOG_TAG, "MapFragment PositionIndicator is null.");
                    }

                    // Reduce map fps to 10 on device models listed in remote config
                    if (shouldUseLowFrameRate()) {
                        Log.i(LOG_TAG, "Setting reduced frame rate...");
                        map.setFadingAnimations(false);
                        Map.setMaximumFps(10);
                        Map.enableMaximumFpsLimit(true);
                    }

                    // Setup images for navigation
                    mNavImage = new Image();
                    mGPSImage = new Image();
                    mWeighStation = new Image();
                    mPoiImage = new Image();
                    mViaImage = new Image();
                    mManeuverWarning = new Image();
                    // Resource-based images sit in a try block so one failure only logs. The
                    // bitmap-based images below are set outside it.
                    try {
                        mPoiImage.setImageResource(R.drawable.poi_marker);
                        mViaImage.setImageResource(R.drawable.via);
                        mManeuverWarning.setImageResource(R.drawable.maneuver_warning_generic);
                    } catch(Exception e) {
                        Log.w(LOG_TAG, "Failed to set image");
                    }

                    Bitmap navigationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.position_indicator_icon_white_circle);
                    mNavImage.setBitmap(navigationBitmap);

                    Bitmap gpsBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.position_dot);
                    mGPSImage.setBitmap(gpsBitmap);

                    Bitmap stationBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.weigh_station_icon);
                    mWeighStation.setBitmap(stationBitmap);

                    // Browsing uses the GPS dot. startGuidance swaps in mNavImage and
                    // guidanceStopped swaps back.
                    mapFragment.getPositionIndicator().setMarker(mGPSImage);
                    // Starts positioning, then checks the last known fix. If it is valid,
                    // firstPositionSet becomes true and the route is calculated below; otherwise
                    // the route waits for the first fix in mapPositionHandler.
                    PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);
                    GeoPosition lastKnownGeoPosition = PositioningManager.getInstance().getLastKnownPosition();

                    if(lastKnownGeoPosition != null && lastKnownGeoPosition.isValid()) {
                        map.setCenter(lastKnownGeoPosition.getCoordinate(), Map.Animation.BOW);
                        firstPositionSet = true;
                    } else {
                        Log.d(LOG_TAG, "Last known position is not available...");
                    }

                    // The NavigationManager singleton is bound to this map. Options, units and
                    // listeners are set on it before any guidance starts.
                    mNavigationManager = NavigationManager.getInstance();
                    mNavigationManager.setMap(map);

                    // Apply options initially
                    applyOptions();

                    // Set the distance to show imperial units
                    mNavigationManager.setDistanceUnit(NavigationManager.UnitSystem.IMPERIAL_US);

                    // Turns on every natural guidance mode the SDK offers.
                    mNavigationManager.setNaturalGuidanceMode(EnumSet.allOf(NavigationManager.NaturalGuidanceMode.class));

                    // Speed warning thresholds
                    mNavigationManager.setSpeedWarningOptions(100, 100, 100);

                    // Handle selection of map objects
                    mapFragment.getMapGesture().addOnGestureListener(mMapGestureListener, 1, false);
                    // The listener only acts while navigating. Example: a 1080×1600 view gives a
                    // center of (540, 800) and a transform center of (540, 1000), which places the
                    // vehicle lower on screen, the same shift startGuidance applies.
                    mapFragment.addOnMapRenderListener(new OnMapRenderListener.OnMapRenderListenerAdapter() {
                        @Override
                        public void onSizeChanged(int width, int height) {
                            super.onSizeChanged(width, height);
                            Log.d(LOG_TAG, "onSizeChanged(): " + width + ", " + height);

                            if (mApp.isNavigating() && map != null) {
                                Log.d(LOG_TAG, "Map Width, height: " + map.getWidth() + ", " + map.getHeight());
                                mTransformCenter = new PointF(width/2, height/2);
                                Log.d(LOG_TAG, "Map transform center: " + mTransformCenter.x + "," + mTransformCenter.y);
                                map.setTransformCenter(new PointF(mTransformCenter.x, mTransformCenter.y + mTransformCenter.y/4));

                            }
                        }
                    });

                    // Keeps the compass in step with map rotation after each transform ends.
                    map.addTransformListener(new Map.OnTransformListener() {
                        @Override
                        public void onMapTransformStart() {
                        }

                        @Override
                        public void onMapTransformEnd(MapState mapState) {
                            // Update compass view
                            mBinding.compass.setHeading(mapState.getOrientation());
                        }
                    });

                    // Setup audio handling
                    initializeAudio();

                    // Check and download any available updates
                    MapManager mapManager = new MapManager(NavigationActivity.this);
                    // Checks for map data updates once per engine initialization.
                    mapManager.checkForMapUpdates();

                    // If no destination passed, do not continue
                    Log.d(LOG_TAG, "isNavRunning: " + mApp.isNavigating());
                    // Decides the first action: route now, wait for GPS, or leave for the
                    // dashboard when there is no bundle or no destination.
                    if(mBundle != null) {
                        mDestination = mBundle.getParcelable(ARG_DESTINATION);
                        if(mDestination != null) {
                            Log.d(LOG_TAG, "Found destination in intent, pass to calculate route.");
                            // Only true here if the last known position was valid. Otherwise an
                            // indefinite GPS-search snackbar stays up until mapPositionHandler
                            // sees the first fix, starts the route and hides it.
                            if (firstPositionSet) {
                                // A HERE standard destination first opens the options dialog
                                // seeded with the destination's options. Closing it calls
                                // calculateShape, because currentRoute is still null.
                                if (mDestination.isHereStandardRouter()) {
                                    mNavigationOptions = new NavigationOptions(mDestination.getHereStandardOptions());
                                    showRouteOptions();
                                } else {
                                    calculateShape(mDestination);
                                }
                            } else {
                                Log.d(LOG_TAG, "First position not set, show snackbar...");
                                showSnackbar(getString(R.string.gps_search), 0);
                            }
                        } else {
                            // A bundle without a destination is treated like a missing bundle:
                            // navigation is marked off, guidance is stopped and the dashboard is
                            // opened.
                            Log.d(LOG_TAG, "No destination found...");
                            mApp.setIsNavigating(false);
                            stopGuidance();
                            final Intent intent = new Intent(NavigationActivity.this, DashboardActivity.class);
                            startActivity(intent);
                        }
                    } else {
                        Log.d(LOG_TAG, "No destination found...");
                        mApp.setIsNavigating(false);
                        stopGuidance();
                        final Intent intent = new Intent(NavigationActivity.this, DashboardActivity.class);
                        startActivity(intent);
                    }

                } else {
                    // The engine failed to start. The alert cannot be cancelled, and its button
                    // finishes the activity.
                    Log.w(LOG_TAG, "ERROR: Cannot initialize Map Fragment " + error.name());
                    SimpleAlert.getBuilder(
                            NavigationActivity.this,
                            "Oops",
                            "Unable to start maps due to the following error: " + error.name()
                    )
                            .setPositiveButton("Ok", (dialog, which) -> NavigationActivity.this.finish())
                            .setCancelable(false)
                            .create()
                            .show();
                }
            }
        });

        // Setup button listener
        mBinding.startNavigation.setOnClickListener(view -> {
            // Until the legal agreement is stored, the start button shows LegalDialog instead of
            // starting. Later taps start guidance and log the analytics event.
            if (mPreferences.getBoolean(AGREEMENT_KEY, false) == false) {
                LegalDialog dialog = new LegalDialog(NavigationActivity.this);
                dialog.setCallback(new LegalDialogCallback(NavigationActivity.this));
                dialog.show();
            } else {
                Analytics.logEvent(Analytics.NavigationEvent.START_NAVIGATION);
                startGuidance();
            }
        });

        // Set compass on click
        mBinding.compass.setOnClickListener(view -> {
            // Only acts while browsing: resets the orientation to north and recenters on the last
            // known position. During guidance the tap is ignored.
            if (!mApp.isNavigating()) {
                map.setOrientation(0);
                GeoPosition geoPosition = PositioningManager.getInstance().getLastKnownPosition();
                if (geoPosition != null) {
                    map.setCenter(geoPosition.getCoordinate(), Map.Animation.LINEAR);
                }
                Analytics.logEvent(Analytics.NavigationEvent.COMPASS_CENTER);
            }
        });

        // Set options onClick handler
        mBinding.optionsContainer.setOnClickListener(view -> {
            showRouteOptions();
            Analytics.logEvent(Analytics.NavigationEvent.OPEN_ROUTE_OPTIONS);
        });

        // Set speaker onClick handler
        mBinding.speaker.setOnClickListener(view -> {
            // Toggles mute on the audio handler and swaps the icon. Unmuting repeats the last
            // voice command so the driver hears the pending instruction.
            ImageView speaker = (ImageView) view;
            if (mAudioHandler.isMuted()) {
                mAudioHandler.unmute();
                speaker.setImageResource(R.drawable.ic_volume_up);
                mNavigationManager.repeatVoiceCommand();
                Analytics.logEvent(Analytics.NavigationEvent.NAVIGATION_UNMUTE);
            } else {
                mAudioHandler.mute();
                speaker.setImageResource(R.drawable.ic_volume_off);
                Analytics.logEvent(Analytics.NavigationEvent.NAVIGATION_MUTE);
            }
        });

        // Set cancel onClick handler
        mBinding.poiInfoCancel.setOnClickListener(view -> mBinding.poiInfo.setVisibility(Button.GONE));

        // Created at the end of init, so the handler and timer only exist once permission has been
        // granted.
        mHandler = new Handler();
        mTimer = new Timer();
    }

    /**
     * Hidden method for forcing reroutes when traffic reroute is enabled.
     */
    private void onForceTrafficRerouteClick(View view) {
        // Only acts for destinations with traffic rerouting. It forces the next request and marks
        // it as a traffic check, so the result arrives as a TRAFFIC_REROUTE.
        if (mDestination.isTrafficRerouting()) {
            mForceReroute = true;
            Toast.makeText(this, "Force traffic reroute enabled.", Toast.LENGTH_LONG).show();
            isTrafficReroute = true;
            calculateShape(mDestination);
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(LOG_TAG, "onNewIntent()");
        // A new intent carrying ARG_APP_LOCKED only shows the locked message; the running route
        // and guidance are untouched.
        if (intent.hasExtra(ARG_APP_LOCKED)) {
            Toast.makeText(this, getString(R.string.app_locked_message), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        Log.d(LOG_TAG, "onPause(): " + mApp.isNavigating());
        // Keeps the activity registered on the bus while it is in the background during guidance,
        // so stop and route events still arrive.
        if(!mEventBus.isRegistered(this) && mNavigationManager != null && mApp.isNavigating()) {
            mEventBus.register(this);
        }

        try {
            // Pause positioning if not navigating
            if (mApp.isNavigating() == false) {
                PositioningManager.getInstance().stop();
            }
        } catch (Exception e) {
            Log.i(LOG_TAG, "Exception: " + e.getMessage());
        }

        // Stops HOS updates while paused; onResume starts them again.
        mHOSUpdater.finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(LOG_TAG, "onResume()");

        // Register with EventBus
        if (!mEventBus.isRegistered(this)) {
            // Registers before anything else in onResume so that route and stop events are
            // received while visible.
            mEventBus.register(this);
        }

        // Restarts positioning that onPause stopped, but only once the map exists and no guidance
        // is running.
        if (mApp.isNavigating() == false && map != null) {
            PositioningManager.getInstance().start(PositioningManager.LocationMethod.GPS_NETWORK);
        }

        // Reloads route preferences for mLoadId on every resume. onLoadFinished then replaces the
        // avoid and ignore lists.
        getSupportLoaderManager().restartLoader(19, null, this);
        mHOSUpdater.start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(LOG_TAG, "onConfigurationChanged()");
    }

    /**
     * Handle the system back key depending on the navigation state.
     */
    @Override
    public void onBackPressed() {
        // Before engine init there is no navigation state, so back behaves normally.
        if (mNavigationManager == null) {
            super.onBackPressed();
        } else {
            if (mApp.isNavigating()) {
                // Navigation running, display exit dialog.
                showExitDialog();
            } else    // Navigation not in process, handle as part of navigation activity.
            {
                // A visible overview for an ad-hoc route (no load) is cleared first. With a load,
                // or no overview, back leaves the activity and resets firstPositionSet.
                if (mBinding.navigationContainer.getVisibility() == View.VISIBLE && mLoadId == null) {
                    clearRoute();
                } else {
                    firstPositionSet = false;
                    super.onBackPressed();
                }
            }
        }
    }

    /**
     * Do cleanup after activity completely finished
     */
    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "onDestroy()");

        if (mSnackbar != null) {
            mSnackbar.dismiss();
        }

        // Unregister from event bus
        if (mEventBus.isRegistered(this)) {
            mEventBus.unregister(this);
        }

        // Map-related teardown only runs if the engine ever initialized.
        if (map != null) {
            Log.d(LOG_TAG, "Setting traffic to off...");
            map.setTrafficInfoVisible(false);
            PositioningManager.getInstance().stop();
            PositioningManager.getInstance().removeListener(mapPositionHandler);
        }

        // Removes the guidance notification so it does not outlive the screen.
        NavigationNotification.cancel(this);

        // Ends the traffic polls and the timer's thread with the screen.
        mTimer.cancel();

        // The TextToSpeech engine holds a service binding and is shut down with the activity.
        if (mTTS != null) {
            try {
                mTTS.shutdown();
            } catch(Exception e) {
                Log.w(LOG_TAG, "Error shutting down TTS: " + e.getMessage());
            }
        }

        super.onDestroy();
    }

    /**
     * Posted from elsewhere in the app. stopGuidance stops the manager, and onEnded then restores
     * the UI.
     */
    public void onEvent(StopNavigationEvent event) {
        // Stop active navigation
        Log.d(LOG_TAG, "StopNavigationEvent received.");
        stopGuidance();
    }

    @Override
    public void onEvent(InMotionEvent event) {
        // Records the motion state used by showExitDialog. The lock dialog is handled only while
        // browsing, because guidance screens stay available in motion.
        mInMotionState = event.getState();
        if(!mApp.isNavigating()) {
            try {
                handleLockDialog(event);
            } catch(Exception e) {
                Log.d(LOG_TAG, "Error in handleLockDialog(): " + e.getMessage());
            }
        }
    }

    /**
     * Dispatches a finished route analysis by the current mode, checking mIsRerouting first and
     * isTrafficReroute second.
     */
    public void onEvent(NavigationRouteAnalysisFinishedEvent routeAnalysisFinishedEvent) {
        Log.d(LOG_TAG, "NavigationRouteAnalysisFinishedEvent()");
        if (mIsRerouting) {
            handleRerouteUpdates();
            // Links the reroute analysis to the initial route. The log is sent now unless the
            // evaluator will retry.
            mRouteEvaluator.getAnalysisResults().get(0).parentRouteId = mParentRouteId;
            if(!mRouteEvaluator.shouldRetry()) {
                mRouteLogManager.sendLogSync(mRouteEvaluator);
            }
        } else if (isTrafficReroute) {
            // Traffic analyses are not logged here; the snackbar action sends the log only if the
            // driver accepts the new route.
            handleTrafficRerouteUpdates();
            mRouteEvaluator.getAnalysisResults().get(0).parentRouteId = mParentRouteId;
        } else {
            handlePostRouteUpdates();
            // Remembers this initial route's id as the parent for later reroutes.
            mParentRouteId = mRouteEvaluator.getAnalysisResults().get(0).routeId;
            if(!mRouteEvaluator.shouldRetry()) {
                mRouteLogManager.sendLogSync(mRouteEvaluator);
            }
        }
    }

    /**
     * Handles the server's shape response. Network and server errors branch by mode; otherwise a
     * shape, if present, goes on to CoreRouter.
     */
    public void onEvent(NavigationRouteApiResultEvent routeApiResultEvent) {
        Log.d(LOG_TAG, "NavigationRouteApiResultEvent(): " + routeApiResultEvent.getResponse().getStatus().name());
        // Any response ends a forced reroute request.
        mForceReroute = false;
        if (routeApiResultEvent.getResponse().getStatus() == RouteManager.Status.NETWORK_ERROR ||
                routeApiResultEvent.getResponse().getStatus() == RouteManager.Status.SERVER_ERROR) {
            // Failed traffic checks are dropped without a message to the driver.
            if(isTrafficReroute) {
                return;
            }

            // A failed reroute retries from the current position after 5 s; a failed initial route
            // shows the network error dialog.
            if (mIsRerouting) {
                rerouteDelayed(5000);
            } else {
                showRouteErrorDialog(null, RoutingError.NETWORK_COMMUNICATION, null, null);
            }
        } else {
            List<Coordinate> geometry = null;
            // Uses the first stop in the response that carries geometry as the whole route shape.
            for (RouteManager.RouteApiStop stop : routeApiResultEvent.getResponse().getStops()) {
                if (stop.getGeometry() != null) {
                    geometry = stop.getGeometry();
                    break;
                }
            }

            // Error details are read from the stop at index 1, so the response must contain at
            // least two stops.
            RouteManager.RouteApiStop errorStop = routeApiResultEvent.getResponse().getStops().get(1);
            JsonElement errorElement = errorStop.getError();
            String errorMessage = null;
            boolean retry = false;
            // The optional error object may carry a message string and a retry flag; anything else
            // is ignored.
            if (errorElement != null && errorElement.isJsonObject()) {
                JsonObject errorObject = errorElement.getAsJsonObject();
                if (errorObject.has("message")) {
                    errorMessage = errorObject.getAsJsonPrimitive("message").getAsString();
                }
                if (errorObject.has("retry")) {
                    retry = errorObject.getAsJsonPrimitive("retry").getAsBoolean();
                }
            }

            // No shape: a reroute retries after 5 s, a traffic check is simply cleared, and an
            // initial route with a message shows the error dialog.
            if (geometry == null) {
                if (mIsRerouting) {
                    // Get current position and try again
                    rerouteDelayed(5000);
                } else if (isTrafficReroute) {
                    // No faster route: the next poll checks again.
                    isTrafficReroute = false;
                } else if (errorMessage != null && !isTrafficReroute) {
                    // Passes NETWORK_COMMUNICATION as the routing error when the server flags the
                    // request as retryable, and no routing error otherwise.
                    if (retry) {
                        showRouteErrorDialog(null, RoutingError.NETWORK_COMMUNICATION, null, errorMessage);
                    } else {
                        showRouteErrorDialog(null, null, null, errorMessage);
                    }
                }
            } else {
                // A shape is routed even when an error message came with it. The message travels
                // through analysis and comes back in the post-route dialog.
                calculateRoute(geometry, errorMessage);
            }
        }
    }

    /**
     * Setup a language file and voice skin for TTS
     */
    private void initializeAudio() {
        // Uses the local voice skin if installed and checks the catalog for a newer version.
        // Otherwise it downloads the catalog and then the skin.
        VoiceCatalog voiceCatalog = VoiceCatalog.getInstance();
        VoiceSkin voiceSkin = VoiceCatalog.getInstance().getLocalVoiceSkin(EN_US_ID);

        if (voiceSkin == null) {
            downloadCatalogAndSkin();
        } else {
            Log.d(LOG_TAG, "Found voice skin, using...");
            mNavigationManager.getVoiceGuidanceOptions().setVoiceSkin(voiceCatalog.getLocalVoiceSkin(EN_US_ID));
            updateInstalledVoices();
        }

        // Wraps the manager's audio player. The speaker button, speak and audio focus requests all
        // depend on this handler.
        mAudioHandler = new NavigationAudioHandler(mNavigationManager.getAudioPlayer());
    }

    private boolean shouldUseLowFrameRate() {
        // The remote value is split on commas and compared exactly, with no trimming:
        // "ModelA,ModelB" matches ModelB, but with "ModelA, ModelB" the second entry becomes "
        // ModelB" and never matches.
        String lowFrameRateModels = FirebaseRemoteConfig.getInstance().getString("low_frame_rate_models");
        Log.d(LOG_TAG, "Low Frame rate models: " + lowFrameRateModels);
        List<String> models = lowFrameRateModels != null ? Arrays.asList(lowFrameRateModels.split(",")) : new ArrayList<>();
        Log.d(LOG_TAG, "Current model: " + Build.MODEL);
        if(models.contains(Build.MODEL)) {
            return true;
        }
        return false;
    }

    /**
     * Apply the current set of options to the navigation UI
     */
    private void applyOptions() {
        // Apply traffic options
        if(mNavigationOptions.showTraffic) {
            // Only changes traffic visibility when the current state differs from the option.
            if (!map.isTrafficInfoVisible()) {
                map.setTrafficInfoVisible(true);
            }
        } else {
            if (map.isTrafficInfoVisible()) {
                map.setTrafficInfoVisible(false);
            }
        }

        // Apply truck restrictions
        if(mNavigationOptions.showTruckRestrictions) {
            map.setFleetFeaturesVisible(EnumSet.of(Map.FleetFeature.TRUCK_RESTRICTIONS));
        } else {
            map.setFleetFeaturesVisible(EnumSet.noneOf(Map.FleetFeature.class));
        }

        // Apply navigation mode
        boolean navigating = mApp.isNavigating();

        // Set mode to defined option
        NavigationOptions.MapMode mode = mNavigationOptions.mapMode;
        // AUTO resolves to DAY only when the twilight state is DAY; every other state gives NIGHT.
        if(mNavigationOptions.mapMode == NavigationOptions.MapMode.AUTO) {
            // If automatic, set mode based on daylight
            int state = mTwilightCalculator.mState;
            if(state == TwilightCalculator.DAY) {
                mode = NavigationOptions.MapMode.DAY;
            } else {
                mode = NavigationOptions.MapMode.NIGHT;
            }
        }

        applyTheme(mode);
        // The scheme depends on both the resolved mode and whether guidance is running, so
        // applyOptions is called again whenever either changes.
        String scheme = mNavigationOptions.getMapScheme(navigating, mode);
        map.setMapScheme(scheme);
    }

    /**
     * Show route overview. Display the route information in the top half of the screen along with
     * an option to tap to start navigation.
     */
    private void showRouteOverview() {
        // Show the overview containers, hide the guidance containers
        mBinding.navigationContainer.setVisibility(View.VISIBLE);
        // The overview shows the summary and start button and hides the guidance panels;
        // showNavigation does the reverse.
        mBinding.maneuverContainer.setVisibility(View.GONE);
        mBinding.navigationBottomContainer.setVisibility(View.GONE);
        mBinding.startNavigationContainer.setVisibility(View.VISIBLE);
        mBinding.laneInfo.removeAllViews();
        mBinding.speaker.setImageResource(R.drawable.ic_volume_up);

        // The summary reads marker titles, so it relies on addRouteToMap having set the markers
        // before calling this.
        if(currentRoute != null) {
            showRouteSummary(currentRoute.getRoute());
        }

        // Text precedence: accepted violations first, then configured restrictions, then none.
        if (mHasViolations) {
            mBinding.restrictionsText.setText(getString(R.string.options_violated));
            mBinding.iconRestrictions.setImageResource(R.drawable.ic_warning);
        } else if (mNavigationOptions.hasRestrictions()) {
            mBinding.restrictionsText.setText(getString(R.string.restrictions_text));
            mBinding.iconRestrictions.setImageResource(R.drawable.ic_restrictions);
        } else {
            mBinding.restrictionsText.setText(getString(R.string.no_restrictions_text));
            mBinding.iconRestrictions.setImageResource(R.drawable.ic_restrictions);
        }

    }

    /**
     * Shows the running navigation UI
     */
    private void showNavigation() {
        // Show the guidance containers only
        mBinding.navigationContainer.setVisibility(View.GONE);
        // Hides the overview and start panels and shows the maneuver and bottom guidance panels.
        mBinding.maneuverContainer.setVisibility(View.VISIBLE);
        mBinding.navigationBottomContainer.setVisibility(View.VISIBLE);
        mBinding.startNavigationContainer.setVisibility(View.GONE);
    }

    /**
     * Checks catalog for updated voice packages
     */
    private void updateInstalledVoices() {
        Log.d(LOG_TAG, "checkForVoice updates");
        // Downloads a newer voice for each installed skin whose catalog version string differs
        // from the installed one.
        VoiceCatalog.getInstance().downloadCatalog(new VoiceCatalog.OnDownloadDoneListener() {
            @Override
            public void onDownloadDone(VoiceCatalog.Error error) {
                if (error != VoiceCatalog.Error.NONE) {
                    Log.d(LOG_TAG, "Failed to download catalog");
                } else {
                    boolean update = false;
                    VoiceCatalog catalog = VoiceCatalog.getInstance();
                    List<VoicePackage> pkgs = catalog.getCatalogList();
                    List<VoiceSkin> installedVoices = catalog.getLocalVoiceSkins();

                    for (VoiceSkin vs : installedVoices) {
                        for (VoicePackage vp : pkgs) {
                            // Ids are compared as numbers and versions as strings, so any version
                            // difference triggers a download.
                            if (vs.getId() == vp.getId()) {
                                if (!vs.getVersion().equals(vp.getVersion())) {
                                    Log.d(LOG_TAG, "New version of voice skin detected....downloading");
                                    update = true;
                                    downloadVoice(vs.getId());
                                }
                            }
                        }
                    }

                    if (!update) {
                        Log.d(LOG_TAG, "No updates for voice skin found");
                    }
                }
            }
        });
    }

    private void downloadCatalogAndSkin() {
        VoiceCatalog voiceCatalog = VoiceCatalog.getInstance();

        // Retrieving Voice Catalog
        voiceCatalog.downloadCatalog(new VoiceCatalog.OnDownloadDoneListener() {
            @Override
            public void onDownloadDone(VoiceCatalog.Error error) {
                if(error == VoiceCatalog.Error.NONE) {
                    List<VoicePackage> pkgs = voiceCatalog.getCatalogList();
                    if(pkgs != null) {
                        Log.d(LOG_TAG, "Voice packages: " + pkgs.size());
                    } else {
                        logRemote("Voice packages is null.");
                    }

                    if (pkgs != null) {
                        for(VoicePackage vp : pkgs) {
                            // The matching English TTS package id is only logged; the download
                            // below always uses EN_US_ID.
                            if(vp.getMarcCode().compareToIgnoreCase("eng") == 0 && vp.isTts() == true) {
                                long skin_id = vp.getId();
                                Log.d(LOG_TAG, "Found voice package with id: " + skin_id);
                                break;
                            }
                        }
                    }
                    // Runs after any successful catalog download, even if the catalog list came
                    // back null.
                    downloadVoice(EN_US_ID);
                } else {
                    Toast.makeText(getApplicationContext(), "Failed to download voice catalog", Toast.LENGTH_LONG).show();
                    logRemote("Failed to download voice catalog: " + error.name());
                }

            }
        });
    }

    private void downloadVoice(long skin_id) {
        Log.d(LOG_TAG, "downloadVoice(): " + skin_id);
        // The progress listener is set on the singleton catalog, so each call replaces the
        // previous listener.
        VoiceCatalog.getInstance().setOnProgressEventListener(new VoiceCatalog.OnProgressListener() {
            @Override
            public void onProgress(int percentage)
            {
                Log.d(LOG_TAG, "Voice download progress: " + percentage);
            }
        });

        // The return value only says whether the download started. The callback activates the skin
        // on success by looking it up locally by id.
        boolean result = VoiceCatalog.getInstance().downloadVoice(skin_id, new VoiceCatalog.OnDownloadDoneListener() {
            @Override
            public void onDownloadDone(VoiceCatalog.Error error) {
                if(error != VoiceCatalog.Error.NONE) {
                    logRemote("Failed downloading voice skin: " + error.name());
                } else {
                    Log.d(LOG_TAG, "Voice skin downloaded and activated.");
                    NavigationManager.getInstance().getVoiceGuidanceOptions().setVoiceSkin(VoiceCatalog.getInstance().getLocalVoiceSkin(skin_id));
                }

            }
        });
        Log.d(LOG_TAG, "Download status: " + result);
    }

    /**
     * Prepare UI for shipment change, clears current route and markers.
     */
    private void clearRoute() {
        // Reset first position
        firstPositionSet = false;
        // Resets position and violation state so the next fix and the next route start fresh.
        mDefaultLocation = null;
        mHasViolations = false;

        // Clear current route
        if(currentRoute != null) {
            // Removes the route overlay from the map and forgets it, so startGuidance cannot start
            // on a cleared route.
            map.removeMapObject(currentRoute);
            currentRoute = null;
        }

        // Clear markers
        mStartMarker = null;
        mEndMarker = null;
        if(mPoiContainer != null) {
            mPoiContainer.removeAllMapObjects();
            map.removeMapObject(mPoiContainer);
            mPoiContainer = null;
        }

        if(mMapContainer != null) {
            map.removeMapObject(mMapContainer);
            mMapContainer = null;
        }

        if(mDangerousManeuverContainer != null) {
            mDangerousManeuverContainer.removeAllMapObjects();
            map.removeMapObject(mDangerousManeuverContainer);
            mDangerousManeuverContainer = null;
        }


        // Clears weigh-station alerts so no announcements remain from the previous route.
        mPoisToAlert.clear();

        Analytics.logEvent(Analytics.NavigationEvent.ROUTE_CLEARED);
    }

    /**
     * Request the route shape from the current location to the given stop through the RouteManager.
     */
    private void calculateShape(Stop stop) {
        Log.d(LOG_TAG, "calculateShape()");
        // Stores the stop as the destination, so reroutes, traffic polls and retries all reuse it.
        mDestination = stop;

        List<Stop> stops = new ArrayList<Stop>();
        // Prefers the last known position and falls back to mDefaultLocation when that coordinate
        // is missing or invalid.
        GeoPosition geoPosition = PositioningManager.getInstance().getLastKnownPosition();
        GeoCoordinate geoCoordinate = geoPosition.getCoordinate();
        if(geoCoordinate != null && geoCoordinate.isValid()) {
            // Rebuilds the coordinate from latitude and longitude only.
            geoCoordinate = new GeoCoordinate(geoCoordinate.getLatitude(), geoCoordinate.getLongitude());
        } else {
            geoCoordinate = mDefaultLocation;
        }

        // A synthetic first stop numbered 1 stands for the vehicle's position.
        Stop start = new Stop();
        start.setInternalStopNumber(1L);
        start.setName("Current Location");
        Coordinate coordinate = new Coordinate(geoCoordinate.getLatitude(), geoCoordinate.getLongitude());
        start.setLocation(coordinate);

        stops.add(start);

        // Allow vias if not rerouting
        if (!isTrafficReroute && !mIsRerouting) {
            // The progress spinner and a fresh via list are only used for initial routes. Reroutes
            // keep mVias minus the vias already passed.
            mBinding.routeProgress.setVisibility(View.VISIBLE);

            // Add Vias if not rerouting
            if(mLoad != null) {
                mVias = mLoad.getViasBefore(mDestination.getInternalStopNumber());
            } else {
                mVias = null;
            }
        }

        if(mVias != null) {
            for (Stop via : mVias) {
                Log.d(LOG_TAG, "Adding Via point...");
                stops.add(via);
            }
        }

        // Request order is always start, vias, destination.
        stops.add(mDestination);

        Integer direction = null;
        Integer heading = null;
        Integer speed = null;

        // Heading and speed are only sent for reroutes and traffic checks, where the vehicle is
        // moving.
        if (mIsRerouting || isTrafficReroute) {
            // Get heading and speed for rerouting
            heading = (int) PositioningManager.getInstance().getLastKnownPosition().getHeading();
            Log.d(LOG_TAG, "Start Direction - mapOrientation: " + map.getOrientation() + ", heading: " + heading);
            // Headings outside 0..360 are not sent as a direction, e.g. -1 leaves direction null
            // while the speed is still sent.
            if (heading >= 0 && heading <= 360) {
                direction = heading;
            }

            speed = (int) PositioningManager.getInstance().getLastKnownPosition().getSpeed();
        }

        // Request type precedence: REROUTE over TRAFFIC_REROUTE over TURN_BY_TURN_ROUTE, the same
        // order getRequestType uses.
        RouteManager.RequestType requestType = RouteManager.RequestType.TURN_BY_TURN_ROUTE;
        JsonObject options = null;
        Integer distanceRemaining = null;
        Integer timeRemaining = null;
        if (mIsRerouting) {
            requestType = RouteManager.RequestType.REROUTE;
        } else if (isTrafficReroute) {
            requestType = RouteManager.RequestType.TRAFFIC_REROUTE;
            // Traffic checks also send the remaining distance and the traffic-aware remaining time
            // of the running guidance.
            distanceRemaining = (int) mNavigationManager.getDestinationDistance();
            RouteTta tta = mNavigationManager.getTta(Route.TrafficPenaltyMode.OPTIMAL, true);
            if(tta != null) {
                timeRemaining = tta.getDuration();
            }
        }

        // If destination is a HERE route, pass options
        if (mDestination.isHereStandardRouter()) {
            // HERE standard destinations send the current options as JSON; other destinations send
            // null options.
            options = mNavigationOptions.createHereStandardOptions();
        }

        // The response arrives asynchronously as NavigationRouteApiResultEvent, handled in
        // onEvent.
        mRouteManager.calculateRoute(stops, mAvoidManeuvers, null, speed, direction, requestType, timeRemaining, distanceRemaining, options, mForceReroute);
    }

    private RouteManager.RequestType getRequestType() {
        // Must match the precedence in calculateShape, since the evaluator records this type for
        // the same request.
        RouteManager.RequestType requestType = RouteManager.RequestType.TURN_BY_TURN_ROUTE;
        if (mIsRerouting) {
            requestType = RouteManager.RequestType.REROUTE;
        } else if (isTrafficReroute) {
            requestType = RouteManager.RequestType.TRAFFIC_REROUTE;
        }

        return requestType;
    }

    /**
     * Use the CoreRouter to calculate a route along the given shape points.
     */
    private void calculateRoute(List<Coordinate> routeShape, String routeMessage) {

        // Stop navigation for route calculation
        if (!isTrafficReroute && mNavigationManager.getRunningState() == NavigationManager.NavigationState.RUNNING) {
            // Guidance is stopped before a new route replaces it, except for traffic checks, which
            // run alongside guidance and swap the route only if accepted.
            Log.d(LOG_TAG, "Stop running guidance...");
            mNavigationManager.stop();
            mAudioHandler.stop();
        }

        // Each calculation gets a fresh evaluator; the post-analysis handlers read their results
        // from it.
        mRouteEvaluator = new RouteEvaluator(this, Prefs.getMapVersion(this), mTripPlanUuid);
        mRouteEvaluator.setRequestType(getRequestType());
        mRouteEvaluator.setIsNavigation(true);
        mDangerousManeuvers = new ArrayList<DifficultManeuver>();

        // The start button stays disabled until handlePostRouteUpdates re-enables it.
        mBinding.startNavigation.setEnabled(false);
        mHasViolations = false;
        CoreRouter coreRouter = new CoreRouter();
        // Online truck routing with optimal traffic penalties, fast speed profile and departure at
        // the current time.
        coreRouter.setConnectivity(CoreRouter.Connectivity.ONLINE);

        DynamicPenalty dynamicPenalty = new DynamicPenalty();
        dynamicPenalty.setTrafficPenaltyMode(Route.TrafficPenaltyMode.OPTIMAL);
        coreRouter.setDynamicPenalty(dynamicPenalty);

        RouteOptions routeOptions = new RouteOptions();
        routeOptions.setTransportMode(RouteOptions.TransportMode.TRUCK);
        routeOptions.setSpeedProfile(RouteOptions.SpeedProfile.FAST);
        Date date = new Date(); // Current date and time
        routeOptions.setTime(date, RouteOptions.TimeType.DEPARTURE);

        // Populate stop coords from API response
        final List<GeoCoordinate> stop_coords = new ArrayList<GeoCoordinate>();
        // Every shape point becomes a waypoint passed to CoreRouter, so the truck route follows
        // the server's shape.
        for(Coordinate c : routeShape) {
            stop_coords.add(new GeoCoordinate(c.getLatitude(), c.getLongitude()));
        }

        Log.d(LOG_TAG, "Shape points: " + stop_coords.size());


        final RouteAnalysisResult rar = new RouteAnalysisResult();
        coreRouter.calculateRoute(stop_coords,
                routeOptions,
                new CoreRouter.Listener() {
                    @Override
                    public void onProgress(int progress) {

                    }

                    @Override
                    public void onCalculateRouteFinished(List<RouteResult> routeResults,
                                                         RoutingError error) {
                        Log.i(LOG_TAG, "HERE calculation finished.");

                        // INSUFFICIENT_MAP_DATA is retried once after 2 s, since the map data may
                        // still be loading; later errors are handled normally.
                        if (!isInsufficient && error == RoutingError.INSUFFICIENT_MAP_DATA) {
                            Log.i(LOG_TAG, "Insufficient map data, retrying...");

                            // Retry in 2 seconds
                            new Handler().postDelayed(() -> {
                                isInsufficient = true;
                                calculateRoute(routeShape, routeMessage);
                            }, 2000);

                            return;
                        }

                        // The start location recorded is the first shape point, which is also
                        // where the start marker goes when mOrigin is null.
                        mRouteEvaluator.setStartLocation(stop_coords.get(0));

                        RouteResult routeResult = null;
                        // Only the first route result is used; an empty or null list leaves
                        // routeResult null and the error is recorded as it came.
                        if (routeResults != null && routeResults.size() > 0) {
                            routeResult = routeResults.get(0);
                        } else {
                            Log.w(LOG_TAG, "Route list is null");
                        }

                        rar.setResults(error, routeResult);
                        rar.load = mLoad;
                        rar.stopNumber = mDestination.getInternalStopNumber();
                        rar.errorMessage = routeMessage;
                        // The router recorded is the current options for HERE standard
                        // destinations, otherwise the destination's own router.
                        if (mDestination.isHereStandardRouter()) {
                            rar.router = mNavigationOptions.createHereStandardOptions();
                        } else {
                            rar.router = mDestination.getRouter();
                        }
                        rar.isReroute = mIsRerouting || isTrafficReroute;
                        // The route plan is taken from the computed route when there is one;
                        // otherwise it is null.
                        rar.routePlan = routeResult != null && routeResult.getRoute() != null ? routeResult.getRoute().getRoutePlan() : null;
                        rar.avoidedManeuvers = mAvoidManeuvers;
                        rar.ignoredManeuvers = mIgnoreManeuvers;

                        mRouteEvaluator.addResults(0, rar);

                        // The analysis script is fetched for the load's script URL; without a load
                        // the analysis gets null.
                        String javascript = null;
                        if (mLoad != null) {
                            javascript = mLoadManager.getJavascript(mLoad.getRouteAnalysisJavascriptUrl());
                        }

                        // Analysis finishes asynchronously and posts
                        // NavigationRouteAnalysisFinishedEvent, which routes the result by mode.
                        mRouteEvaluator.beginAnalysis(javascript);
                    }

                });
    }

    private void handlePostRouteUpdates() {
        Log.d(LOG_TAG, "handlePostRouteUpdates()");
        // Ends the loading state before any dialog or overview is shown.
        mBinding.routeProgress.setVisibility(View.GONE);
        mBinding.startNavigation.setEnabled(true);

        // Index 0 matches the index used in addResults.
        RoutingError routingError = mRouteEvaluator.getRouteErrors().get(0);
        RouteResult routeResult = mRouteEvaluator.getRouteResults().get(0);
        GeoCoordinate startLocation = mRouteEvaluator.getStartLocation();
        String errorMessage = mRouteEvaluator.getErrorMessage();

        // Remove existing route prior to showing alert
        if (currentRoute != null) {
            // The old overlay is removed first so an error dialog never shows over a stale route.
            map.removeMapObject(currentRoute);
        }

        // A route the evaluator disallows is reported as GRAPH_DISCONNECTED with no route result.
        if (!mRouteEvaluator.isAllowed()) {
           showRouteErrorDialog(null, RoutingError.GRAPH_DISCONNECTED, startLocation, null);
        } else if (routingError != RoutingError.NONE || errorMessage != null) {
            // Errors or server messages show the dialog with the result, so the driver can still
            // choose to route anyway.
            showRouteErrorDialog(routeResult, routingError, startLocation, errorMessage);
        } else {
            // Success draws the route and records a route overview activity with the current
            // options.
            addRouteToMap(routeResult.getRoute(), startLocation);
            mConversationManager.saveRouteActivity("route_overview", mNavigationOptions.toString());
        }
    }

    /**
     * Recalculate route using current location and stops.
     */
    private void reroute() {
        // Direct CoreRouter reroute from the current position to the destination only; vias are
        // not included.
        RoutePlan routePlan = new RoutePlan();
        mRouteEvaluator = new RouteEvaluator(this, Prefs.getMapVersion(this), mTripPlanUuid);
        mRouteEvaluator.setIsNavigation(true);
        mDangerousManeuvers = new ArrayList<DifficultManeuver>();

        RouteOptions routeOptions = mNavigationOptions.extractRouteOptions();
        routeOptions.setTime(new Date(), RouteOptions.TimeType.DEPARTURE);
        routeOptions.setSpeedProfile(RouteOptions.SpeedProfile.FAST);
        // The current heading is used as the start direction so the new route begins in the
        // direction of travel.
        routeOptions.setStartDirection((int) PositioningManager.getInstance().getLastKnownPosition().getHeading());
        Log.d(LOG_TAG, "Start Direction - mapOrientation: " + map.getOrientation() + ", heading: " + PositioningManager.getInstance().getLastKnownPosition().getHeading());

        routePlan.setRouteOptions(routeOptions);

        // Get current location
        GeoPosition geoPosition = PositioningManager.getInstance().getLastKnownPosition();
        GeoCoordinate geoCoordinate = geoPosition.getCoordinate();
        geoCoordinate = new GeoCoordinate(geoCoordinate.getLatitude(), geoCoordinate.getLongitude());
        RouteWaypoint startPoint = new RouteWaypoint(geoCoordinate);
        routePlan.addWaypoint(startPoint);

        // Add destination waypoint
        RouteWaypoint destination = new RouteWaypoint(NavigationUtil.getGeoCoordinate(mDestination));
        // Destination waypoint from the stored destination stop.
        routePlan.addWaypoint(destination);

        // Use CoreRouter to start the route calculation
        CoreRouter coreRouter = new CoreRouter();
        DynamicPenalty dynamicPenalty = new DynamicPenalty();
        dynamicPenalty.setTrafficPenaltyMode(Route.TrafficPenaltyMode.OPTIMAL);
        // Each avoided maneuver's banned polygons become banned areas for the router.
        if(mAvoidManeuvers != null) {
            for (DifficultManeuver maneuver : mAvoidManeuvers) {
                // Avoid polygons
                if (maneuver.getBannedPolygons() != null) {
                    for (BannedPolygon bannedPolygon : maneuver.getBannedPolygons()) {
                        Log.d(LOG_TAG, "Adding banned polygon: " + maneuver.getId());
                        dynamicPenalty.addBannedArea(RouteUtil.Companion.convertPolygon(bannedPolygon));
                    }
                }
            }
        }

        coreRouter.setDynamicPenalty(dynamicPenalty);

        hideSnackbar();
        // Flags the reroute before the calculation starts, so the analysis event is handled by
        // handleRerouteUpdates.
        mIsRerouting = true;

        final RouteAnalysisResult rar = new RouteAnalysisResult();
        final GeoCoordinate location = geoCoordinate;
        coreRouter.calculateRoute(routePlan,
                new CoreRouter.Listener() {
                    @Override
                    public void onProgress(int progress) {
                    }

                    @Override
                    public void onCalculateRouteFinished(List<RouteResult> routeResults,
                                                         RoutingError error) {
                        mRouteEvaluator.setStartLocation(location);

                        RouteResult routeResult = null;
                        if (routeResults != null && routeResults.size() > 0) {
                            routeResult = routeResults.get(0);
                        } else {
                            logRemote("Route list is null");
                        }

                        rar.setResults(error, routeResult);
                        rar.load = mLoad;
                        rar.stopNumber = mDestination.getInternalStopNumber();
                        // Reroutes always record the destination's router and the plan built
                        // above.
                        rar.router = mDestination.getRouter();
                        rar.isReroute = true;
                        rar.routePlan = routePlan;
                        rar.avoidedManeuvers = mAvoidManeuvers;
                        rar.ignoredManeuvers = mIgnoreManeuvers;

                        mRouteEvaluator.addResults(0, rar);
                        // Reads the analysis script through mLoad, so this path expects a load.
                        mRouteEvaluator.beginAnalysis(mLoadManager.getJavascript(mLoad.getRouteAnalysisJavascriptUrl()));

                    }

                });

    }

    private void handleRerouteUpdates() {
        Log.d(LOG_TAG, "handleRerouteUpdates()");

        RouteResult routeResult = mRouteEvaluator.getRouteResults().get(0);
        RoutingError routingError = mRouteEvaluator.getRouteErrors().get(0);
        String errorMessage = mRouteEvaluator.getErrorMessage();

        // Check if dangerous maneuvers exist and inform the user
        List<DifficultManeuver> dangerousManeuvers = mRouteEvaluator.getDangerousManeuvers();
        // Dangerous maneuvers on the new route are announced with the evaluator's TTS text, shown
        // for 15 s.
        if (dangerousManeuvers != null && dangerousManeuvers.size() > 0) {
            String message = mRouteEvaluator.getTTSMessage();
            if (message != null) {
                // Show snackbar and speak message
                showSnackbar(message, 15 * 1000);
                speakAdvisement(message);
            }
        }

        // A server message is announced, and the route is still installed below if present.
        if (errorMessage != null) {
            // Show snackbar based on error message
            showSnackbar(errorMessage, 15 * 1000);
            speakAdvisement(errorMessage);
            Analytics.logEvent(Analytics.NavigationEvent.REROUTE_OPTIONS_VIOLATED);
        } else if (routingError != RoutingError.NONE) {
            // Connectivity and operation errors retry after 5 s and return, so mIsRerouting stays
            // true and the map keeps following position by hand.
            switch (routingError) {
                case NO_CONNECTIVITY:
                case NETWORK_COMMUNICATION:
                case INVALID_OPERATION:
                    // Get current position and try again
                    logRemote("Reroute failed: " + routingError.name());
                    rerouteDelayed(5000);

                    return;
                // Restriction-related disconnection is announced, then retried after 5 s.
                case GRAPH_DISCONNECTED:
                case GRAPH_DISCONNECTED_CHECK_OPTIONS:
                    String message = getString(R.string.error_reroute_restrictions);
                    showSnackbar(message, 15 * 1000);
                    speakAdvisement(message);
                    rerouteDelayed(5000);
                    Log.d(LOG_TAG, "Reroute failed: " + routingError.name());
                    Analytics.logEvent(Analytics.NavigationEvent.REROUTE_FAILED_RESTRICTIONS);
                    return;
                // Violated options are announced but the route is still used: break falls through
                // to installing it.
                case VIOLATES_OPTIONS:
                    // Check to see which options were violated
                    EnumSet<RouteResult.ViolatedOption> options = routeResult.getViolatedOptions();
                    StringBuilder builder = new StringBuilder();
                    boolean displayRestrictionTraffic = mAvoidManeuvers != null && mAvoidManeuvers.size() > 0;
                    // Joins the translated violations with ", ", e.g. two violations give "A, B"
                    // inside the formatted message.
                    for (RouteResult.ViolatedOption option : options) {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }
                        builder.append(NavigationUtil.translateViolation(this, option, displayRestrictionTraffic));
                    }

                    String violationMessage = getString(R.string.error_reroute_options_violated, builder.toString());
                    showSnackbar(violationMessage, 15 * 1000);
                    speakAdvisement(violationMessage);
                    logRemote("Reroute violated options: " + builder.toString());
                    Analytics.logEvent(Analytics.NavigationEvent.REROUTE_OPTIONS_VIOLATED);

                    break;
                // Any other error shows its name, retries after 5 s and keeps the reroute state.
                default:
                    showSnackbar("Warning: " + routingError.name(), 15 * 1000);
                    rerouteDelayed(5000);
                    Log.d(LOG_TAG, "Reroute failed: " + routingError.name());
                    Analytics.logEvent(Analytics.NavigationEvent.REROUTE_FAILED);

                    return;
            }
        } else {
            Analytics.logEvent(Analytics.NavigationEvent.REROUTE_SUCCESS);
        }

        // Clears the reroute flag before starting guidance, so later onEnded calls act normally
        // again.
        if (routeResult != null) {
            mIsRerouting = false;

            if (currentRoute != null) {
                map.removeMapObject(currentRoute);
            }

            currentRoute = new MapRoute(routeResult.getRoute());
            map.addMapObject(currentRoute);
            Log.d(LOG_TAG, "Reroute succeeded - ");

            // Restarts guidance on the new route; the listeners attached at start stay attached.
            mNavigationManager.startNavigation(currentRoute.getRoute());

        } else {
            Log.d(LOG_TAG, "Route list is null");
        }
    }

    /**
     * Method to handle traffic re-route updates
     */
    private void handleTrafficRerouteUpdates() {
        Log.i(LOG_TAG, "handleTrafficRerouteUpdates()");

        RouteResult routeResult = mRouteEvaluator.getRouteResults().get(0);
        List<DifficultManeuver> dangerousManeuvers = mRouteEvaluator.getDangerousManeuvers();

        // A failed calculation offers nothing: the next poll checks again.
        if (routeResult == null) {
            // Clearing the flag lets the next timer tick run a new check.
            isTrafficReroute = false;
            return;
        }

        // Ignore traffic re-routes that contain dangerous maneuvers
        if (dangerousManeuvers != null && dangerousManeuvers.size() > 0) {
            logRemote("Traffic reroute has dangerous maneuvers, ignoring...");

            // A traffic route with dangerous maneuvers is discarded without asking the driver.
            isTrafficReroute = false;

            return;
        }

        // Travel times of the new route with and without traffic
        final Route newRoute = routeResult.getRoute();
        // The traffic-free time is only logged; the summary shows the time with traffic.
        long ttaExcludeTraffic = newRoute.getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration();
        long ttaIncludeTraffic = newRoute.getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration();

        // The summary time is updated as soon as the offer exists, whether or not it is accepted.
        mBinding.routeSummaryTime.setText(NavigationUtil.formatDuration(ttaIncludeTraffic));

        Log.d(LOG_TAG, "Traffic reroute: " + ttaExcludeTraffic + "(without) - " + ttaIncludeTraffic + "(with)");

        if (routeResult != null) {
            // Speaks the offer, and the snackbar below asks for confirmation.
            speak(getString(R.string.traffic_reroute_message));
            // Runs only if the driver taps the snackbar action: it announces any violations, swaps
            // the route overlay, replaces the guidance route without stopping it and sends the
            // route log.
            View.OnClickListener listener = view -> {
                EnumSet<RouteResult.ViolatedOption> options = routeResult.getViolatedOptions();
                if(options != null && options.size() > 0) {
                    // Show violated options to the user
                    StringBuilder builder = new StringBuilder();
                    boolean displayRestrictionTraffic = mAvoidManeuvers != null && mAvoidManeuvers.size() > 0;
                    for (RouteResult.ViolatedOption option : options) {
                        if (builder.length() > 0) {
                            builder.append(", ");
                        }
                        builder.append(NavigationUtil.translateViolation(NavigationActivity.this, option, displayRestrictionTraffic));
                    }

                    String violationMessage = getString(R.string.error_reroute_options_violated, builder.toString());
                    showSnackbar(violationMessage, 15 * 1000);
                    speakAdvisement(violationMessage);
                    logRemote("Reroute violated options: " + builder.toString());
                    Analytics.logEvent(Analytics.NavigationEvent.REROUTE_OPTIONS_VIOLATED);
                }

                // Replace the route on the map and in guidance
                map.removeMapObject(currentRoute);
                currentRoute = new MapRoute(newRoute);
                map.addMapObject(currentRoute);
                mNavigationManager.setRoute(newRoute);
                mRouteLogManager.sendLogSync(mRouteEvaluator);

                Log.i(LOG_TAG, "Traffic Reroute selected.");

                Analytics.logEvent(Analytics.NavigationEvent.TRAFFIC_REROUTE);
            };

            // Offer lasts 15 s. Its dismissal clears isTrafficReroute through the snackbar
            // callback, so polling resumes.
            showSnackbar(getString(R.string.traffic_reroute_message), getString(R.string.traffic_reroute_button_label), 15000, R.color.nav_traffic_reroute_warning, listener);

        }
    }

    private void rerouteDelayed(int millis) {
        // Each call posts another copy; removeCallbacks in the exit dialog removes every pending
        // copy at once.
        mHandler.postDelayed(mRerouteRunnable, millis);
    }

    /**
     * Draws the route shape on map
     */
    private void addRouteToMap(Route route, GeoCoordinate startLocation) {
        // Sets currentRoute, which startGuidance, the summary and corridorSearch all use.
        currentRoute = new MapRoute(route);
        map.addMapObject(currentRoute);

        // Zoom to route after adding to map
        zoomToRoute();

        // Show markers for start and end locations
        if (mPoiContainer == null) {
            // The POI container is reused across routes, emptied when it already exists.
            mPoiContainer = new MapContainer();
        } else {
            mPoiContainer.removeAllMapObjects();
        }

        mStartMarker = new MapMarker();
        mStartMarker.setIcon(mPoiImage);
        // Without an origin stop, the start marker uses the calculated start location and the
        // current-location title.
        if (mOrigin == null) {
            mStartMarker.setCoordinate(startLocation);
            mStartMarker.setTitle(getString(R.string.current_location));
        } else {
            mStartMarker.setCoordinate(NavigationUtil.getGeoCoordinate(mOrigin));
            String title = NavigationUtil.createTitle(mOrigin, !mIsTablet);
            title = title == null || title.length() == 0 ? getString(R.string.origin) : title;
            mStartMarker.setTitle(title);
        }

        // Anchors at half the width and 88% of the height, e.g. a 40×50 icon anchors at (20, 44),
        // so the pin's lower part sits on the coordinate.
        mStartMarker.setAnchorPoint(new PointF(mStartMarker.getIcon().getWidth() / 2, (float) (mStartMarker.getIcon().getHeight() * 0.88)));
        mPoiContainer.addMapObject(mStartMarker);

        mEndMarker = new MapMarker();
        mEndMarker.setIcon(mPoiImage);
        mEndMarker.setCoordinate(NavigationUtil.getGeoCoordinate(mDestination));
        String title = NavigationUtil.createTitle(mDestination, !mIsTablet);
        title = title == null || title.length() == 0 ? getString(R.string.destination) : title;
        mEndMarker.setTitle(title);
        mEndMarker.setAnchorPoint(new PointF(mEndMarker.getIcon().getWidth() / 2, (float) (mEndMarker.getIcon().getHeight() * 0.88)));
        mPoiContainer.addMapObject(mEndMarker);

        // Added after both markers so the container is complete when shown.
        map.addMapObject(mPoiContainer);

        // Add markers for vias
        if(mLoad != null) {
            // Via markers are drawn for the load's vias before the destination; vias without a
            // coordinate are skipped.
            List<Stop> vias = mLoad.getViasBefore(mDestination.getInternalStopNumber());
            if (vias != null) {
                for (Stop via : vias) {
                    GeoCoordinate coordinate = NavigationUtil.getGeoCoordinate(via);
                    if (coordinate != null) {
                        MapMarker marker = new MapMarker();
                        marker.setIcon(mViaImage);
                        marker.setCoordinate(coordinate);
                        mPoiContainer.addMapObject(marker);
                    }
                }
            }
        }

        // Shows the overview first, then any dangerous-maneuver dialog over it.
        showRouteOverview();
        String warningMessage = mRouteEvaluator.getWarningMessage();
        RouteAnalysisResult routeAnalysisResult = mRouteEvaluator.getAnalysisResults().get(0);
        // A non-empty warning asks the driver to confirm dangerous maneuvers, recorded against
        // this routeId.
        if(Strings.isValid(warningMessage)) {
            showDangerousManeuverDialog(routeAnalysisResult.routeId);
        }

        // Add dangerous maneuvers to the map
        List<DifficultManeuver> difficultManeuvers = mRouteEvaluator.getDangerousManeuvers();
        // Maneuver markers are drawn only when the evaluator found some.
        if (difficultManeuvers.size() > 0) {
            Log.d(LOG_TAG, "Found route issues: " + difficultManeuvers.size());
            addDangerousManeuversToMap(difficultManeuvers);
        }

        // Violations are computed only to decide whether to log remotely.
        boolean shouldDisplayRestrictionTraffic = mAvoidManeuvers != null && mAvoidManeuvers.size() > 0;
        List<String> violations = mRouteEvaluator.getViolations(shouldDisplayRestrictionTraffic);
        if(violations != null && violations.size() > 0) {
            logRemote("Route violations occurred.");
        }

        // Starts the asynchronous weigh-station search along the new route.
        corridorSearch("weigh station");
    }

    private void zoomToRoute() {
        // Zoom to the route's bounding box
        int border_margin = (int) getResources().getDimension(R.dimen.map_border_margin);
        int use_width = map.getWidth() - (border_margin * 2);
        int use_height = map.getHeight() - (border_margin * 4);

        if(currentRoute != null && currentRoute.getRoute() != null) {
            // Does nothing when there is no route, e.g. after clearRoute.
            map.zoomTo(currentRoute.getRoute().getBoundingBox(), use_width, use_height, Map.Animation.BOW, -1);
        }
    }

    /**
     * Stop active guidance and restore the screen for user interaction with map.
     */
    private void stopGuidance() {
        logRemote("stopGuidance()");
        // Stopping the manager fires onEnded, which does the UI teardown unless a reroute is in
        // progress.
        mNavigationManager.stop();
        mAudioHandler.stop();

        if(mHandler != null) {
            // Waits 250 ms before zooming so the teardown's camera reset can apply first.
            mHandler.postDelayed(() -> {
                zoomToRoute();

            }, 250);
        }
    }

    /**
     * Use to make necessary call to restore UI. Called when user stops navigation or arrives at destination.
     */
    private void guidanceStopped() {
        // Restores the overview and removes the guidance listeners so no further guidance
        // callbacks update the UI.
        showRouteOverview();
        // Remove listeners
        detachNavigationListeners();
        hideSnackbar();
        // A cancelled Timer cannot be reused, so a new one is created for the next guidance
        // session.
        mTimer.cancel();
        mTimer.purge();
        mTimer = new Timer();

        // Reset stuff
        PositioningManager.getInstance().setLogType(EnumSet.noneOf(PositioningManager.LogType.class));
        // Restores the browsing position marker.
        if (mapFragment.getPositionIndicator() != null) {
            mapFragment.getPositionIndicator().setMarker(mGPSImage);
        }
        // The screen may sleep again once guidance ends.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mCurrentManeuver = null;
        mNextManeuver = null;

        // Reset modes
        applyOptions();
        // Resets north-up, flat camera and the transform center saved in startGuidance.
        map.setOrientation(0f);
        map.setTilt(0f);
        map.setTransformCenter(mTransformCenter);

        // Posts StopServiceEvent, the counterpart to the foreground service started in
        // startGuidance.
        mEventBus.post(new StopServiceEvent());

        // Restores the browsing gesture listener and re-enables the gestures that startGuidance
        // disabled.
        if (mapFragment.getMapGesture() != null) {
            mapFragment.getMapGesture().removeOnGestureListener(mNavGestureListener);
            mapFragment.getMapGesture().addOnGestureListener(mMapGestureListener, 1, false);
            mapFragment.getMapGesture().setAllGesturesEnabled(true);
        }

        // Each guidance start creates its own TTS instance, so the engine is shut down here.
        if (mTTS != null) {
            try {
                mTTS.shutdown();
            } catch(Exception e) {
                Log.w(LOG_TAG, "Error shutting down TTS: " + e.getMessage());
            }
        }

        // Ends the guidance session on mOpenCabManager, the counterpart to startGuidance there.
        mOpenCabManager.endGuidance();
    }

    /**
     * Start guidance (or simulation) on the current route.
     */
    final void startGuidance() {
        Log.d(LOG_TAG, "Start guidance...");
        // Guidance needs a route; without one the attempt is only reported to analytics.
        if(currentRoute == null) {
            Analytics.logException(new Exception("Current route is not, cannot start guidance..."));
            return;
        }
        // Real guidance needs a working location source; simulation skips this check.
        if(!mNavigationOptions.useSimulation) {
            PositioningManager.LocationStatus locationStatus = PositioningManager.getInstance().getLocationStatus(PositioningManager.LocationMethod.GPS_NETWORK);
            Log.d(LOG_TAG, "LocationStatus: " + locationStatus);
            if(locationStatus == PositioningManager.LocationStatus.OUT_OF_SERVICE) {
                showOutOfServiceDialog();
                return;
            }
        }

        // Start polling for traffic reroutes if enabled for the destination
        if(mDestination != null && mDestination.isTrafficRerouting()) {
            // Polls every getAlternateRoutePollingSeconds seconds, e.g. 300 gives a first check
            // after 300000 ms. The task hops to the main thread and starts a check only when none
            // is in flight.
            final int delay = mDestination.getAlternateRoutePollingSeconds();
            try {
                mTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        mHandler.post(() -> {
                            if (!isTrafficReroute) {
                                isTrafficReroute = true;
                                calculateShape(mDestination);
                            }
                        });
                    }
                }, delay * 1000, delay * 1000);
            } catch(IllegalStateException e) {
                // Thrown if the timer was already cancelled; guidanceStopped replaces the timer to
                // avoid this.
                Log.e(LOG_TAG, "Error scheduling timer: ", e);
            }
        }

        // Switches to the guidance panels before the camera change.
        showNavigation();

        // Centers on the last known position with no animation.
        GeoPosition geoPosition = PositioningManager.getInstance().getLastKnownPosition();
        GeoCoordinate geoCoordinate = geoPosition.getCoordinate();

        map.setCenter(geoCoordinate, Map.Animation.NONE);
        map.setTilt(NAVIGATION_TILT);
        map.setZoomLevel(NAVIGATION_ZOOM);
        // Saves the center, then shifts it down by a quarter, e.g. y 600 becomes 750, placing the
        // vehicle lower on screen.
        mTransformCenter = map.getTransformCenter();
        Log.d(LOG_TAG, "Map transform center: " + mTransformCenter.x + "," + mTransformCenter.y);
        map.setTransformCenter(new PointF(mTransformCenter.x,mTransformCenter.y + mTransformCenter.y/4));

        // Keep screen on for duration of guidance
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Volume keys adjust the guidance audio stream, at full player volume.
        setVolumeControlStream(mNavigationManager.getAudioPlayer().getStreamId());
        mNavigationManager.getAudioPlayer().setVolume(1.0f);

        // Remove gesture listeners and disable gestures completely
        mapFragment.getMapGesture().removeOnGestureListener(mMapGestureListener);
        // Map gestures are off during guidance; the guidance listener takes the place of the
        // browsing one.
        mapFragment.getMapGesture().addOnGestureListener(mNavGestureListener, 1, false);
        mapFragment.getMapGesture().setAllGesturesEnabled(false);

        // Road view makes the map follow the vehicle.
        mNavigationManager.setMapUpdateMode(NavigationManager.MapUpdateMode.ROADVIEW);

        // Seeds the next maneuver so the first instruction event moves it into mCurrentManeuver.
        mNextManeuver = currentRoute.getRoute().getFirstManeuver();

        // Guidance uses the navigation marker for the position indicator.
        mapFragment.getPositionIndicator().setMarker(mNavImage);

        // Remove and re-add listeners for proper navigation
        detachNavigationListeners();
        // Detaching first keeps listeners from being registered twice on repeated starts.
        attachNavigationListeners();

        // Starts the foreground service that runs alongside guidance.
        ContextCompat.startForegroundService(this, new Intent(this, NavigationService.class));

        // TTS initializes asynchronously; mTTSListener sets the US locale once it is ready.
        mTTS = new TextToSpeech(this, mTTSListener);

        NavigationManager.Error error;
        if (mNavigationOptions.useSimulation) {
            Log.d(LOG_TAG, "Starting simulation...");
            // Simulation runs the route at the speed value 30 passed to simulate.
            error = mNavigationManager.simulate(currentRoute.getRoute(), 30);
        } else {
            Log.d(LOG_TAG, "Starting navigation...");
            error = mNavigationManager.startNavigation(currentRoute.getRoute());
        }

        Log.d(LOG_TAG, "NavigationManager.Error: " + error);
        // Navigation is marked running even when starting failed; the error dialog's OK button
        // runs guidanceStopped to undo it.
        mApp.setIsNavigating(true);
        // Re-applied after the flag changes so the navigation map scheme takes effect.
        applyOptions();

        // Guidance failed to start
        if(error != NavigationManager.Error.NONE) {
            AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);

            // Set the alert dialog title
            builder.setTitle(getString(R.string.nav_sorry));

            // Display the message
            String message = getString(R.string.error_navigation_failure, error.name());
            logRemote(message);
            builder.setMessage(message);

            builder.setCancelable(true);

            builder.setPositiveButton(getString(R.string.nav_ok), (dialog, which) -> {
                dialog.cancel();
                guidanceStopped();
                zoomToRoute();
            });

            // Create the Alert dialog
            AlertDialog alertDialog = builder.create();

            // Show the Alert Dialog box
            alertDialog.show();
        } else {
            // Only a successful start records start_navigation and begins the guidance session.
            mConversationManager.saveRouteActivity("start_navigation", mNavigationOptions.toString());
            mOpenCabManager.startGuidance();
        }
    }

    private void attachNavigationListeners() {
        if (mNavigationManager != null) {
            // The manager keeps only weak references; the listener fields keep these objects
            // alive.
            mNavigationManager.addNewInstructionEventListener(new WeakReference<>(mInstructionListener));
            mNavigationManager.addNavigationManagerEventListener(new WeakReference<>(mNavEventListener));
            mNavigationManager.addManeuverEventListener(new WeakReference<>(mManeuverEventListener));
            mNavigationManager.addLaneInformationListener(new WeakReference<>(mLaneInfoListener));
            mNavigationManager.addRerouteListener(new WeakReference<>(mRerouteListener));
            mNavigationManager.addSpeedWarningListener(new WeakReference<>(mSpeedWarningListener));
            //noinspection deprecation
            mNavigationManager.addAudioFeedbackListener(new WeakReference<>(mAudioListener));
            mNavigationManager.addGpsSignalListener(new WeakReference<>(mGpsSignalListener));
        }
    }

    private void detachNavigationListeners() {
        if (mNavigationManager != null) {
            // Removal is by listener object, matching the fields registered in
            // attachNavigationListeners.
            mNavigationManager.removeRerouteListener(mRerouteListener);
            mNavigationManager.removeNavigationManagerEventListener(mNavEventListener);
            mNavigationManager.removeNewInstructionEventListener(mInstructionListener);
            mNavigationManager.removeManeuverEventListener(mManeuverEventListener);
            mNavigationManager.removeLaneInformationListener(mLaneInfoListener);
            mNavigationManager.removeSpeedWarningListener(mSpeedWarningListener);
            //noinspection deprecation
            mNavigationManager.removeAudioFeedbackListener(mAudioListener);
            mNavigationManager.removeGpsSignalListener(mGpsSignalListener);
        }
    }

    /**
     * Request along route filtering for a specific POI category within a short corridor near the route.
     */
    private void corridorSearch(String poi) {
        // Results arrive asynchronously and replace both the alert list and the weigh-station
        // markers.
        mSearchManager.corridorSearchShort(poi, currentRoute.getRoute(), new SearchManager.PoiCallback() {

            @Override
            public void onPoiResults(List<PoiAlert> alerts) {
                mPoisToAlert = alerts;

                // Replace previous POI markers
                map.removeMapObject(mMapContainer);
                // A new container each time, so stale markers from an earlier search are gone.
                mMapContainer = new MapContainer();

                for (PoiAlert alert : mPoisToAlert) {
                    MapMarker marker = new MapMarker();
                    marker.setIcon(mWeighStation);
                    // The marker title is the POI type and its title on two lines.
                    String title = alert.getType() + "\n" + alert.getTitle();
                    marker.setTitle(title);
                    marker.setCoordinate(alert.getCoordinate());
                    mMapContainer.addMapObject(marker);
                }

                map.addMapObject(mMapContainer);
            }
        });
    }

    /**
     * Draw markers on the map to represent dangerous maneuvers
     */
    private void addDangerousManeuversToMap(List<DifficultManeuver> dangerousManeuvers) {
        Log.d(LOG_TAG, "addDangerousManeuversToMap(): " + dangerousManeuvers.size());
        // Kept for findDangerousManeuver, which maps a tapped marker back to its maneuver.
        mDangerousManeuvers = dangerousManeuvers;
        // The container is added to the map once, then reused and emptied on later calls.
        if (mDangerousManeuverContainer == null) {
            mDangerousManeuverContainer = new MapContainer();
            map.addMapObject(mDangerousManeuverContainer);
        } else {
            mDangerousManeuverContainer.removeAllMapObjects();
        }

        for (DifficultManeuver maneuver : dangerousManeuvers) {
            MapMarker marker = new MapMarker();
            // The hash code links the marker back to its maneuver on selection
            String hashCode = String.valueOf(maneuver.hashCode());
            marker.setDescription(hashCode);

            GeoCoordinate coordinate = RouteUtil.Companion.convertCoordinate(maneuver.getPosition());
            // The marker longitude is shifted with NavigationUtil.offsetLongitude and combined
            // with the maneuver's own latitude.
            double longitude = NavigationUtil.offsetLongitude(coordinate, -12);
            coordinate = new GeoCoordinate(maneuver.getPosition().getLat(), longitude);

            marker.setCoordinate(coordinate);
            marker.setIcon(mManeuverWarning);
            mDangerousManeuverContainer.addMapObject(marker);
        }
    }

    /**
     * Update the route summary with the appropriate information.
     */
    public void showRouteSummary(Route route) {
        // Titles come from the markers, so this must run after the markers are created.
        if(mStartMarker != null) {
            mBinding.startText.setText(mStartMarker.getTitle());
        }

        if(mEndMarker != null) {
            mBinding.endText.setText(mEndMarker.getTitle());
        }

        // Loads flagged to hide total miles hide the distance field.
        if(mLoad != null && mLoad.getHideTotalMiles()) {
            mBinding.routeSummaryDist.setVisibility(View.GONE);
        } else {
            mBinding.routeSummaryDist.setVisibility(View.VISIBLE);
            // The distance comes from currentRoute, not from the route parameter.
            mBinding.routeSummaryDist.setText(NavigationUtil.formatDistance(currentRoute.getRoute().getLength()));
        }

        long ttaExcludeTraffic = route.getTtaExcludingTraffic(Route.WHOLE_ROUTE).getDuration();
        long ttaIncludeTraffic = route.getTtaIncludingTraffic(Route.WHOLE_ROUTE).getDuration();

        mBinding.routeSummaryTime.setText(NavigationUtil.formatDuration(ttaIncludeTraffic));
        // Traffic delay is with-traffic minus traffic-free time, e.g. 3900 and 3600 give 300 for
        // the with-traffic text.
        mBinding.routeSummaryTraffic.setText(getString(R.string.with_traffic, NavigationUtil.formatDuration(ttaIncludeTraffic - ttaExcludeTraffic)));
    }

    /**
     * Called when a new maneuver is detected.
     */
    private void updateNextManeuverSection(Maneuver maneuver) {
        // Called only from the maneuver event listener with the next maneuver; null is ignored.
        if (maneuver == null) {
            return;
        }

        // Update maneuver icon
        int maneuverIcon = NavigationUtil.getManeuverIconResourceId(getApplicationContext(), maneuver);
        // A missing icon resource is logged; the lookup result is still applied.
        if(maneuverIcon == 0) {
            Log.e(LOG_TAG, "Resource not found for maneuver: " + maneuver.getIcon().name().toLowerCase());
        }
        mBinding.maneuverIcon.setImageResource(maneuverIcon);

        // Update next road name
        String nextRoadName = NavigationUtil.getNextRoadName(maneuver);
        // For the final maneuver, the destination title replaces the road name.
        if(maneuver.getAction() == Maneuver.Action.END) {
            if(mEndMarker != null) {
                nextRoadName = mEndMarker.getTitle();
            } else {
                Log.i(LOG_TAG, "End marker is null, attempting to set arrival maneuver.");
            }
        }
        mBinding.maneuverText.setText(nextRoadName);

        // Display the icon of next road, if available
        NavigationUtil.showRoadIcon(maneuver, mBinding.roadIcon, mDensity);

        // Update the current road name
        String currentRoadName = NavigationUtil.getCurrentRoadName(getResources(), maneuver);
        mBinding.streetName.setText(currentRoadName);
    }

    /**
     * Updated eta and distance remaining.
     */
    private void updateEta(Date timestamp) {
        if(timestamp != null) {
            // Only show the eta if it is in the future
            Date currentTime = new Date();
            // Past ETAs leave the previous text in place. The format gives, for example, "3:07
            // PM".
            if (timestamp.after(currentTime)) {
                SimpleDateFormat formatter = new SimpleDateFormat("h:mm a");
                mBinding.eta.setText(formatter.format(timestamp));

            }
        }

        long distance = mNavigationManager.getNextManeuverDistance();
        // Both sentinel values mean no distance is known yet, and the field is blanked.
        if (distance != Long.MAX_VALUE && distance != Integer.MAX_VALUE) {
            mBinding.maneuverDistance.setText(NavigationUtil.formatDistance(distance));
        } else {
            Log.d(LOG_TAG, "Next maneuver distance is not available yet...");
            mBinding.maneuverDistance.setText("");
        }
    }

    /**
     * Show options in a multiselect dialog initially and update callback with selected options.
     */
    private void showRouteOptions() {
        Log.d(LOG_TAG, "showRouteOptions()");
        try {
            FragmentManager fm = getFragmentManager();
            Log.d(LOG_TAG, "Navigation options before: " + mNavigationOptions.toString());

            // Reads mDestination, so the dialog only works once a destination is set.
            boolean isHERERoute = mDestination.isHereStandardRouter();

            // The dialog edits a copy, so the current options only change when its callback runs.
            RouteOptionsDialogFragment dialog = RouteOptionsDialogFragment.newInstance(new NavigationOptions(mNavigationOptions), isHERERoute);
            dialog.setRouteOptionsCallback(options -> {
                Log.d(LOG_TAG, "onRouteOptionsFinished(): " + options.toString());
                // Compares old and new options before replacing them. Only UI updates happen when
                // an existing route is still valid; without a route, such as for the first HERE
                // route, the shape is always calculated.
                boolean shouldCalculateShape = mNavigationOptions.needsNewRoute(options);

                // Replace navigation options with updated options
                mNavigationOptions = options;

                // Apply new options
                applyOptions();

                // Return early for ui updates only
                if (!shouldCalculateShape && currentRoute != null) {
                    return;
                }

                // Calculate new route
                calculateShape(mDestination);
            });
            // Uses the platform FragmentManager; failures to show are only logged.
            dialog.show(fm, "fragment_route_options");
        } catch(Exception e) {
            Log.w(LOG_TAG, "Error showing route options: " + e.getMessage());
        }
    }

    /**
     * Displays an alert dialog warning user that exiting will stop in progress navigation.  Allows
     * user to confirm or cancel the action.
     */
    private void showExitDialog() {
        // mInMotionState is set by InMotionEvent and decides below whether the return button is
        // usable.
        Log.d(LOG_TAG, "showExitDialog(): " + mInMotionState.name());

        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);

        // Set the alert dialog title
        builder.setTitle(getString(R.string.nav_exit_title));

        // Display the message
        builder.setMessage(getString(R.string.nav_exit_confirmation));

        builder.setCancelable(true);

        // Stop guidance
        builder.setPositiveButton(getString(R.string.nav_exit_stop), (dialog, which) -> {
            dialog.cancel();

            // Remove reroute runnable
            if(mHandler != null) {
                // Removes pending reroute retries so guidance does not restart after the driver
                // stops it.
                mHandler.removeCallbacks(mRerouteRunnable);
            }

            stopGuidance();

            // During a reroute onEnded skips teardown, so the navigation flag and UI are reset
            // here instead.
            if (mIsRerouting) {
                mIsRerouting = false;
                mApp.setIsNavigating(false);
                guidanceStopped();
            }
        });

        // Return to the dashboard
        builder.setNegativeButton(getString(R.string.nav_return), (dialog, which) -> {
            dialog.cancel();

            // Returning to the dashboard leaves guidance running in the background.
            final Intent i = new Intent(NavigationActivity.this, DashboardActivity.class);
            Analytics.logEvent(Analytics.NavigationEvent.NAVIGATION_RETURN_TO_APP);
            startActivity(i);
        });

        // Set the Neutral button cancel, so dialog is closed.
        builder.setNeutralButton(getString(R.string.nav_cancel), (dialog, which) -> dialog.cancel());

        // Create the Alert dialog
        AlertDialog alertDialog = builder.create();

        // Show the Alert Dialog box
        alertDialog.show();

        // Disable return button if Screen is locked
        if (mInMotionState != InMotionState.UNLOCKED) {
            // Disable button action
            final Button btn = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
            // Must run after show(), because AlertDialog only creates its buttons then; any state
            // other than UNLOCKED disables the return button.
            btn.setEnabled(false);
        }
    }

    /**
     * Shows an alert when location is out of service while starting navigation.
     */
    private void showOutOfServiceDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);

        // Set the alert dialog title
        builder.setTitle(getString(R.string.nav_sorry));

        builder.setMessage(getString(R.string.error_out_of_service));

        builder.setCancelable(true);

        // Open location settings
        builder.setPositiveButton(getString(R.string.nav_go_to_settings), (dialog, which) -> {
            dialog.cancel();
            // Opens location settings; onActivityResult only delegates to super, so coming back
            // does not resume anything here.
            startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
        });

        builder.setNegativeButton(getString(R.string.nav_cancel), (dialog, which) -> {
            dialog.cancel();
        });

        // Create the Alert dialog
        AlertDialog alertDialog = builder.create();

        // Show the Alert Dialog box
        alertDialog.show();
    }

    private void showRouteErrorDialog(RouteResult routeResult, RoutingError routingError, GeoCoordinate startLocation, String errorMessage) {
        // Dialog failures are logged and the dialog is skipped.
        try {
            // Show warning dialog and allow user to cancel calculation or continue
            boolean shouldDisplayRestrictionTraffic = mAvoidManeuvers != null && mAvoidManeuvers.size() > 0;
            // The generated violation text is only used in the log line.
            String generatedMessage = NavigationUtil.generateViolatedOptions(this, routeResult, shouldDisplayRestrictionTraffic);
            logRemote("Unable to generate route: " + routingError + " - " + generatedMessage);
            RouteErrorDialog dialog = new RouteErrorDialog(this, routeResult, routingError, shouldDisplayRestrictionTraffic, errorMessage);
            dialog.setCallback(new RouteErrorDialog.Callback() {
                @Override
                public void onRouteAnyway() {
                    // Accepting the route anyway flags violations for the overview text and draws
                    // the returned route.
                    mHasViolations = true;
                    addRouteToMap(routeResult.getRoute(), startLocation);
                }

                // Retry recalculates with the current destination and flags.
                @Override
                public void onRetry() {
                    // Allow the user to reroute
                    calculateShape(mDestination);
                }

                @Override
                public void onCancel() {
                    // Set UI back to NoDestination state
                    clearRoute();

                    // Stop activity if navigation launched for a load
                    if (mLoadId != null) {
                        // Navigation started for a load ends the activity on cancel; ad-hoc
                        // navigation stays on the cleared map.
                        finish();
                    }
                }
            });
            dialog.show();
        } catch(Exception e) {
            Log.w(LOG_TAG, "Unable to show route error dialog: " + e.getMessage());
            return;
        }
    }

    /**
     * Displays an alert dialog to notify user that dangerous maneuvers may exist along the route.
     * Once confirmed, saves a "reviewed_maneuvers" navigation agreement with the route id.
     */
    private void showDangerousManeuverDialog(final String routeId) {
        // The same text shown to the driver is stored with the agreement.
        final String dangerousMessage = getString(R.string.dangerous_maneuver_text);

        AlertDialog.Builder builder = new AlertDialog.Builder(NavigationActivity.this);

        // Set the alert dialog title
        builder.setTitle(getString(R.string.dangerous_maneuver_title));

        // Display the message
        builder.setMessage(dangerousMessage);

        builder.setCancelable(true);

        builder.setPositiveButton(getString(R.string.dangerous_maneuver_confirmation), (dialog, which) -> {
            // Log confirmation of dangerous maneuvers and cancel dialog
            dialog.cancel();
            // Records that the driver reviewed maneuvers for this routeId.
            mConversationManager.saveNavigationAgreement(dangerousMessage, "reviewed_maneuvers", routeId);

        });

        builder.create().show();
    }

    /**
     * Announces weigh stations along the route when the current location comes within the alert distances.
     */
    private void checkForPoisToAlert(GeoCoordinate geoCoordinate) {
        for (PoiAlert alert : mPoisToAlert) {
            // Check for passing a weigh station
            double delta = alert.getCoordinate().distanceTo(geoCoordinate);
            if (delta < PoiAlert.FIRST_PASS_METERS && alert.getStatus() == PoiAlert.AlertStatus.NONE) {
                String message = getString(R.string.weigh_station_alert, NavigationUtil.formatDistance((long) delta));
                speak(message);
                Analytics.logEvent(Analytics.NavigationEvent.WEIGH_STATION_ALERT);
                Log.d(LOG_TAG, "Found a poi to alert.");
                alert.updateStatus(PoiAlert.AlertStatus.FIRST_PASS);
                break;
            } else if (delta < PoiAlert.SECOND_PASS_METERS && alert.getStatus() != PoiAlert.AlertStatus.DONE) {
                String message = getString(R.string.weigh_station_alert, NavigationUtil.formatDistance((long) delta));
                speak(message);
                Analytics.logEvent(Analytics.NavigationEvent.WEIGH_STATION_ALERT);
                Log.d(LOG_TAG, "Found a poi to alert.");
                alert.updateStatus(PoiAlert.AlertStatus.DONE);
                break;
            }
        }
    }

    /**
     * Check to see if we are passing any Via points in the route plan.
     */
    private void checkForPassedVias(GeoCoordinate geoCoordinate) {
        // Check to see if we've passed any of the viaPositions
        if (mVias != null) {
            // Removes at most one via per position update, the first found within VIA_THRESHOLD.
            Stop passedVia = null;
            for (Stop via : mVias) {
                GeoCoordinate viaCoordinate = NavigationUtil.getGeoCoordinate(via);
                double distance = geoCoordinate.distanceTo(viaCoordinate);
                if (distance < VIA_THRESHOLD) {
                    Log.d(LOG_TAG, "Passing via, removing");
                    passedVia = via;
                    break;
                }
            }

            if (passedVia != null) {
                mVias.remove(passedVia);
                Log.d(LOG_TAG, "New size of Vias: " + mVias.size());
            }
        }
    }

    private void showSnackbar(String message, int duration) {
        // Plain warning: yellow, no action button.
        showSnackbar(message, null, duration, R.color.nav_yellow, null);
    }
    /**
     * Displays or updates a snackbar based on existing content
     */
    private void showSnackbar(String message, String actionMessage, int duration, int bgColor, final View.OnClickListener clickListener) {
        // Callers pass 0 for messages that stay until dismissed, such as the GPS search notice.
        if (duration == 0) {
            // A duration of 0 keeps the snackbar shown until dismissed
            duration = TSnackbar.LENGTH_INDEFINITE;
        }

        // An existing snackbar is reused and its text, duration and callback are overwritten.
        if (mSnackbar == null) {
            Log.d(LOG_TAG, "Creating Snackbar: " + message + ", " + duration);
            mSnackbar = TSnackbar.make(mBinding.coordinatorLayout, message, duration);
        } else {
            Log.d(LOG_TAG, "Snackbar already exists: " + message + ", " + duration);
        }

        // Show at the top of the screen with the given background
        final View view = mSnackbar.getView();
        // Anchors at the top of the coordinator layout.
        CoordinatorLayout.LayoutParams lp = (CoordinatorLayout.LayoutParams) view.getLayoutParams();
        lp.gravity = Gravity.TOP;
        view.setLayoutParams(lp);

        view.setBackgroundColor(getResources().getColor(bgColor));

        // Update the default text view to match style
        TextView textView = view.findViewById(R.id.snackbar_text);
        textView.setText(message);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.snackbar_text_size));

        // Apply the duration and max width
        mSnackbar.setDuration(duration);
        // -1 lets the snackbar use the full width.
        mSnackbar.setMaxWidth(-1);

        // If confirmation needed from user, change the action text
        if (clickListener != null) {
            // An action without a label gets the traffic reroute label.
            if (actionMessage == null) {
                actionMessage = getString(R.string.traffic_reroute_button_label);
            }

            mSnackbar.setAction(actionMessage, clickListener);
            mSnackbar.setActionTextColor(getResources().getColor(R.color.white));
            ((Button) view.findViewById(R.id.snackbar_action)).setBackgroundColor(getResources().getColor(R.color.nav_traffic_reroute_action));
        }

        // Add a listener to remove the view when it's dismissed
        mSnackbar.setCallback(new TSnackbar.Callback() {
            // Dismissal of any snackbar clears mSnackbar and isTrafficReroute, so closing a GPS or
            // advisory message also ends a pending traffic offer.
            @Override
            public void onDismissed(TSnackbar snackbar, int event) {
                super.onDismissed(snackbar, event);
                Log.d(LOG_TAG, "Snackbar.onDismissed()");
                mBinding.compass.setTranslationY(0);
                mBinding.coordinatorLayout.removeView(view);
                mSnackbar = null;

                isTrafficReroute = false;
            }

            @Override
            public void onShown(TSnackbar snackbar) {
                super.onShown(snackbar);
                Log.d(LOG_TAG, "Snackbar.onShown()");
            }
        });

        mSnackbar.show();
    }

    private void hideSnackbar() {
        Log.d(LOG_TAG, "hideSnackbar()");
        // Dismissal runs the callback, which clears mSnackbar.
        if(mSnackbar != null) {
            mSnackbar.dismiss();
        }
    }

    /**
     * Speak an advisement, unless the same advisement was spoken within the advisement interval.
     */
    private void speakAdvisement(String message) {
        boolean speak = true;
        // Example: "A" at 0 s is spoken; "A" at 30 s is skipped; "B" at 40 s is spoken and
        // replaces A's entry; "A" at 50 s is spoken again.
        if (mLastAdvisement.containsKey(message)) {
            long lastSpoken = mLastAdvisement.get(message).getTime();
            long nowTime = new Date().getTime();
            if((nowTime - lastSpoken) < ADVISEMENT_INTERVAL) {
                speak = false;
            }
        }

        if (speak) {
            // Remove the original entry and clear
            mLastAdvisement.clear();
            mLastAdvisement.put(message, new Date());

            speak(message);
        }
    }

    /**
     * EventBus delivers on the main thread. Messages pile up until the driver taps play, which
     * queues them all and clears the list.
     */
    public void onEventMainThread(final TTSInMotionEvent event) {
        String ttsMessage = event.getMessage();
        Log.d(LOG_TAG, "TTSInMotionEvent(): " + ttsMessage);
        if (ttsMessage != null && ttsMessage.length() > 0) {
            if (mMessages == null) {
                mMessages = new ArrayList<String>();
            }

            mMessages.add(ttsMessage);

            // Display snackbar with audio button
            View.OnClickListener listener = view -> {
                for(String message : mMessages) {
                    // Play all messages back to back
                    speak(message);
                }

                mMessages.clear();

                // Log button click
                Analytics.logEvent(Analytics.NavigationEvent.NAVIGATION_PLAY_MESSAGES);
            };

            showSnackbar(getResources().getString(R.string.inmotion_tts_message), getString(R.string.tts_message_button_label), TSnackbar.LENGTH_INDEFINITE, R.color.nav_traffic_reroute_warning, listener);
        }
    }

    /**
     * Handle the actual TTS with an init'd TTS instance.
     */
    private void speak(String message) {
        // Muted audio or no TTS drops the message silently; QUEUE_ADD plays messages in order
        // without cutting one off.
        if (!mAudioHandler.isMuted() && mTTS != null) {
            try {
                mTTS.speak(message, TextToSpeech.QUEUE_ADD, null);
            } catch(Exception e) {
                Log.w(LOG_TAG, "Error speaking text: " + e.getMessage());
            }
        }
    }

    /**
     * Log information to remote server.
     */
    private void logRemote(String message) {
        // Remote line format: "NAVIGATION - [user - client key; app version] - message". Logcat
        // always gets the message.
        if (mRemoteLoggingEnabled) {
            LOG.info(REMOTE_LOG_KEY + "[" + mUsername + " - " + mConfig.getClientKey() + "; " + mConfig.getAppVersion() + "] - " +
                    message);
        }

        Log.i(LOG_TAG, message);
    }

    /**
     * Check the TwilightCalculator for applied auto mode to determine if options should be re-applied.
     */
    private void checkMapMode(GeoCoordinate coordinate) {
        // Compares the twilight state from before the calculation with the new one and re-applies
        // options only on a change in AUTO mode, so the scheme is not reset on every fix.
        long currentTime = new Date().getTime();
        int mode = mTwilightCalculator.mState;
        int newMode = mTwilightCalculator.calculateTwilight(currentTime, coordinate.getLatitude(), coordinate.getLongitude());
        if(mNavigationOptions.mapMode == NavigationOptions.MapMode.AUTO) {
            if (mode != newMode) {
                // Apply custom color schemes for day/night mode
                applyOptions();
            }
        }
    }

    private boolean checkAndRequestPermissions() {
        // Requests fine location when it is not granted, and also when the system says a rationale
        // should be shown.
        int fineLocation = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        boolean requestFineLocation = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);

        List<String> permissionsToRequest = new ArrayList<>();
        if(fineLocation != PackageManager.PERMISSION_GRANTED || requestFineLocation) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if(!permissionsToRequest.isEmpty()) {
            // Request permissions
            ActivityCompat.requestPermissions(this, permissionsToRequest.toArray(new String[permissionsToRequest.size()]), REQUEST_ID_MULTIPLE_PERMISSIONS);
            // Returning false defers init until the permission callback.
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode == REQUEST_ID_MULTIPLE_PERMISSIONS) {
            boolean allowed = true;
            // Only a denial of fine location blocks init.
            for(int i = 0; i < permissions.length; i++) {
                if(permissions[i].equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    if(grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        allowed = false;
                        break;
                    }
                }
            }
            if(allowed) {
                init();
            } else {
                // Without location the screen cannot navigate, so it closes.
                finish();
            }
        }
    }

    /**
     * Active only while browsing; startGuidance replaces it. Returning true consumes the
     * selection.
     */
    private MapGesture.OnGestureListener mMapGestureListener = new MapGesture.OnGestureListener.OnGestureListenerAdapter() {
        @Override
        public boolean onMapObjectsSelected(List<ViewObject> objects) {
            Log.d(LOG_TAG, "onMapObjectsSelected()");
            DifficultManeuver maneuver = null;
            for (ViewObject viewObj : objects) {
                if (viewObj.getBaseType() == ViewObject.Type.USER_OBJECT) {
                    // User markers are matched to dangerous maneuvers; start, end and POI markers
                    // find none and are passed over.
                    if (((MapObject) viewObj).getType() == MapObject.Type.MARKER) {
                        maneuver = findDangerousManeuver((MapMarker) viewObj);
                        if (maneuver != null) {
                            Log.d(LOG_TAG, "Found DM: " + maneuver.getCode());
                            showDangerousManeuverInfo(maneuver);
                            // Centers on the maneuver at zoom 15, keeping orientation and tilt.
                            map.setCenter(RouteUtil.Companion.convertCoordinate(maneuver.getPosition()), Map.Animation.BOW, 15.0, map.getOrientation(), map.getTilt());
                            return true;
                        }
                    }
                } else if (viewObj.getBaseType() == ViewObject.Type.PROXY_OBJECT) {
                    MapProxyObject proxyObj = (MapProxyObject) viewObj;
                    // Traffic events show their text in a toast.
                    if (proxyObj.getType() == MapProxyObject.Type.TRAFFIC_EVENT) {
                        // A traffic event is selected.
                        TrafficEvent event = ((TrafficEventObject) proxyObj).getTrafficEvent();
                        Toast.makeText(getApplicationContext(), event.getEventText(), Toast.LENGTH_LONG).show();
                    }
                }
            }

            return true;
        }
    };

    private PositioningManager.OnPositionChangedListener mapPositionHandler = new PositioningManager.OnPositionChangedListener() {

        @Override
        public void onPositionUpdated(PositioningManager.LocationMethod method,
                                      GeoPosition geoPosition, boolean isMapMatched) {
            // Invalid fixes are ignored entirely.
            if (!geoPosition.isValid()) {
                return;
            }

            // The first valid fix with a destination starts route calculation once and removes the
            // GPS-search snackbar.
            if (mDestination != null) {
                if (!firstPositionSet) {
                    // Calculate route based on type of route
                    if(mDestination.isHereStandardRouter()) {
                        mNavigationOptions = new NavigationOptions(mDestination.getHereStandardOptions());
                        showRouteOptions();
                    } else {
                        calculateShape(mDestination);
                    }

                    hideSnackbar();
                }
                firstPositionSet = true;
            }

            // Without a destination, the first fix centers the map and is saved as
            // mDefaultLocation.
            if (!firstPositionSet) {
                mDefaultLocation = geoPosition.getCoordinate();
                map.setCenter(mDefaultLocation, Map.Animation.BOW);
                map.setZoomLevel(15);
                firstPositionSet = true;
            }

            GeoCoordinate geoCoordinate = geoPosition.getCoordinate();

            // Map mode is checked on every valid fix.
            if(geoCoordinate != null && geoCoordinate.isValid()) {
                checkMapMode(geoCoordinate);
            }

            // Do additional tasks if we are currently navigating
            if (mNavigationManager.getRunningState() == NavigationManager.NavigationState.RUNNING) {
                // Update the eta and next maneuver info
                Date eta = mNavigationManager.getEta(true, Route.TrafficPenaltyMode.OPTIMAL);
                // While guidance runs, each fix refreshes the ETA, maneuver distance,
                // weigh-station alerts, passed vias, miles and minutes.
                updateEta(eta);

                checkForPoisToAlert(geoCoordinate);

                checkForPassedVias(geoCoordinate);

                updateMiles();
                updateMinutes();
            }

            // Update the map
            if(mIsRerouting) {
                // During a reroute the manager is stopped and road view is not driving the camera,
                // so the map follows the position and heading by hand.
                map.setCenter(geoCoordinate, Map.Animation.NONE);
                map.setOrientation((float)geoPosition.getHeading());
                mBinding.compass.setHeading(map.getOrientation());
            }

        }

        @Override
        public void onPositionFixChanged(PositioningManager.LocationMethod locationMethod,
                                         PositioningManager.LocationStatus locationStatus) {
            // Fix status changes are only logged.
            logRemote("Position fix changed : " + locationStatus.name() + " / " + locationMethod.name());
        }
    };

    private NavigationManager.GpsSignalListener mGpsSignalListener = new NavigationManager.GpsSignalListener() {
        @Override
        public void onGpsLost() {
            logRemote("onGpsLost()");
            // The search notice is not shown over a snackbar already showing, such as a traffic
            // offer.
            if(mSnackbar == null || mSnackbar.isShownOrQueued() == false) {
                showSnackbar(getString(R.string.gps_search), 0);
            }
        }

        @Override
        public void onGpsRestored() {
            logRemote("onGpsRestored()");
            // Dismisses whatever snackbar is showing once GPS returns.
            if(mSnackbar != null && mSnackbar.isShownOrQueued() == true) {
                hideSnackbar();
            }
        }

    };

    private NavigationManager.PositionListener mNavigationPositionListener = new NavigationManager.PositionListener() {
        @Override
        public void onPositionUpdated(GeoPosition geoPosition) {
        }
    };

    private TextToSpeech.OnInitListener mTTSListener = new TextToSpeech.OnInitListener() {
        @Override
        public void onInit(int initResult) {
            // US English voice; failures are reported by toast and remote log.
            if(initResult == TextToSpeech.SUCCESS) {
                int result = mTTS.setLanguage(Locale.US);
                if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Toast.makeText(getApplicationContext(), "Language not supported", Toast.LENGTH_LONG).show();
                    logRemote("TTS - Language is not supported");
                }
            } else {
                Toast.makeText(NavigationActivity.this, "TTS Initialization Failed", Toast.LENGTH_LONG).show();
                logRemote("TTS Initialization Failed: " + initResult);
            }
        }
    };

    /**
     * Listener responsible for handling audio focus.
     */
    private NavigationManager.AudioFeedbackListener mAudioListener = new NavigationManager.AudioFeedbackListener() {
        @Override
        public void onAudioStart() {
            super.onAudioStart();

            // Takes transient, duck-allowed focus on the guidance stream for each SDK audio prompt
            // and releases it when the prompt ends.
            mAudioManager.requestAudioFocus(mAudioHandler, NavigationManager.getInstance().getAudioPlayer().getStreamId(), AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK);
        }

        @Override
        public void onAudioEnd() {
            super.onAudioEnd();
            mAudioManager.abandonAudioFocus(mAudioHandler);
        }
    };

    private NavigationManager.NewInstructionEventListener mInstructionListener = new NavigationManager.NewInstructionEventListener() {
        @Override
        public void onNewInstructionEvent() {
            // Shifts next to current and updates the guidance notification with the new next
            // maneuver.
            Maneuver maneuver = mNavigationManager.getNextManeuver();
            if (maneuver == null) {
                return;
            }

            mCurrentManeuver = mNextManeuver;
            mNextManeuver = maneuver;

            // Show notification
            NavigationNotification.showNotification(NavigationActivity.this, mNextManeuver);

            super.onNewInstructionEvent();
        }
    };

    private NavigationManager.ManeuverEventListener mManeuverEventListener = new NavigationManager.ManeuverEventListener() {

        @Override
        public void onManeuverEvent() {
            // Refreshes the maneuver panel from the manager's next maneuver.
            if (mNavigationManager.getNextManeuver() != null) {
                updateNextManeuverSection(mNavigationManager.getNextManeuver());
            }
        }
    };

    private final NavigationManager.NavigationManagerEventListener mNavEventListener = new NavigationManager.NavigationManagerEventListener() {
        @Override
        public void onRunningStateChanged() {
        }

        @Override
        public void onRouteUpdated(Route route) {
            logRemote("onRouteUpdated()");
        }

        @Override
        public void onCountryInfo(String firstCountryName, String secondCountryName) {
            Log.d(LOG_TAG, "onCountryInfo(): " + firstCountryName + ", " + secondCountryName);
        }

        @Override
        public void onEnded(NavigationManager.NavigationMode navigationMode) {
            // Reroutes stop the manager themselves, so teardown is skipped while mIsRerouting is
            // set.
            Log.d(LOG_TAG, "onEnded(): " + navigationMode + ", " + mIsRerouting);
            if (!mIsRerouting) {
                mApp.setIsNavigating(false);
                GeoPosition geoPosition = PositioningManager.getInstance().getLastKnownPosition();
                // Arrival can only be judged with a valid position and end marker; otherwise
                // guidance just ends.
                if(geoPosition.isValid() && mEndMarker != null && mEndMarker.getCoordinate().isValid()) {
                    double distance = mEndMarker.getCoordinate().distanceTo(geoPosition.getCoordinate());
                    logRemote("Guidance ended with distance from destination: " + NavigationUtil.formatDistance((long) distance));
                    // Example: 250 m from the end marker counts as arrival and finishes with the
                    // stop number; 450 m only restores the overview.
                    if (distance < ARRIVAL_THRESHOLD || navigationMode == NavigationManager.NavigationMode.SIMULATION) {
                        // Record arrival at destination
                        mConversationManager.saveRouteActivity("arrive_destination", mNavigationOptions.toString());

                        Analytics.logEvent(Analytics.NavigationEvent.DESTINATION_ARRIVED);
                        Intent data = new Intent();
                        if (mDestination != null) {
                            data.putExtra(STOP_NUMBER_ARRIVED, mDestination.getInternalStopNumber());
                        }

                        guidanceStopped();
                        // The result is set before finish so the caller receives the arrived stop
                        // number.
                        setResult(RESULT_OK, data);
                        finish();
                    } else {
                        guidanceStopped();
                    }
                } else {
                    guidanceStopped();
                }
            }
        }

        @Override
        public void onMapUpdateModeChanged(NavigationManager.MapUpdateMode mapUpdateMode) {
        }

        @Override
        public void onNavigationModeChanged() {
            Log.d(LOG_TAG, "onNavigationModeChanged(): " + mNavigationManager.getNavigationMode());
        }

        @Override
        public void onStopoverReached(int index) {
            Log.d(LOG_TAG, "onStopoverReached(): " + index);
        }
    };

    /**
     * Reports traffic information
     */
    private final TrafficWarner.Listener mTrafficWarnerListener = new TrafficWarner.Listener() {
        @Override
        public void onTraffic(TrafficNotification trafficNotification) {
            // Only logs traffic that is ahead on the current route, with each item's extra travel
            // time.
            boolean isAhead = mNavigationManager.getTrafficWarner().isAhead(trafficNotification);
            boolean onRoute = mNavigationManager.getTrafficWarner().isOnRoute(currentRoute.getRoute(), trafficNotification);
            Log.d(LOG_TAG, "onTraffic(): " + trafficNotification.getInfoList().size() + " - " + isAhead + ", " + onRoute);
            if (isAhead && onRoute) {
                List<TrafficNotificationInfo> infos = trafficNotification.getInfoList();
                for (TrafficNotificationInfo info : infos) {

                    long delta = info.getTravelTimeWithTraffic() - info.getTravelTime();
                    Log.d(LOG_TAG, "TrafficNotification: " + info.getType() + ", " + info.getSeverity() + " | " + delta);
                }
            }

        }
    };

    private NavigationManager.LaneInformationListener mLaneInfoListener = new NavigationManager.LaneInformationListener() {
        @Override
        public void onLaneInformation(List<LaneInformation> list, RoadElement roadElement) {
            // Uses the same AUTO resolution as applyOptions to style lane info.
            NavigationOptions.MapMode useMode = mNavigationOptions.mapMode;
            if(mNavigationOptions.mapMode == NavigationOptions.MapMode.AUTO) {
                useMode = mTwilightCalculator.mState == TwilightCalculator.DAY ? NavigationOptions.MapMode.DAY : NavigationOptions.MapMode.NIGHT;
            }

            mBinding.laneInfo.update(list, roadElement, useMode);
        }
    };

    private NavigationManager.RerouteListener mRerouteListener = new NavigationManager.RerouteListener() {
        @Override
        public void onRerouteBegin() {
            // Sets the flag before stopping the manager so the resulting onEnded skips teardown.
            GeoPosition geoPosition = PositioningManager.getInstance().getPosition();
            Log.d(LOG_TAG, "onRerouteBegin() at " + NavigationUtil.dumpCoordinate(geoPosition.getCoordinate()));
            mIsRerouting = true;
            mNavigationManager.stop();

            // Recalculate route
            if(USE_REROUTE_HACK) {
                // With USE_REROUTE_HACK true, the server shape path is used, with REROUTE as
                // request type.
                calculateShape(mDestination);
            } else {
                reroute();
            }

        }

        @Override
        public void onRerouteEnd(RouteResult routeResult, RoutingError error) {
            // Only logged; the route comes from calculateShape or reroute.
            Log.d(LOG_TAG, "onRerouteEnd(): " + error + ", " + (routeResult == null));
        }
    };

    private NavigationManager.SpeedWarningListener mSpeedWarningListener = new NavigationManager.SpeedWarningListener() {
        @Override
        public void onSpeedExceeded(String roadName, float speedLimit) {
            // Logging only; the thresholds are set in engine init.
            super.onSpeedExceeded(roadName, speedLimit);
            Log.d(LOG_TAG, "onSpeedExceeded(): " + roadName + ", " + NavigationUtil.formatSpeed(speedLimit));
        }

        @Override
        public void onSpeedExceededEnd(String roadName, float speedLimit) {
            super.onSpeedExceededEnd(roadName, speedLimit);
            Log.d(LOG_TAG, "onSpeedExceededEnded(): " + roadName + ", " + NavigationUtil.formatSpeed(speedLimit));
        }
    };

    /**
     * Updates the remaining distance to the destination.
     */
    private void updateMiles() {
        int distanceRemaining = (int) mNavigationManager.getDestinationDistance();
        // Negative distances are skipped and the previous text stays.
        if(distanceRemaining >= 0) {
            mBinding.milesNavigation.setText(NavigationUtil.formatDistance(distanceRemaining));
        } else {
            Log.d(LOG_TAG, "not updating destination miles because destination distance is less than zero (" + distanceRemaining + ")");
        }
    }

    private void updateMinutes() {
        RouteTta tta = mNavigationManager.getTta(Route.TrafficPenaltyMode.OPTIMAL, true);
        // A null TTA leaves the previous text.
        int timeRemaining = 0;
        if(tta != null) {
            timeRemaining = tta.getDuration();
            mBinding.minutesNavigation.setText(NavigationUtil.formatDuration(timeRemaining));
        } else {
            Log.d(LOG_TAG, "not updating destination minutes because tta returned is null");
        }
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = getString(R.string.navigation_channel_name);
            String description = getString(R.string.navigation_channel_description);
            // Low importance keeps navigation notifications quiet. Creating a channel that already
            // exists does not replace it.
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(NavigationNotification.CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(false);
            // Register the channel with the system
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Show dangerous maneuver info when its marker is selected.
     */
    private void showDangerousManeuverInfo(DifficultManeuver maneuver) {
        // Show description of maneuver at bottom

        mBinding.poiInfo.setVisibility(View.VISIBLE);
        // Shows the maneuver description in the info panel, with no address and no navigate
        // button.
        mBinding.poiName.setText(maneuver.getDescription());
        mBinding.poiAddress.setText("");
        mBinding.poiInfoNavigate.setVisibility(View.GONE);

    }

    /**
     * Find the dangerous maneuver linked to the selected marker.
     */
    private DifficultManeuver findDangerousManeuver(MapMarker marker) {
        DifficultManeuver dm = null;

        // Matches by hash code string, e.g. marker description "123456" finds the maneuver whose
        // hashCode() is 123456; returns null if none match.
        for (DifficultManeuver maneuver : mDangerousManeuvers) {
            String hashCode = String.valueOf(maneuver.hashCode());
            if (hashCode.equals(marker.getDescription())) {
                dm = maneuver;
                break;
            }
        }

        return dm;
    }

    private void applyTheme(NavigationOptions.MapMode mapMode) {
        // Only NIGHT uses night colours; every other mode uses day colours.
        switch(mapMode) {
            case NIGHT:
                mBinding.maneuverContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.nav_green_night));
                mBinding.navigationBottomContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.nav_green_night));
                mBinding.laneContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.nav_light_green_night));
                mBinding.speaker.setBackground(getResources().getDrawable(R.drawable.speaker_button_state_night));
                break;
            default:
                mBinding.maneuverContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.nav_green));
                mBinding.navigationBottomContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.nav_green));
                mBinding.laneContainer.setBackgroundColor(ContextCompat.getColor(this, R.color.nav_light_green));
                mBinding.speaker.setBackground(getResources().getDrawable(R.drawable.speaker_button_state));
                break;
        }
    }

    /**
     * Loads the route preferences (avoided and ignored maneuvers) for the current load.
     */
    @Override
    public AsyncTaskLoader<List<RoutePreference>> onCreateLoader(int id, Bundle args) {
        // Id 19 matches the restartLoader call in onResume; other ids get no loader.
        if (id != 19) {
            return null;
        }

        Log.d(LOG_TAG, "Initialized NavigationActivity loader");

        return mConversationManager.createRoutePreferencesLoader(mLoadId);
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        // Rebuilds both lists on every load: "avoid" entries go to avoid, every other decision
        // goes to ignore.
        if (19 == loader.getId()) {
            mAvoidManeuvers = new ArrayList<>();
            mIgnoreManeuvers = new ArrayList<>();
            List<RoutePreference> preferences = (List<RoutePreference>) data;
            Log.d(LOG_TAG, "NavigationActivity loader finished.");
            if (preferences != null) {
                Log.d(LOG_TAG, "Found preferences: " + preferences.size());
                for (RoutePreference preference : preferences) {
                    if ("avoid".equals(preference.getRouteDecision())) {
                        Log.d(LOG_TAG, "Adding avoid maneuver");
                        DifficultManeuver maneuver = mGson.fromJson(preference.getAnalysisResult(), DifficultManeuver.class);
                        mAvoidManeuvers.add(maneuver);
                    } else {
                        Log.d(LOG_TAG, "Adding ignore maneuver");
                        DifficultManeuver maneuver = mGson.fromJson(preference.getAnalysisResult(), DifficultManeuver.class);
                        mIgnoreManeuvers.add(maneuver);
                    }
                }
            } else {
                Log.d(LOG_TAG, "No preferences found.");
            }
        }
    }

    /**
     * No loader data is held beyond the two lists, which the next load replaces.
     */
    @Override
    public void onLoaderReset(Loader loader) {}
}
