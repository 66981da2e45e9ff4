/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * The engine. Its licence check refuses every start (INVALID_CREDENTIALS) unless a test has
 * granted the licence with setLicenseGrantedForTest: no credential the app holds passes it. The
 * router, guidance, positioning, search and map loader work only once the engine has started.
 */
public class MapEngine {

    private static final MapEngine sInstance = new MapEngine();

    private static boolean sLicenseGranted = false;
    private static Context sContext;

    private MapEngine() {
    }

    public static MapEngine getInstance() {
        return sInstance;
    }

    /**
     * Only tests call this: grants (or withdraws) the licence the engine's start checks.
     */
    public static void setLicenseGrantedForTest(boolean granted) {
        sLicenseGranted = granted;
        if (!granted) {
            sContext = null;
        }
    }

    public static boolean isInitialized() {
        return sContext != null;
    }

    /**
     * The application context the engine was started with, or null before a start.
     */
    static Context getContext() {
        return sContext;
    }

    /**
     * Applies the licence check and reports the result to the listener on the main thread.
     */
    public void init(ApplicationContext appContext, OnEngineInitListener listener) {
        final OnEngineInitListener.Error error;
        if (sLicenseGranted) {
            sContext = appContext.mContext.getApplicationContext();
            error = OnEngineInitListener.Error.NONE;
        } else {
            error = OnEngineInitListener.Error.INVALID_CREDENTIALS;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onEngineInitializationCompleted(error));
    }
}
