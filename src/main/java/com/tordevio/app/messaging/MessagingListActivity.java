/*
 * Base for the messaging screens: it builds a bare ListView, starts loader 0 with the subclass as
 * callbacks, registers on the EventBus and asks ConversationManager for a foreground sync. Each
 * MessagingSyncEndedEvent restarts loader 0, so subclasses only create loaders and fill mListView.
 */
package com.tordevio.app.messaging;

import android.os.Bundle;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.event.MessagingSyncEndedEvent;

import de.greenrobot.event.EventBus;

/**
 * A list that the ConversationManager holds, read by the screen's loader: synced when the screen
 * opens and read again after each sync.
 */
public abstract class MessagingListActivity<T> extends FragmentActivity implements LoaderManager.LoaderCallbacks<T> {

    protected ListView mListView;
    protected ConversationManager mConversationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mListView = new ListView(this);
        setContentView(mListView);
        // The loader is set up before the sync is requested, so a sync that ends later restarts an
        // existing loader.
        LoaderManager.getInstance(this).initLoader(0, null, this);
        EventBus.getDefault().register(this);
        mConversationManager = ((Application) getApplication()).getAppComponent().conversationManager();
        mConversationManager.syncForeground(false);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy stops sync events from restarting the loaders of a
        // destroyed screen.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(MessagingSyncEndedEvent event) {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onLoaderReset(Loader<T> loader) {
    }
}
