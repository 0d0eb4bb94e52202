/*
 * Marks the selected reminder as fired in the task store for the current account. It then closes
 * the reminder view when that was the last row, or reloads the list otherwise.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.NotificationManager;
import android.content.DialogInterface;
import android.widget.ListView;

import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;

/**
 * dismisses the selected reminder
 */
final class ReminderOkListener implements DialogInterface.OnClickListener {

	final TaskReminderView owner;
	
	ReminderOkListener(TaskReminderView taskReminderView) {
		owner = taskReminderView;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		
		// The store is opened here and closed in finally, whether the update succeeds or throws.
		TaskStore aReminder = new TaskStore(owner.context);
		//set reminder status to fired
		try{				
			aReminder.updateReminderFields("REM_STATUS", "FIRED", "SERVERID", owner.selectedServerId, TaskReminderView.accountEmail);
			ListView rL = (ListView) owner.findViewById(R.id.listEventReminder);
			int rowCount = rL.getCount();
			// The row count is read before any reload, so 1 means the reminder just fired was the
			// only one shown. In that case notification id 5 is cancelled and the view finishes.
			if(rowCount == 1){
				//last reminder: cancel the notification and close
				ScheduleManager.dayOfWeekSet = false;
				NotificationManager notificationManager = (NotificationManager) owner.getApplication().getSystemService(owner.NOTIFICATION_SERVICE);
				notificationManager.cancel(5);
				owner.finish();
			}else{
				owner.loadReminders();
			}	
			
		}catch(Exception e){
			// Errors are printed and swallowed, so a failed update leaves the list as it was and
			// the view open.
			e.printStackTrace();
		}finally{
			aReminder.close();
		}
	}
}
