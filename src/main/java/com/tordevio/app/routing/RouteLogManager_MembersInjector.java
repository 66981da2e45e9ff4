/*
 * Dagger members injector that fills RouteLogManager's four injected fields from providers.
 * injectMembers rejects a null instance, then calls each provider once per injection, in the order
 * config, session manager, request queue, conversation manager, so every call can yield fresh
 * instances if a provider is unscoped. The static inject methods each set a single field the same
 * way. create is a factory that only forwards its providers to the constructor.
 */
package com.tordevio.app.routing;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class RouteLogManager_MembersInjector implements MembersInjector<RouteLogManager> {
  /**
   * Providers are stored, not their values; get is called only when a RouteLogManager is injected.
   */
  private final Provider<IConfig> mConfigProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<RequestQueue> mRequestQueueProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  public RouteLogManager_MembersInjector(Provider<IConfig> mConfigProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<RequestQueue> mRequestQueueProvider,
      Provider<ConversationManager> mConversationManagerProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.mRequestQueueProvider = mRequestQueueProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
  }

  public static MembersInjector<RouteLogManager> create(Provider<IConfig> mConfigProvider,
      Provider<SessionManager> mSessionManagerProvider,
      Provider<RequestQueue> mRequestQueueProvider,
      Provider<ConversationManager> mConversationManagerProvider) {
    return new RouteLogManager_MembersInjector(mConfigProvider, mSessionManagerProvider, mRequestQueueProvider, mConversationManagerProvider);
  }

  @Override
  public void injectMembers(RouteLogManager instance) {
    // Fails fast with a NullPointerException instead of writing into a null reference.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mConfig = mConfigProvider.get();
    instance.mSessionManager = mSessionManagerProvider.get();
    instance.mRequestQueue = mRequestQueueProvider.get();
    instance.mConversationManager = mConversationManagerProvider.get();
  }

  /**
   * Sets just one field, leaving the other injected fields of the instance untouched.
   */
  public static void injectMConfig(RouteLogManager instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMSessionManager(RouteLogManager instance,
      Provider<SessionManager> mSessionManagerProvider) {
    instance.mSessionManager = mSessionManagerProvider.get();
  }

  public static void injectMRequestQueue(RouteLogManager instance,
      Provider<RequestQueue> mRequestQueueProvider) {
    instance.mRequestQueue = mRequestQueueProvider.get();
  }

  public static void injectMConversationManager(RouteLogManager instance,
      Provider<ConversationManager> mConversationManagerProvider) {
    instance.mConversationManager = mConversationManagerProvider.get();
  }
}
