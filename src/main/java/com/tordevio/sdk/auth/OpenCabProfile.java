/*
 * Read-only after Gson fills it. Authentication finds a profile by its type, then callers use the
 * contract and package.
 */
package com.tordevio.sdk.auth;

import com.google.gson.annotations.SerializedName;

/**
 * An OpenCab provider the identity uses: the contract type it serves (e.g.
 * "org.opencabstandard.hos"), the content provider authority to call, and the provider app's
 * package.
 */
public class OpenCabProfile {

    /**
     * Package-private, so Authentication.getOpenCabProfile can match on it without a getter.
     */
    @SerializedName("type")
    String type;

    @SerializedName("contract")
    private String contract;

    @SerializedName("package_name")
    private String packageName;

    public String getContract() {
        return contract;
    }

    public String getPackageName() {
        return packageName;
    }
}
