package com.tordevio.sdk.auth;

import com.google.gson.annotations.SerializedName;

/**
 * The signed-in driver's identity as the server returns it: the token every request carries,
 * and what the app shows and allows.
 */
public class Authentication {

    @SerializedName("token")
    private String token;

    @SerializedName("username")
    private String username;

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }
}
