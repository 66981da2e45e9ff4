/*
 * Keeps one maneuver's data as given and defines equality over all fields except the leg; the
 * nested values are compared with LatLng and BannedPolygon equality.
 */
package com.tordevio.app.routing;

import java.util.List;
import java.util.Objects;

/**
 * A maneuver the route rule script flags on a route. Equal content gives an equal hash code, so
 * the same maneuver found by a later analysis matches (the leg is not part of it).
 */
public class DifficultManeuver {

    /** What the driver decided for a maneuver. */
    public enum Type {
        VIEW,
        AVOID,
        IGNORE
    }

    private String id;
    private String code;
    private String description;
    private LatLng position;
    /**
     * Kept by reference, so a later change to this list alters equality and hash code.
     */
    private List<BannedPolygon> bannedPolygons;
    private String streetViewUrl;
    /**
     * transient keeps the leg out of Gson and Java serialization, so a deserialized maneuver has
     * leg 0 until setLeg runs.
     */
    private transient int leg;

    public DifficultManeuver(String id, String code, String description, LatLng position,
                             List<BannedPolygon> bannedPolygons, String streetViewUrl) {
        this.id = id;
        this.code = code;
        this.description = description;
        this.position = position;
        this.bannedPolygons = bannedPolygons;
        this.streetViewUrl = streetViewUrl;
    }

    public String getId() {
        return id;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    public LatLng getPosition() {
        return position;
    }

    public List<BannedPolygon> getBannedPolygons() {
        return bannedPolygons;
    }

    public String getStreetViewUrl() {
        return streetViewUrl;
    }

    /**
     * Setting the leg never changes equals or hashCode, so a maneuver already used as a set
     * element or map key can still be found.
     */
    public void setLeg(int leg) {
        this.leg = leg;
    }

    @Override
    public boolean equals(Object o) {
        // null and objects of other types are unequal.
        if (!(o instanceof DifficultManeuver)) {
            return false;
        }
        DifficultManeuver m = (DifficultManeuver) o;
        // Objects.equals lets two null fields match.
        return Objects.equals(id, m.id) && Objects.equals(code, m.code)
                && Objects.equals(description, m.description) && Objects.equals(position, m.position)
                && Objects.equals(bannedPolygons, m.bannedPolygons)
                && Objects.equals(streetViewUrl, m.streetViewUrl);
    }

    @Override
    public int hashCode() {
        // Uses the same six fields as equals, so equal maneuvers hash alike.
        return Objects.hash(id, code, description, position, bannedPolygons, streetViewUrl);
    }
}
