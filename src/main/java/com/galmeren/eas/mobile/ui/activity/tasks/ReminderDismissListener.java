/*
 * Dismisses the dialog, resets the shared ScheduleManager.monthSet flag and EASSync.iMenuCounter,
 * and finishes the reminder view.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

/**
 * dismisses the dialog and closes the reminder view
 */
final class ReminderDismissListener implements DialogInterface.OnClickListener {

	final TaskReminderView owner;
	
	ReminderDismissListener(TaskReminderView taskReminderView) {
		super();
		this.owner = taskReminderView;
	}

	@Override
	public final void onClick(DialogInterface dialog,int which) {
		dialog.dismiss();
        // These statics are shared outside this class. monthSet is cleared both before and after
        // finish, and iMenuCounter is set to 1 before finish is called.
        ScheduleManager.monthSet = false;
        EASSync.iMenuCounter=1;
        this.owner.finish();
        ScheduleManager.monthSet = false;
        if(EASSync.iMenuCounter == 3)EASSync.iMenuCounter = 1;
	}
}
