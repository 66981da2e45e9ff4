/*
 * Dagger members injector that fills the injected fields of NavigationActivity from one Provider
 * per dependency. The providers are stored unresolved by the constructor, and get() is called only
 * when injection runs. injectMembers first fills the fields handled by the base activity's
 * injector, then assigns this activity's fields directly. The static per-field methods do the same
 * single assignment each and can be used on their own.
 */
package com.tordevio.app.navigation;

import com.tordevio.app.InjectingActionBarMotionActivity_MembersInjector;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.opencab.OpenCabManager;
import com.tordevio.app.routing.RouteLogManager;
import com.tordevio.app.routing.RouteManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import java.util.Objects;

import javax.inject.Provider;

public final class NavigationActivity_MembersInjector implements MembersInjector<NavigationActivity> {
  /**
   * Each provider is kept rather than its value, so every call to injectMembers draws its values
   * again through get().
   */
  private final Provider<IConfig> mConfigProvider;

  private final Provider<EventBus> mEventBusProvider;

  private final Provider<LoadManager> mLoadManagerProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  private final Provider<SearchManager> mSearchManagerProvider;

  private final Provider<PDEManager> mPDEManagerProvider;

  private final Provider<RouteLogManager> mRouteLogManagerProvider;

  private final Provider<RouteManager> mRouteManagerProvider;

  private final Provider<InMotionDetector> mInMotionDetectorProvider;

  private final Provider<OpenCabManager> mOpenCabManagerProvider;

  /**
   * The parameter order differs from the field declaration order. Each provider has a distinct
   * type argument, so a mismatched order fails to compile.
   */
  public NavigationActivity_MembersInjector(Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider, Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<OpenCabManager> mOpenCabManagerProvider, Provider<LoadManager> mLoadManagerProvider,
      Provider<SearchManager> mSearchManagerProvider, Provider<PDEManager> mPDEManagerProvider,
      Provider<RouteLogManager> mRouteLogManagerProvider,
      Provider<RouteManager> mRouteManagerProvider) {  
    this.mConfigProvider = mConfigProvider;
    this.mEventBusProvider = mEventBusProvider;
    this.mInMotionDetectorProvider = mInMotionDetectorProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
    this.mOpenCabManagerProvider = mOpenCabManagerProvider;
    this.mLoadManagerProvider = mLoadManagerProvider;
    this.mSearchManagerProvider = mSearchManagerProvider;
    this.mPDEManagerProvider = mPDEManagerProvider;
    this.mRouteLogManagerProvider = mRouteLogManagerProvider;
    this.mRouteManagerProvider = mRouteManagerProvider;
  }

  /**
   * Static factory that forwards its arguments, in the same order, to the constructor.
   */
  public static MembersInjector<NavigationActivity> create(Provider<IConfig> mConfigProvider,
      Provider<EventBus> mEventBusProvider, Provider<InMotionDetector> mInMotionDetectorProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<OpenCabManager> mOpenCabManagerProvider, Provider<LoadManager> mLoadManagerProvider,
      Provider<SearchManager> mSearchManagerProvider, Provider<PDEManager> mPDEManagerProvider,
      Provider<RouteLogManager> mRouteLogManagerProvider,
      Provider<RouteManager> mRouteManagerProvider) {  
      return new NavigationActivity_MembersInjector(mConfigProvider, mEventBusProvider, mInMotionDetectorProvider, mConversationManagerProvider, mOpenCabManagerProvider, mLoadManagerProvider, mSearchManagerProvider, mPDEManagerProvider, mRouteLogManagerProvider, mRouteManagerProvider);
  }

  @Override
  public void injectMembers(NavigationActivity instance) {
    // A null instance throws NullPointerException with this message before any provider is called.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    // The base class fields go first. The config, event bus and conversation manager providers are
    // called again below for the fields assigned directly here, so their get() runs twice per
    // injection. Whether both calls return the same object depends on the provider's scoping.
    InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, mConfigProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMEventBus(instance, mEventBusProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMInMotionDetector(instance, mInMotionDetectorProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMConversationManager(instance, mConversationManagerProvider);
    InjectingActionBarMotionActivity_MembersInjector.injectMOpenCabManager(instance, mOpenCabManagerProvider);
    // From here on each field is assigned directly from its provider's get().
    instance.mConfig = mConfigProvider.get();
    instance.mEventBus = mEventBusProvider.get();
    // The load, search, PDE, route log and route manager providers are used only in this class,
    // never in the base injector.
    instance.mLoadManager = mLoadManagerProvider.get();
    instance.mConversationManager = mConversationManagerProvider.get();
    instance.mSearchManager = mSearchManagerProvider.get();
    instance.mPDEManager = mPDEManagerProvider.get();
    instance.mRouteLogManager = mRouteLogManagerProvider.get();
    instance.mRouteManager = mRouteManagerProvider.get();
  }

  /**
   * Each static injector calls get() once and assigns one field. It does not check the instance
   * for null, unlike injectMembers.
   */
  public static void injectMConfig(NavigationActivity instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMEventBus(NavigationActivity instance,
      Provider<EventBus> mEventBusProvider) {
    instance.mEventBus = mEventBusProvider.get();
  }

  public static void injectMLoadManager(NavigationActivity instance,
      Provider<LoadManager> mLoadManagerProvider) {
    instance.mLoadManager = mLoadManagerProvider.get();
  }

  public static void injectMConversationManager(NavigationActivity instance,
      Provider<ConversationManager> mConversationManagerProvider) {
    instance.mConversationManager = mConversationManagerProvider.get();
  }

  public static void injectMSearchManager(NavigationActivity instance,
      Provider<SearchManager> mSearchManagerProvider) {
    instance.mSearchManager = mSearchManagerProvider.get();
  }

  public static void injectMPDEManager(NavigationActivity instance,
      Provider<PDEManager> mPDEManagerProvider) {
    instance.mPDEManager = mPDEManagerProvider.get();
  }

  public static void injectMRouteLogManager(NavigationActivity instance,
      Provider<RouteLogManager> mRouteLogManagerProvider) {
    instance.mRouteLogManager = mRouteLogManagerProvider.get();
  }

  public static void injectMRouteManager(NavigationActivity instance,
      Provider<RouteManager> mRouteManagerProvider) {
    instance.mRouteManager = mRouteManagerProvider.get();
  }
}
