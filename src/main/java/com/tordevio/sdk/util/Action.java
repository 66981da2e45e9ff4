/*
 * Gson model of a menu, load or stop action, read only through getters. Type maps each wire string
 * to a constant through its SerializedName. properties is a raw JSON object that readers such as
 * BatchScanControl.fromActionProperties interpret themselves. Unknown or missing keys keep Java
 * defaults: null for objects and false for the booleans.
 */
package com.tordevio.sdk.util;

import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * An action of the identity's menu, a load or a stop: what a tap opens (its type) and what that
 * screen is given. A menu action may group others under it (children).
 */
public class Action {

    /**
     * Gson matches wire strings to constants by SerializedName, so renaming a constant is safe but
     * changing a string is not. A type string not listed here parses as null.
     */
    public enum Type {
        @SerializedName("home") HOME,
        @SerializedName("load-list") LOAD_LIST,
        @SerializedName("browser") BROWSER,
        @SerializedName("embedded-browser") EMBEDDED_BROWSER,
        @SerializedName("settings") SETTINGS,
        @SerializedName("logout") LOGOUT,
        @SerializedName("documents-list") DOCUMENTS_LIST,
        @SerializedName("screen") SCREEN,
        @SerializedName("transaction-editor") TRANSACTION_EDITOR,
        @SerializedName("send-transaction") SEND_TRANSACTION,
        @SerializedName("messages") MESSAGES,
        @SerializedName("news") NEWS,
        @SerializedName("telephone") TELEPHONE,
        @SerializedName("launch-url") LAUNCH_URL,
        @SerializedName("scan-flow") SCAN_FLOW,
        @SerializedName("todo") TODO,
        @SerializedName("payroll") PAYROLL,
        @SerializedName("media-library") MEDIA_LIBRARY,
        @SerializedName("video-library") VIDEO_LIBRARY,
        @SerializedName("navigation") NAVIGATION,
        @SerializedName("hos") HOS,
        @SerializedName("pridatra-dashboard") PRIDATRA_DASHBOARD,
        @SerializedName("pridatra-recall") PRIDATRA_RECALL
    }

    /**
     * Null when the JSON has no type or an unknown one, so switches on getType need a null case.
     */
    @SerializedName("type")
    private Type type;

    @SerializedName("code")
    private String code;

    @SerializedName("label")
    private String label;

    @SerializedName("icon")
    private IconSet icon;

    /**
     * Kept as a raw JsonObject so each action type can define its own keys, for example
     * "batch-scan" for a scan action.
     */
    @SerializedName("properties")
    private JsonObject properties;

    @SerializedName("data")
    private JsonObject data;

    @SerializedName("screen_code")
    private String screenCode;

    @SerializedName("form_code")
    private String formCode;

    @SerializedName("metadata_form_code")
    private String metadataFormCode;

    /**
     * A primitive, so an absent key reads as false rather than null.
     */
    @SerializedName("workflow_action")
    private boolean workflowAction;

    @SerializedName("news_feed")
    private String newsFeed;

    @SerializedName("scan_type")
    private String scanType;

    /**
     * A primitive as well, so this is false whenever the key is missing.
     */
    @SerializedName("add_page_uses_document_type")
    private boolean addPageUsesDocumentType;

    @SerializedName("library")
    private String library;

    /**
     * Nested actions are parsed recursively with this same class, to any depth the JSON has.
     */
    @SerializedName("children")
    private List<Action> children;

    public Type getType() {
        return type;
    }

    public String getCode() {
        return code;
    }

    public String getLabel() {
        return label;
    }

    public IconSet getIcon() {
        return icon;
    }

    public JsonObject getProperties() {
        return properties;
    }

    public JsonObject getData() {
        return data;
    }

    public String getScreenCode() {
        return screenCode;
    }

    public String getFormCode() {
        return formCode;
    }

    public String getMetadataFormCode() {
        return metadataFormCode;
    }

    public boolean isWorkflowAction() {
        return workflowAction;
    }

    public String getNewsFeed() {
        return newsFeed;
    }

    public String getScanType() {
        return scanType;
    }

    /**
     * Uses the get prefix rather than is, unlike isWorkflowAction, though both return a primitive
     * boolean.
     */
    public boolean getAddPageUsesDocumentType() {
        return addPageUsesDocumentType;
    }

    public String getLibrary() {
        return library;
    }

    /**
     * The actions grouped under this one, or null.
     */
    public List<Action> getChildren() {
        return children;
    }
}
