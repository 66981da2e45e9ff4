/*
 * JSONObject subclass that is itself the entity's JSON, so an entity can be placed into EntityInfo
 * as a nested object. The setters write the id keys with put; passing null removes the key.
 */
package com.pridatra.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An entity of the entity information (vehicle, driver, reseller, credential), kept as the JSON
 * object the drive core receives. Ids are internal ("id") or the reseller's ("externalId").
 */
public class BaseEntity extends JSONObject {

    public BaseEntity() {
    }

    public BaseEntity(String json) throws JSONException {
        super(json);
    }

    public void setId(String id) throws JSONException {
        put("id", id);
    }

    public void setExternalId(String externalId) throws JSONException {
        put("externalId", externalId);
    }
}
