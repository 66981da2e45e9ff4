package com.tordevio.app.videos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.tordevio.app.R;
import com.tordevio.sdk.messaging.ConversationManager;
import com.tordevio.sdk.messaging.dao.Video;
import com.tordevio.sdk.util.inject.InjectingApplication;
import com.tordevio.sdk.util.view.ColoredProgressDialog;

import javax.inject.Inject;

public class VideoActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks {
  private static final String LOG_TAG = VideoActivity.class.getName();

  /**
   * Callers pass VIDEO_ID, VIDEO_HANDLE or a URL extra in; COMPLETION_EXTRA, and VIDEO_ID when
   * known, come back in the result intent.
   */
  public static final String VIDEO_ID = "VIDEO_ID";
  public static final String VIDEO_HANDLE = "VIDEO_HANDLE";
  public static final String VIDEO_URL_EXTRA = "VIDEO_URL_EXTRA";
  public static final String ADAPTIVE_VIDEO_URL_EXTRA = "ADAPTIVE_VIDEO_URL_EXTRA";
  public static final String COMPLETION_EXTRA = "COMPLETION_EXTRA";

  public static final String COMPLETE = "COMPLETE";
  public static final String PARTIAL = "PARTIAL";

  /**
   * Progress must strictly exceed this: 91 s of 100 s gives 0.91 and COMPLETE, while exactly 90 s
   * gives 0.9 and PARTIAL.
   */
  private static final float COMPLETE_THRESHOLD = 0.9F;

  protected MediaController mMediaController;

  protected VideoView mVideoView;
  protected ColoredProgressDialog mProgressDialog;

  @Inject protected ConversationManager mConversationManager;

  protected Video mVideo;
  protected String mVideoHandle;
  protected MediaPlayer mPlayer;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Injection has to come before the loader below, which uses mConversationManager; the cast
    // assumes the application class implements InjectingApplication.
    InjectingApplication application = (InjectingApplication) getApplicationContext();
    application.getAppComponent().inject(this);
    setContentView(R.layout.activity_video);

    mVideoView = findViewById(R.id.video_view);
    mMediaController = new MediaController(this, true);
    mVideoView.setMediaController(mMediaController);

    // Built before the listeners are wired, because each listener dismisses it.
    mProgressDialog = buildProgressDialog();
    // The field is set only once playback is prepared, so before that prepareToFinish sees null
    // and reports progress 0.
    mVideoView.setOnPreparedListener(
        player -> {
          mProgressDialog.dismiss();
          mVideoView.start();
          // Shows the playback controls for 1000 ms once playback starts.
          mMediaController.show(1000);
          mPlayer = player;
        });

    mVideoView.setOnCompletionListener(
        player -> {
          mProgressDialog.dismiss();

          // atEnd=true makes position equal the duration, so a prepared player reports progress 1
          // and COMPLETE.
          prepareToFinish(true);
          finish();
        });

    mVideoView.setOnErrorListener(
        (player, what, extra) -> {
          mProgressDialog.dismiss();
          showDialog(getString(R.string.video_playback_error));
          // Returning true marks the error handled, so the VideoView neither shows its own error
          // dialog nor calls the completion listener.
          return true;
        });

    // A handle wins over any URL extra. Loader id 14 must match the cases in onCreateLoader and
    // onLoadFinished, and restartLoader discards any earlier load with that id.
    if (getIntent().hasExtra(VIDEO_HANDLE)) {
      mVideoHandle = getIntent().getStringExtra(VIDEO_HANDLE);
      Log.d(LOG_TAG, "Found video handle: " + mVideoHandle);
      getSupportLoaderManager().restartLoader(14, null, this);
    } else {
      // With no handle and no URL extra, nothing loads and no dialog appears.
      String videoUrl = getVideoUrl();
      if (videoUrl != null) {
        if (checkInternet(videoUrl)) {
          mVideoView.setVideoURI(Uri.parse(videoUrl));
          mProgressDialog.show();
        }
      }
    }

