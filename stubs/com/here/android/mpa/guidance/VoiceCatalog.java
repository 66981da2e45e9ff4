/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.guidance;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * The catalog of voices for guidance. No voice is served to the stand-in: the catalog downloads
 * empty, nothing is installed, and a voice download cannot start.
 */
public class VoiceCatalog {

    private static final VoiceCatalog sInstance = new VoiceCatalog();

    public enum Error {
        NONE
    }

    public interface OnDownloadDoneListener {
        void onDownloadDone(Error error);
    }

    public interface OnProgressListener {
        void onProgress(int percentage);
    }

    private OnProgressListener mProgressListener;

    private VoiceCatalog() {
    }

    public static VoiceCatalog getInstance() {
        return sInstance;
    }

    public boolean downloadCatalog(OnDownloadDoneListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onDownloadDone(Error.NONE));
        return true;
    }

    public List<VoicePackage> getCatalogList() {
        return new ArrayList<>();
    }

    public List<VoiceSkin> getLocalVoiceSkins() {
        return new ArrayList<>();
    }

    /**
     * The installed voice with this id; none is installed.
     */
    public VoiceSkin getLocalVoiceSkin(long id) {
        return null;
    }

    /**
     * The listener is only stored and never called here, since no voice download runs; the SDK
     * reports download progress through it.
     */
    public void setOnProgressEventListener(OnProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Starts the download of a catalog voice: false (and no callback), as the catalog is empty.
     */
    public boolean downloadVoice(long id, OnDownloadDoneListener listener) {
        return false;
    }
}
