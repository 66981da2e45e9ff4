/*
 * Fills the injected TrackingManager field of a LocationReceiver from a Dagger Provider. The
 * constructor and the static create factory only store the provider. injectMembers rejects a null
 * target and then delegates to the public static setter, which other injectors can also call
 * directly.
 */
package com.tordevio.app.tracking;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class LocationReceiver_MembersInjector implements MembersInjector<LocationReceiver> {
  private final Provider<TrackingManager> mTrackingManagerProvider;

  public LocationReceiver_MembersInjector(Provider<TrackingManager> mTrackingManagerProvider) {
    this.mTrackingManagerProvider = mTrackingManagerProvider;
  }

  public static MembersInjector<LocationReceiver> create(
      Provider<TrackingManager> mTrackingManagerProvider) {
    return new LocationReceiver_MembersInjector(mTrackingManagerProvider);
  }

  @Override
  public void injectMembers(LocationReceiver instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    injectMTrackingManager(instance, mTrackingManagerProvider);
  }

  public static void injectMTrackingManager(LocationReceiver instance,
      Provider<TrackingManager> mTrackingManager) {
    // get() runs on every injection, so each call may fetch a fresh or a shared instance,
    // depending on how the provider is bound.
    instance.mTrackingManager = mTrackingManager.get();
  }
}
