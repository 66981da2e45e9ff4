/*
 * Read-only holder; both strings are returned as stored and may be null.
 */
package com.tordevio.sdk.loads;

/**
 * A reference number a stop carries, such as a pickup or bill of lading number.
 */
public class Identifier {

    private String type;
    private String value;

    public String getType() {
        return type;
    }

    public String getValue() {
        return value;
    }
}
