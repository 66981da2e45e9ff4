/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.search;

/**
 * Receives the answer of a search request.
 */
public interface ResultListener<T> {
    void onCompleted(T data, ErrorCode error);
}
