/*
 * Dialog button handler with an empty body, so a click only dismisses the dialog; the stored
 * Customschedule is not used.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

final class EmptyDialogClickListener implements android.content.DialogInterface.OnClickListener {
    public final void onClick(DialogInterface dialoginterface, int i) {
    }

    final Customschedule schedule;

    EmptyDialogClickListener(Customschedule customschedule) {
        this.schedule = customschedule;
    }
}
