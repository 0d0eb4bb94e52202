/*
 * Dialog button handler whose click changes nothing on the time settings screen; any dismissal
 * comes from the dialog itself.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final AutosyncTimeSettings settings;

    CancelDialogListener(AutosyncTimeSettings settings) {
        this.settings = settings;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
    }
}
