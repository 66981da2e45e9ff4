/*
 * Turns a line item's label and value into display text, with an empty string in place of null so
 * joined text never reads "null".
 */
package com.tordevio.app.payroll;

import com.tordevio.sdk.loads.dao.LineItem;

/**
 * Text of a paycheck's or clock's line item.
 */
public class PaycheckHelper {

    public static String formatLabel(LineItem item) {
        return item.getLabel() != null ? item.getLabel() : "";
    }

    public static String formatValue(LineItem item) {
        return item.getValue() != null ? item.getValue() : "";
    }
}
