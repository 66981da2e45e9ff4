/*
 * Holds the app configuration that AppConfigManager fetches, filled by Gson from the JSON keys
 * named in the annotations, and passes it between Android components as a Parcelable.
 * writeToParcel and the private Parcel constructor handle the same ten fields in the same order,
 * which is what lets CREATOR rebuild an equal object. A field added to one of them must be added
 * to the other at the same position. getKeyboardType turns the raw keyboard string into an enum,
 * with a fallback.
 */
package com.tordevio.sdk.auth;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class AppConfig implements Parcelable {
    /**
     * Android calls this to rebuild instances read from a Parcel, and calls newArray to size
     * arrays of them.
     */
    public static Creator<AppConfig> CREATOR = new Creator<AppConfig>() {

        @Override
        public AppConfig createFromParcel(Parcel source) {
            return new AppConfig(source);
        }

        @Override
        public AppConfig[] newArray(int size) {
            return new AppConfig[size];
        }

    };

    public static enum KeyboardType {
        STANDARD,
        EMAIL,
        UPPERCASE
    }

    @SerializedName("login_help_label")
    public String loginHelpLabel;

    @SerializedName("login_help_url")
    public String loginHelpUrl;

    @SerializedName("terms_label")
    public String termsLabel;

    @SerializedName("terms_url")
    public String termsUrl;

    @SerializedName("reset_password_label")
    public String resetPasswordLabel;

    @SerializedName("reset_password_url")
    public String resetPasswordUrl;

    @SerializedName("username_label")
    public String usernameLabel;

    @SerializedName("theme")
    public Theme theme;

    /**
     * Kept private and raw; read it through getKeyboardType, which maps unknown values.
     */
    @SerializedName("username_keyboard_type")
    private String usernameKeyboardType;

    @SerializedName("android_here_credentials")
    public HereCredentials hereCredentials;

    /**
     * Matching is exact and case-sensitive: "standard" gives STANDARD and "email" gives EMAIL,
     * while null, "Email" or any other string gives UPPERCASE.
     */
    public KeyboardType getKeyboardType() {
        if (this.usernameKeyboardType == null) {
            return KeyboardType.UPPERCASE;
        }

        switch (this.usernameKeyboardType) {
            case "standard":
                return KeyboardType.STANDARD;
            case "email":
                return KeyboardType.EMAIL;
            default:
                return KeyboardType.UPPERCASE;
        }
    }

    /**
     * Public no-argument constructor for creating an instance before its fields are filled, as
     * Gson does when deserializing.
     */
    public AppConfig() {
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.loginHelpLabel);
        dest.writeString(this.loginHelpUrl);
        dest.writeString(this.termsLabel);
        dest.writeString(this.termsUrl);
        dest.writeString(this.resetPasswordLabel);
        dest.writeString(this.resetPasswordUrl);
        dest.writeString(this.usernameLabel);
        // writeParcelable records the value's class name along with it, so null is allowed and
        // Theme must be Parcelable.
        dest.writeParcelable(this.theme, 0);
        dest.writeString(this.usernameKeyboardType);
        dest.writeParcelable(this.hereCredentials, 0);
    }

    private AppConfig(Parcel in) {
        this.loginHelpLabel = in.readString();
        this.loginHelpUrl = in.readString();
        this.termsLabel = in.readString();
        this.termsUrl = in.readString();
        this.resetPasswordLabel = in.readString();
        this.resetPasswordUrl = in.readString();
        this.usernameLabel = in.readString();
        // Reads back in the written order; each nested value needs its class's loader to find its
        // CREATOR.
        this.theme = in.readParcelable(Theme.class.getClassLoader());
        this.usernameKeyboardType = in.readString();
        this.hereCredentials = in.readParcelable(HereCredentials.class.getClassLoader());
    }
}
