/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.guidance;

import android.location.Location;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.GeoPosition;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.PositioningManager;
import com.here.android.mpa.common.RoadElement;
import com.here.android.mpa.mapping.Map;
import com.here.android.mpa.routing.Maneuver;
import com.here.android.mpa.routing.Route;
import com.here.android.mpa.routing.RouteResult;
import com.here.android.mpa.routing.RouteTta;
import com.here.android.mpa.routing.RoutingError;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

/**
 * Turn-by-turn guidance along a route. Each position (from the PositioningManager, or from the
 * simulator, which moves along the route itself once a second) is matched to the route: that
 * gives the next maneuver, the distances left and the ETA (at Route.SPEED_MPS). More than
 * OFF_ROUTE_METERS away from the route starts a reroute; within ARRIVAL_METERS of the destination
 * guidance ends. There is no lane, speed-limit, traffic or voice data, so none of those is
 * reported.
 */
public class NavigationManager {

    private static final double OFF_ROUTE_METERS = 100.0;
    private static final double ARRIVAL_METERS = 30.0;
    private static final long SIMULATION_STEP_MS = 1000;

    private static NavigationManager sInstance;

    public enum UnitSystem {
        /**
         * The SDK also has METRIC and IMPERIAL; this stub has only IMPERIAL_US.
         */
        IMPERIAL_US
    }

    /**
     * Landmarks named in instructions. The stand-in names none.
     */
    public enum NaturalGuidanceMode {
    }

    public enum MapUpdateMode {
        NONE,
        ROADVIEW
    }

    public enum NavigationState {
        IDLE,
        RUNNING
    }

    public enum NavigationMode {
        NONE,
        NAVIGATION,
        SIMULATION
    }

    /**
     * INVALID_PARAMETERS: no route or no speed; OPERATION_NOT_ALLOWED: the engine has not started.
     */
    public enum Error {
        NONE,
        INVALID_PARAMETERS,
        OPERATION_NOT_ALLOWED
    }

    public abstract static class NewInstructionEventListener {
        public void onNewInstructionEvent() {
        }
    }

    public abstract static class ManeuverEventListener {
        public void onManeuverEvent() {
        }
    }

    public abstract static class NavigationManagerEventListener {
        public void onRunningStateChanged() {
        }

        public void onNavigationModeChanged() {
        }

        public void onEnded(NavigationMode navigationMode) {
        }

        public void onMapUpdateModeChanged(MapUpdateMode mapUpdateMode) {
        }

        public void onRouteUpdated(Route route) {
        }

        /**
         * This stub never calls onCountryInfo or onStopoverReached, because its routes carry no
         * countries or stopovers; the SDK reports both during guidance.
         */
        public void onCountryInfo(String firstCountry, String secondCountry) {
        }

        public void onStopoverReached(int index) {
        }
    }

    public abstract static class RerouteListener {
        public void onRerouteBegin() {
        }

        public void onRerouteEnd(RouteResult routeResult, RoutingError error) {
        }
    }

    public abstract static class GpsSignalListener {
        public void onGpsLost() {
        }

        public void onGpsRestored() {
        }
    }

    public abstract static class PositionListener {
        public void onPositionUpdated(GeoPosition position) {
        }
    }

    public abstract static class LaneInformationListener {
        public void onLaneInformation(List<LaneInformation> lanes, RoadElement roadElement) {
        }
    }

    public abstract static class SpeedWarningListener {
        public void onSpeedExceeded(String roadName, float speedLimit) {
        }

        public void onSpeedExceededEnd(String roadName, float speedLimit) {
        }
    }

    public abstract static class AudioFeedbackListener {
        public void onAudioStart() {
        }

        public void onAudioEnd() {
        }
    }

    /**
     * Plays voice prompts; a delegate may take them over.
     */
    public static class AudioPlayer {
        private AudioPlayerDelegate mDelegate;
        private float mVolume = 1.0f;

        AudioPlayer() {
        }

