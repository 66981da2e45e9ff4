/*
 * Generated Dagger members injector for InjectingActionBarMotionActivity. It holds one Provider
 * per injected field and, when injectMembers is called with an activity, asks each Provider for a
 * value and writes it straight into that activity's field. The static inject methods each fill one
 * field and are also usable on their own. The fields are assigned directly, so they must be
 * visible from this package.
 */
package com.tordevio.app;

import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.opencab.OpenCabManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import java.util.Objects;

import javax.inject.Provider;

public final class InjectingActionBarMotionActivity_MembersInjector
    implements MembersInjector<InjectingActionBarMotionActivity> {
  /**
   * Supplies the activity's mConfig; get() is called again on every injection, so whether each
   * activity shares one object depends on the Provider's binding.
   */
  private final Provider<IConfig> mConfigProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  private final Provider<OpenCabManager> mOpenCabManagerProvider;

  /**
   * The Providers are only stored here; none is called until injectMembers runs.
   */
  public InjectingActionBarMotionActivity_MembersInjector(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<OpenCabManager> mOpenCabManagerProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
    this.mOpenCabManagerProvider = mOpenCabManagerProvider;
  }

  /**
   * Factory used by the Dagger component; it gives the same result as calling the constructor.
   */
  public static MembersInjector<InjectingActionBarMotionActivity> create(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<OpenCabManager> mOpenCabManagerProvider) {
    return new InjectingActionBarMotionActivity_MembersInjector(
        mConfigProvider,
        mEventBusProvider,
        mInMotionDetectorProvider,
        mConversationManagerProvider,
        mOpenCabManagerProvider);
  }

  @Override
  public void injectMembers(InjectingActionBarMotionActivity instance) {
    // A null activity stops here with a NullPointerException carrying this message, before any
    // Provider is called.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    // The fields are filled in this fixed order. If a Provider throws, the fields after it stay
    // unset.
    injectMConfig(instance, mConfigProvider);
    injectMEventBus(instance, mEventBusProvider);
    injectMInMotionDetector(instance, mInMotionDetectorProvider);
    injectMConversationManager(instance, mConversationManagerProvider);
    injectMOpenCabManager(instance, mOpenCabManagerProvider);
  }

  public static void injectMConfig(
      InjectingActionBarMotionActivity instance, Provider<IConfig> mConfigProvider) {
    // Takes a new value from the Provider on each call and overwrites any value already in the
    // field.
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMEventBus(
      InjectingActionBarMotionActivity instance, Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }

  public static void injectMInMotionDetector(
      InjectingActionBarMotionActivity instance,
      Provider<InMotionDetector> mInMotionDetectorProvider) {
    instance.mInMotionDetector = mInMotionDetectorProvider.get();
  }

  public static void injectMConversationManager(
      InjectingActionBarMotionActivity instance,
      Provider<ConversationManager> mConversationManagerProvider) {
    instance.mConversationManager = mConversationManagerProvider.get();
  }

  public static void injectMOpenCabManager(
      InjectingActionBarMotionActivity instance,
      Provider<OpenCabManager> mOpenCabManagerProvider) {
    instance.mOpenCabManager = mOpenCabManagerProvider.get();
  }
}
