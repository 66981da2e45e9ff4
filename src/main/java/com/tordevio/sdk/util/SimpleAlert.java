/*
 * Static helpers that build and show OK-only alert dialogs. The shorter overloads fill in a null
 * title, a cancelable dialog and an OK button that dismisses it, and all of them end in the
 * five-argument showAlert.
 */
package com.tordevio.sdk.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows plain alerts with an OK button.
 */
public class SimpleAlert {

    public static AlertDialog.Builder getBuilder(Context context, String title, String message) {
        return new AlertDialog.Builder(context).setTitle(title).setMessage(message);
    }

    public static AlertDialog showAlert(Context context, String message) {
        // A null title leaves the dialog with the message alone.
        return showAlert(context, null, message);
    }

    public static AlertDialog showAlert(Context context, String title, String message) {
        // The default OK listener only dismisses the dialog, and the dialog stays cancelable with
        // back or an outside tap.
        return showAlert(context, title, message, true, (dialog, which) -> dialog.dismiss());
    }

    public static AlertDialog showAlert(Context context, String title, String message, boolean cancelable,
                                        DialogInterface.OnClickListener listener) {
        // The dialog is created, then shown, and then returned, so the caller gets a dialog that
        // is already on screen and can dismiss it later.
        AlertDialog dialog = getBuilder(context, title, message)
                .setPositiveButton(android.R.string.ok, listener)
                .setCancelable(cancelable)
                .create();
        dialog.show();
        return dialog;
    }
}
