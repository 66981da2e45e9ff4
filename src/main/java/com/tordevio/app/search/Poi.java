/*
 * A Gson-filled record of one point of interest that also travels between Android components as a
 * Parcelable. writeToParcel and CREATOR must list the fields in the same order with matching
 * types, because a Parcel is read back by position. Adding a field means adding it at the same
 * place in both.
 */
package com.tordevio.app.search;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A point of interest as the POI service answers it (plain Gson field names).
 */
public class Poi implements Parcelable {
    /**
     * The id is a boxed Long, so a missing id stays null; writeValue records that null in the
     * parcel.
     */
    private Long id;
    private String name;
    private String description;
    private String phone;
    private String address;
    private String city;
    private String state;
    private String zip;
    private double lat;
    private double lng;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public String getPhone() {
        return phone;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZip() {
        return zip;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(id);
        // writeString also keeps nulls, so absent text fields come back null.
        parcel.writeString(name);
        parcel.writeString(description);
        parcel.writeString(phone);
        parcel.writeString(address);
        parcel.writeString(city);
        parcel.writeString(state);
        parcel.writeString(zip);
        // lat and lng are primitives, so a Poi missing them in the JSON holds 0.0.
        parcel.writeDouble(lat);
        parcel.writeDouble(lng);
    }

    public static final Creator<Poi> CREATOR = new Creator<Poi>() {
        @Override
        public Poi createFromParcel(Parcel parcel) {
            // Uses the implicit no-arg constructor and sets the private fields directly, reading
            // them in writeToParcel's order.
            Poi poi = new Poi();
            poi.id = (Long) parcel.readValue(Long.class.getClassLoader());
            poi.name = parcel.readString();
            poi.description = parcel.readString();
            poi.phone = parcel.readString();
            poi.address = parcel.readString();
            poi.city = parcel.readString();
            poi.state = parcel.readString();
            poi.zip = parcel.readString();
            poi.lat = parcel.readDouble();
            poi.lng = parcel.readDouble();
            return poi;
        }

        @Override
        public Poi[] newArray(int size) {
            return new Poi[size];
        }
    };
}
