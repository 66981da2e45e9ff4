/*
 * Overrides only getTitleExtra, handing the key ARG_NEWS_TITLE to PlainListActivity.
 */
package com.tordevio.app.news;

import com.tordevio.app.PlainListActivity;

/**
 * The news feed screen (ARG_NEWS_TITLE, ARG_NEWS_FEED_SLUG).
 */
public class NewsListActivity extends PlainListActivity {

    @Override
    protected String getTitleExtra() {
        return "ARG_NEWS_TITLE";
    }
}
