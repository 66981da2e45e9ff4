/*
 * Dagger members injector for OpenCabManager: injectMembers rejects a null instance, then assigns
 * mConfig from the provider, calling get once per injection.
 */
package com.tordevio.app.opencab;

import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class OpenCabManager_MembersInjector implements MembersInjector<OpenCabManager> {
  private final Provider<IConfig> mConfigProvider;

  public OpenCabManager_MembersInjector(Provider<IConfig> mConfigProvider) {
    this.mConfigProvider = mConfigProvider;
  }

  public static MembersInjector<OpenCabManager> create(Provider<IConfig> mConfigProvider) {
    return new OpenCabManager_MembersInjector(mConfigProvider);
  }

  @Override
  public void injectMembers(OpenCabManager instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    injectMConfig(instance, mConfigProvider);
  }

  public static void injectMConfig(OpenCabManager instance, Provider<IConfig> mConfigProvider) {
    // Writes the field directly, so mConfig must stay non-private and reachable from this package.
    instance.mConfig = mConfigProvider.get();
  }
}
