/*
 * Click handler that shows or hides the reminder rows to match the reminder checkbox, then moves
 * focus to the completed checkbox.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.view.View;
import android.widget.LinearLayout;

import com.galmeren.eas.mobile.ui.activity.R;

final class ReminderToggleClickListener implements android.view.View.OnClickListener {
    final TaskAddEdit activity;

    ReminderToggleClickListener(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    @Override
    public final void onClick(View view) {
        // Visibility 0 is View.VISIBLE and 8 is View.GONE, so unchecked reminder rows take no
        // layout space.
        if (activity.reminderCheck.isChecked()) {
            ((LinearLayout)activity.findViewById(R.id.lnrLayoutRemTimes)).setVisibility(0);
            activity.findViewById(R.id.RemTimesDivider).setVisibility(0);
            activity.reminderDateField.setVisibility(0);
            activity.reminderTimeField.setVisibility(0);
            // Both branches end by focusing completedCheck in normal and touch mode. This keeps
            // focus off the fields that may just have been hidden.
            activity.completedCheck.requestFocus();
            activity.completedCheck.requestFocusFromTouch();
            return;
        } else
        {
            ((LinearLayout)activity.findViewById(R.id.lnrLayoutRemTimes)).setVisibility(8);
            activity.findViewById(R.id.RemTimesDivider).setVisibility(8);
            activity.reminderDateField.setVisibility(8);
            activity.reminderTimeField.setVisibility(8);
            activity.completedCheck.requestFocus();
            activity.completedCheck.requestFocusFromTouch();
            return;
        }
    }
}
