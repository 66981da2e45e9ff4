/*
 * Fills AppConfigManager's three injected fields, the request queue, config and event bus, from
 * providers given at construction. injectMembers sets all three, calling get() on each provider
 * once per call; the static helpers set one field each. AppConfigManager's constructor reads
 * mConfig right after its inject call, so mConfig has to be filled by then.
 */
package com.tordevio.sdk.auth;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import java.util.Objects;

import javax.inject.Provider;

public final class AppConfigManager_MembersInjector implements MembersInjector<AppConfigManager> {
    private final Provider<RequestQueue> mRequestQueueProvider;
    private final Provider<IConfig> mConfigProvider;
    private final Provider<EventBus> mEventBusProvider;

    public AppConfigManager_MembersInjector(
            Provider<RequestQueue> mRequestQueueProvider,
            Provider<IConfig> mConfigProvider,
            Provider<EventBus> mEventBusProvider) {
        this.mRequestQueueProvider = mRequestQueueProvider;
        this.mConfigProvider = mConfigProvider;
        this.mEventBusProvider = mEventBusProvider;
    }

    public static MembersInjector<AppConfigManager> create(
            Provider<RequestQueue> mRequestQueueProvider,
            Provider<IConfig> mConfigProvider,
            Provider<EventBus> mEventBusProvider) {
        return new AppConfigManager_MembersInjector(mRequestQueueProvider,
                mConfigProvider,
                mEventBusProvider);
    }

    @Override
    public void injectMembers(AppConfigManager instance) {
        // A null instance fails here with this message, before any provider is called.
        Objects.requireNonNull(instance, "Cannot inject members into a null reference");
        // The order among the three does not matter to AppConfigManager, which reads none of them
        // until injection returns.
        instance.mRequestQueue = mRequestQueueProvider.get();
        instance.mConfig = mConfigProvider.get();
        instance.mEventBus = mEventBusProvider.get();
    }

    /**
     * Sets only the request queue and leaves the other two fields as they are.
     */
    public static void injectMRequestQueue(AppConfigManager instance, Provider<RequestQueue> mRequestQueueProvider) {
        instance.mRequestQueue = mRequestQueueProvider.get();
    }

    public static void injectMConfig(AppConfigManager instance, Provider<IConfig> mConfigProvider) {
        instance.mConfig = mConfigProvider.get();
    }

    public static void injectMEventBus(AppConfigManager instance, Provider<EventBus> mEventBusProvider) {
        instance.mEventBus = mEventBusProvider.get();
    }

}
