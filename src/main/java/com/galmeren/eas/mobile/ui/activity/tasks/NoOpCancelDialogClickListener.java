/*
 * Dialog button handler whose click does nothing, so any closing is left to the dialog itself; the
 * activity reference is unused.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

final class NoOpCancelDialogClickListener implements DialogInterface.OnClickListener {
    final TaskAddEdit activity;

    NoOpCancelDialogClickListener(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
