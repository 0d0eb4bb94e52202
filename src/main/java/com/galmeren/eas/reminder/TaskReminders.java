/*
 * Schedules and shows task reminder alarms and notifications per email account, using tables whose
 * names end in a hash of the email. addReminder turns a date-time string into epoch millis, saves
 * a future reminder through TaskStore and calls scheduleAlarm, which sets one wake-up alarm for
 * the first pending row. refreshReminders shows a notification for a pending row, then any rows
 * found by showPendingNotifications, then schedules the next alarm. removeReminder deletes a row,
 * cancels the account's alarm and reschedules. Values pass between methods through shared instance
 * fields, so callers fill serverId, reminderTime, tone and vibrate before showNotification runs,
 * and it clears most of them.
 */
package com.galmeren.eas.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;

import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.mobile.service.ReminderAlertReceiver;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.tasks.TaskReminderView;
import com.galmeren.eas.util.HashUtil;

import java.util.Calendar;

/**
 * Handles Task Reminders
 */
public final class TaskReminders {
	/**
	 * Lazily created single instance; the Context stored with it comes only from the first
	 * getInstance call.
	 */
	static TaskReminders instance = null;
	static Context context;
	/**
	 * Cursor field shared by several methods; refreshReminders closes any leftover one before it
	 * starts.
	 */
	Cursor cursor;
	/**
	 * Stays -1 until addReminder reads the account's ACCOUNT_TYPE; showNotification passes
	 * whatever value it holds to the reminder screen.
	 */
	private short accountType = -1;
	
	int year;
	int month;
	int dateTimePart;
	Calendar calendar;
	String subject;
	String dueDate;
	String serverId;
	/**
	 * Tone and vibrate settings of the row being handled; callers fill them, showNotification
	 * reads them and then resets them to null.
	 */
	String tone, vibrate;
	/**
	 * Epoch millis of the reminder being handled, read from the REM_MINS column and used with
	 * setTimeInMillis.
	 */
	long reminderTime;
	String taskId = null;
	long dueMillis;
		
	/**
	 * Later calls ignore their Context argument and return the instance bound to the first one.
	 */
	public static TaskReminders getInstance(Context ctxt) {
		if (instance == null) {
			context = ctxt;
			instance = new TaskReminders();
		}
		return instance; 
	}

	private void scheduleAlarm(String email) {
		TaskStore taskStore = new TaskStore(context);
		try {
			// Only the first pending row (empty REM_STATUS) returned for the account is scheduled;
			// with no rows nothing is set and any earlier alarm stays.
			cursor = taskStore.getReminders("REM_STATUS", "", email);
			if (cursor.moveToFirst()) {
				reminderTime = cursor.getLong(cursor.getColumnIndexOrThrow("REM_MINS"));
				taskId = cursor.getString(cursor.getColumnIndexOrThrow("SERVERID"));
				calendar = Calendar.getInstance();
				calendar.setTimeInMillis(reminderTime);
				// Action, type and category make this intent equal by filter to the one
				// removeReminder cancels; extras do not count, so with request code 0 each account
				// has one PendingIntent and FLAG_UPDATE_CURRENT swaps in the new SERVERID.
				Intent intent = new Intent(context, ReminderAlertReceiver.class);
				intent.setAction("TASK_REM");
				intent.setType(email);
				intent.addCategory(email);
				intent.putExtra("SERVERID", taskId);
				intent.putExtra("EMAIL", email);
				PendingIntent sender = PendingIntent.getBroadcast(context,
						0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	
				// Get the AlarmManager service
				AlarmManager am = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				// Setting the same PendingIntent again replaces the account's earlier alarm rather
				// than adding a second one.
				am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(),
						sender);
			}
			cursor.close();
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			taskStore.close();
		}
	}// end scheduleAlarm

