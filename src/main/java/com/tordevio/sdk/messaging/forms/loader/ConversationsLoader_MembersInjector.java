/*
 * Assigns the messaging DaoSession and the IConfig to a ConversationsLoader from two providers,
 * calling get() on each when injection runs. The constructor and create() only store the
 * providers; nothing is fetched until injectMembers or a static helper is called.
 */
package com.tordevio.sdk.messaging.forms.loader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConversationsLoader_MembersInjector
    implements MembersInjector<ConversationsLoader> {
  private final Provider<DaoSession> mSessionProvider;

  private final Provider<IConfig> mConfigProvider;

  public ConversationsLoader_MembersInjector(
      Provider<DaoSession> mSessionProvider, Provider<IConfig> mConfigProvider) {
    this.mSessionProvider = mSessionProvider;
    this.mConfigProvider = mConfigProvider;
  }

  public static MembersInjector<ConversationsLoader> create(
      Provider<DaoSession> mSessionProvider, Provider<IConfig> mConfigProvider) {
    return new ConversationsLoader_MembersInjector(mSessionProvider, mConfigProvider);
  }

  @Override
  public void injectMembers(ConversationsLoader instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSession = mSessionProvider.get();
    instance.mConfig = mConfigProvider.get();
  }

  /**
   * The static helpers set a single field and do not check for a null instance, so a null one
   * fails on the field assignment.
   */
  public static void injectMSession(
      ConversationsLoader instance, Provider<DaoSession> mSessionProvider) {
    instance.mSession = mSessionProvider.get();
  }

  public static void injectMConfig(
      ConversationsLoader instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }
}
