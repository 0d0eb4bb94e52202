/*
 * Dialog button handler that takes no action on click, leaving any dismissal to the dialog; the
 * stored activity is not read.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

final class NoOpDialogClickListener implements DialogInterface.OnClickListener {
    final TaskAddEdit activity;

    NoOpDialogClickListener(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    }
}