    mVideoView.requestFocus();
  }

  private void prepareToFinish(boolean atEnd) {
    // Check whether video is "complete"
    Intent result = new Intent();

    float progress = 0;
    try {
      int position = 0;
      // Defaults give 0/1 = 0 when no player is ready, rather than 0/0 = NaN.
      int duration = 1;
      if (mPlayer != null) {
        position = atEnd ? mPlayer.getDuration() : mPlayer.getCurrentPosition();
        duration = mPlayer.getDuration();
      }
      // Float division does not throw: 45000 ms of 60000 ms gives 0.75 and PARTIAL.
      progress = (float) position / (float) duration;

      Log.d(LOG_TAG, "Video event: " + position + "," + duration + "," + progress);
    } catch (Exception e) {
      // Any exception from the player leaves progress at 0, so the result is PARTIAL.
      Log.e(LOG_TAG, "Error getting position from MediaPlayer: " + e.getMessage());
    }

    String completion = progress > COMPLETE_THRESHOLD ? COMPLETE : PARTIAL;
    result.putExtra(COMPLETION_EXTRA, completion);

    // A caller-supplied id wins over the loaded video's id; with neither, the result has no
    // VIDEO_ID.
    if (getIntent().hasExtra(VIDEO_ID)) {
      result.putExtra(VIDEO_ID, getIntent().getLongExtra(VIDEO_ID, 0));
    } else if (mVideo != null) {
      Log.d(LOG_TAG, "Passing back video id: " + mVideo.getId());
      result.putExtra(VIDEO_ID, mVideo.getId());
    }
    if (getIntent().hasExtra("ARG_TODO_HANDLE")) {
      result.putExtra(
          "ARG_TODO_HANDLE",
          getIntent().getStringExtra("ARG_TODO_HANDLE"));
    }
    // RESULT_OK is set even for partial viewing; callers tell the cases apart by COMPLETION_EXTRA.
    setResult(RESULT_OK, result);
  }

  @Override
  public void onBackPressed() {
    // The result must be set before super.onBackPressed finishes the activity, or the caller would
    // not receive it.
    prepareToFinish(false);
    super.onBackPressed();
  }

  protected ColoredProgressDialog buildProgressDialog() {
    ColoredProgressDialog progress = new ColoredProgressDialog(this);
    // Cancelling finishes the activity without prepareToFinish, so no result is set and the caller
    // gets the default canceled result.
    progress.setCancelable(true);
    progress.setMessage("Loading...");
    progress.setOnCancelListener(
        dialog -> {
          VideoActivity.this.finish();
        });
    return progress;
  }

  protected String getVideoUrl() {
    String videoUrl;
    // The SDK level picks exactly one extra with no fallback to the other, so if that extra is
    // missing the result is null.
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      videoUrl = getIntent().getStringExtra(VIDEO_URL_EXTRA);
    } else {
      videoUrl = getIntent().getStringExtra(ADAPTIVE_VIDEO_URL_EXTRA);
    }
    return videoUrl;
  }

  public boolean isNetworkAvailable() {
    ConnectivityManager connectivityManager =
        (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    // A null network info means there is no active network.
    return connectivityManager.getActiveNetworkInfo() != null
        && connectivityManager.getActiveNetworkInfo().isConnected();
  }

  /**
   * The URL argument is not used; on failure the dialog shown ends the activity once it is
   * dismissed.
   */
  private boolean checkInternet(String videoUrl) {
    if (!isNetworkAvailable()) {
      showDialog(getString(R.string.error_no_internet));
      return false;
    }
    return true;
  }

  private void showDialog(String message) {
    AlertDialog.Builder builder =
        new AlertDialog.Builder(VideoActivity.this, AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);

    builder.setTitle(getString(R.string.alert));
    builder.setMessage(message);
    builder.setNegativeButton(
        getString(R.string.cancel),
        (dialog, which) -> {
          dialog.dismiss();
          VideoActivity.this.finish();
        });
    // Not cancelable, so the Cancel button, which also finishes the activity, is the only way out.
    builder.setCancelable(false);
    builder.show();
  }

  // LoaderManager.LoaderCallbacks
  @SuppressWarnings("unchecked")
  @Override
  public Loader onCreateLoader(int loaderId, Bundle args) {
    // Only id 14 is handled; any other id yields null.
    switch (loaderId) {
      case 14:
        Log.d(LOG_TAG, "Initialized VideoActivity loader: " + mVideoHandle);
        return mConversationManager.createVideoLoader(mVideoHandle);
    }
    return null; // Shouldn't happen
  }

  @SuppressWarnings("unchecked")
  @Override
  public void onLoadFinished(Loader loader, Object data) {
    switch (loader.getId()) {
      case 14:
        Log.d(LOG_TAG, "VideoActivity loader finished; data=" + data);
        // Unchecked cast; a null result means no video exists for the handle, and the not-found
        // dialog then ends the activity.
        mVideo = (Video) data;
        if (mVideo != null) {
          Log.d(LOG_TAG, "Found video : " + mVideoHandle);
          if (checkInternet(mVideo.getVideoUrl())) {
            mVideoView.setVideoURI(Uri.parse(mVideo.getVideoUrl()));
            mProgressDialog.show();
          }
        } else {
          showDialog(getString(R.string.error_video_not_found));
        }

        break;
    }
  }

  /**
   * Nothing needs releasing here; mVideo keeps its value after a reset.
   */
  @Override
  public void onLoaderReset(Loader loader) {}
}
