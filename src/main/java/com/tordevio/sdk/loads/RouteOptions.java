/*
 * Carries three optional avoid-road flags between Android components as a Parcelable. writeValue
 * keeps a null flag apart from false, and the private constructor called through CREATOR reads the
 * three values back in the order writeToParcel wrote them.
 */
package com.tordevio.sdk.loads;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The road kinds a truck route avoids; null means not set.
 */
public class RouteOptions implements Parcelable {

    public Boolean avoidDirtRoads;
    public Boolean avoidTollRoads;
    public Boolean avoidTunnels;

    public RouteOptions() {
    }

    private RouteOptions(Parcel parcel) {
        // Reading out of writeToParcel's order would swap the flags between fields.
        avoidDirtRoads = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        avoidTollRoads = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
        avoidTunnels = (Boolean) parcel.readValue(Boolean.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeValue(avoidDirtRoads);
        parcel.writeValue(avoidTollRoads);
        parcel.writeValue(avoidTunnels);
    }

    /**
     * Android finds the creator through this static field named CREATOR.
     */
    public static final Parcelable.Creator<RouteOptions> CREATOR = new Parcelable.Creator<RouteOptions>() {
        public RouteOptions createFromParcel(Parcel parcel) {
            return new RouteOptions(parcel);
        }

        public RouteOptions[] newArray(int size) {
            return new RouteOptions[size];
        }
    };
}
