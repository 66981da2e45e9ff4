/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.odml;

import android.os.Handler;
import android.os.Looper;

import com.here.android.mpa.common.MapEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;

/**
 * Map data packages: the loader keeps a plain package list and what is installed of it. Its data
 * is at MAP_VERSION, so no update is ever available. Results reach the listeners on the main
 * thread.
 */
public class MapLoader {

    private static final String MAP_VERSION = "1";

    private static MapLoader sInstance;

    /**
     * OPERATION_BUSY is never given: requests are answered in order.
     */
    public enum ResultCode {
        OPERATION_SUCCESSFUL,
        OPERATION_BUSY,
        INVALID_PARAMETERS,
        NOT_INITIALIZED
    }

    public interface Listener {
        void onProgress(int percentage);

        void onInstallationSize(long diskSize, long networkSize);

        void onGetMapPackagesComplete(MapPackage rootMapPackage, ResultCode resultCode);

        void onCheckForUpdateComplete(boolean updateAvailable, String currentMapVersion, String newMapVersion,
                                      ResultCode resultCode);

        void onPerformMapDataUpdateComplete(MapPackage rootMapPackage, ResultCode resultCode);

        void onInstallMapPackagesComplete(MapPackage rootMapPackage, ResultCode resultCode);

        void onUninstallMapPackagesComplete(MapPackage rootMapPackage, ResultCode resultCode);
    }

    private final List<Listener> mListeners = new ArrayList<>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final EnumSet<MapPackage.SelectableDataGroup> mDataGroups = EnumSet.noneOf(MapPackage.SelectableDataGroup.class);
    private final MapPackage mRoot;

    private MapLoader() {
        int id = 0;
        mRoot = new MapPackage(id++, "World", 0, Arrays.asList(
                new MapPackage(id++, "North and Central America", 0, Arrays.asList(
                        new MapPackage(id++, "USA", 4200000, null),
                        new MapPackage(id++, "Canada", 1300000, null),
                        new MapPackage(id++, "Mexico", 700000, null)))));
    }

    public static synchronized MapLoader getInstance() {
        if (sInstance == null) {
            sInstance = new MapLoader();
        }
        return sInstance;
    }

    public void addListener(Listener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeListener(Listener listener) {
        mListeners.remove(listener);
    }

    public void selectDataGroup(MapPackage.SelectableDataGroup group) {
        mDataGroups.add(group);
    }

    public void deselectDataGroup(MapPackage.SelectableDataGroup group) {
        mDataGroups.remove(group);
    }

    /**
     * Always reports that no update is available, giving MAP_VERSION as both the current and the
     * new version, whereas the real loader asks the map server for newer data.
     */
    public boolean checkForMapDataUpdate() {
        ResultCode code = result();
        post(listener -> listener.onCheckForUpdateComplete(false, MAP_VERSION, MAP_VERSION, code));
        return true;
    }

    /**
     * The data is current, so the update changes nothing.
     */
    public boolean performMapDataUpdate() {
        ResultCode code = result();
        post(listener -> listener.onPerformMapDataUpdateComplete(mRoot, code));
        return true;
    }

    public boolean getMapPackages() {
        ResultCode code = result();
        post(listener -> listener.onGetMapPackagesComplete(code == ResultCode.OPERATION_SUCCESSFUL ? mRoot : null, code));
        return true;
    }

    /**
     * Installs the packages (and their children) with these ids; an unknown id fails the whole
     * request. An empty list starts nothing and returns false.
     */
    public boolean installMapPackages(List<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return false;
        }
        ResultCode code = result();
        List<MapPackage> packages = new ArrayList<>();
        for (Integer id : ids) {
            MapPackage found = find(mRoot, id);
            if (found == null) {
                code = ResultCode.INVALID_PARAMETERS;
            } else {
                packages.add(found);
            }
        }
        final ResultCode result = code;
        if (result == ResultCode.OPERATION_SUCCESSFUL) {
            long size = 0;
            for (MapPackage found : packages) {
                size += found.getSize();
            }
            final long total = size;
            post(listener -> listener.onInstallationSize(total, total));
            // Marks each package and its children installed at once, with no download; the real
            // loader fetches the data over the network and reports progress along the way, not
            // just a single 100.
            for (MapPackage found : packages) {
                install(found);
            }
            post(listener -> listener.onProgress(100));
        }
        post(listener -> listener.onInstallMapPackagesComplete(mRoot, result));
        return true;
    }

    private ResultCode result() {
        return MapEngine.isInitialized() ? ResultCode.OPERATION_SUCCESSFUL : ResultCode.NOT_INITIALIZED;
    }

    private static MapPackage find(MapPackage root, int id) {
        if (root.getId() == id) {
            return root;
        }
        if (root.getChildren() != null) {
            for (MapPackage child : root.getChildren()) {
                MapPackage found = find(child, id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void install(MapPackage mapPackage) {
        mapPackage.mInstallationState = MapPackage.InstallationState.INSTALLED;
        if (mapPackage.getChildren() != null) {
            for (MapPackage child : mapPackage.getChildren()) {
                install(child);
            }
        }
    }

    private interface Call {
        void on(Listener listener);
    }

    private void post(Call call) {
        mHandler.post(() -> {
            for (Listener listener : new ArrayList<>(mListeners)) {
                call.on(listener);
            }
        });
    }
}
