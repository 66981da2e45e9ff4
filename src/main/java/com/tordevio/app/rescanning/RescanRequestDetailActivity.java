package com.tordevio.app.rescanning;

import android.app.Activity;
import android.os.Bundle;

/**
 * The rescan request of {@code ARG_RESCAN_REQUEST_ID}, opened from its notification.
 */
public class RescanRequestDetailActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Rescan request " + getIntent().getStringExtra("ARG_RESCAN_REQUEST_ID"));
    }
}
