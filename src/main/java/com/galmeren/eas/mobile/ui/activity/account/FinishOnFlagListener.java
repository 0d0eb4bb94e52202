/*
 * Dialog button handler that closes EmailPreferences only while PolicyHandler.policyUpdateRequired
 * is true; otherwise the activity stays open.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class FinishOnFlagListener implements android.content.DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialoginterface, int i) {
        if (PolicyHandler.policyUpdateRequired)
            activity.finish();
    }

    final EmailPreferences activity;

    FinishOnFlagListener(EmailPreferences emailpreferences) {
        this.activity = emailpreferences;
    }
}
