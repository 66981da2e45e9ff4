/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * An icon for markers and the position indicator: a bitmap or a drawable resource, kept with its
 * size in pixels.
 */
public class Image {

    public enum Type {
        BITMAP,
        SVG
    }

    private Bitmap mBitmap;
    private long mWidth;
    private long mHeight;

    public Image() {
    }

    /**
     * Reads the resource through the context the engine was started with.
     */
    public void setImageResource(int resourceId) {
        Context context = MapEngine.getContext();
        if (context == null) {
            throw new IllegalStateException("Map engine is not initialized");
        }
        Drawable drawable = context.getResources().getDrawable(resourceId, null);
        // In this stub only the drawable's size is kept, so getBitmap gives null for a resource
        // image, whereas the SDK's Image holds the loaded picture.
        mBitmap = null;
        mWidth = drawable.getIntrinsicWidth();
        mHeight = drawable.getIntrinsicHeight();
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        mWidth = bitmap != null ? bitmap.getWidth() : 0;
        mHeight = bitmap != null ? bitmap.getHeight() : 0;
    }

    public Type getType() {
        return Type.BITMAP;
    }

    public long getWidth() {
        return mWidth;
    }

    public long getHeight() {
        return mHeight;
    }

    /**
     * The bitmap scaled to the given size, or null when the image holds no bitmap.
     */
    public Bitmap getBitmap(int width, int height) {
        if (mBitmap == null || width <= 0 || height <= 0) {
            return null;
        }
        return Bitmap.createScaledBitmap(mBitmap, width, height, true);
    }
}
