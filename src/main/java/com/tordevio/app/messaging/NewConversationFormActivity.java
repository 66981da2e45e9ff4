/*
 * Hosts FormFragment for one form and decides whether the form belongs to a new conversation. When
 * ARG_WORKFLOW_ACTION is false or absent, it creates a conversation with the contact handle and
 * the title, which is the form code or "New message", and hands that conversation to the fragment.
 */
package com.tordevio.app.messaging;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tordevio.app.Application;
import com.tordevio.sdk.messaging.forms.FormFragment;

/**
 * The message form of {@code ARG_FORM_CODE} (titled with it): FormFragment with this screen's
 * extras, whose result (a workflow action's data) is this screen's. Other forms are sent into a
 * new conversation with the contact {@code ARG_CONTACT_HANDLE}, under this screen's title.
 */
public class NewConversationFormActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String formCode = getIntent().getStringExtra("ARG_FORM_CODE");
        setTitle(formCode != null ? formCode : "New message");
        FormFragment form = FormFragment.host(this);
        if (!getIntent().getBooleanExtra("ARG_WORKFLOW_ACTION", false)) {
            // The title is read after setTitle, so the conversation's subject equals the form code
            // whenever one was given.
            form.setConversation(((Application) getApplication()).getAppComponent().conversationManager()
                    .createConversation(getIntent().getStringExtra("ARG_CONTACT_HANDLE"), getTitle().toString()));
        }
    }
}
