/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.guidance;

/**
 * A voice of the catalog. No voice is served to the stand-in, so the catalog holds none.
 */
public abstract class VoicePackage {

    public abstract long getId();

    public abstract String getVersion();

    public abstract String getMarcCode();

    public abstract boolean isTts();
}
