/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.search;

/**
 * One suggestion for the text typed so far.
 */
public abstract class AutoSuggest {

    public enum Type {
        PLACE,
        QUERY,
        SEARCH
    }

    public abstract Type getType();

    public abstract String getTitle();

    /**
     * The title with the typed text in bold markup.
     */
    public abstract String getHighlightedTitle();

    public abstract String getUrl();
}
