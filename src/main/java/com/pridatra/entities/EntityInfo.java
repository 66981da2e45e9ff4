/*
 * Top-level entity JSON: the setters store each entity under its own key, parse() builds an
 * instance from text, and getCredential returns a detached copy of the credential object.
 */
package com.pridatra.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The entity information the DriveManager starts with: credential, vehicle, driver and optional
 * reseller, as one JSON object.
 */
public class EntityInfo extends JSONObject {
    private static final String CREDENTIAL = "credential";

    public EntityInfo() {
    }

    /**
     * Private so that callers build from text through parse().
     */
    private EntityInfo(String json) throws JSONException {
        super(json);
    }

    public static EntityInfo parse(String json) throws JSONException {
        return new EntityInfo(json);
    }

    /**
     * Returns a copy of the credential, or null when there is none; set it back to keep a change.
     */
    public CredentialEntity getCredential() throws JSONException {
        JSONObject credential = optJSONObject(CREDENTIAL);
        // Null is returned also when the credential key holds something other than a JSON object.
        return credential == null ? null : new CredentialEntity(credential.toString());
    }

    public void setCredential(CredentialEntity credential) throws JSONException {
        // Passing null removes the credential key.
        put(CREDENTIAL, credential);
    }

    public void setVehicle(VehicleEntity vehicle) throws JSONException {
        put("vehicle", vehicle);
    }

    public void setDriver(DriverEntity driver) throws JSONException {
        put("driver", driver);
    }

    public void setReseller(ResellerEntity reseller) throws JSONException {
        put("reseller", reseller);
    }
}
