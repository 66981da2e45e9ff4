/*
 * AppModule always provides RELEASE, shared as one singleton.
 */
package com.tordevio.app;

/**
 * How the app runs: RELEASE on a driver's device; TEST counts the tracking timers in seconds.
 */
public enum AppMode {
    RELEASE,
    TEST
}
