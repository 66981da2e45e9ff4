/*
 * Shows a non-cancelable AlertDialog with the legal text and reports the driver's choice through
 * the Callback given to setCallback, which must be set before show. Accept passes the same legal
 * text string to agreementConsent, and the negative button calls onCancel.
 */
package com.tordevio.app.navigation;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

import com.tordevio.app.R;

/**
 * The navigation terms the driver agrees to before the first guidance.
 */
public class LegalDialog {

    /** Told whether the driver agreed to the terms (given as text). */
    public interface Callback {
        void agreementConsent(String termsSource);

        void onCancel();
    }

    /** Told whether the driver agreed. */
    public interface DialogCallback {
        void onAccepted();

        void onCanceled();
    }

    private final Context mContext;
    private Callback mCallback;

    public LegalDialog(Context context) {
        mContext = context;
    }

    public void setCallback(Callback callback) {
        mCallback = callback;
    }

    public void show() {
        // Not cancelable, so neither back nor an outside tap dismisses it; only the two buttons
        // close it.
        new AlertDialog.Builder(mContext)
                .setTitle(R.string.legal_title)
                .setMessage(R.string.legal_text)
                .setCancelable(false)
                .setPositiveButton(R.string.legal_accept,
                        (dialog, which) -> mCallback.agreementConsent(mContext.getString(R.string.legal_text)))
                .setNegativeButton(R.string.nav_cancel, (dialog, which) -> mCallback.onCancel())
                .show();
    }
}
