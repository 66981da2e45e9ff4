package com.tordevio.app;

import android.app.Application;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;
import de.greenrobot.event.EventBus;

/**
 * Provides the app's singletons.
 */
@Module
public class AppModule {

    private final Application mApplication;

    public AppModule(Application application) {
        mApplication = application;
    }

    /**
     * The default bus: half of the code posts to it directly, half to the injected one.
     */
    @Provides
    @Singleton
    EventBus provideEventBus() {
        return EventBus.getDefault();
    }

    @Provides
    @Singleton
    RequestQueue provideRequestQueue() {
        return Volley.newRequestQueue(mApplication);
    }

    @Provides
    @Singleton
    IConfig provideConfig() {
        return new Config(mApplication);
    }

    @Provides
    @Singleton
    SessionManager provideSessionManager() {
        return new SessionManager();
    }

    @Provides
    @Singleton
    AppConfigManager provideAppConfigManager() {
        return new AppConfigManager(mApplication);
    }

    @Provides
    @Singleton
    AuthManager provideAuthManager() {
        return new AuthManager(mApplication);
    }

    @Provides
    @Singleton
    ResourceManager provideResourceManager() {
        return new ResourceManager(mApplication);
    }
}
