/*
 * Fills LoadManager's five @Inject fields from the providers passed to create or the constructor.
 * injectMembers asks each provider once per call and writes the result straight into the protected
 * field, which it can reach because it lives in LoadManager's package. The static inject methods
 * do the same for one field at a time, so a caller can set a single dependency without the others.
 */
package com.tordevio.sdk.loads;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import java.util.Objects;

import javax.inject.Provider;

/**
 * Sets LoadManager's injected fields; the constructor injects before anything reads them.
 */
public final class LoadManager_MembersInjector implements MembersInjector<LoadManager> {
    /**
     * There is one provider per injected field; whether two injections get the same object is up
     * to the provider, as get is called anew each time.
     */
    private final Provider<IConfig> mConfigProvider;
    private final Provider<EventBus> mEventBusProvider;
    private final Provider<RequestQueue> mRequestQueueProvider;
    private final Provider<SessionManager> mSessionManagerProvider;
    private final Provider<DaoSession> mSessionProvider;

    public LoadManager_MembersInjector(
            Provider<IConfig> mConfigProvider,
            Provider<EventBus> mEventBusProvider,
            Provider<RequestQueue> mRequestQueueProvider,
            Provider<SessionManager> mSessionManagerProvider,
            Provider<DaoSession> mSessionProvider) {
        this.mConfigProvider = mConfigProvider;
        this.mEventBusProvider = mEventBusProvider;
        this.mRequestQueueProvider = mRequestQueueProvider;
        this.mSessionManagerProvider = mSessionManagerProvider;
        this.mSessionProvider = mSessionProvider;
    }

    public static MembersInjector<LoadManager> create(
            Provider<IConfig> mConfigProvider,
            Provider<EventBus> mEventBusProvider,
            Provider<RequestQueue> mRequestQueueProvider,
            Provider<SessionManager> mSessionManagerProvider,
            Provider<DaoSession> mSessionProvider) {
        return new LoadManager_MembersInjector(mConfigProvider, mEventBusProvider,
                mRequestQueueProvider, mSessionManagerProvider, mSessionProvider);
    }

    @Override
    public void injectMembers(LoadManager instance) {
        // A null instance fails here with this message rather than at the first field write.
        Objects.requireNonNull(instance, "Cannot inject members into a null reference");
        // Fields are written in declaration order, and a provider returning null leaves that field
        // null.
        instance.mConfig = mConfigProvider.get();
        instance.mEventBus = mEventBusProvider.get();
        instance.mRequestQueue = mRequestQueueProvider.get();
        instance.mSessionManager = mSessionManagerProvider.get();
        instance.mSession = mSessionProvider.get();
    }

    /**
     * Sets only mConfig, asking the provider once.
     */
    public static void injectMConfig(LoadManager instance, Provider<IConfig> mConfigProvider) {
        instance.mConfig = mConfigProvider.get();
    }

    public static void injectMEventBus(LoadManager instance, Provider<EventBus> mEventBusProvider) {
        instance.mEventBus = mEventBusProvider.get();
    }

    public static void injectMRequestQueue(LoadManager instance, Provider<RequestQueue> mRequestQueueProvider) {
        instance.mRequestQueue = mRequestQueueProvider.get();
    }

    public static void injectMSessionManager(LoadManager instance, Provider<SessionManager> mSessionManagerProvider) {
        instance.mSessionManager = mSessionManagerProvider.get();
    }

    public static void injectMSession(LoadManager instance, Provider<DaoSession> mSessionProvider) {
        instance.mSession = mSessionProvider.get();
    }
}
