/*
 * Sets the mTrackingManager and mLoadManager fields of a LocationUpdateView from two providers.
 * injectMembers fills both fields and rejects a null target; the static helpers fill one field
 * each from a provider passed in and skip the null check.
 */
package com.tordevio.app.loads;

import com.tordevio.app.tracking.TrackingManager;
import com.tordevio.sdk.loads.LoadManager;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

/**
 * Fills LocationUpdateView's two injected fields from their providers.
 */
public final class LocationUpdateView_MembersInjector implements MembersInjector<LocationUpdateView> {
  private final Provider<TrackingManager> mTrackingManagerProvider;

  private final Provider<LoadManager> mLoadManagerProvider;

  public LocationUpdateView_MembersInjector(Provider<TrackingManager> mTrackingManagerProvider,
      Provider<LoadManager> mLoadManagerProvider) {
    this.mTrackingManagerProvider = mTrackingManagerProvider;
    this.mLoadManagerProvider = mLoadManagerProvider;
  }

  /**
   * Does the same as the constructor; the injector holds no state beyond the two providers.
   */
  public static MembersInjector<LocationUpdateView> create(
      Provider<TrackingManager> mTrackingManagerProvider,
      Provider<LoadManager> mLoadManagerProvider) {
    return new LocationUpdateView_MembersInjector(mTrackingManagerProvider, mLoadManagerProvider);
  }

  @Override
  public void injectMembers(LocationUpdateView instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    // Each injection calls get() again, so whether two views share a manager depends on the
    // providers' scope.
    instance.mTrackingManager = mTrackingManagerProvider.get();
    instance.mLoadManager = mLoadManagerProvider.get();
  }

  public static void injectMTrackingManager(LocationUpdateView instance,
      Provider<TrackingManager> mTrackingManagerProvider) {
    instance.mTrackingManager = mTrackingManagerProvider.get();
  }

  public static void injectMLoadManager(LocationUpdateView instance,
      Provider<LoadManager> mLoadManagerProvider) {
    instance.mLoadManager = mLoadManagerProvider.get();
  }
}
