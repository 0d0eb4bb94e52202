/*
 * Handler for a multi-choice priority dialog that reads the checked list positions and turns the
 * first checked one into a priority code and label on the activity.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

final class PriorityDialogClickListener implements DialogInterface.OnClickListener {
    final TaskAddEdit activity;

    PriorityDialogClickListener(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        SparseBooleanArray sparsebooleanarray = ((AlertDialog) dialoginterface).getListView().getCheckedItemPositions();
        // Positions are tested in the order 0, 1, 2, so the lowest checked one wins. Position 0
        // gives 2 "High", 1 gives 1 "Normal" and 2 gives 0 "Low"; with none checked, the priority
        // is unchanged.
        if (sparsebooleanarray.get(0)) {
            activity.priority = 2;
            activity.priorityField.setText("High");
        } else if (sparsebooleanarray.get(1)) {
            activity.priority = 1;
            activity.priorityField.setText("Normal");
        } else if (sparsebooleanarray.get(2)) {
            activity.priority = 0;
            activity.priorityField.setText("Low");
            return;
        }
    }
}
