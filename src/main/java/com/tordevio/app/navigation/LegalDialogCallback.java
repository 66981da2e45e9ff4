/*
 * Handles the two outcomes of the navigation legal dialog: on consent it stores the agreement
 * flag, saves the agreement through the conversation manager, logs the start event and starts
 * guidance; on cancel it finishes the activity.
 */
package com.tordevio.app.navigation;

import android.content.SharedPreferences;

import com.tordevio.app.analytics.Analytics;

class LegalDialogCallback implements LegalDialog.Callback {

    final NavigationActivity navigationActivity;

    LegalDialogCallback(NavigationActivity navigationActivity) {
        this.navigationActivity = navigationActivity;
    }

    @Override
    public void agreementConsent(String termsSource) {
        SharedPreferences.Editor editor = navigationActivity.mPreferences.edit();
        editor.putBoolean("AGREEMENT_KEY", true);
        // commit() writes synchronously, so the flag is stored before guidance starts.
        editor.commit();
        navigationActivity.mConversationManager.saveNavigationAgreement(termsSource, "navigation", null);
        Analytics.logEvent(Analytics.NavigationEvent.START_NAVIGATION);
        navigationActivity.startGuidance();
    }

    @Override
    public void onCancel() {
        navigationActivity.finish();
    }
}
