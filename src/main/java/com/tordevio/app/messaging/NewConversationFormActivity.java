package com.tordevio.app.messaging;

import android.app.Activity;
import android.os.Bundle;

/**
 * The message form of {@code ARG_FORM_CODE} (titled with it); the form itself is the forms
 * work's FormFragment.
 */
public class NewConversationFormActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String formCode = getIntent().getStringExtra("ARG_FORM_CODE");
        setTitle(formCode != null ? formCode : "New message");
    }
}
