/*
 * A ProgressDialog subclass with a static factory that sets the title, message, indeterminate mode
 * and cancelability, then shows the dialog.
 */
package com.tordevio.sdk.util.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A progress dialog (a spinner and a message), tinted by the theme of the context it opens in.
 */
public class ColoredProgressDialog extends ProgressDialog {

    public ColoredProgressDialog(Context context) {
        super(context);
    }

    /**
     * Builds and shows a dialog with the title and message.
     */
    public static ColoredProgressDialog show(Context context, CharSequence title, CharSequence message,
                                             boolean indeterminate, boolean cancelable) {
        // The dialog takes its theme from this context.
        ColoredProgressDialog dialog = new ColoredProgressDialog(context);
        dialog.setTitle(title);
        dialog.setMessage(message);
        dialog.setIndeterminate(indeterminate);
        dialog.setCancelable(cancelable);
        // The dialog is shown before it is returned, so the caller only needs to keep it in order
        // to dismiss it.
        dialog.show();
        return dialog;
    }
}
