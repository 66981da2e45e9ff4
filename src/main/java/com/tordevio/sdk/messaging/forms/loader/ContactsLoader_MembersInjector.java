/*
 * Fills the two injected fields of a ContactsLoader, the messaging DaoSession and the IConfig, by
 * calling get() on each provider at the moment of injection. injectMembers sets both and rejects a
 * null loader; each static helper sets one field and skips that check.
 */
package com.tordevio.sdk.messaging.forms.loader;

import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class ContactsLoader_MembersInjector implements MembersInjector<ContactsLoader> {
  private final Provider<DaoSession> mSessionProvider;

  private final Provider<IConfig> mConfigProvider;

  public ContactsLoader_MembersInjector(
      Provider<DaoSession> mSessionProvider, Provider<IConfig> mConfigProvider) {
    this.mSessionProvider = mSessionProvider;
    this.mConfigProvider = mConfigProvider;
  }

  public static MembersInjector<ContactsLoader> create(
      Provider<DaoSession> mSessionProvider, Provider<IConfig> mConfigProvider) {
    return new ContactsLoader_MembersInjector(mSessionProvider, mConfigProvider);
  }

  @Override
  public void injectMembers(ContactsLoader instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mSession = mSessionProvider.get();
    instance.mConfig = mConfigProvider.get();
  }

  /**
   * With no null check here, a null instance fails on the field write instead of with the explicit
   * message used in injectMembers.
   */
  public static void injectMSession(
      ContactsLoader instance, Provider<DaoSession> mSessionProvider) {
    instance.mSession = mSessionProvider.get();
  }

  public static void injectMConfig(ContactsLoader instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }
}
