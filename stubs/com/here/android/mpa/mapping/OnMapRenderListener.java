/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.mapping;

/**
 * Hears of the map view's size changes.
 */
public interface OnMapRenderListener {

    void onSizeChanged(int width, int height);

    /**
     * Does nothing; subclasses override what they need.
     */
    class OnMapRenderListenerAdapter implements OnMapRenderListener {
        @Override
        public void onSizeChanged(int width, int height) {
        }
    }
}
