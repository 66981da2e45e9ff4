/*
 * Injects the messaging DaoSession and the IConfig into a ConversationLoader, taking a fresh value
 * from each provider at the time of the call. create() only wraps the two providers in a new
 * injector. injectMembers sets both fields after checking for a null loader, while each static
 * helper sets a single field.
 */
package com.tordevio.sdk.messaging.forms.loader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ConversationLoader_MembersInjector
    implements MembersInjector<ConversationLoader> {
  private final Provider<DaoSession> mSessionProvider;

  private final Provider<IConfig> mConfigProvider;

  public ConversationLoader_MembersInjector(
      Provider<DaoSession> mSessionProvider, Provider<IConfig> mConfigProvider) {
    this.mSessionProvider = mSessionProvider;
    this.mConfigProvider = mConfigProvider;
  }

  public static MembersInjector<ConversationLoader> create(
      Provider<DaoSession> mSessionProvider, Provider<IConfig> mConfigProvider) {
    return new ConversationLoader_MembersInjector(mSessionProvider, mConfigProvider);
  }

  @Override
  public void injectMembers(ConversationLoader instance) {
    // The explicit check gives a clear message instead of the bare failure a field write on null
    // would produce.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSession = mSessionProvider.get();
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMSession(
      ConversationLoader instance, Provider<DaoSession> mSessionProvider) {
    instance.mSession = mSessionProvider.get();
  }

  public static void injectMConfig(
      ConversationLoader instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }
}
