package com.tordevio.sdk.util;

import com.google.gson.JsonElement;

/**
 * An action the driver can take (a menu entry, a load's or a stop's action button), named by its
 * code, with the data it carries.
 */
public class Action {

    private String code;
    private JsonElement data;

    public String getCode() {
        return code;
    }

    public JsonElement getData() {
        return data;
    }
}
