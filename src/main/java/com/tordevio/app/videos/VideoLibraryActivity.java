/*
 * Shows the ConversationManager's active videos as a plain list of titles, filled from what is
 * already held and again after each messaging sync ends. A tap starts VideoActivity for a result
 * with the tapped video's handle. The list position indexes mVideos, so showVideos replaces
 * mVideos and the adapter together.
 */
package com.tordevio.app.videos;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.tordevio.app.InjectingActionBarDrawerActivity;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Video;
import com.tordevio.sdk.messaging.event.MessagingSyncEndedEvent;
import com.tordevio.sdk.util.IConfig;
import com.tordevio.sdk.util.inject.InjectingApplication;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The video library of {@code ARG_VIDEO_LIBRARY_SLUG}, titled {@code ARG_VIDEO_LIBRARY_LABEL}: the
 * active videos that the ConversationManager holds, by title, synced when the screen opens. A tap
 * plays the video in VideoActivity, which returns its completion.
 */
public class VideoLibraryActivity extends InjectingActionBarDrawerActivity {

    /**
     * The request code passed to VideoActivity.
     */
    private static final int PLAY_VIDEO = 1;

    @Inject protected IConfig mConfig;
    @Inject protected ConversationManager mConversationManager;

    protected ListView mListView;
    protected List<Video> mVideos = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((InjectingApplication) getApplicationContext()).getAppComponent().inject(this);
        String label = getIntent().getStringExtra("ARG_VIDEO_LIBRARY_LABEL");
        setTitle(label != null ? label : "Videos");
        mListView = new ListView(this);
        mListView.setOnItemClickListener((parent, view, position, id) -> startActivityForResult(
                new Intent(this, VideoActivity.class)
                        .putExtra(VideoActivity.VIDEO_HANDLE, mVideos.get(position).getHandle()), PLAY_VIDEO));
        setContentView(mListView);
        // Shows the held videos at once; syncForeground(false) then asks for fresh ones, and
        // onEventMainThread redraws on MessagingSyncEndedEvent.
        showVideos();
        mConversationManager.syncForeground(false);
    }

    /**
     * EventBus delivers this on the main thread, so it can touch the list view.
     */
    public void onEventMainThread(MessagingSyncEndedEvent event) {
        showVideos();
    }

    protected void showVideos() {
        // The list is replaced rather than updated in place, so the click handler always indexes
        // the list the adapter was built from.
        mVideos = mConversationManager.getActiveVideos();
        List<String> titles = new ArrayList<>();
        for (Video video : mVideos) {
            titles.add(video.getTitle());
        }
        mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }
}
