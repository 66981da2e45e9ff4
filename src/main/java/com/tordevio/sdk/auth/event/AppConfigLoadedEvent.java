/*
 * Immutable carrier: the config is fixed at construction and handed unchanged to subscribers.
 */
package com.tordevio.sdk.auth.event;

import com.tordevio.sdk.auth.AppConfig;

/**
 * Posted when the server's login screen config has arrived.
 */
public class AppConfigLoadedEvent {

    private final AppConfig mAppConfig;

    public AppConfigLoadedEvent(AppConfig appConfig) {
        mAppConfig = appConfig;
    }

    public AppConfig getAppConfig() {
        return mAppConfig;
    }
}
