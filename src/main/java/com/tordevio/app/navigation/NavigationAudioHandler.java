/*
 * Controls the volume of the HERE navigation voice player in response to audio focus changes and
 * to explicit mute and duck calls, and intercepts stopover announcements. The constructor
 * registers the handler as the player's delegate and release clears it. The mIsMuted flag keeps
 * focus changes from lowering or raising the volume while muted. duck and unduck ignore the flag
 * and set the volume directly. playText returns true only for stopover phrases.
 */
package com.tordevio.app.navigation;

import android.media.AudioManager;
import android.util.Log;

import com.here.android.mpa.guidance.AudioPlayerDelegate;
import com.here.android.mpa.guidance.NavigationManager;

/**
 * Monitors audio focus changes during navigation.
 */
public class NavigationAudioHandler implements AudioManager.OnAudioFocusChangeListener, AudioPlayerDelegate {

    private static final String LOG_TAG = NavigationAudioHandler.class.getName();

    private NavigationManager.AudioPlayer mAudioPlayer;

    private boolean mIsMuted = false;

    public NavigationAudioHandler(NavigationManager.AudioPlayer player) {
        this.mAudioPlayer = player;
        this.mAudioPlayer.setDelegate(this);
    }

    public void release() {
        mAudioPlayer.setDelegate(null);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(LOG_TAG, "onAudioFocusChange(): " + focusChange);
        // Any other focus value, including a permanent loss, leaves the volume unchanged.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (!mIsMuted) {
                    Log.d(LOG_TAG, "Lower volume.");
                    mAudioPlayer.setVolume(0.3f);
                }
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                if (!mIsMuted) {
                    Log.d(LOG_TAG, "Raise volume.");
                    mAudioPlayer.setVolume(1.0f);
                }
                break;
        }
    }

    /**
     * Stops the current prompt and sets the volume to zero. Focus changes cannot raise it again
     * until unmute clears the flag.
     */
    public void mute() {
        mIsMuted = true;
        mAudioPlayer.stop();
        mAudioPlayer.setVolume(0.0f);
    }

    public void unmute() {
        mIsMuted = false;
        mAudioPlayer.setVolume(1.0f);
    }

    public void duck() {
        mAudioPlayer.setVolume(0.3f);
    }

    public void unduck() {
        mAudioPlayer.setVolume(1.0f);
    }

    public boolean isMuted() {
        return mIsMuted;
    }

    public void stop() {
        mAudioPlayer.stop();
    }

    @Override
    public boolean playFiles(String[] files) {
        return false;
    }

    @Override
    public boolean playText(String tts) {
        Log.d(LOG_TAG, "playText(): " + tts);
        if (tts != null) {
            // Lowercasing and trimming lets "You have reached your stopover " match the lowercase
            // patterns below.
            tts = tts.toLowerCase().trim();
        } else {
            return false;
        }

        // Handle stopover announcements here instead of the default player.
        if (tts.contains("have reached your stopover")
                || tts.matches("(^after .+? you will reach your stopover)|(^you have reached your stopover)")) {
            // For example, "after 500 m you will reach your stopover" matches the first regex
            // alternative. matches() needs the whole string to match, and .+? covers the distance
            // part.
            return true;
        }

        return false;
    }
}
