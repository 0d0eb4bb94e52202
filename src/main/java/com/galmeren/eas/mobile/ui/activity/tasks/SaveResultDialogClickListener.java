/*
 * Dialog button handler that passes the account email to TaskAddEdit.onDialogConfirmed, then sets
 * result -1 (Activity.RESULT_OK) and closes the activity.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

final class SaveResultDialogClickListener implements DialogInterface.OnClickListener {
    final TaskAddEdit activity;

    SaveResultDialogClickListener(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        TaskAddEdit.onDialogConfirmed(activity, activity.account.getEmail());
        activity.setResult(-1);
        activity.finish();
    }
}
