/*
 * Holds the in-progress state of one document between scan screens. It keeps an ordered, mutable
 * list of accepted pages and a single pending page. It also has a free-form JSON object and three
 * rescan fields that are only meaningful together. Nothing here links the rescan fields or moves
 * the pending page into the list; callers do both.
 */
package com.tordevio.sdk.scanning;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A document being scanned: its pages, the page being captured, and what the capture recorded
 * about itself. When it rescans a page of an earlier document, it says which page.
 */
public class Document {

    /**
     * Drawn once per instance, so every new Document, including the one DocumentManager makes
     * after a reset, gets a distinct id.
     */
    protected final String mUuid = UUID.randomUUID().toString();
    /**
     * Final but mutable: getPages hands out this list itself, and callers add and remove pages on
     * it directly.
     */
    protected final List<DocumentPage> mPages = new ArrayList<>();
    protected DocumentPage mIncompletePage;
    protected JsonObject mCustom;
    protected boolean mRescanning;
    /**
     * A boxed Integer so it can stay null when nothing was set, unlike DocumentPage's int page
     * number.
     */
    protected Integer mRescanPageNumber;
    protected String mRescanRequestId;

    public String getUuid() {
        return mUuid;
    }

    /** The pages taken so far, in order. */
    public List<DocumentPage> getPages() {
        // Returns the live list, not a copy, so changes by one screen are seen by every holder of
        // this Document.
        return mPages;
    }

    /** The page just captured, before the driver accepts it into the pages. */
    public DocumentPage getIncompletePage() {
        return mIncompletePage;
    }

    public void setIncompletePage(DocumentPage incompletePage) {
        mIncompletePage = incompletePage;
    }

    /** Free-form details sent with the document (e.g. how it was captured). */
    public JsonObject getCustom() {
        return mCustom;
    }

    public void setCustom(JsonObject custom) {
        mCustom = custom;
    }

    public boolean isRescanning() {
        return mRescanning;
    }

    public void setRescanning(boolean rescanning) {
        mRescanning = rescanning;
    }

    /** The page number asked for again, when rescanning. */
    public Integer getRescanPageNumber() {
        return mRescanPageNumber;
    }

    public void setRescanPageNumber(Integer rescanPageNumber) {
        mRescanPageNumber = rescanPageNumber;
    }

    /** The rescan request being answered, when rescanning. */
    public String getRescanRequestId() {
        return mRescanRequestId;
    }

    public void setRescanRequestId(String rescanRequestId) {
        mRescanRequestId = rescanRequestId;
    }
}
