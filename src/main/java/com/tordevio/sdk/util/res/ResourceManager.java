/*
 * Downloads remote images into a "resources" folder in the app cache, one file per address. load
 * hands a copy of the address list to a single background thread. That thread skips addresses
 * already on disk, and download writes each image to a temporary ".part" file before renaming it
 * into place, so a partly written file is never taken for a cached one.
 */
package com.tordevio.sdk.util.res;

import android.app.Application;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the server's images (menu and dashboard icons) in the app's cache directory, one file per
 * address, so that screens show them without waiting for the network.
 */
public class ResourceManager {

    private static final String LOG_TAG = ResourceManager.class.getName();

    protected Application mApplication;
    /**
     * Having one thread runs all downloads one after another, and load calls are processed in the
     * order they were made.
     */
    protected ExecutorService mExecutor = Executors.newSingleThreadExecutor();

    public ResourceManager(Application application) {
        mApplication = application;
    }

    /**
     * Downloads, in the background and one at a time, each address not cached yet. A failed
     * download is logged and left for a later load.
     */
    public void load(List<String> resources) {
        // The list is copied, so later changes to the caller's list cannot affect a download run
        // already queued.
        final List<String> urls = new ArrayList<>(resources);
        mExecutor.execute(() -> {
            for (String url : urls) {
                File file = getCacheFile(url);
                // Only existence is checked, so a file cached once for an address is not
                // downloaded again while it exists.
                if (!file.exists()) {
                    download(url, file);
                }
            }
        });
    }

    protected File getCacheFile(String url) {
        File dir = new File(mApplication.getCacheDir(), "resources");
        // nameUUIDFromBytes gives the same name for the same address every time, so each address
        // maps to one fixed file that is safe as a file name.
        return new File(dir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)).toString());
    }

    protected void download(String url, File file) {
        // The temporary name sits next to the final file, in the same directory.
        File partial = new File(file.getPath() + ".part");
        try {
            // Creates the resources directory on first use; the output stream would fail without
            // it.
            file.getParentFile().mkdirs();
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(partial)) {
                byte[] buffer = new byte[8192];
                int count;
                // Copies until read returns -1 at the end of the stream.
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } finally {
                // The connection is released whether the copy succeeded or threw.
                connection.disconnect();
            }
            // The file appears whole or not at all.
            if (!partial.renameTo(file)) {
                Log.w(LOG_TAG, "Could not store resource: " + url);
            }
        } catch (Exception e) {
            Log.w(LOG_TAG, "Could not load resource " + url + ": " + e.getMessage());
            // Removes a partly written file after any failure, so a later load starts clean.
            partial.delete();
        }
    }
}
