/*
 * Dialog button handler that makes no change when clicked; closing the dialog is left to the
 * dialog itself.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener {
    final AutosyncTimeSettings settings;

    DismissDialogListener(AutosyncTimeSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
    }
}
