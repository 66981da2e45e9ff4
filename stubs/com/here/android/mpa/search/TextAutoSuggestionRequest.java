/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.search;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.GeoCoordinate;
import com.here.android.mpa.common.MapEngine;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Suggestions for typed text. With no place database, the answer is computed from the text: one
 * place suggestion titled with the text, at the coordinates the text gives ("lat, long") or
 * otherwise at the search centre.
 */
public class TextAutoSuggestionRequest {

    private static final Pattern COORDINATES = Pattern.compile("\\s*(-?\\d+(?:\\.\\d+)?)\\s*,\\s*(-?\\d+(?:\\.\\d+)?)\\s*");

    public enum AutoSuggestFilterType {
        ADDRESS
    }

    private final String mText;
    private GeoCoordinate mSearchCenter;
    private int mCollectionSize = 1;
    private EnumSet<AutoSuggestFilterType> mFilters = EnumSet.noneOf(AutoSuggestFilterType.class);

    public TextAutoSuggestionRequest(String text) {
        mText = text;
    }

    public TextAutoSuggestionRequest setSearchCenter(GeoCoordinate center) {
        mSearchCenter = center;
        return this;
    }

    /**
     * This stub gives at most one suggestion, and none when the size is zero or less, whereas the
     * SDK returns up to this many.
     */
    public TextAutoSuggestionRequest setCollectionSize(int size) {
        mCollectionSize = size;
        return this;
    }

    /**
     * This stub stores the filters, but execute never reads them, whereas the SDK limits the
     * suggestions to the filtered types.
     */
    public TextAutoSuggestionRequest setFilters(EnumSet<AutoSuggestFilterType> filters) {
        mFilters = EnumSet.copyOf(filters);
        return this;
    }

    /**
     * Answers on the main thread.
     */
    public ErrorCode execute(ResultListener<List<AutoSuggest>> listener) {
        final List<AutoSuggest> suggestions = new ArrayList<>();
        final ErrorCode error;
        if (!MapEngine.isInitialized()) {
            error = ErrorCode.NOT_INITIALIZED;
        } else if (mText == null || mText.trim().isEmpty()) {
            error = ErrorCode.BAD_REQUEST;
        } else {
            error = ErrorCode.NONE;
            GeoCoordinate position = mSearchCenter;
            Matcher matcher = COORDINATES.matcher(mText);
            if (matcher.matches()) {
                position = new GeoCoordinate(Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)));
            }
            if (mCollectionSize > 0) {
                suggestions.add(new AutoSuggestPlace(mText.trim(), position));
            }
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onCompleted(suggestions, error));
        return error;
    }
}
