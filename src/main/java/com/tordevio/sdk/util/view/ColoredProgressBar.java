/*
 * A plain ProgressBar subclass whose constructors only forward to ProgressBar. Its look therefore
 * comes from the theme and style attributes it is created with.
 */
package com.tordevio.sdk.util.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar whose colours come from the theme it is inflated with.
 */
public class ColoredProgressBar extends ProgressBar {

    public ColoredProgressBar(Context context) {
        super(context);
    }

    /**
     * This constructor is used when the view is inflated from XML with attributes.
     */
    public ColoredProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColoredProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
