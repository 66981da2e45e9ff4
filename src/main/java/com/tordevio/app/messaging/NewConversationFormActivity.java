package com.tordevio.app.messaging;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.tordevio.sdk.messaging.forms.FormFragment;

/**
 * The message form of {@code ARG_FORM_CODE} (titled with it): FormFragment with this screen's
 * extras, whose result (a workflow action's data) is this screen's.
 */
public class NewConversationFormActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String formCode = getIntent().getStringExtra("ARG_FORM_CODE");
        setTitle(formCode != null ? formCode : "New message");
        FormFragment.host(this);
    }
}
