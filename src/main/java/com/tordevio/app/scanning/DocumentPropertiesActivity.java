package com.tordevio.app.scanning;

import android.app.Activity;
import android.os.Bundle;

/**
 * The document's properties (the metadata form of {@code ARG_FORM_CODE}), first step of a scan flow.
 */
public class DocumentPropertiesActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Document properties");
    }
}
