/*
 * Dagger members injector for LoginActivity: it keeps one provider per injected field and, on
 * injectMembers, pulls a value from each into the activity's auth, config-manager and config
 * fields. The static inject methods set a single field each from a given provider.
 */
package com.tordevio.app.login;

import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class LoginActivity_MembersInjector implements MembersInjector<LoginActivity> {
  private final Provider<AuthManager> mAuthProvider;

  private final Provider<AppConfigManager> mAppConfigManagerProvider;

  private final Provider<IConfig> mConfigProvider;

  public LoginActivity_MembersInjector(
      Provider<AuthManager> mAuthProvider,
      Provider<AppConfigManager> mAppConfigManagerProvider,
      Provider<IConfig> mConfigProvider) {
    this.mAuthProvider = mAuthProvider;
    this.mAppConfigManagerProvider = mAppConfigManagerProvider;
    this.mConfigProvider = mConfigProvider;
  }

  public static MembersInjector<LoginActivity> create(
      Provider<AuthManager> mAuthProvider,
      Provider<AppConfigManager> mAppConfigManagerProvider,
      Provider<IConfig> mConfigProvider) {
    return new LoginActivity_MembersInjector(
        mAuthProvider, mAppConfigManagerProvider, mConfigProvider);
  }

  @Override
  public void injectMembers(LoginActivity instance) {
    // A null target is rejected before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    // Each injection calls get once per field, so whether instances are shared depends on each
    // provider.
    instance.mAuth = mAuthProvider.get();
    instance.mAppConfigManager = mAppConfigManagerProvider.get();
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMAuth(LoginActivity instance, Provider<AuthManager> mAuthProvider) {
    instance.mAuth = mAuthProvider.get();
  }

  public static void injectMAppConfigManager(
      LoginActivity instance, Provider<AppConfigManager> mAppConfigManagerProvider) {
    instance.mAppConfigManager = mAppConfigManagerProvider.get();
  }

  public static void injectMConfig(LoginActivity instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }
}
