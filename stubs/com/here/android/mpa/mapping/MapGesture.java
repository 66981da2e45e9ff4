/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.ViewObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The map's gesture handling: the listeners told of gestures, and whether gestures are on.
 */
public class MapGesture {

    /**
     * Told of gestures on the map; true from a method means the gesture was handled.
     */
    public interface OnGestureListener {

        boolean onMapObjectsSelected(List<ViewObject> objects);

        /**
         * Handles nothing; subclasses override what they need.
         */
        class OnGestureListenerAdapter implements OnGestureListener {
            @Override
            public boolean onMapObjectsSelected(List<ViewObject> objects) {
                return false;
            }
        }
    }

    private final List<OnGestureListener> mListeners = new ArrayList<>();
    private final Map mMap;
    private boolean mGesturesEnabled = true;

    MapGesture(Map map) {
        mMap = map;
    }

    /**
     * Only tests call this: the user's tap on the map at this point. The listeners are told of the
     * markers there (within 50 m, those in containers too), as the renderer's hit test tells them;
     * the first listener that handles the tap ends it.
     */
    public void tapForTest(GeoCoordinate point) {
        List<ViewObject> objects = new ArrayList<>();
        mMap.addMarkersAt(point, mMap.getAllMapObjects(), objects);
        if (!mGesturesEnabled || objects.isEmpty()) {
            return;
        }
        for (OnGestureListener listener : new ArrayList<>(mListeners)) {
            if (listener.onMapObjectsSelected(objects)) {
                return;
            }
        }
    }

    /**
     * The stub ignores priority and receivesAllEvents: listeners are told in the order they were
     * added, and a tap stops at the first one that handles it, whereas the SDK orders listeners by
     * priority.
     */
    public void addOnGestureListener(OnGestureListener listener, int priority, boolean receivesAllEvents) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeOnGestureListener(OnGestureListener listener) {
        mListeners.remove(listener);
    }

    public void setAllGesturesEnabled(boolean enabled) {
        mGesturesEnabled = enabled;
    }
}
