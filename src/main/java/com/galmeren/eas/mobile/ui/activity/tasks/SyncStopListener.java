/*
 * Dismisses the dialog, clears ScheduleManager.monthSet, and closes the list. Unlike
 * FinishReceiver, which only lowers a counter of 3, this always sets EASSync.iMenuCounter to 1.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

/**
 * Quit in TaskExpList's unlicensed dialog 5: closes the list.
 */
final class SyncStopListener implements DialogInterface.OnClickListener {

	final TaskExpList owner;
	
	SyncStopListener(TaskExpList taskExpList) {
		super();
		this.owner = taskExpList;
	}

	@Override
	public final void onClick(DialogInterface dialog,int which) {
		dialog.dismiss();
        ScheduleManager.monthSet = false;
        EASSync.iMenuCounter=1;
        this.owner.finish();
	}
}
