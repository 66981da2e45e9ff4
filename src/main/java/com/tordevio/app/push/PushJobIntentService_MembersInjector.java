/*
 * Static helpers that each set one manager field of a PushJobIntentService from its Provider. Each
 * call asks its provider for a value at injection time, so the field holds whatever the provider
 * returns then; the fields must be reachable from this package.
 */
package com.tordevio.app.push;

import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.scanning.RescanManager;

import javax.inject.Provider;

/**
 * Dagger members injector (in the checked-in style) that fills PushJobIntentService's managers.
 */
public final class PushJobIntentService_MembersInjector {

  /**
   * The private constructor means the class is never instantiated and only its static methods are
   * used.
   */
  private PushJobIntentService_MembersInjector() {}

  public static void injectMRescanManager(PushJobIntentService instance, Provider<RescanManager> mRescanManager) {
    instance.mRescanManager = mRescanManager.get();
  }

  public static void injectMConversationManager(PushJobIntentService instance, Provider<ConversationManager> mConversationManager) {
    instance.mConversationManager = mConversationManager.get();
  }

  public static void injectMSessionManager(PushJobIntentService instance, Provider<SessionManager> mSessionManager) {
    instance.mSessionManager = mSessionManager.get();
  }
}
