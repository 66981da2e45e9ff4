/*
 * Static helper that walks a MapPackage tree one level per path element, matching children by
 * their English title.
 */
package com.tordevio.app.navigation;

import com.here.android.mpa.odml.MapPackage;

/**
 * Finds map packages in the map loader's package tree.
 */
public class MapPackageHelper {

    /**
     * The package reached from the root by the English titles of the path, one level each, or
     * null when a title is not found.
     */
    public static MapPackage findPackage(MapPackage root, String[] path) {
        MapPackage current = root;
        for (String title : path) {
            MapPackage found = null;
            for (MapPackage child : current.getChildren()) {
                // The loop does not break on a match, so if several children share a title the
                // last one wins; an empty path returns root.
                if (title.equals(child.getEnglishTitle())) {
                    found = child;
                }
            }
            if (found == null) {
                return null;
            }
            current = found;
        }
        return current;
    }
}
