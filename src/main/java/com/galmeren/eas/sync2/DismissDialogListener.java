/*
 * Click listener that dismisses the activity's dialog with id 19 and then the clicked dialog; if
 * the first call throws, the second is skipped and the exception is dropped.
 */
package com.galmeren.eas.sync2;

import android.content.DialogInterface;

final class DismissDialogListener implements android.content.DialogInterface.OnClickListener {
    final SyncController controller;

    DismissDialogListener(SyncController sc) {
        controller = sc;
    }

    public final void onClick(DialogInterface dialog, int which) {
        try {
            controller.activity.dismissDialog(19);
            dialog.dismiss();
        } catch (Exception ex) {
        }
    }
}
