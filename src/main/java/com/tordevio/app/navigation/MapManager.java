/*
 * Checks for and applies HERE map data updates, and sets where and how large the map disk cache
 * is. checkForMapUpdates registers the shared listener with the MapLoader singleton and starts an
 * asynchronous check. The listener's update callback records the installed version in Prefs, then
 * either starts a data update and records the new version, or removes itself. The update-complete
 * callback logs analytics and removes the listener. Static helpers pick the cache folder on
 * primary or secondary storage, read the cache size from remote config with a fallback, and
 * compute free megabytes on a volume.
 */
package com.tordevio.app.navigation;

import android.content.Context;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.tordevio.app.Prefs;
import com.tordevio.app.analytics.Analytics;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.here.android.mpa.common.MapSettings;
import com.here.android.mpa.odml.MapLoader;
import com.here.android.mpa.odml.MapPackage;

import java.io.File;
import java.util.HashMap;

/**
 * Manage HERE Maps Downloads/Updates.
 */
public class MapManager {

    private static final String LOG_TAG = MapManager.class.getName();
    private static final String CACHE_FOLDER = ".here-maps";

    private Context mContext;
    /**
     * Set by checkForMapUpdates and read only in onGetMapPackagesComplete to log the elapsed
     * milliseconds.
     */
    private long startTime;

    /**
     * One instance is both added and removed, so removeListener finds the same reference that
     * addListener registered.
     */
    final MapLoader.Listener listener = new MapLoader.Listener() {

        @Override
        public void onProgress(int percentage) {
            Log.d(LOG_TAG, "onProgress(): " + percentage);
        }

        @Override
        public void onInstallationSize(long diskSize, long networkSize) {
            Log.d(LOG_TAG, "Installation size: disk: " + diskSize + ", network: " + networkSize);
        }

        @Override
        public void onGetMapPackagesComplete(MapPackage rootMapPackage, MapLoader.ResultCode mapLoaderResultCode) {
            Log.d(LOG_TAG, "onGetMapPackagesComplete(): " + mapLoaderResultCode);

            // Check if map package has been retrieved successfully.
            if (mapLoaderResultCode == MapLoader.ResultCode.OPERATION_SUCCESSFUL) {
                displayPackage(rootMapPackage, "");
            } else {
                Log.d(LOG_TAG, "Failed to getMapPackages(): " + mapLoaderResultCode);
            }
            long endTime = System.currentTimeMillis();
            Log.d(LOG_TAG, "Elapsed Time: " + (endTime - startTime));
        }

        @Override
        public void onCheckForUpdateComplete(boolean updateAvailable, String currentMapVersion, String newMapVersion, MapLoader.ResultCode mapLoaderResultCode) {
            Log.d(LOG_TAG, "Map update available: " + updateAvailable + ", current version: " + currentMapVersion);

            // Add the initial map version if we have none
            String version = Prefs.getMapVersion(mContext);
            // Stores the installed version when Prefs has none or holds a different one.
            if (version == null || !version.equals(currentMapVersion)) {
                Prefs.setMapVersion(mContext, currentMapVersion);
            }

            if (updateAvailable) {

                HashMap<String, String> updateStatus = new HashMap<>();
                updateStatus.put("MAP_UPDATE_VERSION", newMapVersion);
                Analytics.logEvent(Analytics.MapDownloadEvent.MAP_UPDATE_STARTED, updateStatus);

                // The update runs asynchronously; the listener stays registered so that
                // onPerformMapDataUpdateComplete is delivered to it.
                MapLoader.getInstance().performMapDataUpdate();

                // Update map version registered
                Prefs.setMapVersion(mContext, newMapVersion);
            } else {
                // With no update there is nothing further to wait for, so the listener is removed
                // here.
                MapLoader.getInstance().removeListener(listener);
            }
        }

        @Override
        public void onPerformMapDataUpdateComplete(MapPackage rootMapPackage, MapLoader.ResultCode mapLoaderResultCode) {
            Log.d(LOG_TAG, "onPerformMapUpdateComplete(): " + mapLoaderResultCode);
            Analytics.logEvent(Analytics.MapDownloadEvent.MAP_UPDATE_COMPLETE);
            // The listener is removed whatever the result code is.
            MapLoader.getInstance().removeListener(listener);
        }

        @Override
        public void onInstallMapPackagesComplete(MapPackage rootMapPackage, MapLoader.ResultCode mapLoaderResultCode) {
        }

        @Override
        public void onUninstallMapPackagesComplete(MapPackage rootMapPackage, MapLoader.ResultCode mapLoaderResultCode) {
        }
    };

