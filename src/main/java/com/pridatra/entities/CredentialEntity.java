/*
 * The credential as JSON: getId and getToken read their keys, returning null when the key is
 * missing or JSON null, and setToken writes the token key.
 */
package com.pridatra.entities;

import org.json.JSONException;

/**
 * The credential (id and token) the drive core signs in and replicates with.
 */
public class CredentialEntity extends BaseEntity {

    public CredentialEntity() {
    }

    public CredentialEntity(String json) throws JSONException {
        super(json);
    }

    public String getId() throws JSONException {
        // The isNull check comes first because getString throws for a missing key and would return
        // the text "null" for JSON null.
        return isNull("id") ? null : getString("id");
    }

    public String getToken() throws JSONException {
        return isNull("token") ? null : getString("token");
    }

    public void setToken(String token) throws JSONException {
        put("token", token);
    }
}
