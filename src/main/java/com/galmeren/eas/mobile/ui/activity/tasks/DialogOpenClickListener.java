/*
 * Click handler that asks the activity to show its managed dialog with id 2 and then moves focus
 * onto the due date field.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;

final class DialogOpenClickListener implements View.OnClickListener {
    final TaskAddEdit activity;

    DialogOpenClickListener(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    @Override
    public final void onClick(View view) {
        activity.showDialog(2);
        // Focus is requested both in touch mode and normally, so the field gets it either way.
        activity.dueDateField.requestFocusFromTouch();
        activity.dueDateField.requestFocus();
    }
}
