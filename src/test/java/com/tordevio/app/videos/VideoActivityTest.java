package com.tordevio.app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Test
    public void videoByUrlPlaysAndFinishesComplete() throws Exception {
        String url = "http://127.0.0.1/media/safety-101.mp4";
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, new Intent()
                .putExtra(VideoActivity.ADAPTIVE_VIDEO_URL_EXTRA, url).putExtra(VideoActivity.VIDEO_ID, 7L)).setup().get();
        assertEquals(Uri.parse(url), shadowOf(activity.mVideoView).getVideoURIString() == null ? null
                : Uri.parse(shadowOf(activity.mVideoView).getVideoURIString()));
        assertTrue(activity.mProgressDialog.isShowing());

        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(120000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(url);
        player.prepare();
        shadowOf(activity.mVideoView).getOnPreparedListener().onPrepared(player);
        shadowOf(activity.mVideoView).getOnCompletionListener().onCompletion(player);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(VideoActivity.COMPLETE, shadowOf(activity).getResultIntent().getStringExtra(VideoActivity.COMPLETION_EXTRA));
        assertEquals(7L, shadowOf(activity).getResultIntent().getLongExtra(VideoActivity.VIDEO_ID, 0));
    }
}
