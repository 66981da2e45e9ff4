/*
 * Supplies the ConversationManager field of a VideoActivity from a Dagger Provider. After
 * rejecting a null target, injectMembers delegates to a public static setter that other injectors
 * can reuse. VideoActivity.onCreate needs this field set before it starts its video loader.
 */
package com.tordevio.app.videos;

import com.tordevio.sdk.messaging.ConversationManager;

import dagger.MembersInjector;

import java.util.Objects;

import javax.inject.Provider;

public final class VideoActivity_MembersInjector implements MembersInjector<VideoActivity> {
  private final Provider<ConversationManager> mConversationManagerProvider;

  public VideoActivity_MembersInjector(
      Provider<ConversationManager> mConversationManagerProvider) {
    this.mConversationManagerProvider = mConversationManagerProvider;
  }

  public static MembersInjector<VideoActivity> create(
      Provider<ConversationManager> mConversationManagerProvider) {
    return new VideoActivity_MembersInjector(mConversationManagerProvider);
  }

  @Override
  public void injectMembers(VideoActivity instance) {
    Objects.requireNonNull(instance, "Cannot inject members into a null reference");
    injectMConversationManager(instance, mConversationManagerProvider);
  }

  public static void injectMConversationManager(
      VideoActivity instance, Provider<ConversationManager> mConversationManager) {
    // Reads the provider on each call; the activity dereferences this field when it creates its
    // loader.
    instance.mConversationManager = mConversationManager.get();
  }
}
