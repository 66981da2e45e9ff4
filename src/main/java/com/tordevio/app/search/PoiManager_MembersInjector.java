/*
 * Fills PoiManager's four injected fields from providers, under Dagger's MembersInjector contract.
 * create and the constructor only store the providers. injectMembers then calls get on each
 * provider once per injection and assigns the result, so whether instances are shared depends on
 * the providers. The static inject methods each set a single field in the same way.
 */
package com.tordevio.app.search;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import javax.inject.Provider;

public final class PoiManager_MembersInjector implements MembersInjector<PoiManager> {
    private final Provider<SessionManager> mSessionManagerProvider;

    private final Provider<RequestQueue> mRequestQueueProvider;

    private final Provider<IConfig> mConfigProvider;

    private final Provider<EventBus> mEventBusProvider;

    public PoiManager_MembersInjector(Provider<SessionManager> mSessionManagerProvider, Provider<RequestQueue> mRequestQueueProvider, Provider<IConfig> mConfigProvider, Provider<EventBus> mEventBusProvider) {
        this.mSessionManagerProvider = mSessionManagerProvider;
        this.mRequestQueueProvider = mRequestQueueProvider;
        this.mConfigProvider = mConfigProvider;
        this.mEventBusProvider = mEventBusProvider;
    }

    public static MembersInjector<PoiManager> create(Provider<SessionManager> mSessionManagerProvider, Provider<RequestQueue> mRequestQueueProvider, Provider<IConfig> mConfigProvider, Provider<EventBus> mEventBusProvider) {
        return new PoiManager_MembersInjector(mSessionManagerProvider, mRequestQueueProvider, mConfigProvider, mEventBusProvider);
    }

    @Override
    public void injectMembers(PoiManager instance) {
        // A null target is rejected with NullPointerException before any provider is asked.
        if (instance == null) {
            throw new NullPointerException("Cannot inject members into a null reference");
        }
        // All four fields are set before this method returns. PoiManager's constructor relies on
        // this, since it reads mConfig right after injection.
        instance.mSessionManager = mSessionManagerProvider.get();
        instance.mRequestQueue = mRequestQueueProvider.get();
        instance.mConfig = mConfigProvider.get();
        instance.mEventBus = mEventBusProvider.get();
    }

    /**
     * Each static helper calls get on the provider it is given and sets one field. None of them
     * performs the null check that injectMembers does.
     */
    public static void injectMSessionManager(PoiManager instance, Provider<SessionManager> mSessionManagerProvider) {
        instance.mSessionManager = mSessionManagerProvider.get();
    }

    public static void injectMRequestQueue(PoiManager instance, Provider<RequestQueue> mRequestQueueProvider) {
        instance.mRequestQueue = mRequestQueueProvider.get();
    }

    public static void injectMConfig(PoiManager instance, Provider<IConfig> mConfigProvider) {
        instance.mConfig = mConfigProvider.get();
    }

    public static void injectMEventBus(PoiManager instance, Provider<EventBus> mEventBusProvider) {
        instance.mEventBus = mEventBusProvider.get();
    }
}
