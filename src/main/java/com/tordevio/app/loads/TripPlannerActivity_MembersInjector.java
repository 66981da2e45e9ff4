/*
 * Fills the injected fields of a TripPlannerActivity from thirteen javax.inject providers.
 * injectMembers first calls the static injectors of
 * InjectingActionBarMotionActivity_MembersInjector, then those of
 * InjectingActionBarDrawerActivity_MembersInjector, then assigns eight fields of the activity
 * directly. Several providers feed more than one call: config and conversation manager are each
 * used twice, and the event bus three times, with get() running once per call. The static injectM
 * methods below each set one field and need no instance of this class.
 */
package com.tordevio.app.loads;

import com.android.volley.RequestQueue;
import com.tordevio.app.InjectingActionBarDrawerActivity_MembersInjector;
import com.tordevio.app.InjectingActionBarMotionActivity_MembersInjector;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.app.navigation.SearchManager;
import com.tordevio.app.opencab.OpenCabManager;
import com.tordevio.app.routing.RouteLogManager;
import com.tordevio.app.routing.RouteManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import java.util.Objects;

import javax.inject.Provider;

public final class TripPlannerActivity_MembersInjector implements MembersInjector<TripPlannerActivity> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  private final Provider<OpenCabManager> mOpenCabManagerProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<ResourceManager> mResourceManagerProvider;

  private final Provider<LoadManager> mLoadManagerProvider;

  private final Provider<SearchManager> mSearchManagerProvider;

  private final Provider<RequestQueue> mRequestQueueProvider;

  private final Provider<RouteLogManager> mRouteLogManagerProvider;

  private final Provider<WorkflowManager> mWorkflowManagerProvider;

  private final Provider<RouteManager> mRouteManagerProvider;

  /**
   * Only stores the providers, and nothing is resolved until injectMembers or a static injector
   * runs.
   */
  public TripPlannerActivity_MembersInjector(Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<OpenCabManager> mOpenCabManagerProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<ResourceManager> mResourceManagerProvider,
      Provider<LoadManager> mLoadManagerProvider,
      Provider<SearchManager> mSearchManagerProvider,
      Provider<RequestQueue> mRequestQueueProvider,
      Provider<RouteLogManager> mRouteLogManagerProvider,
      Provider<WorkflowManager> mWorkflowManagerProvider,
      Provider<RouteManager> mRouteManagerProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
    this.mOpenCabManagerProvider = mOpenCabManagerProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.mResourceManagerProvider = mResourceManagerProvider;
    this.mLoadManagerProvider = mLoadManagerProvider;
    this.mSearchManagerProvider = mSearchManagerProvider;
    this.mRequestQueueProvider = mRequestQueueProvider;
    this.mRouteLogManagerProvider = mRouteLogManagerProvider;
    this.mWorkflowManagerProvider = mWorkflowManagerProvider;
    this.mRouteManagerProvider = mRouteManagerProvider;
  }

  /**
   * Passes each provider to the constructor in the same position. All thirteen types differ, so a
   * swapped pair fails to compile.
   */
  public static MembersInjector<TripPlannerActivity> create(Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider,
      Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<OpenCabManager> mOpenCabManagerProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<ResourceManager> mResourceManagerProvider,
      Provider<LoadManager> mLoadManagerProvider,
      Provider<SearchManager> mSearchManagerProvider,
      Provider<RequestQueue> mRequestQueueProvider,
      Provider<RouteLogManager> mRouteLogManagerProvider,
      Provider<WorkflowManager> mWorkflowManagerProvider,
      Provider<RouteManager> mRouteManagerProvider) {
    return new TripPlannerActivity_MembersInjector(mConfigProvider, mEventBusProvider, mInMotionDetectorProvider, mConversationManagerProvider, mOpenCabManagerProvider, mSessionManagerProvider, mResourceManagerProvider, mLoadManagerProvider, mSearchManagerProvider, mRequestQueueProvider, mRouteLogManagerProvider, mWorkflowManagerProvider, mRouteManagerProvider);
  }

  @Override
  public void injectMembers(TripPlannerActivity instance) {
    // Null is rejected before any provider is asked, so no get() runs for a null instance.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    // The order is motion activity fields first, then drawer activity fields, then the activity's
    // own. Config and event bus are requested again at each step, so whether these calls return
    // one shared object depends on how each provider is scoped.
    InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMInMotionDetector(instance, mInMotionDetectorProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMConversationManager(instance, mConversationManagerProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMOpenCabManager(instance, mOpenCabManagerProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMSessionManager(instance, mSessionManagerProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarDrawerActivity_MembersInjector.injectMResourceManager(instance, mResourceManagerProvider);
    // Conversation manager and event bus are fetched again here, after the motion and drawer
    // injectors already called the same providers.
    instance.mConversationManager = mConversationManagerProvider.get();
    instance.mLoadManager = mLoadManagerProvider.get();
    instance.mSearchManager = mSearchManagerProvider.get();
    instance.mEventBus = mEventBusProvider.get();
    instance.mRequestQueue = mRequestQueueProvider.get();
    instance.mRouteLogManager = mRouteLogManagerProvider.get();
    instance.mWorkflowManager = mWorkflowManagerProvider.get();
    instance.mRouteManager = mRouteManagerProvider.get();
  }

  /**
   * Each single-field injector calls get() once and overwrites whatever the field held before.
   */
  public static void injectMConversationManager(TripPlannerActivity instance,
      Provider<ConversationManager> mConversationManagerProvider) {
    instance.mConversationManager = mConversationManagerProvider.get();
  }

  public static void injectMLoadManager(TripPlannerActivity instance,
      Provider<LoadManager> mLoadManagerProvider) {
    instance.mLoadManager = mLoadManagerProvider.get();
  }

  public static void injectMSearchManager(TripPlannerActivity instance,
      Provider<SearchManager> mSearchManagerProvider) {
    instance.mSearchManager = mSearchManagerProvider.get();
  }

  public static void injectMEventBus(TripPlannerActivity instance, Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }

  public static void injectMRequestQueue(TripPlannerActivity instance, Provider<RequestQueue> mRequestQueueProvider) {
    instance.mRequestQueue = mRequestQueueProvider.get();
  }

  public static void injectMRouteLogManager(TripPlannerActivity instance,
      Provider<RouteLogManager> mRouteLogManagerProvider) {
    instance.mRouteLogManager = mRouteLogManagerProvider.get();
  }

  public static void injectMWorkflowManager(TripPlannerActivity instance,
      Provider<WorkflowManager> mWorkflowManagerProvider) {
    instance.mWorkflowManager = mWorkflowManagerProvider.get();
  }

  public static void injectMRouteManager(TripPlannerActivity instance,
      Provider<RouteManager> mRouteManagerProvider) {
    instance.mRouteManager = mRouteManagerProvider.get();
  }
}
