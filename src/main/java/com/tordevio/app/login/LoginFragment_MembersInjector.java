/*
 * Fills LoginFragment's two @Inject fields from Dagger providers, calling get() on each provider
 * once per injection.
 */
package com.tordevio.app.login;

import com.tordevio.app.opencab.OpenCabManager;
import com.tordevio.sdk.auth.AuthManager;

import dagger.MembersInjector;

import javax.inject.Provider;

/**
 * Holds providers rather than instances, so whether each injection gets new or shared objects
 * depends on the providers' scope.
 */
public final class LoginFragment_MembersInjector implements MembersInjector<LoginFragment> {
  private final Provider<AuthManager> mAuthProvider;

  private final Provider<OpenCabManager> mOpenCabManagerProvider;

  public LoginFragment_MembersInjector(
      Provider<AuthManager> mAuthProvider, Provider<OpenCabManager> mOpenCabManagerProvider) {
    this.mAuthProvider = mAuthProvider;
    this.mOpenCabManagerProvider = mOpenCabManagerProvider;
  }

  public static MembersInjector<LoginFragment> create(
      Provider<AuthManager> mAuthProvider, Provider<OpenCabManager> mOpenCabManagerProvider) {
    return new LoginFragment_MembersInjector(mAuthProvider, mOpenCabManagerProvider);
  }

  @Override
  public void injectMembers(LoginFragment instance) {
    // Rejects a null fragment before any field is touched.
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mAuth = mAuthProvider.get();
    instance.mOpenCabManager = mOpenCabManagerProvider.get();
  }

  /**
   * The static helpers each set one field from a fresh provider get(), without the null check that
   * injectMembers performs.
   */
  public static void injectMAuth(LoginFragment instance, Provider<AuthManager> mAuthProvider) {
    instance.mAuth = mAuthProvider.get();
  }

  public static void injectMOpenCabManager(
      LoginFragment instance, Provider<OpenCabManager> mOpenCabManagerProvider) {
    instance.mOpenCabManager = mOpenCabManagerProvider.get();
  }
}
