/*
 * Opens the stored URI with a view intent, then tries to unregister the screen receiver, clears
 * shared ScheduleManager flags and finishes the reminder view.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.galmeren.eas.util.ScheduleManager;

/**
 * opens the uri and closes the reminder view
 */
final class ReminderViewUriListener implements DialogInterface.OnClickListener {

	final Uri uri;
	final TaskReminderView reminderView;
	
	ReminderViewUriListener(TaskReminderView taskReminderView, Uri uri) {
		super();
		this.uri = uri;
		this.reminderView = taskReminderView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// startActivity runs outside the try, so if no activity can handle the URI the exception
		// escapes and the view stays open.
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		this.reminderView.startActivity(intent);
		// dayOfWeekSet is cleared before the unregister attempt, so it is cleared even when
		// unregistering fails; that failure is swallowed.
		try {
			ScheduleManager.dayOfWeekSet = false;
			this.reminderView.unregisterReceiver(this.reminderView.screenReceiver);
			} catch(Exception e){}
        ScheduleManager.monthSet = false;
        this.reminderView.finish();
        ScheduleManager.monthSet = false;
	}
}
