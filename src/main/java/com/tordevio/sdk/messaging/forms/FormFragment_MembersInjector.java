/*
 * Fills the five dependency fields of a FormFragment from javax.inject Provider objects. The
 * constructor, or the static create factory, keeps one Provider per field, and injectMembers then
 * calls get() on each one and writes the result straight into the fragment's field. The static
 * per-field inject methods do the same for a single field, using a Provider passed in by the
 * caller, so they need no injector instance. Because get() runs at injection time, whether two
 * fragments receive the same object depends only on the Provider that was supplied.
 */
package com.tordevio.sdk.messaging.forms;

import android.app.Application;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import java.util.Objects;

import javax.inject.Provider;

public final class FormFragment_MembersInjector implements MembersInjector<FormFragment> {
  private final Provider<ConversationManager> mConversationManagerProvider;

  private final Provider<Application> mApplicationProvider;

  private final Provider<LoadManager> mLoadManagerProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  /**
   * Only stores the providers; no get() call happens here, so nothing is resolved until
   * injectMembers runs.
   */
  public FormFragment_MembersInjector(
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<Application> mApplicationProvider,
      Provider<LoadManager> mLoadManagerProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    this.mConversationManagerProvider = mConversationManagerProvider;
    this.mApplicationProvider = mApplicationProvider;
    this.mLoadManagerProvider = mLoadManagerProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
  }

  /**
   * Equivalent to calling the constructor, but returns the injector typed as the MembersInjector
   * interface.
   */
  public static MembersInjector<FormFragment> create(
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<Application> mApplicationProvider,
      Provider<LoadManager> mLoadManagerProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<SessionManager> mSessionManagerProvider) {
    return new FormFragment_MembersInjector(
        mConversationManagerProvider,
        mApplicationProvider,
        mLoadManagerProvider,
        mEventBusProvider,
        mSessionManagerProvider);
  }

  @Override
  public void injectMembers(FormFragment instance) {
    // A null fragment fails fast with NullPointerException before any provider is asked for a
    // value.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    // Fields are assigned in declaration order, so if a provider throws, the fields set before it
    // stay set and the later ones stay untouched.
    instance.mConversationManager = mConversationManagerProvider.get();
    instance.mApplication = mApplicationProvider.get();
    instance.mLoadManager = mLoadManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
    instance.mSessionManager = mSessionManagerProvider.get();
  }

  /**
   * Sets only this field and leaves the fragment's other injected fields as they were.
   */
  public static void injectMConversationManager(FormFragment instance,
      Provider<ConversationManager> mConversationManagerProvider) {
    instance.mConversationManager = mConversationManagerProvider.get();
  }

  public static void injectMApplication(FormFragment instance,
      Provider<Application> mApplicationProvider) {
    instance.mApplication = mApplicationProvider.get();
  }

  public static void injectMLoadManager(FormFragment instance,
      Provider<LoadManager> mLoadManagerProvider) {
    instance.mLoadManager = mLoadManagerProvider.get();
  }

  public static void injectMEventBus(FormFragment instance, Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }

  public static void injectMSessionManager(FormFragment instance,
      Provider<SessionManager> mSessionManagerProvider) {
    instance.mSessionManager = mSessionManagerProvider.get();
  }
}
