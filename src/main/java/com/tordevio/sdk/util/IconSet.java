/*
 * A Gson-mapped icon description with the name of an icon the app ships and one image address per
 * screen density bucket. forDensity picks the address for a device's densityDpi; any address can
 * be null when the server sent none.
 */
package com.tordevio.sdk.util;

import android.util.DisplayMetrics;

import com.google.gson.annotations.SerializedName;

/**
 * An icon of a menu action or dashboard item: the name of an icon the app ships, and the
 * addresses of the server's images for each screen density.
 */
public class IconSet {

    @SerializedName("icon_ref")
    private String iconRef;

    @SerializedName("mdpi")
    private String mdpi;

    @SerializedName("hdpi")
    private String hdpi;

    @SerializedName("xhdpi")
    private String xhdpi;

    @SerializedName("xxhdpi")
    private String xxhdpi;

    @SerializedName("xxxhdpi")
    private String xxxhdpi;

    public String getIconRef() {
        return iconRef;
    }

    public void setIconRef(String iconRef) {
        this.iconRef = iconRef;
    }

    /**
     * The image address for the density bucket of densityDpi, or null when the set has no image
     * for that bucket.
     */
    public String forDensity(int densityDpi) {
        // Each bucket takes every density up to its bound. For example, 200 dpi is above medium
        // (160) but not above high (240), so it gets hdpi; anything above xxhigh (480) falls
        // through to xxxhdpi.
        if (densityDpi <= DisplayMetrics.DENSITY_MEDIUM) {
            return mdpi;
        } else if (densityDpi <= DisplayMetrics.DENSITY_HIGH) {
            return hdpi;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XHIGH) {
            return xhdpi;
        } else if (densityDpi <= DisplayMetrics.DENSITY_XXHIGH) {
            return xxhdpi;
        }
        return xxxhdpi;
    }
}
