/*
 * Answers the core's memory queries and produces heap dumps. The query methods take a fresh
 * ActivityManager.MemoryInfo on every call and return strings: kilobyte counts, a JSON summary, or
 * "true"/"false". transmitHeapDump writes an .hprof file on the caller's thread, then starts a
 * separate thread that streams the file to the server and deletes it only after a successful
 * response.
 */
package com.pridatra;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.pridatra.internal.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Memory figures for the drive core's external functions (memtotal, memstats, memlow) and heap
 * dumps (memdump): written under the log files path and sent to the server
 * (POST {apiUrl}/heapdumps, application/octet-stream).
 */
public class MemoryMonitor {
    private static final String LOG_TAG = "MemoryMonitor";

    private final AbstractDriveManager mDriveManager;
    private final ActivityManager mActivityManager;
    private final String mApiUrl;
    private final String mLogFilesPath;

    public MemoryMonitor(AbstractDriveManager driveManager, Context context, String apiUrl, String logFilesPath) {
        mDriveManager = driveManager;
        mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mApiUrl = apiUrl;
        mLogFilesPath = logFilesPath;
    }

    /**
     * A new snapshot on every call, so consecutive queries can differ.
     */
    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        mActivityManager.getMemoryInfo(info);
        return info;
    }

    public String getTotalMemoryKilobytes() {
        // Bytes to kilobytes with integer division: 4294967296 bytes give 4194304.
        return String.valueOf(memoryInfo().totalMem / 1024);
    }

    /**
     * The system's and this process's memory, in kilobytes, as JSON.
     */
    public String getMemoryStats() {
        ActivityManager.MemoryInfo info = memoryInfo();
        Runtime runtime = Runtime.getRuntime();
        try {
            // Heap used is allocated minus free within the Java heap, e.g. 64 MB allocated with 16
            // MB free gives 49152 kB; heapMaxKb is the limit the heap may grow to.
            return new JSONObject()
                    .put("totalKb", info.totalMem / 1024)
                    .put("availableKb", info.availMem / 1024)
                    .put("thresholdKb", info.threshold / 1024)
                    .put("lowMemory", info.lowMemory)
                    .put("heapUsedKb", (runtime.totalMemory() - runtime.freeMemory()) / 1024)
                    .put("heapMaxKb", runtime.maxMemory() / 1024)
                    .toString();
        } catch (JSONException e) {
            return "{}";
        }
    }

    public String isSystemMemoryLow() {
        return String.valueOf(memoryInfo().lowMemory);
    }

    /**
     * Dumps the heap to a file under the log files path and sends it off the caller's thread.
     * @param args the core's arguments; the first, if any, is the dump's reason, logged
     * @return the dump file's path, or "" when the dump failed
     */
    public String transmitHeapDump(String[] args) {
        // The millisecond timestamp in the name keeps successive dumps from overwriting each
        // other.
        File dump = new File(mLogFilesPath, "heap-" + System.currentTimeMillis() + ".hprof");
        try {
            dump.getParentFile().mkdirs();
            // Blocks until the whole dump is written; a write error or a runtime that cannot dump
            // ends in the catch with an empty result.
            Debug.dumpHprofData(dump.getPath());
        } catch (IOException | RuntimeException e) {
            Log.exception(LOG_TAG, "Heap dump failed: " + e);
            return "";
        }
        // The first argument is the reason, logged next to the drive manager's "started" property.
        Log.info(LOG_TAG, "Heap dumped (" + (args.length > 0 ? args[0] : "") + ") while started="
                + mDriveManager.getProperty("started"));
        // The path is returned at once while the upload runs on its own thread.
        new Thread(() -> upload(dump), "HeapDumpUpload").start();
        return dump.getPath();
    }

    private void upload(File dump) {
        HttpURLConnection connection = null;
        try (InputStream in = new FileInputStream(dump)) {
            connection = (HttpURLConnection) new URL(mApiUrl + "/heapdumps").openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            // Fixed-length streaming sets Content-Length from the file size and sends the body
            // without buffering it all in memory.
            connection.setFixedLengthStreamingMode(dump.length());
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
                    out.write(buffer, 0, n);
                }
            }
            // Only a status below 300 deletes the dump; otherwise, and on any I/O error, the file
            // stays in the log folder.
            if (connection.getResponseCode() < 300) {
                dump.delete();
            }
        } catch (IOException e) {
            Log.warn(LOG_TAG, "Heap dump upload failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