	private void showNotification(String email) {
		TaskStore taskStore = new TaskStore(context);
		try {
			// The row is marked fired before the settings check, so the reminder is consumed even
			// when notifications are turned off.
			taskStore.markFired("DB_EAS_TASK_REM"+HashUtil.hashOf(email), serverId, reminderTime);
			Cursor c = taskStore.queryTable("DB_EAS_SETTINGS"+HashUtil.hashOf(email));
			if (c.moveToFirst()) {
				// REMINDERS equal to 1 in the first settings row turns notifications on; any other
				// value only marks the row fired.
				if (c.getInt(c.getColumnIndexOrThrow("REMINDERS")) == 1) {
					// On any formatting failure the notification text falls back to an empty
					// string.
					try { dueDate = TimeZoneHelper.getInstance(context).formatUtc(reminderTime); dueDate = TimeZoneHelper.getInstance(context).formatMonthDayTime(dueDate); }catch (Exception ignored) {dueDate = "";}
					subject = "Acme Task Reminder";// Notification
					NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
					Notification notification = new Notification(R.drawable.task_alert, "Task Reminder",System.currentTimeMillis());
	
					// PendingIntent which will have the target Activity to return
					Intent notificationIntent = new Intent(context,TaskReminderView.class);
					notificationIntent.putExtra("EMAIL", email);
					notificationIntent.putExtra("ACCOUN_TYPE", accountType);
					PendingIntent contentIntent = PendingIntent.getActivity(context,0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					notification.setLatestEventInfo(context, subject, dueDate,	contentIntent);
					// A missing or DEFAULT per-task tone falls back to the account's TASK_TONE
					// preference; an empty result leaves the sound unset.
					if (tone == null || tone.length() == 0 || tone.equals("DEFAULT")) {
						SharedPreferences preferences = context.getSharedPreferences("ACCOUNTSETS"+HashUtil.hashOf(email), 0);
						tone = preferences.getString("TASK_TONE", "");}
					if (!tone.equals(""))
						notification.sound = Uri.parse(tone);
					// The pattern waits 0 ms, vibrates 100 ms, pauses 200 ms, then vibrates 300
					// ms.
					if (vibrate.equals("Yes"))
						notification.vibrate = new long[] { 0, 100, 200, 300 };
					notification.flags |= Notification.FLAG_AUTO_CANCEL;
					// Fixed id 5 means each new task reminder replaces the one already showing.
					nm.notify(5, notification);
				}
			}
			// Clears the per-row fields so the next row starts fresh; reminderTime is kept, and
			// showPendingNotifications relies on that.
			c.close(); subject = null; dueDate = null; serverId = null; tone = null; vibrate = null;
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			taskStore.close();
		}
	}// end showNotification

	private void showPendingNotifications(String email) {
		TaskStore taskStore = new TaskStore(context);
		try {
			// Selects pending rows by comparing REM_MINS with the current reminderTime field,
			// which is the time of the row refreshReminders just showed.
			cursor = taskStore.queryByColumnAndLong("DB_EAS_TASK_REM"+HashUtil.hashOf(email),"REM_STATUS","", "REM_MINS", reminderTime);
			if (cursor.moveToFirst()) {
				do {
					subject = cursor.getString(cursor.getColumnIndexOrThrow("SUBJECT"));
					dueDate = cursor.getString(cursor.getColumnIndexOrThrow("DUEDATE"));
					serverId = cursor.getString(cursor.getColumnIndexOrThrow("SERVERID"));
					reminderTime = cursor.getLong(cursor.getColumnIndexOrThrow("REM_MINS"));
					tone = cursor.getString(cursor.getColumnIndexOrThrow("TASK_TONE"));
					vibrate = cursor.getString(cursor.getColumnIndexOrThrow("TASK_VIB"));
					// Each row's values are loaded into the fields first because showNotification
					// reads them from there.
					showNotification(email);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			taskStore.close();
		}
	}//end showPendingNotifications

	public final void addReminder(Task task, boolean isNew, String due, String email) {
		AccountDatabase accountStore = new AccountDatabase(context);
		try { 
			// Reads ACCOUNT_TYPE from the first account row; on failure the error is logged and
			// accountType keeps its previous value.
			Cursor accountCursor = accountStore.queryTable("DB_EAS_ACCOUNT"+HashUtil.hashOf(email));accountCursor.moveToFirst();accountType = accountCursor.getShort(accountCursor.getColumnIndexOrThrow("ACCOUNT_TYPE"));accountCursor.close();
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			accountStore.close();
		}
		TaskStore taskStore = new TaskStore(context);
		try {
			calendar = Calendar.getInstance();
			// An empty due string means the time comes from the task's reminder date. Both
			// branches read fixed offsets: year 0-4, month 5-7, day 8-10, hour 11-13, minute
			// 14-16. A month field of "03" becomes Calendar month 2.
			if(due.equals("")){
				String dateTime = task.getReminderDate();
				year = Integer.parseInt(dateTime.substring(0, 4));
				month = Integer.parseInt(dateTime.substring(5, 7));
				month--; // In reference to Calendar.month, January = 0;
				dateTimePart = Integer.parseInt(dateTime.substring(8, 10));
				calendar.set(year, month, dateTimePart);
				dateTimePart = Integer.parseInt(dateTime.substring(11, 13));
				calendar.set(Calendar.HOUR_OF_DAY, dateTimePart);
				dateTimePart = Integer.parseInt(dateTime.substring(14, 16));
				calendar.set(Calendar.MINUTE, dateTimePart);
				calendar.set(Calendar.SECOND, 0);
				reminderTime = calendar.getTimeInMillis();
				// The local-calendar time is formatted and parsed again through TimeZoneHelper,
				// and that result, not reminderTime, is what gets stored.
				dueMillis = TimeZoneHelper.getInstance(context).parseMillis(TimeZoneHelper.getInstance(context).formatTime(reminderTime, false));
			}else{
				year = Integer.parseInt(due.substring(0, 4));
				month = Integer.parseInt(due.substring(5, 7));
				month--; // In reference to Calendar.month, January = 0;
				dateTimePart = Integer.parseInt(due.substring(8, 10));
				calendar.set(year, month, dateTimePart);
				dateTimePart = Integer.parseInt(due.substring(11, 13));
				calendar.set(Calendar.HOUR_OF_DAY, dateTimePart);
				dateTimePart = Integer.parseInt(due.substring(14, 16));
				calendar.set(Calendar.MINUTE, dateTimePart);
				calendar.set(Calendar.SECOND, 0);
				// Here the due string, read in the device's default zone, is stored directly.
				dueMillis = calendar.getTimeInMillis(); 
				calendar = null;
			}
			// Times already in the past are neither saved nor scheduled.
			if(dueMillis  > System.currentTimeMillis()){
				// An update with no existing row for this server id is turned into an insert.
				if (isNew == false) {	
					cursor = taskStore.queryByColumn("DB_EAS_TASK_REM"+HashUtil.hashOf(email), "SERVERID", task.getServerId());
					if (cursor.moveToFirst() == false)
						isNew = true;
					cursor.close();
				}
				// A null tone or vibrate from the task is stored as an empty string.
				tone = ""; vibrate = "";
				if(task.getTone() != null)
					tone = task.getTone();
				if(task.getVibrate() != null)
					vibrate = task.getVibrate();
				taskStore.saveReminder(task.getServerId(), task.getSubject(),
						task.getDueDate(), task.getStartDate(), dueMillis, isNew, tone, vibrate, email);
				scheduleAlarm(email);
			}
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			taskStore.close();
		}
	}


	public final void refreshReminders(String serverId, String email) {
		TaskStore taskStore = new TaskStore(context);
		try {
			if (cursor != null) {
				cursor.close(); cursor = null;
			}
			// With a server id, a notification is shown only when that id has a reminder row. The
			// row shown is still the first pending one for the account, not necessarily that id.
			if(serverId != null && serverId.length() > 0){
				cursor = taskStore.queryByColumn("DB_EAS_TASK_REM"+HashUtil.hashOf(email), "SERVERID", serverId);
				if(cursor.getCount() > 0){
					cursor.close();
					cursor = taskStore.getReminders("REM_STATUS", "", email);
					if (cursor.moveToFirst()) {
						subject = cursor.getString(cursor
								.getColumnIndexOrThrow("SUBJECT"));
						dueDate = cursor.getString(cursor
								.getColumnIndexOrThrow("DUEDATE"));
						this.serverId = cursor
								.getString(cursor
										.getColumnIndexOrThrow("SERVERID"));
						reminderTime = cursor
								.getLong(cursor
										.getColumnIndexOrThrow("REM_MINS"));
						tone = cursor.getString(cursor.getColumnIndexOrThrow("TASK_TONE"));
						vibrate = cursor.getString(cursor.getColumnIndexOrThrow("TASK_VIB"));
						showNotification(email);
					}
				}
			}else{
				cursor = taskStore.getReminders("REM_STATUS", "", email);
				if (cursor.moveToFirst()) {
					subject = cursor.getString(cursor
							.getColumnIndexOrThrow("SUBJECT"));
					dueDate = cursor.getString(cursor
							.getColumnIndexOrThrow("DUEDATE"));
					this.serverId = cursor.getString(cursor
							.getColumnIndexOrThrow("SERVERID"));
					reminderTime = cursor.getLong(cursor
									.getColumnIndexOrThrow("REM_MINS"));
					tone = cursor.getString(cursor.getColumnIndexOrThrow("TASK_TONE"));
					vibrate = cursor.getString(cursor.getColumnIndexOrThrow("TASK_VIB"));
					showNotification(email);
				}
			}
			cursor.close();
			// Order matters here: showNotification has just set reminderTime, which the pending
			// query uses, and scheduleAlarm then picks the next row still pending.
			showPendingNotifications(email);
			scheduleAlarm(email);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			taskStore.close();
		}
	}//end refreshReminders

	public final void removeReminder(String serverId, String email) {
		TaskStore taskStore = new TaskStore(context);
		try {
			taskStore.deleteReminder("SERVERID", serverId, email);
			Intent intent = new Intent(context, ReminderAlertReceiver.class);
			intent.setAction("TASK_REM");
			intent.setType(email);
			intent.addCategory(email);
			// Flags 0 returns the PendingIntent matching the scheduled one by action, type and
			// category, so cancel removes the account's alarm.
			PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
			AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			am.cancel(sender);
			// The next pending reminder, if there is one, is scheduled again.
			scheduleAlarm(email);
		} catch(Exception e){
			e.printStackTrace();
		}finally{
			taskStore.close();
		}
	}// end removeReminder
	
}
