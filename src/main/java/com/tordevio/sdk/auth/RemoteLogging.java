/*
 * Flags that Gson sets from the JSON. A missing key leaves a flag false.
 */
package com.tordevio.sdk.auth;

import com.google.gson.annotations.SerializedName;

/**
 * Which of the app's logs the identity sends to the server.
 */
public class RemoteLogging {

    @SerializedName("navigation")
    private boolean navigation;

    public boolean isNavigationEnabled() {
        return navigation;
    }
}
