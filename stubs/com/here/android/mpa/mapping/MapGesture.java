/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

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
    private boolean mGesturesEnabled = true;

    MapGesture() {
    }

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
