/*
 * Plain holder that Gson fills by the JSON names, with no checks. Any field may be null when its
 * key is absent. Nothing here chooses between the internal and external ids; readers decide.
 */
package com.tordevio.sdk.auth;

import com.google.gson.annotations.SerializedName;

/**
 * The identity's access to the driving-telematics engine: its server, the credential it signs in
 * with, and the vehicle and driver, by internal ids or, under a reseller, by external ids.
 */
public class Bypass {

    @SerializedName("server_url")
    public String serverUrl;

    @SerializedName("credential_id")
    public String credentialId;

    @SerializedName("credential_token")
    public String credentialToken;

    @SerializedName("reseller_id")
    public String resellerId;

    @SerializedName("vehicle_id")
    public String vehicleId;

    @SerializedName("driver_id")
    public String driverId;

    @SerializedName("external_vehicle_id")
    public String externalVehicleId;

    @SerializedName("external_driver_id")
    public String externalDriverId;
}
