/*
 * Holds a rescan request as Gson parses it from the server's snake_case JSON; it has no setters,
 * and keys absent from the JSON leave fields null.
 */
package com.tordevio.sdk.scanning;

import com.google.gson.annotations.SerializedName;

/**
 * The office's request to scan a page of a delivered document again, as the server sends it.
 */
public class RescanRequest {

    @SerializedName("id")
    private String id;

    @SerializedName("load_number")
    private String loadNumber;

    @SerializedName("document_type")
    private String documentType;

    /**
     * Boxed, so a missing page_number stays null instead of becoming 0.
     */
    @SerializedName("page_number")
    private Integer pageNumber;

    @SerializedName("message")
    private String message;

    public String getId() {
        return id;
    }

    public String getLoadNumber() {
        return loadNumber;
    }

    public String getDocumentType() {
        return documentType;
    }

    public Integer getPageNumber() {
        return pageNumber;
    }

    public String getMessage() {
        return message;
    }
}
