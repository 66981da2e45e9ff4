/*
 * Shows one conversation as a flat list of "author: text" rows. MessagingListActivity creates
 * loader 0 in onCreate and restarts it after each messaging sync; this class also restarts it on
 * MessageArrivedEvent. onCreateLoader picks which ConversationLoader to build from the intent
 * extras, and onLoadFinished keeps the result in mConversation and builds a new adapter each time.
 */
package com.tordevio.app.messaging;

import android.os.Bundle;
import android.widget.ArrayAdapter;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.sdk.messaging.dao.Conversation;
import com.tordevio.sdk.messaging.dao.Tx;
import com.tordevio.sdk.messaging.event.MessageArrivedEvent;
import com.tordevio.sdk.messaging.forms.loader.ConversationLoader;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.ArrayList;
import java.util.List;

/**
 * One conversation's messages, found by {@code ARG_CONVERSATION_ID} or by one of its messages'
 * {@code ARG_TRANSACTION_UUID}, synced when the screen opens and reloaded after each sync and when
 * a message arrives; titled with its subject. A message without a body shows its form's values, or
 * else the subject.
 */
public class ConversationDetailActivity extends MessagingListActivity<Conversation> {

    /**
     * Last loaded conversation, or null when the loader found none.
     */
    protected Conversation mConversation;

    public void onEventMainThread(MessageArrivedEvent event) {
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public Loader<Conversation> onCreateLoader(int id, Bundle args) {
        InjectingApplication application = (InjectingApplication) getApplication();
        String transactionUuid = getIntent().getStringExtra("ARG_TRANSACTION_UUID");
        // A transaction UUID takes priority: when both extras are present the conversation id is
        // ignored.
        if (transactionUuid != null) {
            return new ConversationLoader(application, transactionUuid);
        }
        // Without the extra the id falls back to 0.
        return new ConversationLoader(application, getIntent().getLongExtra("ARG_CONVERSATION_ID", 0));
    }

    @Override
    public void onLoadFinished(Loader<Conversation> loader, Conversation conversation) {
        mConversation = conversation;
        List<String> messages = new ArrayList<>();
        // A null result leaves the title unchanged and shows an empty list.
        if (conversation != null) {
            setTitle(conversation.getSubject());
            for (Tx tx : conversation.getTxs()) {
                // Text is the body first, then the form data, then the conversation subject.
                messages.add(tx.getAuthor() + ": " + (tx.getBody() != null ? tx.getBody()
                        : tx.getData() != null ? tx.getData() : conversation.getSubject()));
            }
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, messages));
    }
}