        public void setDelegate(AudioPlayerDelegate delegate) {
            // This stub only keeps the delegate and never calls it, because it has no voice
            // prompts; the SDK hands the delegate each prompt to play.
            mDelegate = delegate;
        }

        public void setVolume(float volume) {
            // The volume is only kept, because nothing is ever played in this stub.
            mVolume = volume;
        }

        public int getStreamId() {
            return AudioManager.STREAM_MUSIC;
        }

        public void stop() {
            // No prompt is ever playing: there is no voice.
        }
    }

    /**
     * Weakly held listeners of one kind.
     */
    private static final class Listeners<T> {
        private final List<WeakReference<? extends T>> mReferences = new ArrayList<>();

        void add(WeakReference<? extends T> reference) {
            mReferences.add(reference);
        }

        void remove(T listener) {
            mReferences.removeIf(reference -> reference.get() == null || reference.get() == listener);
        }

        List<T> live() {
            List<T> live = new ArrayList<>();
            for (WeakReference<? extends T> reference : mReferences) {
                T listener = reference.get();
                if (listener != null) {
                    live.add(listener);
                }
            }
            return live;
        }
    }

    private final Listeners<NewInstructionEventListener> mInstructionListeners = new Listeners<>();
    private final Listeners<ManeuverEventListener> mManeuverListeners = new Listeners<>();
    private final Listeners<NavigationManagerEventListener> mEventListeners = new Listeners<>();
    private final Listeners<RerouteListener> mRerouteListeners = new Listeners<>();
    private final Listeners<GpsSignalListener> mGpsListeners = new Listeners<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final AudioPlayer mAudioPlayer = new AudioPlayer();
    private final VoiceGuidanceOptions mVoiceGuidanceOptions = new VoiceGuidanceOptions();
    private final TrafficWarner mTrafficWarner = new TrafficWarner();

    private Map mMap;
    private MapUpdateMode mMapUpdateMode = MapUpdateMode.NONE;
    private UnitSystem mUnitSystem;
    private NavigationState mState = NavigationState.IDLE;
    private NavigationMode mMode = NavigationMode.NONE;

    private Route mRoute;
    private List<GeoCoordinate> mGeometry;
    private List<Maneuver> mManeuvers;
    private double[] mDistances;
    private int mSegment;
    private double mTravelled;
    private int mNextManeuver = -1;
    private boolean mOffRoute;
    private boolean mGpsLost;

    private long mSimulationSpeed;
    private double mSimulated;
    private boolean mDeliveringSimulated;
    private final Runnable mSimulationStep = this::simulationStep;

    private final PositioningManager.OnPositionChangedListener mPositionListener =
            new PositioningManager.OnPositionChangedListener() {
                @Override
                public void onPositionUpdated(PositioningManager.LocationMethod method, GeoPosition position,
                                              boolean isMapMatched) {
                    // While simulating, only the simulator's positions count.
                    if (mMode == NavigationMode.NAVIGATION || (mMode == NavigationMode.SIMULATION && mDeliveringSimulated)) {
                        onPosition(position);
                    }
                }

                @Override
                public void onPositionFixChanged(PositioningManager.LocationMethod method,
                                                 PositioningManager.LocationStatus status) {
                    if (mMode != NavigationMode.NAVIGATION) {
                        return;
                    }
                    boolean lost = status != PositioningManager.LocationStatus.AVAILABLE;
                    if (lost != mGpsLost) {
                        mGpsLost = lost;
                        for (GpsSignalListener listener : mGpsListeners.live()) {
                            if (lost) {
                                listener.onGpsLost();
                            } else {
                                listener.onGpsRestored();
                            }
                        }
                    }
                }
            };

    private NavigationManager() {
        PositioningManager.getInstance().setGuidanceListener(mPositionListener);
    }

    public static synchronized NavigationManager getInstance() {
        if (sInstance == null) {
            sInstance = new NavigationManager();
        }
        return sInstance;
    }

    public void setMap(Map map) {
        mMap = map;
    }

    public void setMapUpdateMode(MapUpdateMode mode) {
        mMapUpdateMode = mode;
        for (NavigationManagerEventListener listener : mEventListeners.live()) {
            listener.onMapUpdateModeChanged(mode);
        }
    }

