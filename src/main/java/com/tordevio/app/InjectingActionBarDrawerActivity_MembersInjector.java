/*
 * Fills the injected fields of an InjectingActionBarDrawerActivity from providers given once at
 * construction. injectMembers first sets the fields declared on InjectingActionBarMotionActivity
 * through that class's injector, then the fields declared on the drawer activity itself. Each
 * static inject method assigns one field from one provider's get() and can be called alone.
 */
package com.tordevio.app;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.opencab.OpenCabManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import java.util.Objects;

import javax.inject.Provider;

public final class InjectingActionBarDrawerActivity_MembersInjector
    implements MembersInjector<InjectingActionBarDrawerActivity> {
  /**
   * The config and event bus providers are each used twice in injectMembers, because both classes
   * declare an mConfig and an mEventBus field.
   */
  private final Provider<IConfig> mConfigProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  private final Provider<OpenCabManager> mOpenCabManagerProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<ResourceManager> mResourceManagerProvider;

  public InjectingActionBarDrawerActivity_MembersInjector(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<OpenCabManager> mOpenCabManagerProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<ResourceManager> mResourceManagerProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
    this.mOpenCabManagerProvider = mOpenCabManagerProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.mResourceManagerProvider = mResourceManagerProvider;
  }

  /**
   * Takes the same seven providers in the same order as the constructor and only forwards them.
   */
  public static MembersInjector<InjectingActionBarDrawerActivity> create(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<OpenCabManager> mOpenCabManagerProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<ResourceManager> mResourceManagerProvider) {
    return new InjectingActionBarDrawerActivity_MembersInjector(
        mConfigProvider,
        mEventBusProvider,
        mInMotionDetectorProvider,
        mConversationManagerProvider,
        mOpenCabManagerProvider,
        mSessionManagerProvider,
        mResourceManagerProvider);
  }

  @Override
  public void injectMembers(InjectingActionBarDrawerActivity instance) {
    // A null instance fails at once with this message, before any provider is asked for a value.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    // Superclass fields go first, so the motion activity's fields are already filled by the time
    // the drawer activity's own fields are set.
    InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMInMotionDetector(
        instance, mInMotionDetectorProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMConversationManager(
        instance, mConversationManagerProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMOpenCabManager(
        instance, mOpenCabManagerProvider);
    injectMSessionManager(instance, mSessionManagerProvider);
    // The drawer activity's mConfig and mEventBus hide the fields of the same names in
    // InjectingActionBarMotionActivity, so each is set by its own call and get() is called once
    // for each. Whether both fields get the same object depends on the provider.
    injectMConfig(instance, mConfigProvider);
    injectMEventBus(instance, mEventBusProvider);
    injectMResourceManager(instance, mResourceManagerProvider);
  }

  public static void injectMSessionManager(
      InjectingActionBarDrawerActivity instance, Provider<SessionManager> mSessionManagerProvider) {
    // Each call asks the provider again, so a provider that makes new objects gives a fresh one
    // every time this runs.
    instance.mSessionManager = mSessionManagerProvider.get();
  }

  public static void injectMConfig(
      InjectingActionBarDrawerActivity instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMEventBus(
      InjectingActionBarDrawerActivity instance, Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }

  public static void injectMResourceManager(
      InjectingActionBarDrawerActivity instance, Provider<ResourceManager> mResourceManagerProvider) {
    instance.mResourceManager = mResourceManagerProvider.get();
  }
}
