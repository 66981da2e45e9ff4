/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The fragment holding the map. Its view is an empty frame; its init starts the engine (with the
 * engine's licence check) and, on success, creates the map, the position indicator and the
 * gesture handling.
 */
public class AndroidXMapFragment extends Fragment {

    private final List<OnMapRenderListener> mRenderListeners = new ArrayList<>();
    private Map mMap;
    private PositionIndicator mPositionIndicator;
    private MapGesture mMapGesture;
    private int mWidth;
    private int mHeight;

    public AndroidXMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        view.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                onSizeChanged(right - left, bottom - top));
        return view;
    }

    public void init(OnEngineInitListener listener) {
        init(new ApplicationContext(getActivity()), listener);
    }

    public void init(ApplicationContext appContext, OnEngineInitListener listener) {
        MapEngine.getInstance().init(appContext, error -> {
            if (error == OnEngineInitListener.Error.NONE && mMap == null) {
                GeoCoordinate center = appContext.getMapCenter();
                mMap = new Map(center != null ? center : new GeoCoordinate(0.0, 0.0));
                mMap.setSize(mWidth, mHeight);
                mPositionIndicator = new PositionIndicator();
                mMapGesture = new MapGesture(mMap);
            }
            listener.onEngineInitializationCompleted(error);
        });
    }

    /**
     * Null until init succeeds.
     */
    public Map getMap() {
        return mMap;
    }

    public PositionIndicator getPositionIndicator() {
        return mPositionIndicator;
    }

    public MapGesture getMapGesture() {
        return mMapGesture;
    }

    public void addOnMapRenderListener(OnMapRenderListener listener) {
        mRenderListeners.add(listener);
    }

    private void onSizeChanged(int width, int height) {
        if (width == mWidth && height == mHeight) {
            return;
        }
        mWidth = width;
        mHeight = height;
        if (mMap != null) {
            mMap.setSize(width, height);
        }
        // Render listeners get only size changes here, since no frame is drawn; the SDK also calls
        // them around each frame it draws.
        for (OnMapRenderListener listener : new ArrayList<>(mRenderListeners)) {
            listener.onSizeChanged(width, height);
        }
    }
}
