/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

/**
 * Categories of map icons that can be shown or hidden.
 */
public enum IconCategory {
    ALL
}
