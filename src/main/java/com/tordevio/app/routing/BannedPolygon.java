/*
 * Pairs an id with the polygon's vertex list and compares by both, so two instances with the same
 * id and the same points in the same order are equal and hash alike.
 */
package com.tordevio.app.routing;

import java.util.List;
import java.util.Objects;

/**
 * An area the router must avoid for a difficult maneuver.
 */
public class BannedPolygon {
    private String id;
    private List<LatLng> polygon;

    public BannedPolygon(String id, List<LatLng> polygon) {
        this.id = id;
        // The list is kept by reference, so a later change to it alters equality and hash code.
        this.polygon = polygon;
    }

    public String getId() {
        return id;
    }

    public List<LatLng> getPolygon() {
        return polygon;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BannedPolygon && Objects.equals(((BannedPolygon) o).id, id)
                && Objects.equals(((BannedPolygon) o).polygon, polygon);
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, polygon);
    }
}