    public void setDistanceUnit(UnitSystem unitSystem) {
        mUnitSystem = unitSystem;
    }

    public void setNaturalGuidanceMode(EnumSet<NaturalGuidanceMode> modes) {
        // No landmarks are known.
    }

    public void setSpeedWarningOptions(int lowSpeedOffset, int highSpeedOffset, int highSpeedBoundary) {
        // No speed limits are known, so no speed warnings are given.
    }

    public VoiceGuidanceOptions getVoiceGuidanceOptions() {
        return mVoiceGuidanceOptions;
    }

    public AudioPlayer getAudioPlayer() {
        return mAudioPlayer;
    }

    public TrafficWarner getTrafficWarner() {
        return mTrafficWarner;
    }

    public void repeatVoiceCommand() {
        // There is no voice, so there is no voice command to repeat.
    }

    public Error startNavigation(Route route) {
        return begin(route, NavigationMode.NAVIGATION);
    }

    /**
     * Drives along the route at speed meters per second.
     */
    public Error simulate(Route route, long speed) {
        if (speed <= 0) {
            return Error.INVALID_PARAMETERS;
        }
        Error error = begin(route, NavigationMode.SIMULATION);
        if (error == Error.NONE) {
            mSimulationSpeed = speed;
            mSimulated = 0;
            mHandler.postDelayed(mSimulationStep, SIMULATION_STEP_MS);
        }
        return error;
    }

    /**
     * Ends guidance; the listeners hear onEnded.
     */
    public void stop() {
        if (mState == NavigationState.RUNNING) {
            end();
        }
    }

    /**
     * Replaces the route being followed.
     */
    public void setRoute(Route route) {
        if (route == null) {
            return;
        }
        useRoute(route);
        GeoPosition position = PositioningManager.getInstance().getLastKnownPosition();
        if (mState == NavigationState.RUNNING && position.isValid()) {
            onPosition(position);
            mSimulated = mTravelled;
        }
        for (NavigationManagerEventListener listener : mEventListeners.live()) {
            listener.onRouteUpdated(route);
        }
    }

    public NavigationState getRunningState() {
        return mState;
    }

    public NavigationMode getNavigationMode() {
        return mMode;
    }

    public Maneuver getNextManeuver() {
        return mNextManeuver >= 0 ? mManeuvers.get(mNextManeuver) : null;
    }

    /**
     * Meters along the route; Long.MAX_VALUE when there is no next maneuver.
     */
    public long getNextManeuverDistance() {
        return mNextManeuver >= 0 ? Math.round(mDistances[mNextManeuver] - mTravelled) : Long.MAX_VALUE;
    }

    /**
     * Meters left along the route; -1 without a route.
     */
    public long getDestinationDistance() {
        return mRoute != null ? Math.round(remaining()) : -1;
    }

    public RouteTta getTta(Route.TrafficPenaltyMode mode, boolean wholeRoute) {
        // Both arguments are ignored in this stub: the time is always to the destination at
        // Route.SPEED_MPS, with no traffic. The SDK takes the penalty mode and wholeRoute into
        // account.
        return mRoute != null ? new RouteTta((int) Math.round(remaining() / Route.SPEED_MPS)) : null;
    }

    public Date getEta(boolean wholeRoute, Route.TrafficPenaltyMode mode) {
        // Like getTta, this ignores both arguments and counts the remaining distance at
        // Route.SPEED_MPS, with no traffic.
        return mRoute != null ? new Date(System.currentTimeMillis() + Math.round(remaining() / Route.SPEED_MPS * 1000)) : null;
    }

    public void addNewInstructionEventListener(WeakReference<? extends NewInstructionEventListener> listener) {
        mInstructionListeners.add(listener);
    }

    public void removeNewInstructionEventListener(NewInstructionEventListener listener) {
        mInstructionListeners.remove(listener);
    }

    public void addManeuverEventListener(WeakReference<? extends ManeuverEventListener> listener) {
        mManeuverListeners.add(listener);
    }

