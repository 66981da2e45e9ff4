/*
 * Stand-in for the map engine SDK, which is not served: only the members the app calls, with
 * plain behaviour and no rendering.
 */
package com.here.android.mpa.odml;

import java.util.List;

/**
 * A downloadable package of map data: a region, with its sub-regions as children (null for a
 * leaf). Sizes are in kilobytes.
 */
public class MapPackage {

    public enum InstallationState {
        NOT_INSTALLED,
        INSTALLED
    }

    public enum SelectableDataGroup {
        TruckAttributes,
        LinkGDBIdPvid,
        RealisticViews3x5,
        RealisticViews4x3,
        RealisticViews16x9
    }

    private final int mId;
    private final String mEnglishTitle;
    private final long mSize;
    private final List<MapPackage> mChildren;
    InstallationState mInstallationState = InstallationState.NOT_INSTALLED;

    MapPackage(int id, String englishTitle, long size, List<MapPackage> children) {
        mId = id;
        mEnglishTitle = englishTitle;
        mSize = size;
        mChildren = children;
    }

    public int getId() {
        return mId;
    }

    public String getEnglishTitle() {
        return mEnglishTitle;
    }

    /**
     * Kilobytes, children included.
     */
    public long getSize() {
        long size = mSize;
        if (mChildren != null) {
            for (MapPackage child : mChildren) {
                size += child.getSize();
            }
        }
        return size;
    }

    public List<MapPackage> getChildren() {
        return mChildren;
    }

    public InstallationState getInstallationState() {
        return mInstallationState;
    }
}
