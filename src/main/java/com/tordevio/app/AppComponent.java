package com.tordevio.app;

import com.tordevio.sdk.auth.AppConfigManager;
import com.tordevio.sdk.auth.AuthManager;
import com.tordevio.sdk.loads.LoadManager;
import com.tordevio.sdk.messaging.forms.loader.ContactsLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationLoader;
import com.tordevio.sdk.messaging.forms.loader.ConversationsLoader;
import com.tordevio.sdk.messaging.forms.loader.FormVersionLoader;
import com.tordevio.sdk.scanning.DocumentManager;

import javax.inject.Singleton;

import dagger.Component;
// Push, video
import com.tordevio.app.push.PushJobIntentService;
import com.tordevio.app.videos.VideoActivity;

/**
 * The app's dependency graph: one {@code inject} for each class that injects itself.
 * {@link DaggerAppComponent} implements it.
 */
@Singleton
@Component(modules = AppModule.class)
public interface AppComponent {

    void inject(AppConfigManager appConfigManager);

    void inject(AuthManager authManager);

    void inject(LoadManager loadManager);

    // Messaging
    void inject(ContactsLoader contactsLoader);

    void inject(ConversationLoader conversationLoader);

    void inject(ConversationsLoader conversationsLoader);

    void inject(FormVersionLoader formVersionLoader);

    // Scanning
    DocumentManager documentManager();

    // Push, video
    void inject(PushJobIntentService pushJobIntentService);

    void inject(VideoActivity videoActivity);
}
