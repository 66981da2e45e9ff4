package com.tordevio.app.navigation;

import com.here.android.mpa.mapping.MapGesture;

/**
 * The map gestures during guidance: none is consumed, so the map keeps its own handling.
 */
public class NavigationGestureListener extends MapGesture.OnGestureListener.OnGestureListenerAdapter {
}
