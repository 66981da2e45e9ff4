/*
 * Static WebView setup that web screens call so each one is configured the same way.
 */
package com.tordevio.app.web;

import android.view.View;
import android.webkit.WebView;

/**
 * WebView settings shared by the web screens.
 */
public class WebUtil {

    /**
     * Draws the page in a hardware layer, for smooth scrolling and zooming.
     */
    public static void handleHardwareAcceleration(WebView view) {
        // A null paint leaves the layer's default compositing.
        view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }
}
