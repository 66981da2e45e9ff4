/*
 * Dagger members injector that sets the mConfig, mSessionManager and mRequestQueue fields of a
 * RouteManager from providers. injectMembers rejects a null instance, then calls each provider
 * once per injection in that order. create only forwards its providers to the constructor.
 */
package com.tordevio.app.routing;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RouteManager_MembersInjector implements MembersInjector<RouteManager> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<RequestQueue> mRequestQueueProvider;

  public RouteManager_MembersInjector(Provider<IConfig> mConfigProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<RequestQueue> mRequestQueueProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.mRequestQueueProvider = mRequestQueueProvider;
  }

  public static MembersInjector<RouteManager> create(Provider<IConfig> mConfigProvider,
      Provider<SessionManager> mSessionManagerProvider, Provider<RequestQueue> mRequestQueueProvider) {
    return new RouteManager_MembersInjector(mConfigProvider, mSessionManagerProvider, mRequestQueueProvider);
  }

  @Override
  public void injectMembers(RouteManager instance) {
    // Fails fast with a NullPointerException instead of writing into a null reference.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mConfig = mConfigProvider.get();
    instance.mSessionManager = mSessionManagerProvider.get();
    instance.mRequestQueue = mRequestQueueProvider.get();
  }
}
