package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

/** Cancel of a delete dialog: closes the dialog and changes nothing */
final class DeleteCancelListener implements DialogInterface.OnClickListener {
    final Object owner;

    DeleteCancelListener(Object owner) {
        this.owner = owner;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
