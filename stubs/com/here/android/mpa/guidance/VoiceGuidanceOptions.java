/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.guidance;

/**
 * Voice settings of guidance.
 */
public class VoiceGuidanceOptions {

    private VoiceSkin mVoiceSkin;

    VoiceGuidanceOptions() {
    }

    /**
     * The skin is only stored and nothing reads it, so no guidance voice is played.
     */
    public void setVoiceSkin(VoiceSkin voiceSkin) {
        mVoiceSkin = voiceSkin;
    }
}