    public void removeManeuverEventListener(ManeuverEventListener listener) {
        mManeuverListeners.remove(listener);
    }

    public void addNavigationManagerEventListener(WeakReference<? extends NavigationManagerEventListener> listener) {
        mEventListeners.add(listener);
    }

    public void removeNavigationManagerEventListener(NavigationManagerEventListener listener) {
        mEventListeners.remove(listener);
    }

    public void addRerouteListener(WeakReference<? extends RerouteListener> listener) {
        mRerouteListeners.add(listener);
    }

    public void removeRerouteListener(RerouteListener listener) {
        mRerouteListeners.remove(listener);
    }

    public void addGpsSignalListener(WeakReference<? extends GpsSignalListener> listener) {
        mGpsListeners.add(listener);
    }

    public void removeGpsSignalListener(GpsSignalListener listener) {
        mGpsListeners.remove(listener);
    }

    public void addLaneInformationListener(WeakReference<? extends LaneInformationListener> listener) {
        // No lane data: lanes are never reported.
    }

    public void removeLaneInformationListener(LaneInformationListener listener) {
    }

    public void addSpeedWarningListener(WeakReference<? extends SpeedWarningListener> listener) {
        // No speed limits: speed warnings are never given.
    }

    public void removeSpeedWarningListener(SpeedWarningListener listener) {
    }

    public void addAudioFeedbackListener(WeakReference<? extends AudioFeedbackListener> listener) {
        // No voice: audio is never played.
    }

    public void removeAudioFeedbackListener(AudioFeedbackListener listener) {
    }

    private Error begin(Route route, NavigationMode mode) {
        if (!MapEngine.isInitialized()) {
            return Error.OPERATION_NOT_ALLOWED;
        }
        if (route == null) {
            return Error.INVALID_PARAMETERS;
        }
        mHandler.removeCallbacks(mSimulationStep);
        useRoute(route);
        mState = NavigationState.RUNNING;
        mMode = mode;
        mOffRoute = false;
        mGpsLost = false;
        for (NavigationManagerEventListener listener : mEventListeners.live()) {
            listener.onRunningStateChanged();
            listener.onNavigationModeChanged();
        }
        // The first instruction follows the start, as a later event.
        mHandler.post(() -> {
            if (mState == NavigationState.RUNNING) {
                updateNextManeuver();
            }
        });
        return Error.NONE;
    }

    private void useRoute(Route route) {
        mRoute = route;
        mGeometry = route.getRouteGeometry();
        mManeuvers = route.getManeuvers();
        mDistances = new double[mGeometry.size()];
        for (int i = 1; i < mGeometry.size(); i++) {
            mDistances[i] = mDistances[i - 1] + mGeometry.get(i - 1).distanceTo(mGeometry.get(i));
        }
        mSegment = 0;
        mTravelled = 0;
        mNextManeuver = -1;
    }

    private void end() {
        NavigationMode mode = mMode;
        mHandler.removeCallbacks(mSimulationStep);
        mState = NavigationState.IDLE;
        mMode = NavigationMode.NONE;
        mNextManeuver = -1;
        for (NavigationManagerEventListener listener : mEventListeners.live()) {
            listener.onRunningStateChanged();
            listener.onEnded(mode);
        }
    }

    private double remaining() {
        return Math.max(0, mDistances[mDistances.length - 1] - mTravelled);
    }

