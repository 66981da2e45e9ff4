/*
 * A plain CheckBox subclass whose constructors only forward to CheckBox. Its look therefore comes
 * from the theme and style attributes it is created with.
 */
package com.tordevio.sdk.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * A check box whose colours come from the theme it is inflated with.
 */
public class ColoredCheckBox extends CheckBox {

    public ColoredCheckBox(Context context) {
        super(context);
    }

    /**
     * This constructor is used when the view is inflated from XML with attributes.
     */
    public ColoredCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
