/*
 * Copies one value from each provider into the matching protected field of an AuthManager, which
 * the shared package lets it assign directly. Each injection calls get() anew, so whether
 * instances are shared across AuthManagers depends on the providers. AuthManager's constructor
 * triggers this through the app component, so the fields are set before any of its methods run.
 */
package com.tordevio.sdk.auth;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import java.util.Objects;

import javax.inject.Provider;

/**
 * Sets mRequestQueue, mConfig and mEventBus of an AuthManager, during its constructor.
 */
public final class AuthManager_MembersInjector implements MembersInjector<AuthManager> {
    /**
     * Held, not resolved, at construction; each get() happens only when a field is set.
     */
    private final Provider<RequestQueue> mRequestQueueProvider;
    private final Provider<IConfig> mConfigProvider;
    private final Provider<EventBus> mEventBusProvider;

    public AuthManager_MembersInjector(
            Provider<RequestQueue> mRequestQueueProvider,
            Provider<IConfig> mConfigProvider,
            Provider<EventBus> mEventBusProvider) {
        this.mRequestQueueProvider = mRequestQueueProvider;
        this.mConfigProvider = mConfigProvider;
        this.mEventBusProvider = mEventBusProvider;
    }

    /**
     * Same as the constructor, as a static factory.
     */
    public static MembersInjector<AuthManager> create(
            Provider<RequestQueue> mRequestQueueProvider,
            Provider<IConfig> mConfigProvider,
            Provider<EventBus> mEventBusProvider) {
        return new AuthManager_MembersInjector(mRequestQueueProvider,
                mConfigProvider,
                mEventBusProvider);
    }

    @Override
    public void injectMembers(AuthManager instance) {
        // A null instance fails before any field is set.
        Objects.requireNonNull(instance, "Cannot inject members into a null reference");
        // Sets the queue, the config and the bus in that order, each from exactly one get() per
        // call, overwriting any earlier values.
        instance.mRequestQueue = mRequestQueueProvider.get();
        instance.mConfig = mConfigProvider.get();
        instance.mEventBus = mEventBusProvider.get();
    }

    /**
     * These static helpers each set one field, from a single get() on its provider.
     */
    public static void injectMRequestQueue(AuthManager instance, Provider<RequestQueue> mRequestQueueProvider) {
        instance.mRequestQueue = mRequestQueueProvider.get();
    }

    public static void injectMConfig(AuthManager instance, Provider<IConfig> mConfigProvider) {
        instance.mConfig = mConfigProvider.get();
    }

    public static void injectMEventBus(AuthManager instance, Provider<EventBus> mEventBusProvider) {
        instance.mEventBus = mEventBusProvider.get();
    }

}