    /**
     * Matches the position to the nearest point of the route from the current stretch on.
     */
    private void onPosition(GeoPosition position) {
        if (mRoute == null || mState != NavigationState.RUNNING) {
            return;
        }
        GeoCoordinate point = position.getCoordinate();
        double bestOff = Double.MAX_VALUE;
        int bestSegment = mSegment;
        double bestAlong = mTravelled;
        for (int i = mSegment; i < mGeometry.size() - 1; i++) {
            GeoCoordinate a = mGeometry.get(i);
            GeoCoordinate b = mGeometry.get(i + 1);
            double cos = Math.cos(Math.toRadians(a.getLatitude()));
            double bx = (b.getLongitude() - a.getLongitude()) * cos;
            double by = b.getLatitude() - a.getLatitude();
            double px = (point.getLongitude() - a.getLongitude()) * cos;
            double py = point.getLatitude() - a.getLatitude();
            double squared = bx * bx + by * by;
            double t = squared > 0 ? Math.max(0, Math.min(1, (px * bx + py * by) / squared)) : 0;
            GeoCoordinate nearest = new GeoCoordinate(a.getLatitude() + t * by, a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
            double off = nearest.distanceTo(point);
            if (off < bestOff) {
                bestOff = off;
                bestSegment = i;
                bestAlong = mDistances[i] + t * (mDistances[i + 1] - mDistances[i]);
            }
        }
        if (mMode == NavigationMode.NAVIGATION && bestOff > OFF_ROUTE_METERS) {
            if (!mOffRoute) {
                mOffRoute = true;
                // Only onRerouteBegin is sent in this stub: no new route is calculated and
                // onRerouteEnd never follows, whereas the SDK recalculates and reports the result.
                // Matching resumes only after setRoute, or once a position comes back within
                // OFF_ROUTE_METERS of the route.
                for (RerouteListener listener : mRerouteListeners.live()) {
                    listener.onRerouteBegin();
                }
            }
            return;
        }
        mOffRoute = false;
        mSegment = bestSegment;
        mTravelled = Math.max(mTravelled, bestAlong);
        if (mMap != null && mMapUpdateMode == MapUpdateMode.ROADVIEW) {
            mMap.setCenter(point, Map.Animation.NONE);
            mMap.setOrientation((float) position.getHeading());
        }
        updateNextManeuver();
        if (remaining() <= ARRIVAL_METERS) {
            end();
        }
    }

    private void updateNextManeuver() {
        int next = -1;
        for (int i = 0; i < mManeuvers.size(); i++) {
            if (mDistances[i] > mTravelled) {
                next = i;
                break;
            }
        }
        if (next == mNextManeuver) {
            return;
        }
        mNextManeuver = next;
        if (next < 0) {
            return;
        }
        for (NewInstructionEventListener listener : mInstructionListeners.live()) {
            listener.onNewInstructionEvent();
        }
        for (ManeuverEventListener listener : mManeuverListeners.live()) {
            listener.onManeuverEvent();
        }
    }

    /**
     * Moves the simulated vehicle one step along the route and reports where it is.
     */
    private void simulationStep() {
        if (mState != NavigationState.RUNNING || mMode != NavigationMode.SIMULATION) {
            return;
        }
        double length = mDistances[mDistances.length - 1];
        mSimulated = Math.min(length, mSimulated + mSimulationSpeed * SIMULATION_STEP_MS / 1000.0);
        int i = 0;
        while (i < mGeometry.size() - 2 && mDistances[i + 1] < mSimulated) {
            i++;
        }
        GeoCoordinate a = mGeometry.get(i);
        GeoCoordinate b = mGeometry.get(Math.min(i + 1, mGeometry.size() - 1));
        double stretch = mDistances[Math.min(i + 1, mDistances.length - 1)] - mDistances[i];
        double t = stretch > 0 ? (mSimulated - mDistances[i]) / stretch : 1;
        Location location = new Location("simulation");
        location.setLatitude(a.getLatitude() + t * (b.getLatitude() - a.getLatitude()));
        location.setLongitude(a.getLongitude() + t * (b.getLongitude() - a.getLongitude()));
        location.setBearing((float) Route.bearing(a, b));
        location.setSpeed(mSimulationSpeed);
        location.setAccuracy(1f);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        mDeliveringSimulated = true;
        try {
            PositioningManager.getInstance().deliver(PositioningManager.LocationMethod.GPS_NETWORK, location);
        } finally {
            mDeliveringSimulated = false;
        }
        if (mState == NavigationState.RUNNING && mMode == NavigationMode.SIMULATION) {
            mHandler.postDelayed(mSimulationStep, SIMULATION_STEP_MS);
        }
    }
}
