package com.tordevio.app;

import com.android.volley.RequestQueue;
import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AppConfigManager_MembersInjector;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.auth.AuthManager_MembersInjector;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.res.ResourceManager;

import dagger.internal.DoubleCheck;
import dagger.internal.Preconditions;
import de.greenrobot.event.EventBus;

import javax.inject.Provider;

/**
 * The component that Dagger's compiler would generate for {@link AppComponent}, written in its
 * style: singletons through DoubleCheck, members through the classes' injectors.
 */
public final class DaggerAppComponent implements AppComponent {
  private Provider<EventBus> provideEventBusProvider;

  private Provider<RequestQueue> provideRequestQueueProvider;

  private Provider<IConfig> provideConfigProvider;

  private Provider<SessionManager> provideSessionManagerProvider;

  private Provider<AppConfigManager> provideAppConfigManagerProvider;

  private Provider<AuthManager> provideAuthManagerProvider;

  private Provider<ResourceManager> provideResourceManagerProvider;

  private DaggerAppComponent(AppModule appModuleParam) {
    initialize(appModuleParam);
  }

  public static Builder builder() {
    return new Builder();
  }

  private void initialize(final AppModule appModuleParam) {
    this.provideEventBusProvider = singleton(appModuleParam::provideEventBus);
    this.provideRequestQueueProvider = singleton(appModuleParam::provideRequestQueue);
    this.provideConfigProvider = singleton(appModuleParam::provideConfig);
    this.provideSessionManagerProvider = singleton(appModuleParam::provideSessionManager);
    this.provideAppConfigManagerProvider =
        singleton(appModuleParam::provideAppConfigManager);
    this.provideAuthManagerProvider = singleton(appModuleParam::provideAuthManager);
    this.provideResourceManagerProvider = singleton(appModuleParam::provideResourceManager);
  }

  private static <T> Provider<T> singleton(Provider<T> provider) {
    return DoubleCheck.provider(provider);
  }

  @Override
  public void inject(AppConfigManager appConfigManager) {
    injectAppConfigManager(appConfigManager);
  }

  private AppConfigManager injectAppConfigManager(AppConfigManager instance) {
    AppConfigManager_MembersInjector.injectMConfig(instance, provideConfigProvider);
    AppConfigManager_MembersInjector.injectMEventBus(instance, provideEventBusProvider);
    AppConfigManager_MembersInjector.injectMRequestQueue(instance, provideRequestQueueProvider);
    return instance;
  }

  @Override
  public void inject(AuthManager authManager) {
    injectAuthManager(authManager);
  }

  private AuthManager injectAuthManager(AuthManager instance) {
    AuthManager_MembersInjector.injectMConfig(instance, provideConfigProvider);
    AuthManager_MembersInjector.injectMEventBus(instance, provideEventBusProvider);
    AuthManager_MembersInjector.injectMRequestQueue(instance, provideRequestQueueProvider);
    return instance;
  }

  public static final class Builder {
    private AppModule appModule;

    private Builder() {}

    public Builder appModule(AppModule appModule) {
      this.appModule = Preconditions.checkNotNull(appModule);
      return this;
    }

    public AppComponent build() {
      if (appModule == null) {
        throw new IllegalStateException(AppModule.class.getCanonicalName() + " must be set");
      }
      return new DaggerAppComponent(appModule);
    }
  }
}
