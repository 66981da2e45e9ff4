/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

/**
 * Anything shown on the map that a tap can select: an object the app added, or one of the map's
 * own (proxy) objects.
 */
public abstract class ViewObject {

    public enum Type {
        USER_OBJECT,
        PROXY_OBJECT
    }

    public abstract Type getBaseType();
}
