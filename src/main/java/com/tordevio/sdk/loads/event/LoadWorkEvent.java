/*
 * Pairs a load with its route preferences, both fixed at construction; the preferences are typed
 * Object, so readers must cast them to the type the poster used.
 */
package com.tordevio.sdk.loads.event;

import com.tordevio.sdk.loads.Load;

/**
 * Carries a stored load (null when none is stored) with the route preferences kept for it.
 */
public class LoadWorkEvent {

    private final Load mLoad;
    private final Object mRoutePreferences;

    public LoadWorkEvent(Load load, Object routePreferences) {
        mLoad = load;
        mRoutePreferences = routePreferences;
    }

    public Load getLoad() {
        return mLoad;
    }

    public Object getRoutePreferences() {
        return mRoutePreferences;
    }
}
