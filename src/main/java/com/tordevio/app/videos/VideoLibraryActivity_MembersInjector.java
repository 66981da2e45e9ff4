/*
 * Fills every injected field of a VideoLibraryActivity from seven Dagger Providers stored at
 * construction. Fields handled by two other injectors are set through their public static setters:
 * the motion-activity setters run first, then the drawer-activity setters, then this class's own
 * two. Several providers feed more than one field, and each field costs its own get() call, so
 * whether those fields hold one instance depends on the provider's binding.
 */
package com.tordevio.app.videos;

import com.tordevio.app.InjectingActionBarDrawerActivity_MembersInjector;
import com.tordevio.app.InjectingActionBarMotionActivity_MembersInjector;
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

public final class VideoLibraryActivity_MembersInjector implements MembersInjector<VideoLibraryActivity> {
  /**
   * Read three times per injection: by the motion setter, the drawer setter and this class's own
   * mConfig setter.
   */
  private final Provider<IConfig> mConfigProvider;

  /**
   * Read twice per injection, once each by the motion and drawer setters.
   */
  private final Provider<EventBus> mEventBusProvider;

  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  /**
   * Read twice per injection, by the motion setter and by this class's own setter.
   */
  private final Provider<ConversationManager> mConversationManagerProvider;

  private final Provider<OpenCabManager> mOpenCabManagerProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<ResourceManager> mResourceManagerProvider;

  public VideoLibraryActivity_MembersInjector(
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

  public static MembersInjector<VideoLibraryActivity> create(
      Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<OpenCabManager> mOpenCabManagerProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<ResourceManager> mResourceManagerProvider) {
    return new VideoLibraryActivity_MembersInjector(
        mConfigProvider,
        mEventBusProvider,
        mInMotionDetectorProvider,
        mConversationManagerProvider,
        mOpenCabManagerProvider,
        mSessionManagerProvider,
        mResourceManagerProvider);
  }

  @Override
  public void injectMembers(VideoLibraryActivity instance) {
    // Throws before any provider is read, so a null target triggers no provider work.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    // Setters run in this fixed order; if one provider throws, every later field stays unset.
    InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMInMotionDetector(
        instance, mInMotionDetectorProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMConversationManager(
        instance, mConversationManagerProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMOpenCabManager(
        instance, mOpenCabManagerProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMSessionManager(
        instance, mSessionManagerProvider);
    // A separate get() from the motion-level config call above.
    InjectingActionBarDrawerActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMResourceManager(
        instance, mResourceManagerProvider);
    // This class's own fields are set last, after all inherited-injector setters.
    injectMConfig(instance, mConfigProvider);
    injectMConversationManager(instance, mConversationManagerProvider);
  }

  /**
   * Public static so other generated injectors can reuse it, in the same way this class reuses the
   * base setters.
   */
  public static void injectMConfig(VideoLibraryActivity instance, Provider<IConfig> mConfig) {
    instance.mConfig = mConfig.get();
  }

  public static void injectMConversationManager(
      VideoLibraryActivity instance,
      Provider<ConversationManager> mConversationManager) {
    // Assigned from a fresh get(), apart from the motion-level conversation manager assignment.
    instance.mConversationManager = mConversationManager.get();
  }
}
