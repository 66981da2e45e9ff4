/*
 * Activity that shows no content; it only sets the screen title to "Documents".
 */
package com.tordevio.app.documents;

import android.app.Activity;
import android.os.Bundle;

/**
 * The documents screen (a rescan notification's back stack, the documents action).
 */
public class DocumentListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Documents");
    }
}
