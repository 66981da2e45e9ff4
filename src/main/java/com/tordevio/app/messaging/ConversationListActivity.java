package com.tordevio.app.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.app.Application;
import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.event.MessageArrivedEvent;
import com.tordevio.sdk.messaging.event.MessagingSyncEndedEvent;
import com.tordevio.sdk.messaging.forms.loader.ConversationsLoader;
import com.tordevio.sdk.util.inject.InjectingApplication;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations stored by the last sync, synced when the screen opens and reloaded after each
 * sync and when a message arrives; a tap opens one.
 */
public class ConversationListActivity extends FragmentActivity
        implements LoaderManager.LoaderCallbacks<List<Conversation>> {

    protected ListView mListView;
    protected List<Conversation> mConversations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Messages");
        mListView = new ListView(this);
        setContentView(mListView);
        mListView.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, ConversationDetailActivity.class)
                        .putExtra("ARG_CONVERSATION_ID", mConversations.get(position).getId())));
        LoaderManager.getInstance(this).initLoader(0, null, this);
        EventBus.getDefault().register(this);
        ((Application) getApplication()).getAppComponent().conversationManager().syncForeground(false);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEventMainThread(MessagingSyncEndedEvent event) {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    public void onEventMainThread(MessageArrivedEvent event) {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public Loader<List<Conversation>> onCreateLoader(int id, Bundle args) {
        return new ConversationsLoader((InjectingApplication) getApplication());
    }

    @Override
    public void onLoadFinished(Loader<List<Conversation>> loader, List<Conversation> conversations) {
        mConversations = conversations != null ? conversations : new ArrayList<>();
        List<String> subjects = new ArrayList<>();
        for (Conversation conversation : mConversations) {
            subjects.add(conversation.getSubject());
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, subjects));
    }

    @Override
    public void onLoaderReset(Loader<List<Conversation>> loader) {
    }
}
