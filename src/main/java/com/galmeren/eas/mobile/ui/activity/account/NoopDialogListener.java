/*
 * Dialog button handler whose click does nothing beyond the dialog's own dismissal; the stored
 * EmailPreferences is unused.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class NoopDialogListener implements android.content.DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialoginterface, int i) {
    }

    final EmailPreferences activity;

    NoopDialogListener(EmailPreferences emailpreferences) {
        this.activity = emailpreferences;
    }
}
