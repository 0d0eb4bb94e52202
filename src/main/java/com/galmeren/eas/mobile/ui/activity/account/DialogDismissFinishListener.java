/*
 * Alert OK handler that finishes the time settings screen only while
 * PolicyHandler.policyUpdateRequired is true; otherwise the screen stays open after the dialog
 * closes.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class DialogDismissFinishListener implements DialogInterface.OnClickListener {
    final AutosyncTimeSettings settings;

    DialogDismissFinishListener(AutosyncTimeSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int arg1) {
        if (PolicyHandler.policyUpdateRequired) {
            settings.finish();
        }
    }
}
