/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.common;

import java.io.File;

/**
 * Engine-wide settings.
 */
public class MapSettings {

    private static String sDiskCacheRootPath;

    /**
     * Sets the folder for the map data cache; it is created if missing. Returns false when it
     * cannot be created.
     */
    public static boolean setIsolatedDiskCacheRootPath(String path) {
        File folder = new File(path);
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return false;
        }
        sDiskCacheRootPath = path;
        return true;
    }
}
