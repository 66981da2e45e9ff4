/*
 * Fills three fields of a StopView (config, resource manager and workflow manager) from
 * javax.inject providers. injectMembers rejects a null instance, then calls get() on each provider
 * once in that order. The static injectM methods each set one field, so callers can inject fields
 * separately without building this object.
 */
package com.tordevio.app.loads;

import com.tordevio.app.loads.workflow.WorkflowManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class StopView_MembersInjector implements MembersInjector<StopView> {
  /**
   * Providers are stored rather than values, so every injection asks for get() again. Whether that
   * yields a shared object depends on the provider's scope.
   */
  private final Provider<IConfig> mConfigProvider;

  private final Provider<ResourceManager> mResourceManagerProvider;

  private final Provider<WorkflowManager> mWorkflowManagerProvider;

  public StopView_MembersInjector(Provider<IConfig> mConfigProvider,
      Provider<ResourceManager> mResourceManagerProvider,
      Provider<WorkflowManager> mWorkflowManagerProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mResourceManagerProvider = mResourceManagerProvider;
    this.mWorkflowManagerProvider = mWorkflowManagerProvider;
  }

  public static MembersInjector<StopView> create(Provider<IConfig> mConfigProvider,
      Provider<ResourceManager> mResourceManagerProvider,
      Provider<WorkflowManager> mWorkflowManagerProvider) {
    return new StopView_MembersInjector(mConfigProvider, mResourceManagerProvider, mWorkflowManagerProvider);
  }

  @Override
  public void injectMembers(StopView instance) {
    // Throws NullPointerException with this message before any provider is asked.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.mConfig = mConfigProvider.get();
    instance.mResourceManager = mResourceManagerProvider.get();
    instance.mWorkflowManager = mWorkflowManagerProvider.get();
  }

  public static void injectMConfig(StopView instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMResourceManager(StopView instance,
      Provider<ResourceManager> mResourceManagerProvider) {
    instance.mResourceManager = mResourceManagerProvider.get();
  }

  public static void injectMWorkflowManager(StopView instance,
      Provider<WorkflowManager> mWorkflowManagerProvider) {
    instance.mWorkflowManager = mWorkflowManagerProvider.get();
  }
}
