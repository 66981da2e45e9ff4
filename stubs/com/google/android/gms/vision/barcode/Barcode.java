/*
 * Replacement for Google Play services vision's Barcode (play-services-vision): the real package
 * only forwards to Google Play services, which no machine here has. Only the members the app
 * calls are written.
 */
package com.google.android.gms.vision.barcode;

import android.graphics.Rect;

/**
 * A barcode found in a frame: its text and where it lies.
 */
public class Barcode {

    /** The barcode's value as encoded. */
    public String rawValue;

    private final Rect mBoundingBox;

    Barcode(String rawValue, Rect boundingBox) {
        this.rawValue = rawValue;
        mBoundingBox = boundingBox;
    }

    public Rect getBoundingBox() {
        return mBoundingBox;
    }
}
