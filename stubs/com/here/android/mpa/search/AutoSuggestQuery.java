/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.search;

/**
 * A suggested completion of the typed text. The stand-in suggests places only.
 */
public abstract class AutoSuggestQuery extends AutoSuggest {

    public abstract String getQueryCompletion();
}
