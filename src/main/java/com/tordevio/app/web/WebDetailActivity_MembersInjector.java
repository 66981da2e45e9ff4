/*
 * Fills a WebDetailActivity's injected fields from six providers given at construction. The five
 * fields declared by InjectingActionBarMotionActivity are set first, in a fixed order, through
 * that class's injector's static helpers. mSessionManager, the only field WebDetailActivity adds,
 * is then set directly. Each provider's get() is called once per injectMembers call, so the
 * activity keeps whatever each provider returns at that moment.
 */
package com.tordevio.app.web;

import com.tordevio.app.InjectingActionBarMotionActivity_MembersInjector;
import com.tordevio.app.inmotion.InMotionDetector;
import com.tordevio.app.opencab.OpenCabManager;
import com.tordevio.sdk.auth.SessionManager;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;

import dagger.MembersInjector;

import de.greenrobot.event.EventBus;

import java.util.Objects;

import javax.inject.Provider;

/**
 * Holds no per-activity state, so one instance can inject any number of activities.
 */
public final class WebDetailActivity_MembersInjector implements MembersInjector<WebDetailActivity> {
    private final Provider<IConfig> mConfigProvider;
    private final Provider<EventBus> mEventBusProvider;
    private final Provider<InMotionDetector> mInMotionDetectorProvider;
    private final Provider<ConversationManager> mConversationManagerProvider;
    private final Provider<OpenCabManager> mOpenCabManagerProvider;
    private final Provider<SessionManager> mSessionManagerProvider;

    public WebDetailActivity_MembersInjector(
            Provider<IConfig> mConfigProvider,
            Provider<EventBus> mEventBusProvider,
            Provider<InMotionDetector> mInMotionDetectorProvider,
            Provider<ConversationManager> mConversationManagerProvider,
            Provider<OpenCabManager> mOpenCabManagerProvider,
            Provider<SessionManager> mSessionManagerProvider) {
        this.mConfigProvider = mConfigProvider;
        this.mEventBusProvider = mEventBusProvider;
        this.mInMotionDetectorProvider = mInMotionDetectorProvider;
        this.mConversationManagerProvider = mConversationManagerProvider;
        this.mOpenCabManagerProvider = mOpenCabManagerProvider;
        this.mSessionManagerProvider = mSessionManagerProvider;
    }

    /**
     * Factory with the same parameter order as the constructor; it only calls that constructor.
     */
    public static MembersInjector<WebDetailActivity> create(
            Provider<IConfig> mConfigProvider,
            Provider<EventBus> mEventBusProvider,
            Provider<InMotionDetector> mInMotionDetectorProvider,
            Provider<ConversationManager> mConversationManagerProvider,
            Provider<OpenCabManager> mOpenCabManagerProvider,
            Provider<SessionManager> mSessionManagerProvider) {
        return new WebDetailActivity_MembersInjector(mConfigProvider,
                mEventBusProvider,
                mInMotionDetectorProvider,
                mConversationManagerProvider,
                mOpenCabManagerProvider,
                mSessionManagerProvider);
    }

    @Override
    public void injectMembers(WebDetailActivity instance) {
        // A null activity fails here with a NullPointerException carrying this message, before any
        // provider is called.
        Objects.requireNonNull(instance, "Cannot inject members into a null reference");
        // The superclass fields go first, so all of them are set before mSessionManager.
        InjectingActionBarMotionActivity_MembersInjector.injectMConfig(instance, this.mConfigProvider);
        InjectingActionBarMotionActivity_MembersInjector.injectMEventBus(instance, this.mEventBusProvider);
        InjectingActionBarMotionActivity_MembersInjector.injectMInMotionDetector(instance, this.mInMotionDetectorProvider);
        InjectingActionBarMotionActivity_MembersInjector.injectMConversationManager(instance, this.mConversationManagerProvider);
        InjectingActionBarMotionActivity_MembersInjector.injectMOpenCabManager(instance, this.mOpenCabManagerProvider);
        // The same assignment as injectMSessionManager, done inline.
        instance.mSessionManager = mSessionManagerProvider.get();
    }

    /**
     * Sets only mSessionManager, for callers that inject that one field without the superclass
     * ones.
     */
    public static void injectMSessionManager(WebDetailActivity instance, Provider<SessionManager> mSessionManagerProvider) {
        instance.mSessionManager = mSessionManagerProvider.get();
    }

}
