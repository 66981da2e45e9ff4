/*
 * A plain EditText subclass whose constructors only forward to EditText. Its look therefore comes
 * from the theme and style attributes it is created with.
 */
package com.tordevio.sdk.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field whose colours come from the theme it is inflated with.
 */
public class ColoredEditText extends EditText {

    public ColoredEditText(Context context) {
        super(context);
    }

    /**
     * This constructor is used when the view is inflated from XML with attributes.
     */
    public ColoredEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
