/*
 * Assigns PDEManager's request queue and event bus from two providers. injectMembers fills both
 * fields on an instance, while the static helpers fill one field each. Every call asks its
 * provider for a value afresh.
 */
package com.tordevio.app.navigation;

import com.android.volley.RequestQueue;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import java.util.Objects;

import javax.inject.Provider;

public final class PDEManager_MembersInjector implements MembersInjector<PDEManager> {
  private final Provider<RequestQueue> mRequestQueueProvider;

  private final Provider<EventBus> mEventBusProvider;

  public PDEManager_MembersInjector(
      Provider<RequestQueue> mRequestQueueProvider, Provider<EventBus> mEventBusProvider) {
    this.mRequestQueueProvider = mRequestQueueProvider;
    this.mEventBusProvider = mEventBusProvider;
  }

  public static MembersInjector<PDEManager> create(
      Provider<RequestQueue> mRequestQueueProvider, Provider<EventBus> mEventBusProvider) {
    return new PDEManager_MembersInjector(mRequestQueueProvider, mEventBusProvider);
  }

  @Override
  public void injectMembers(PDEManager instance) {
    // Fails fast with this message instead of a bare NullPointerException on the field writes
    // below.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.mRequestQueue = mRequestQueueProvider.get();
    instance.mEventBus = mEventBusProvider.get();
  }

  /**
   * Unlike injectMembers, these helpers skip the null check on the instance.
   */
  public static void injectMRequestQueue(
      PDEManager instance, Provider<RequestQueue> mRequestQueueProvider) {
    instance.mRequestQueue = mRequestQueueProvider.get();
  }

  public static void injectMEventBus(PDEManager instance, Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }
}
