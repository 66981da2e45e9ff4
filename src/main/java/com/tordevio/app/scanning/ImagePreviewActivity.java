package com.tordevio.app.scanning;

import android.app.Activity;
import android.os.Bundle;

/**
 * The captured or imported page's preview (the document's incomplete page).
 */
public class ImagePreviewActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(getIntent().getBooleanExtra(CaptureActivity.ARG_PHOTOGRAPH_MODE, false) ? "Photograph" : "Document page");
    }
}
