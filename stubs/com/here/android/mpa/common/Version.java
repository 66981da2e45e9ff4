/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

/**
 * Version of the map engine.
 */
public class Version {

    public static String getSdkVersion() {
        // The SDK returns its actual version string here.
        return "stand-in";
    }
}
