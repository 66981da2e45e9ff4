/*
 * Gson builds it from JSON, and as a Parcelable it carries its single colour string between
 * Android components.
 */
package com.tordevio.sdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The colours a config or an identity brings for the app's chrome.
 */
public class Theme implements Parcelable {
    public static final Creator<Theme> CREATOR = new Creator<Theme>() {
        @Override
        public Theme createFromParcel(Parcel source) {
            Theme theme = new Theme();
            // Reads back the single string writeToParcel writes. A new field must be added to both
            // methods in the same order.
            theme.primaryColorHex = source.readString();
            return theme;
        }

        @Override
        public Theme[] newArray(int size) {
            return new Theme[size];
        }
    };

    @SerializedName("primary_color_hex")
    private String primaryColorHex;

    public String getPrimaryColorHex() {
        // Returned exactly as sent; nothing here checks the hex form, and it may be null.
        return primaryColorHex;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(primaryColorHex);
    }
}
