/*
 * Gives PlainListActivity no title extra to read; everything else is inherited.
 */
package com.tordevio.app.settings;

import com.tordevio.app.PlainListActivity;

/**
 * The settings screen.
 */
public class SettingsActivity extends PlainListActivity {

    @Override
    protected String getTitleExtra() {
        return null;
    }
}
