/*
 * Fills the three dependency fields of an Entities object from javax.inject Provider objects.
 * injectMembers reads each Provider with get() and assigns the result, while the static inject
 * methods each set one field from a Provider supplied by the caller. Nothing is resolved when the
 * injector is built, only when injection runs.
 */
package com.tordevio.sdk.messaging.forms.internal;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.dao.DaoSession;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class Entities_MembersInjector implements MembersInjector<Entities> {
  private final Provider<IConfig> mConfigProvider;

  private final Provider<SessionManager> mSessionManagerProvider;

  private final Provider<DaoSession> mSessionProvider;

  /**
   * Keeps the providers as given; create simply forwards to this constructor.
   */
  public Entities_MembersInjector(Provider<IConfig> mConfigProvider,
      Provider<SessionManager> mSessionManagerProvider, Provider<DaoSession> mSessionProvider) {
    this.mConfigProvider = mConfigProvider;
    this.mSessionManagerProvider = mSessionManagerProvider;
    this.mSessionProvider = mSessionProvider;
  }

  public static MembersInjector<Entities> create(Provider<IConfig> mConfigProvider,
      Provider<SessionManager> mSessionManagerProvider, Provider<DaoSession> mSessionProvider) {
    return new Entities_MembersInjector(mConfigProvider, mSessionManagerProvider, mSessionProvider);
  }

  @Override
  public void injectMembers(Entities instance) {
    // Rejects a null target with NullPointerException before any provider is called; fields are
    // then set in declaration order, so a provider that throws leaves the later fields unset.
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    instance.mConfig = mConfigProvider.get();
    instance.mSessionManager = mSessionManagerProvider.get();
    instance.mSession = mSessionProvider.get();
  }

  public static void injectMConfig(Entities instance, Provider<IConfig> mConfigProvider) {
    instance.mConfig = mConfigProvider.get();
  }

  public static void injectMSessionManager(Entities instance,
      Provider<SessionManager> mSessionManagerProvider) {
    instance.mSessionManager = mSessionManagerProvider.get();
  }

  public static void injectMSession(Entities instance, Provider<DaoSession> mSessionProvider) {
    instance.mSession = mSessionProvider.get();
  }
}
