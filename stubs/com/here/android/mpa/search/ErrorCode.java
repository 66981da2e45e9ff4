/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.search;

/**
 * Outcome of a search request. BAD_REQUEST: blank text; NOT_INITIALIZED: the engine has not
 * started.
 */
public enum ErrorCode {
    NONE,
    BAD_REQUEST,
    NOT_INITIALIZED
}
