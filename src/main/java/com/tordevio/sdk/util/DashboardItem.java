/*
 * Model of a dashboard card that Gson fills from JSON or app code builds through the setters. Only
 * the info type exists, so any other type string parses as null.
 */
package com.tordevio.sdk.util;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

/**
 * A card of the dashboard, as the identity lists them or the app builds them (alerts): its type,
 * header, icon and type-specific properties (an info card's "text").
 */
public class DashboardItem {

    public enum Type {
        /**
         * The only card type; "info" on the wire maps to it, and anything else gives a null type.
         */
        @SerializedName("info")
        INFO
    }

    @SerializedName("type")
    private Type type;

    @SerializedName("header")
    private String header;

    @SerializedName("icon")
    private IconSet icon;

    /**
     * Raw JSON whose keys depend on the type; an info card reads its "text" from here.
     */
    @SerializedName("properties")
    private JsonObject properties;

    public Type getType() {
        return type;
    }

    /**
     * Setters exist so the app can build cards in code, such as alerts, with no JSON at all.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public IconSet getIcon() {
        return icon;
    }

    public void setIcon(IconSet icon) {
        this.icon = icon;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public void setProperties(JsonObject properties) {
        this.properties = properties;
    }
}
