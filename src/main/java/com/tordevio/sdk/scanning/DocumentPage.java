/*
 * Pairs a page number with its ImageSet, which may be null until images are attached.
 */
package com.tordevio.sdk.scanning;

/**
 * One page of a document: its number and the images taken of it.
 */
public class DocumentPage {

    /**
     * Starts at 1, so a page that never had its number set counts as the first page.
     */
    protected int mPageNumber = 1;
    protected ImageSet mImageSet;

    public int getPageNumber() {
        return mPageNumber;
    }

    public void setPageNumber(int pageNumber) {
        mPageNumber = pageNumber;
    }

    public ImageSet getImageSet() {
        return mImageSet;
    }

    public void setImageSet(ImageSet imageSet) {
        mImageSet = imageSet;
    }

    @Override
    public String toString() {
        return "DocumentPage{" + mPageNumber + ", " + mImageSet + "}";
    }
}
