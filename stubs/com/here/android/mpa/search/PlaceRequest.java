/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.search;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.MapEngine;

/**
 * Fetches the details of a suggested place: its coordinate and the address read from its text.
 */
public class PlaceRequest {

    private final AutoSuggestPlace mSuggestion;

    PlaceRequest(AutoSuggestPlace suggestion) {
        mSuggestion = suggestion;
    }

    public ErrorCode execute(ResultListener<Place> listener) {
        final ErrorCode error = MapEngine.isInitialized() ? ErrorCode.NONE : ErrorCode.NOT_INITIALIZED;
        final Place place = error == ErrorCode.NONE
                ? new Place(new Location(mSuggestion.getPosition(), new Address(mSuggestion.getTitle())))
                : null;
        new Handler(Looper.getMainLooper()).post(() -> listener.onCompleted(place, error));
        return error;
    }
}
