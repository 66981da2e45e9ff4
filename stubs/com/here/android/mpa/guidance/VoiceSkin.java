/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.guidance;

/**
 * An installed voice. No voice is served to the stand-in, so none is installed.
 */
public abstract class VoiceSkin {

    public abstract long getId();

    public abstract String getVersion();
}
