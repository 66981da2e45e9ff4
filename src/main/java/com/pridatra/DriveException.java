/*
 * Exception built from a core event string: field() reads message and exceptionType from its JSON,
 * falling back so that a non-JSON event still yields a message.
 */
package com.pridatra;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An exception raised by the drive core, built from its "exception" event (JSON with exceptionType
 * and message).
 */
public class DriveException extends Exception {
    private final String mExceptionType;

    public DriveException(String evt) {
        super(field(evt, "message"));
        mExceptionType = field(evt, "exceptionType");
    }

    public String getExceptionType() {
        return mExceptionType;
    }

    private static String field(String evt, String name) {
        try {
            return new JSONObject(evt).optString(name, "");
        } catch (JSONException e) {
            // Example: evt "boom" gives message "boom" and type ""; valid JSON without the key
            // gives "".
            return name.equals("message") ? evt : "";
        }
    }
}
