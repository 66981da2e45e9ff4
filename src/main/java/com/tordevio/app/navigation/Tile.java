/*
 * Map tile used as a key: equals and hashCode both use level, x and y; e.g. level 1, x 2, y 3
 * hashes to 1026.
 */
package com.tordevio.app.navigation;

/**
 * A map data tile: level and x, y indices (equal values are the same tile).
 */
public class Tile {
    public int level;
    public int x;
    public int y;

    @Override
    public boolean equals(Object o) {
        return o instanceof Tile && ((Tile) o).level == level && ((Tile) o).x == x && ((Tile) o).y == y;
    }

    @Override
    public int hashCode() {
        return (level * 31 + x) * 31 + y;
    }
}
