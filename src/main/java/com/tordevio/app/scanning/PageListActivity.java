package com.tordevio.app.scanning;

import android.app.Activity;
import android.os.Bundle;

/**
 * The pages of the document being scanned.
 */
public class PageListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Pages");
    }
}
