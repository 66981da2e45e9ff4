/*
 * Replacement for com.sjl:foreground's Foreground (app foreground/background tracking): the
 * library is not served here. Only the members the app calls are written.
 */
package com.sjl.foreground;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any of the app's activities is started, through activity lifecycle callbacks,
 * and tells listeners when the app comes to the foreground or goes to the background. A
 * configuration change (an activity recreated) does not count as going to the background.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    private static Foreground sInstance;

    private final Application mApplication;
    private final List<Listener> mListeners = new CopyOnWriteArrayList<>();
    private int mStarted;
    private boolean mChangingConfigurations;

    private Foreground(Application application) {
        mApplication = application;
    }

    /** Starts tracking the application's activities; returns the tracker. */
    public static synchronized Foreground init(Application application) {
        if (sInstance == null || sInstance.mApplication != application) {
            sInstance = new Foreground(application);
            application.registerActivityLifecycleCallbacks(sInstance);
        }
        return sInstance;
    }

    /** The tracker that {@link #init(Application)} started. */
    public static synchronized Foreground get() {
        if (sInstance == null) {
            throw new IllegalStateException("Foreground is not initialised: call init() first");
        }
        return sInstance;
    }

    public boolean isForeground() {
        return mStarted > 0;
    }

    /** Adds a listener; the returned binding removes it. */
    public Binding addListener(final Listener listener) {
        mListeners.add(listener);
        return new Binding() {
            @Override
            public void unbind() {
                mListeners.remove(listener);
            }
        };
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mStarted++;
        if (mStarted == 1 && !mChangingConfigurations) {
            for (Listener listener : mListeners) {
                listener.onBecameForeground();
            }
        }
        mChangingConfigurations = false;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mStarted--;
        mChangingConfigurations = activity.isChangingConfigurations();
        if (mStarted == 0 && !mChangingConfigurations) {
            for (Listener listener : mListeners) {
                listener.onBecameBackground();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /** Told when the app comes to the foreground and when it goes to the background. */
    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    /** A listener's registration. */
    public interface Binding {
        void unbind();
    }
}
