/*
 * Keeps one Document at a time for the whole scan flow, creating it on first request. It wipes
 * that document and every file in the shared documents folder when asked. Both methods lock the
 * manager, so a reset cannot interleave with a lookup.
 */
package com.tordevio.sdk.scanning;

import android.app.Application;
import android.util.Log;

import java.io.File;

/**
 * Holds the document being scanned, whose pages the scan flow screens add, and the pages'
 * image files.
 */
public class DocumentManager {

    private static final String LOG_TAG = DocumentManager.class.getName();

    protected final Application mApplication;
    protected Document mCurrentDocument;

    public DocumentManager(Application application) {
        mApplication = application;
    }

    /** The document being scanned; a new one when none is. */
    public synchronized Document getCurrentDocument() {
        // Lazy creation under the lock means concurrent first callers share one instance instead
        // of each making their own.
        if (mCurrentDocument == null) {
            mCurrentDocument = new Document();
        }
        return mCurrentDocument;
    }

    /** Drops the current document and deletes every page image, for the next user. */
    public synchronized void destroyEverything() {
        // Clearing the reference first means the next getCurrentDocument starts a fresh Document
        // with a new uuid.
        mCurrentDocument = null;
        File[] files = ImageSetFactory.getDocumentsDir(mApplication).listFiles();
        // listFiles returns null when the folder is absent or unreadable, for example before any
        // image was saved, so that case deletes nothing.
        if (files != null) {
            for (File file : files) {
                // A failed delete is only logged; the loop goes on with the other files and
                // nothing is thrown.
                if (!file.delete()) {
                    Log.w(LOG_TAG, "Could not delete " + file);
                }
            }
        }
    }
}
