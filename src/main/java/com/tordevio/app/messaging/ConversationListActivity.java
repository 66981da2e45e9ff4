/*
 * Lists conversation subjects loaded by ConversationsLoader and opens ConversationDetailActivity
 * on tap. The base class syncs and starts loader 0; this class adds a restart on
 * MessageArrivedEvent. mConversations must stay index-aligned with the adapter rows, because the
 * click handler maps a tapped position back to a conversation through it.
 */
package com.tordevio.app.messaging;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.event.MessageArrivedEvent;
import com.tordevio.sdk.messaging.forms.loader.ConversationsLoader;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * The conversations stored by the last sync, synced when the screen opens and reloaded after each
 * sync and when a message arrives; a tap opens one.
 */
public class ConversationListActivity extends MessagingListActivity<List<Conversation>> {

    /**
     * Never null: it starts empty, and a null load result is replaced by an empty list.
     */
    protected List<Conversation> mConversations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Messages");
        // Passes only the conversation id, so the detail screen takes the ARG_CONVERSATION_ID
        // branch of its loader.
        mListView.setOnItemClickListener((parent, view, position, id) -> startActivity(
                new Intent(this, ConversationDetailActivity.class)
                        .putExtra("ARG_CONVERSATION_ID", mConversations.get(position).getId())));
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
        // Rows follow the list's order, so the row at position i is mConversations.get(i) in the
        // click handler.
        for (Conversation conversation : mConversations) {
            subjects.add(conversation.getSubject());
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, subjects));
    }
}
