package com.tordevio.app;

import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;

import javax.inject.Singleton;

import dagger.Component;

/**
 * The app's dependency graph: one {@code inject} for each class that injects itself.
 * {@link DaggerAppComponent} implements it.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    void inject(AppConfigManager appConfigManager);

    void inject(AuthManager authManager);
}
