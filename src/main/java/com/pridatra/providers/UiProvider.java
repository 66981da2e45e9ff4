/*
 * Base for the host's screen layer: subclasses implement the three screen callbacks, and a shared
 * map keeps the last event of each frame so a screen can replay it.
 */
package com.pridatra.providers;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the drive core's screens. The core's UI2 events (JSON with action, screenName, frameName)
 * arrive through showScreen, updateScreen and hideScreen; the last event of each frame is kept so
 * a screen can ask for it again.
 */
public abstract class UiProvider {

    /** How alerts sound: a tone, a voice, or not at all. */
    public enum AUDIBLE_TYPE { TONE, VOICE, NONE }

    /**
     * Guarded by this instance's lock through the two synchronized accessors. A newer event for a
     * frame replaces the older one, and a frame with no event reads as null.
     */
    private final Map<String, String> mLastEvents = new HashMap<>();

    public synchronized void setLastEvent(String frameName, String evt) {
        mLastEvents.put(frameName, evt);
    }

    public synchronized String getLastEvent(String frameName) {
        return mLastEvents.get(frameName);
    }

    public abstract void showScreen(String evt);

    public abstract void updateScreen(String evt);

    public abstract void hideScreen(String evt);
}
