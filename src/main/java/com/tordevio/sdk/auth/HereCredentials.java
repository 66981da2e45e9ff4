/*
 * Gson fills the three strings from the identity's JSON. Parcelable lets the object travel between
 * Android components, with the same three values written and read in one fixed order.
 */
package com.tordevio.sdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * The map engine's app id, app code and licence key, as the server hands them out.
 */
public class HereCredentials implements Parcelable {
    /**
     * Reads in exactly the order writeToParcel writes: app id, app code, licence key. Changing one
     * order without the other would swap the values.
     */
    public static final Creator<HereCredentials> CREATOR = new Creator<HereCredentials>() {
        @Override
        public HereCredentials createFromParcel(Parcel source) {
            HereCredentials credentials = new HereCredentials();
            credentials.appId = source.readString();
            credentials.appCode = source.readString();
            credentials.licenseKey = source.readString();
            return credentials;
        }

        @Override
        public HereCredentials[] newArray(int size) {
            return new HereCredentials[size];
        }
    };

    @SerializedName("app_id")
    public String appId;

    @SerializedName("app_code")
    public String appCode;

    @SerializedName("license_key")
    public String licenseKey;

    @Override
    public int describeContents() {
        // No file descriptors inside, so there are no content flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(appCode);
        dest.writeString(licenseKey);
    }
}
