/*
 * Walks from sign-in through the menu into the video library and waits for the list to load from
 * the server. It then taps the only entry and checks that the player receives that video's handle
 * and URL. Finally it plays the video to its end by calling the player's listeners directly, and
 * checks the result the player finishes with.
 */
package com.tordevio.app.videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;

import com.tordevio.app.Screens;
import com.tordevio.app.ServerRule;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The menu's video library lists the server's active videos; a tap plays one, and its
 * completion comes back as the player's result.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoActivityTest {

    @Rule
    public ServerRule mServer = new ServerRule();

    @Test
    public void libraryListsTheActiveVideosAndATapPlaysOneToItsCompletion() throws Exception {
        // signIn returns the signed-in screen, and openMenu returns the screen the menu entry
        // opened, cast here to the library.
        VideoLibraryActivity library = (VideoLibraryActivity) Screens.openMenu(Screens.signIn("JDOE", "truck123"), "Training videos");
        // The list fills asynchronously, so the test waits for a count above zero before checking
        // for exactly one.
        ServerRule.await(() -> library.mListView.getCount() > 0);
        assertEquals(1, library.mListView.getCount());
        assertEquals("Winter driving", library.mListView.getItemAtPosition(0));

        // A click with a null view at position 0 and id 0 selects the first entry.
        library.mListView.performItemClick(null, 0, 0);
        // Unlike getNext, peek leaves the started intent queued.
        assertEquals("safety-101", shadowOf(library).peekNextStartedActivityForResult().intent
                .getStringExtra(VideoActivity.VIDEO_HANDLE));
        VideoActivity player = (VideoActivity) Screens.next(library);
        // The video URI is set asynchronously after the player starts.
        ServerRule.await(() -> shadowOf(player.mVideoView).getVideoURIString() != null);
        String url = "http://127.0.0.1:8080/media/safety-101.mp4";
        assertEquals(url, shadowOf(player.mVideoView).getVideoURIString());

        // The player's part: the video is prepared and plays to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(120000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepare();
        // Calls the listeners the activity set on its VideoView, with a prepared player, in the
        // order playback would.
        shadowOf(player.mVideoView).getOnPreparedListener().onPrepared(mediaPlayer);
        shadowOf(player.mVideoView).getOnCompletionListener().onCompletion(mediaPlayer);

        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        assertEquals(VideoActivity.COMPLETE, shadowOf(player).getResultIntent().getStringExtra(VideoActivity.COMPLETION_EXTRA));
        // The 0 default of getLongExtra means a missing extra fails this check unless the id is 0.
        assertEquals((long) player.mVideo.getId(), shadowOf(player).getResultIntent().getLongExtra(VideoActivity.VIDEO_ID, 0));
    }
}
