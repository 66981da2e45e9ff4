/*
 * A parcelable truck profile with nullable boxed fields. It can travel between Android components
 * in an Intent or Bundle. writeToParcel and CREATOR must handle the fields in exactly the same
 * order, because a Parcel carries no field names.
 */
package com.tordevio.sdk.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The truck a route is planned for: type, dimensions in feet, weights in pounds, trailers,
 * tunnel category and hazardous goods. Unset values are null.
 */
public class Truck implements Parcelable {

    /**
     * Reads fields in the same order writeToParcel writes them. Adding a field means adding it at
     * the same position in both places, or every later field is read wrongly.
     */
    public static final Creator<Truck> CREATOR = new Creator<Truck>() {
        @Override
        public Truck createFromParcel(Parcel source) {
            Truck truck = new Truck();
            truck.type = source.readString();
            // readValue returns whatever writeValue stored, including null, so an unset dimension
            // stays null rather than becoming 0.
            truck.height = (Float) source.readValue(Float.class.getClassLoader());
            truck.length = (Float) source.readValue(Float.class.getClassLoader());
            truck.width = (Float) source.readValue(Float.class.getClassLoader());
            truck.limitedWeight = (Float) source.readValue(Float.class.getClassLoader());
            truck.weightPerAxle = (Float) source.readValue(Float.class.getClassLoader());
            truck.trailerCount = (Integer) source.readValue(Integer.class.getClassLoader());
            truck.tunnelCategory = source.readString();
            // Returns null when a null array was written, so hazardousTypes keeps the unset case.
            truck.hazardousTypes = source.createStringArray();
            return truck;
        }

        @Override
        public Truck[] newArray(int size) {
            return new Truck[size];
        }
    };

    public String type;
    public Float height;
    public Float length;
    public Float width;
    public Float limitedWeight;
    public Float weightPerAxle;
    public Integer trailerCount;
    public String tunnelCategory;
    public String[] hazardousTypes;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // writeValue, unlike writeFloat, records a type tag and so can store null for the boxed
        // Float and Integer fields.
        dest.writeValue(height);
        dest.writeValue(length);
        dest.writeValue(width);
        dest.writeValue(limitedWeight);
        dest.writeValue(weightPerAxle);
        dest.writeValue(trailerCount);
        dest.writeString(tunnelCategory);
        dest.writeStringArray(hazardousTypes);
    }
}
