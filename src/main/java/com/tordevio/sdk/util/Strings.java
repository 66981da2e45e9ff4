/*
 * Small string helpers: a blank test that treats null as blank, and a comma-separated join.
 */
package com.tordevio.sdk.util;

import java.util.Collection;

/**
 * String helpers.
 */
public class Strings {

    /**
     * True for a string with at least one character that is not white space.
     */
    public static boolean isValid(String value) {
        // Null, "" and "   " all give false, because trim removes leading and trailing white space
        // before the length check.
        return value != null && value.trim().length() > 0;
    }

    /**
     * The items' strings separated by ", ".
     */
    public static String join(Collection<?> items) {
        StringBuilder builder = new StringBuilder();
        // An empty collection returns "". A null element is appended as "null".
        for (Object item : items) {
            if (builder.length() > 0) {
                builder.append(", ");
            }
            builder.append(item);
        }
        return builder.toString();
    }
}
