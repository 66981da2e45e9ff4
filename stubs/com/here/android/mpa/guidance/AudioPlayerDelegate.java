/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.guidance;

/**
 * Takes over voice prompts from the guidance audio player: true means the prompt was handled.
 */
public interface AudioPlayerDelegate {
    boolean playText(String text);

    boolean playFiles(String[] files);
}
