/*
 * Only supplies ARG_SCREEN_LABEL as the title extra; the code and JSON extras aren't read here.
 */
package com.tordevio.app.screens;

import com.tordevio.app.PlainListActivity;

/**
 * A screen named by code (ARG_SCREEN_LABEL, ARG_SCREEN_CODE, ARG_SCREEN_JSON).
 */
public class ScreenActivity extends PlainListActivity {

    @Override
    protected String getTitleExtra() {
        return "ARG_SCREEN_LABEL";
    }
}
