/*
 * Holds a label and value with a valueType kept as a plain string beside the Type enum; nothing
 * here converts between them, so a string that matches no constant can still be stored and read
 * back.
 */
package com.tordevio.sdk.loads.dao;

/**
 * A labelled value shown in a list, such as an hours-of-service clock; valueType names its
 * {@link Type}.
 */
public class LineItem {

    /**
     * The kinds of value; UNKNOWN items are not shown.
     */
    public enum Type {
        UNKNOWN,
        STRING
    }

    private String label;
    private String value;
    private String valueType;

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValueType() {
        return valueType;
    }

    public void setValueType(String valueType) {
        this.valueType = valueType;
    }
}
