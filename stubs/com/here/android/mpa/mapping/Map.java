/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

import android.graphics.PointF;

import com.here.android.mpa.common.GeoBoundingBox;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.IconCategory;
import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * The map: centre, zoom, orientation, tilt, scheme and the objects on it. Nothing is drawn; a
 * change of the view updates the state and tells the transform listeners at once.
 */
public class Map {

    private static final double MIN_ZOOM = 0.0;
    private static final double MAX_ZOOM = 20.0;
    private static final int TILE_SIZE = 256;

    public enum Animation {
        NONE,
        BOW,
        LINEAR
    }

    public enum Projection {
        GLOBE
    }

    public enum FleetFeature {
        TRUCK_RESTRICTIONS
    }

    public interface OnTransformListener {
        void onMapTransformStart();

        void onMapTransformEnd(MapState mapState);
    }

    private final List<MapObject> mObjects = new ArrayList<>();
    private final List<OnTransformListener> mTransformListeners = new ArrayList<>();
    private GeoCoordinate mCenter;
    private double mZoomLevel = MIN_ZOOM;
    private float mOrientation;
    private float mTilt;
    private int mWidth;
    private int mHeight;
    private PointF mTransformCenter;
    private boolean mTrafficInfoVisible;
    private String mMapScheme;
    private EnumSet<FleetFeature> mFleetFeatures = EnumSet.noneOf(FleetFeature.class);

    Map(GeoCoordinate center) {
        mCenter = center;
    }

    public void setCenter(GeoCoordinate center, Animation animation) {
        mCenter = center;
        transformed();
    }

    /**
     * A negative zoom, orientation or tilt keeps the current one.
     */
    public void setCenter(GeoCoordinate center, Animation animation, double zoomLevel, float orientation, float tilt) {
        mCenter = center;
        if (zoomLevel >= 0) {
            mZoomLevel = clampZoom(zoomLevel);
        }
        if (orientation >= 0) {
            mOrientation = orientation % 360f;
        }
        if (tilt >= 0) {
            mTilt = tilt;
        }
        transformed();
    }

    public GeoCoordinate getCenter() {
        return mCenter;
    }

    public void setZoomLevel(double zoomLevel) {
        mZoomLevel = clampZoom(zoomLevel);
        transformed();
    }

    public double getMinZoomLevel() {
        return MIN_ZOOM;
    }

    public double getMaxZoomLevel() {
        return MAX_ZOOM;
    }

    /**
     * Degrees clockwise from north.
     */
    public void setOrientation(float orientation) {
        mOrientation = ((orientation % 360f) + 360f) % 360f;
        transformed();
    }

    public float getOrientation() {
        return mOrientation;
    }

    public void setTilt(float tilt) {
        mTilt = tilt;
        transformed();
    }

    public float getTilt() {
        return mTilt;
    }

    /**
     * Centres the box and takes the largest zoom at which it fits in width x height pixels. A
     * negative orientation keeps the current one.
     */
    public void zoomTo(GeoBoundingBox box, int width, int height, Animation animation, float orientation) {
        mCenter = box.getCenter();
        double lonSpan = Math.abs(box.getBottomRight().getLongitude() - box.getTopLeft().getLongitude());
        double latSpan = Math.abs(box.getTopLeft().getLatitude() - box.getBottomRight().getLatitude());
        double zoom = MAX_ZOOM;
        if (width > 0 && lonSpan > 0) {
            zoom = Math.min(zoom, log2(width * 360.0 / (TILE_SIZE * lonSpan)));
        }
        if (height > 0 && latSpan > 0) {
            zoom = Math.min(zoom, log2(height * 180.0 / (TILE_SIZE * latSpan)));
        }
        mZoomLevel = clampZoom(zoom);
        if (orientation >= 0) {
            mOrientation = orientation % 360f;
        }
        transformed();
    }

    public void setProjectionMode(Projection projection) {
        // Nothing is drawn.
    }

    public void setExtrudedBuildingsVisible(boolean visible) {
        // Nothing is drawn.
    }

    public void setLandmarksVisible(boolean visible) {
        // Nothing is drawn.
    }

    public void setCartoMarkersVisible(IconCategory category, boolean visible) {
        // Nothing is drawn.
    }

    public void setSafetySpotsVisible(boolean visible) {
        // Nothing is drawn.
    }

    public void setFadingAnimations(boolean enabled) {
        // Nothing is animated.
    }

    public static void setMaximumFps(int fps) {
        // Nothing is drawn, so there is no frame rate.
    }

    public static void enableMaximumFpsLimit(boolean enabled) {
        // Nothing is drawn, so there is no frame rate.
    }

    public void setFleetFeaturesVisible(EnumSet<FleetFeature> features) {
        // The features are only stored and no truck restriction is drawn, unlike the SDK, which
        // shows them on the map.
        mFleetFeatures = EnumSet.copyOf(features);
    }

    public void setTrafficInfoVisible(boolean visible) {
        mTrafficInfoVisible = visible;
    }

    public boolean isTrafficInfoVisible() {
        return mTrafficInfoVisible;
    }

    public void setMapScheme(String scheme) {
        mMapScheme = scheme;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    /**
     * The screen point the map turns and zooms around; the view's centre unless set.
     */
    public PointF getTransformCenter() {
        return mTransformCenter != null ? mTransformCenter : new PointF(mWidth / 2f, mHeight / 2f);
    }

    public void setTransformCenter(PointF center) {
        mTransformCenter = center;
    }

    public void addTransformListener(OnTransformListener listener) {
        mTransformListeners.add(listener);
    }

    public boolean addMapObject(MapObject object) {
        if (object == null || mObjects.contains(object)) {
            return false;
        }
        return mObjects.add(object);
    }

    public boolean removeMapObject(MapObject object) {
        return mObjects.remove(object);
    }

    List<MapObject> getAllMapObjects() {
        return mObjects;
    }

    /**
     * Adds the markers among these objects (and in their containers) that lie within 50 m of the
     * point.
     */
    void addMarkersAt(GeoCoordinate point, List<MapObject> objects, List<ViewObject> markers) {
        for (MapObject object : objects) {
            if (object instanceof MapContainer) {
                addMarkersAt(point, ((MapContainer) object).getAllMapObjects(), markers);
            } else if (object instanceof MapMarker && ((MapMarker) object).getCoordinate().distanceTo(point) < 50) {
                markers.add(object);
            }
        }
    }

    void setSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    private void transformed() {
        MapState state = new MapState(mZoomLevel, mOrientation);
        for (OnTransformListener listener : new ArrayList<>(mTransformListeners)) {
            listener.onMapTransformStart();
            listener.onMapTransformEnd(state);
        }
    }

    private static double clampZoom(double zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }

    private static double log2(double value) {
        return Math.log(value) / Math.log(2);
    }
}
