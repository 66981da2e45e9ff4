/*
 * Only sets its title to "Capture" after the standard Activity creation; it sets no content view
 * and starts no camera.
 */
package com.tordevio.app.scanning;

import android.app.Activity;
import android.os.Bundle;

/**
 * The capture screen used when the remote config leaves the camera2 capture off.
 */
public class ImageCaptureActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Capture");
    }
}