    public MapManager(Context c) {
        mContext = c;
    }

    public void checkForMapUpdates() {

        startTime = System.currentTimeMillis();

        MapLoader mapLoader = MapLoader.getInstance();
        // Add the MapLoader Listener
        mapLoader.addListener(this.listener);

        // Start asynchronous MapDataUpdate check.
        mapLoader.checkForMapDataUpdate();
    }

    /**
     * Logs the package tree depth first, adding two spaces of indent per level, so a grandchild
     * line starts with four spaces.
     */
    private void displayPackage(MapPackage mapPackage, String indent) {
        Log.d(LOG_TAG, indent + "Title: " + mapPackage.getEnglishTitle() + ": " + mapPackage.getInstallationState() + " - " + formatSize(mapPackage.getSize()));
        if (mapPackage.getChildren() != null) {
            for (MapPackage child : mapPackage.getChildren()) {
                displayPackage(child, indent + "  ");
            }
        }
    }

    private String formatSize(long size) {
        // The size is treated as kilobytes: a size of 2048 becomes 2,097,152 bytes before
        // formatting.
        return Formatter.formatShortFileSize(mContext, size * 1024);
    }


    public static void setMapDiskCachePath(Context c, boolean preferSD) {

        // Index 0 is the primary volume; later entries are secondary volumes and may be null when
        // not mounted.
        File[] availableStorage = ContextCompat.getExternalFilesDirs(c, null);
        if (availableStorage != null) {
            Log.d(LOG_TAG, "Found storage volumes: " + availableStorage.length);

            for (File volume : availableStorage) {
                Log.d(LOG_TAG, "MB Available: " + megabytesAvailable(volume));
            }

            String internalPath = availableStorage[0] + File.separator + CACHE_FOLDER;
            String sdPath = internalPath;
            // With one volume the primary path is always used. With two, the secondary one is used
            // if preferSD is true, or if its cache folder already exists from an earlier run. A
            // secondary volume that is not mounted is null and leaves the primary path.
            if (availableStorage.length > 1 && availableStorage[1] != null) {

                // External (SD)
                sdPath = availableStorage[1] + File.separator + CACHE_FOLDER;

                File file = new File(sdPath);
                Log.d(LOG_TAG, "SD Path exists: " + file.exists());

                // Use the SD card path only if it is preferred or already exists
                if (!preferSD) {
                    if (!file.exists()) {
                        sdPath = internalPath;
                    }
                }

            }

            Log.d(LOG_TAG, "setIsolatedDiskCacheRootPath: " + sdPath);
            // A failure is only logged; no other path is tried.
            boolean diskCachePathSet = MapSettings.setIsolatedDiskCacheRootPath(sdPath);
            if (!diskCachePathSet) {
                Log.e(LOG_TAG, "Failed setting map disk cache.");
            }
        }
    }

    public static int getDiskCacheSize() {

        FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
        String cacheSize = remoteConfig.getString("map_disk_cache_size");
        Log.d(LOG_TAG, "Disk cache size: " + cacheSize);

        // Fallback used when the remote value does not parse as an integer, for example "abc".
        int diskCacheSize = 256;
        try {
            diskCacheSize = Integer.parseInt(cacheSize);
        } catch (Exception ex) {
            Log.d(LOG_TAG, "Failed parsing disk cache: " + ex.getMessage());
        }

        return diskCacheSize;
    }


    public static float megabytesAvailable(File f) {
        float mb = 0;
        try {
            StatFs stat = new StatFs(f.getPath());
            // Both factors are cast to long before multiplying: 4096-byte blocks times 1,000,000
            // blocks is 4,096,000,000, which exceeds the int range.
            long bytesAvailable = (long) stat.getBlockSize() * (long) stat.getAvailableBlocks();
            // For example, 4,096,000,000 bytes divided by 1,048,576 gives 3906.25.
            mb = bytesAvailable / (1024.f * 1024.f);
        } catch (Exception ex) {
            Log.e(LOG_TAG, "Error getting available bytes: ", ex);
        }
        // Returns 0 when StatFs or its getters throw, so an unreadable volume reports no free
        // space.
        return mb;
    }

}
