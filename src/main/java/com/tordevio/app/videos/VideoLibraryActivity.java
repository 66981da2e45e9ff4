package com.tordevio.app.videos;

import android.os.Bundle;
import android.widget.ListView;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import javax.inject.Inject;

/**
 * The video library of {@code ARG_VIDEO_LIBRARY_SLUG}, titled {@code ARG_VIDEO_LIBRARY_LABEL}.
 */
public class VideoLibraryActivity extends InjectingActionBarDrawerActivity {

    @Inject protected IConfig mConfig;
    @Inject protected ConversationManager mConversationManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplicationContext()).getAppComponent().inject(this);
        String label = getIntent().getStringExtra("ARG_VIDEO_LIBRARY_LABEL");
        setTitle(label != null ? label : "Videos");
        setContentView(new ListView(this));
    }
}
