/*
 * Fills the injected fields of a WorkflowManager from five providers handed in at construction:
 * session, request queue, load, conversation and configuration. create is a static factory equal
 * to calling the constructor, and injectMembers assigns each field from its matching provider.
 */
package com.tordevio.app.loads.workflow;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class WorkflowManager_MembersInjector implements MembersInjector<WorkflowManager> {
  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<RequestQueue> mRequestQueueProvider;

  private final Provider<LoadManager> mLoadManagerProvider;

  private final Provider<ConversationManager> mConversationManagerProvider;

  private final Provider<IConfig> mConfigProvider;

  public WorkflowManager_MembersInjector(
      Provider<SessionManager> mSessionManagerProvider,
      Provider<RequestQueue> mRequestQueueProvider,
      Provider<LoadManager> mLoadManagerProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<IConfig> mConfigProvider) {  
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.mRequestQueueProvider = mRequestQueueProvider;
    this.mLoadManagerProvider = mLoadManagerProvider;
    this.mConversationManagerProvider = mConversationManagerProvider;
    this.mConfigProvider = mConfigProvider;
  }

  public static MembersInjector<WorkflowManager> create(
      Provider<SessionManager> mSessionManagerProvider,
      Provider<RequestQueue> mRequestQueueProvider,
      Provider<LoadManager> mLoadManagerProvider,
      Provider<ConversationManager> mConversationManagerProvider,
      Provider<IConfig> mConfigProvider) {  
    return new WorkflowManager_MembersInjector(
        mSessionManagerProvider,
        mRequestQueueProvider,
        mLoadManagerProvider,
        mConversationManagerProvider,
        mConfigProvider);
  }

  /**
   * Calls get on every provider each time it runs, so each provider's own scoping decides whether
   * instances are shared between managers. The target fields must be visible to this class for the
   * direct assignments.
   */
  @Override
  public void injectMembers(WorkflowManager instance) {
    // Rejects null explicitly so the failure names its cause instead of surfacing at the first
    // field write.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSessionManager = mSessionManagerProvider.get();
    instance.mRequestQueue = mRequestQueueProvider.get();
    instance.mLoadManager = mLoadManagerProvider.get();
    instance.mConversationManager = mConversationManagerProvider.get();
    instance.mConfig = mConfigProvider.get();
  }
}
