/*
 * Gson fills these from the identity's JSON. Authentication.shouldLogoutGeotab reads logoutGeotab,
 * which stays false when the key is absent.
 */
package com.tordevio.sdk.auth;

import com.google.gson.annotations.SerializedName;

/**
 * The identity's hours-of-service settings: the page of the driver's clocks, and whether signing
 * out must also sign out of the Geotab hours-of-service session.
 */
public class Telematics {

    @SerializedName("hours_of_service_url")
    public String hoursOfServiceUrl;

    @SerializedName("logout_geotab")
    public boolean logoutGeotab;
}
