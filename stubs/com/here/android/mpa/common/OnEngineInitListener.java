/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

/**
 * Receives the result of the engine's initialization.
 */
public interface OnEngineInitListener {

    /**
     * NONE is success. INVALID_CREDENTIALS: the licence check refused the engine.
     */
    enum Error {
        NONE,
        INVALID_CREDENTIALS
    }

    void onEngineInitializationCompleted(Error error);
}
