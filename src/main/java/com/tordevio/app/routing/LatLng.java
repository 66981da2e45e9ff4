/*
 * Two doubles that Gson reads and writes, with the longitude under the JSON name "long" because
 * the field itself is named lng.
 */
package com.tordevio.app.routing;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * A position as the route rule script writes it: {@code lat} and {@code long}.
 */
public class LatLng {
    private double lat;
    @SerializedName("long")
    private double lng;

    public LatLng(double lat, double lng) {
        this.lat = lat;
        this.lng = lng;
    }

    public double getLat() {
        return lat;
    }

    public double getLong() {
        return lng;
    }

    @Override
    public boolean equals(Object o) {
        // The comparison is exact with ==, so positions that differ in the last bit of either
        // coordinate are unequal.
        return o instanceof LatLng && ((LatLng) o).lat == lat && ((LatLng) o).lng == lng;
    }

    @Override
    public int hashCode() {
        return Objects.hash(lat, lng);
    }
}
