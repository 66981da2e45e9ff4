/*
 * Dagger members injector for MapDownloadActivity: injectMembers rejects a null instance with
 * NullPointerException, then takes one AppConfigManager from the provider and writes it into the
 * protected field, and the static injectMAppConfigManager does the same write without the null
 * check.
 */
package com.tordevio.app.navigation;

import com.tordevio.sdk.auth.AppConfigManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class MapDownloadActivity_MembersInjector implements MembersInjector<MapDownloadActivity> {
  private final Provider<AppConfigManager> mAppConfigManagerProvider;

  public MapDownloadActivity_MembersInjector(Provider<AppConfigManager> mAppConfigManagerProvider) {
    this.mAppConfigManagerProvider = mAppConfigManagerProvider;
  }

  public static MembersInjector<MapDownloadActivity> create(
      Provider<AppConfigManager> mAppConfigManagerProvider) {
    return new MapDownloadActivity_MembersInjector(mAppConfigManagerProvider);
  }

  @Override
  public void injectMembers(MapDownloadActivity instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Provider.get runs on every injection, so whether activities share one manager depends on the
    // provider's scope.
    instance.mAppConfigManager = mAppConfigManagerProvider.get();
  }

  public static void injectMAppConfigManager(MapDownloadActivity instance,
      Provider<AppConfigManager> mAppConfigManagerProvider) {
    instance.mAppConfigManager = mAppConfigManagerProvider.get();
  }
}
