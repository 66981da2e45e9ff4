/*
 * Replacement for Google Play services vision's Frame (play-services-vision): the real package
 * only forwards to Google Play services, which no machine here has. Only the members the app
 * calls are written.
 */
package com.google.android.gms.vision;

import android.graphics.Bitmap;

/**
 * An image to run a detector on.
 */
public class Frame {

    private Bitmap mBitmap;

    private Frame() {
    }

    public Bitmap getBitmap() {
        return mBitmap;
    }

    /** Builds a frame. */
    public static class Builder {

        private final Frame mFrame = new Frame();

        public Builder setBitmap(Bitmap bitmap) {
            mFrame.mBitmap = bitmap;
            return this;
        }

        public Frame build() {
            // A frame with no bitmap set is returned here, and detect then fails on it; Play
            // services' build throws when no image data was set.
            return mFrame;
        }
    }
}
