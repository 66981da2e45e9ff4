/*
 * Sets the injected load manager, app mode and conversation manager fields of a TrackingManager
 * from Dagger Providers. The constructor or the static create factory stores the providers, and
 * they are only read when injectMembers runs. Unlike the other injectors here, it writes its
 * fields inline and has no per-field static setters, so no other injector can reuse these
 * assignments.
 */
package com.tordevio.app.tracking;

import com.tordevio.app.AppMode;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class TrackingManager_MembersInjector implements MembersInjector<TrackingManager> {
  private final Provider<LoadManager> mLoadManagerProvider;

  private final Provider<AppMode> mAppModeProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  public TrackingManager_MembersInjector(
      Provider<LoadManager> mLoadManagerProvider,
      Provider<AppMode> mAppModeProvider,
      Provider<ConversationManager> mConversationManagerProvider) {
    this.mLoadManagerProvider = mLoadManagerProvider;
    this.mAppModeProvider = mAppModeProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
  }

  public static MembersInjector<TrackingManager> create(
      Provider<LoadManager> mLoadManagerProvider,
      Provider<AppMode> mAppModeProvider,
      Provider<ConversationManager> mConversationManagerProvider) {
    return new TrackingManager_MembersInjector(
        mLoadManagerProvider, mAppModeProvider, mConversationManagerProvider);
  }

  @Override
  public void injectMembers(TrackingManager instance) {
    // Fails with a NullPointerException before any provider is read, so a null target triggers no
    // provider work.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    // Fields are filled in this order, each with its own get(); if a provider throws, the fields
    // after it stay unset.
    instance.mLoadManager = mLoadManagerProvider.get();
    instance.mAppMode = mAppModeProvider.get();
    instance.mConversationManager = mConversationManagerProvider.get();
  }
}
