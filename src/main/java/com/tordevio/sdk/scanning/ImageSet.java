/*
 * Immutable record of one stored page image: the file paths of the full image and its thumbnail,
 * plus the full image's size.
 */
package com.tordevio.sdk.scanning;

import java.io.File;

/**
 * The images of one captured page, in the app's storage: the full image and a small thumbnail
 * for lists, with the full image's size.
 */
public class ImageSet {

    protected final File mImageFile;
    protected final File mThumbnailFile;
    /**
     * Width and height are those of the full image file, as ImageSetFactory read them from its
     * header, not the thumbnail's.
     */
    protected final int mWidth;
    protected final int mHeight;

    public ImageSet(File imageFile, File thumbnailFile, int width, int height) {
        mImageFile = imageFile;
        mThumbnailFile = thumbnailFile;
        mWidth = width;
        mHeight = height;
    }

    public File getImageFile() {
        return mImageFile;
    }

    public File getThumbnailFile() {
        return mThumbnailFile;
    }

    public int getWidth() {
        return mWidth;
    }

    public int getHeight() {
        return mHeight;
    }

    @Override
    public String toString() {
        // The thumbnail file is left out; only the full image and its size are printed.
        return "ImageSet{" + mImageFile + ", " + mWidth + "x" + mHeight + "}";
    }
}
