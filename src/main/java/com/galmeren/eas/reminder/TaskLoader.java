/*
 * Loads reminder tasks from an account's task table into Task objects. It loads either one task by
 * server id or a filtered list for a named tab. Each load opens a store and calls
 * ScheduleManager.initCipher before reading, so the NOTES and SUBJECT columns can be decrypted,
 * then calls clearCipher in its finally block. Every local date column passes through
 * convertToUtc, which reparses it, shifts it through TimeZoneHelper and reformats it. The overdue
 * and today tabs then filter on the first ten characters of that result. Both public methods share
 * the static calendar and utcFormat fields as scratch state.
 */
package com.galmeren.eas.reminder;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.util.ShellSort;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Static-only loader with no instance state; all working state lives in the two static fields
 * below, which every call overwrites.
 */
public final class TaskLoader {

	// Formatter for writing a date as yyyy-MM-dd'T'HH:mm:ss'.000Z'
	static SimpleDateFormat utcFormat;
	/**
	 * Scratch Calendar shared by convertToUtc and loadTasks; each use replaces it with a fresh
	 * Calendar.getInstance(), so no value carries over between calls.
	 */
	static Calendar calendar;

	/**
	 * Returns the task whose SERVERID matches, or null when no row matches or any step throws,
	 * since the catch only prints the stack trace.
	 */
	public static Task loadTask(final Context context, final String serverId, final String accountKey) {
		// retrieve the task with the given server id
		CalendarStore estore = new CalendarStore(context);
		TaskStore store = new TaskStore(context);
		Task task = null;
		Cursor cursor = null;
		try {
			ScheduleManager.initCipher();
			// The table name is the fixed prefix followed by the hash of the account key, so each
			// account reads its own table; loadTasks builds the same name for the all tab.
			String local = "DB_EAS_TASK_MAIN" + HashUtil.hashOf(accountKey);
			// The query goes through the CalendarStore instance; the TaskStore opened above is
			// only closed in the finally block.
			cursor = estore.queryByColumnValue(local, "SERVERID", serverId);

			if (cursor.moveToFirst()) {
				// Each row overwrites task with a new object, so when several rows share the
				// server id the last row read is returned.
				do {
					task = new Task();

					task.setServerId(cursor.getString(cursor.getColumnIndexOrThrow("SERVERID")));
					task.setDataSize(cursor.getString(cursor.getColumnIndexOrThrow("DATASIZE")));
					// NOTES and SUBJECT are stored encrypted and need the cipher set up by
					// initCipher above; the other text columns are copied as stored.
					task.setNotes(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("NOTES"))));

					task.setSubject(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("SUBJECT"))));

					task.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("PRIORITY")));
					task.setUtcStartDate(cursor.getString(cursor.getColumnIndexOrThrow("UTC_START_DATE")));
					// The UTC_ columns are copied unchanged, while START_DATE, DUE_DATE,
					// DATE_COMPLETED and REMINDER_TIME are rewritten by convertToUtc and become
					// null if they are empty or cannot be parsed.
					task.setStartDate(convertToUtc(context, cursor.getString(cursor.getColumnIndexOrThrow("START_DATE"))));

					task.setUtcDueDate(cursor.getString(cursor.getColumnIndexOrThrow("UTC_DUE_DATE")));
					task.setDueDate(convertToUtc(context, cursor.getString(cursor.getColumnIndexOrThrow("DUE_DATE"))));

					task.setComplete(cursor.getInt(cursor.getColumnIndexOrThrow("COMPLETE")));
					task.setDateCompleted(convertToUtc(context, cursor.getString(cursor.getColumnIndexOrThrow("DATE_COMPLETED"))));

					task.setSensitivity(cursor.getInt(cursor.getColumnIndexOrThrow("SENSITIVITY")));

					task.setReminderTime(convertToUtc(context, cursor.getString(cursor.getColumnIndexOrThrow("REMINDER_TIME"))));

					task.setReminderSet(cursor.getInt(cursor.getColumnIndexOrThrow("REMINDER_SET")));
					task.setTaskStatus(cursor.getInt(cursor.getColumnIndexOrThrow("TASK_STATUS")));
					task.setRegenerate(cursor.getInt(cursor.getColumnIndexOrThrow("REGENERATE")));
					task.setDeadOccur(cursor.getInt(cursor.getColumnIndexOrThrow("DEAD_OCCUR")));

					task.setRecurType(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_TYPE")));
					task.setRecurInterval(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INTERVAL")));
					task.setRecurOccurrence(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
					task.setRecurDayOfWeek(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
					task.setRecurDayInMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
					task.setRecurInstance(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
					task.setRecurMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_MONTH")));

					task.setRecurUntil(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_UNTIL")));
					task.setRecurStart(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_START")));

					task.setTaskTone(cursor.getString(cursor.getColumnIndexOrThrow("TASK_TONE")));
					task.setTaskVib(cursor.getString(cursor.getColumnIndexOrThrow("TASK_VIB")));
				}
				while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (cursor != null) cursor.close();
			estore.close();
			store.close();
			
			// Runs whether or not the load failed, so the cipher set up by initCipher is always
			// cleared before returning.
			ScheduleManager.clearCipher();
		}
		return task;
	}

	/**
	 * Returns null for null, empty or unparsable input, because every exception, including a
	 * too-short string, is swallowed.
	 */
	private static String convertToUtc(final Context context, final String inDate) {
		String result = null;
		try {
			// convert to utc and format
			if (inDate != null && !inDate.equals("")) {

				// create calendar
				calendar = Calendar.getInstance();

				// The input is read by fixed positions: year 0-4, month 5-7, day 8-10, hour 11-13,
				// minute 14-16, so any single separator characters are accepted. A value like
				// yyyy-MM-dd HH:mm is parsed field by field, and seconds are forced to zero.
				calendar.set(Calendar.YEAR, Integer.parseInt(inDate.substring(0, 4)));

				// month is zero based
				calendar.set(Calendar.MONTH, Integer.parseInt(inDate.substring(5, 7)) - 1);
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(inDate.substring(8, 10)));
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(inDate.substring(11, 13)));
				calendar.set(Calendar.MINUTE, Integer.parseInt(inDate.substring(14, 16)));
				calendar.set(Calendar.SECOND, 0);

				// adjust the time through the time zone helper
				String timeStr = TimeZoneHelper.getInstance(context).formatTime(calendar.getTimeInMillis(), false);

				// clean start
				calendar = null;
				calendar = Calendar.getInstance();

				// The helper's string is read with a different layout than the input: year 0-4,
				// month 4-6, day 6-8, hour 9-11, minute 11-13, so character 8 is skipped as a
				// separator.
				calendar.set(Calendar.YEAR, Integer.parseInt(timeStr.substring(0, 4)));

				// month is zero based
				calendar.set(Calendar.MONTH, Integer.parseInt(timeStr.substring(4, 6)) - 1);
				calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(timeStr.substring(6, 8)));
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeStr.substring(9, 11)));
				calendar.set(Calendar.MINUTE, Integer.parseInt(timeStr.substring(11, 13)));
				calendar.set(Calendar.SECOND, 0);

				// format to utc
				utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
				result = utcFormat.format(calendar.getTime());
			}
		}
		catch (Exception ignore) {
			// ignored
		}
		return result;
	}

	/**
	 * Returns the tasks for the given tab, or null when no rows are kept or any step throws.
	 */
	public static Task[] loadTasks(final Context context, final String option, final String sort, final String accountKey) {
		// retrieve the tasks for the selected tab

		TaskStore store = new TaskStore(context);
		Task[] tasks = null;
		Cursor cursor = null;
		try {
			ScheduleManager.initCipher();
			ArrayList<Task> array = new ArrayList<Task>();
			SimpleDateFormat startFormat, endFormat;
			String sdate = null;

			cursor = null;
			// Only the five listed option values set a cursor; any other value leaves it null, so
			// moveToFirst throws, the catch prints the exception and null is returned.
			if (option.equals("tab_active")) {
				cursor = store.queryIncompleteTasks(sort, accountKey);
			}
			else if (option.equals("tab_overdue")) {
				calendar = Calendar.getInstance();

				// get today's date
				startFormat = new SimpleDateFormat("yyyy-MM-dd");
				// sdate keeps today's local date as yyyy-MM-dd, and the filter in the row loop
				// compares against it.
				sdate = startFormat.format(calendar.getTime());
				calendar.add(Calendar.DATE, 1);
				// The store receives tomorrow's date as its bound; the loop then keeps only due
				// dates strictly before today.
				cursor = store.queryOverdue(startFormat.format(calendar.getTime()), sort, accountKey);
				calendar = null;
			}
			else if (option.equals("tab_complete")) {
				cursor = store.queryCompletedTasks(sort, accountKey);
			}
			else if (option.equals("tab_all")) {
				String local = "DB_EAS_TASK_MAIN" + HashUtil.hashOf(accountKey);
				cursor = store.queryAllTasks(local, sort);
			}
			else if (option.equals("tab_today")) {
				calendar = Calendar.getInstance();

				startFormat = new SimpleDateFormat("yyyy-MM-dd");
				endFormat = new SimpleDateFormat("yyyy-MM-dd");

				// get today's date and the date 2 days ago
				sdate = startFormat.format(calendar.getTime());
				// The query window runs from two days before today to two days after. For example,
				// if today is day 10, the add of -2 gives day 8 and the add of 4 gives day 12. The
				// loop then keeps only rows due on day 10.
				calendar.add(Calendar.DATE, -2);
				String sDate = startFormat.format(calendar.getTime());

				// get the date 2 days later than today
				calendar.add(Calendar.DATE, 4);
				String eDate = endFormat.format(calendar.getTime());
				cursor = store.queryDueBetween(sDate, eDate, sort, accountKey);
				calendar = null;
			}

			if (cursor.moveToFirst()) {
				Task task;
				// Both branches build each Task from the same columns with the same decrypt calls,
				// and apply the same tab filter.
				if (ScheduleManager.encryptionEnabled) {
					do {
						task = new Task();

						task.setServerId(cursor.getString(cursor.getColumnIndexOrThrow("SERVERID")));
						task.setDataSize(cursor.getString(cursor.getColumnIndexOrThrow("DATASIZE")));
						task.setNotes(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("NOTES"))));

						task.setSubject(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("SUBJECT"))));
						new StringBuilder("TaskBean@@ ").append(task.getSubject());

						task.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("PRIORITY")));
						task.setUtcStartDate(cursor.getString(cursor.getColumnIndexOrThrow("UTC_START_DATE")));
						task.setStartDate(convertToUtc(context, cursor.getString(cursor.getColumnIndexOrThrow("START_DATE"))));

						task.setUtcDueDate(cursor.getString(cursor.getColumnIndexOrThrow("UTC_DUE_DATE")));
						task.setDueDate(convertToUtc(context, cursor.getString(cursor.getColumnIndexOrThrow("DUE_DATE"))));

						task.setComplete(cursor.getInt(cursor.getColumnIndexOrThrow("COMPLETE")));
						task.setDateCompleted(convertToUtc(context, cursor.getString(cursor.getColumnIndexOrThrow("DATE_COMPLETED"))));

						task.setSensitivity(cursor.getInt(cursor.getColumnIndexOrThrow("SENSITIVITY")));

						task.setReminderTime(convertToUtc(context, cursor.getString(cursor.getColumnIndexOrThrow("REMINDER_TIME"))));

						task.setReminderSet(cursor.getInt(cursor.getColumnIndexOrThrow("REMINDER_SET")));
						task.setTaskStatus(cursor.getInt(cursor.getColumnIndexOrThrow("TASK_STATUS")));
						task.setRegenerate(cursor.getInt(cursor.getColumnIndexOrThrow("REGENERATE")));
						task.setDeadOccur(cursor.getInt(cursor.getColumnIndexOrThrow("DEAD_OCCUR")));

						task.setRecurType(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_TYPE")));
						task.setRecurInterval(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INTERVAL")));
						task.setRecurOccurrence(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
						task.setRecurDayOfWeek(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
						task.setRecurDayInMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
						task.setRecurInstance(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
						task.setRecurMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_MONTH")));

						task.setRecurUntil(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_UNTIL")));
						task.setRecurStart(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_START")));

						task.setTaskTone(cursor.getString(cursor.getColumnIndexOrThrow("TASK_TONE")));
						task.setTaskVib(cursor.getString(cursor.getColumnIndexOrThrow("TASK_VIB")));
						// Overdue keeps only rows whose due date is strictly before today.
						// Plain string comparison orders yyyy-MM-dd correctly. convertToUtc output
						// is always at least ten characters, so substring(0, 10) cannot overflow.
						// Rows with no due date are dropped.
						if (option.equals("tab_overdue")) {
							if (task.getDueDate() != null && !task.getDueDate().equals("")) {
								if (task.getDueDate().substring(0, 10).compareTo(sdate) < 0) array.add(task);
							}
						}
						else if (option.equals("tab_today")) {
							// Today keeps only rows whose due date is exactly today. The
							// database window only narrows the candidate rows.
							if (task.getDueDate() != null && !task.getDueDate().equals("")) {
								if (task.getDueDate().substring(0, 10).compareTo(sdate) == 0) array.add(task);
							}
						}
						else {
							// Active, complete and all tabs keep every row in the order the query
							// returned.
							array.add(task);
						}
					}
					while (cursor.moveToNext());
				}
				else {
					do {
						task = new Task();

						task.setServerId(cursor.getString(cursor.getColumnIndexOrThrow("SERVERID")));
						task.setDataSize(cursor.getString(cursor.getColumnIndexOrThrow("DATASIZE")));
						task.setNotes(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("NOTES"))));

						task.setSubject(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("SUBJECT"))));
						new StringBuilder("TaskBean@@ ").append(task.getSubject());

						task.setPriority(cursor.getInt(cursor.getColumnIndexOrThrow("PRIORITY")));
						task.setUtcStartDate(cursor.getString(cursor.getColumnIndexOrThrow("UTC_START_DATE")));
						task.setStartDate(convertToUtc(context, cursor.getString(cursor.getColumnIndexOrThrow("START_DATE"))));

						task.setUtcDueDate(cursor.getString(cursor.getColumnIndexOrThrow("UTC_DUE_DATE")));
						task.setDueDate(convertToUtc(context, cursor.getString(cursor.getColumnIndexOrThrow("DUE_DATE"))));

						task.setComplete(cursor.getInt(cursor.getColumnIndexOrThrow("COMPLETE")));
						task.setDateCompleted(convertToUtc(context, cursor.getString(cursor.getColumnIndexOrThrow("DATE_COMPLETED"))));

						task.setSensitivity(cursor.getInt(cursor.getColumnIndexOrThrow("SENSITIVITY")));

						task.setReminderTime(convertToUtc(context, cursor.getString(cursor.getColumnIndexOrThrow("REMINDER_TIME"))));

						task.setReminderSet(cursor.getInt(cursor.getColumnIndexOrThrow("REMINDER_SET")));
						task.setTaskStatus(cursor.getInt(cursor.getColumnIndexOrThrow("TASK_STATUS")));
						task.setRegenerate(cursor.getInt(cursor.getColumnIndexOrThrow("REGENERATE")));
						task.setDeadOccur(cursor.getInt(cursor.getColumnIndexOrThrow("DEAD_OCCUR")));

						task.setRecurType(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_TYPE")));
						task.setRecurInterval(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INTERVAL")));
						task.setRecurOccurrence(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
						task.setRecurDayOfWeek(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
						task.setRecurDayInMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
						task.setRecurInstance(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
						task.setRecurMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_MONTH")));

						task.setRecurUntil(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_UNTIL")));
						task.setRecurStart(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_START")));

						task.setTaskTone(cursor.getString(cursor.getColumnIndexOrThrow("TASK_TONE")));
						task.setTaskVib(cursor.getString(cursor.getColumnIndexOrThrow("TASK_VIB")));
						// The same filter as in the encrypted branch: overdue keeps due dates
						// before sdate, today keeps due dates equal to sdate, and rows with no due
						// date are dropped from both tabs.
						if (option.equals("tab_overdue")) {

							if (task.getDueDate() != null && !task.getDueDate().equals("")) {
								if (task.getDueDate().substring(0, 10).compareTo(sdate) < 0) array.add(task);
							}
						}
						else if (option.equals("tab_today")) {
							if (task.getDueDate() != null && !task.getDueDate().equals("")) {
								if (task.getDueDate().substring(0, 10).compareTo(sdate) == 0) array.add(task);
							}
						}
						else {
							array.add(task);
						}
					}
					while (cursor.moveToNext());
				}
			}
			cursor.close();
			
			// When no row survives, tasks stays null instead of becoming an empty array.
			if (array.size() > 0) {
				tasks = new Task[array.size()];
				array.toArray(tasks);
			}
			
			// Only a subject sort is applied here, in memory with SubjectComparator; other sort
			// values take effect only through the store queries above.
			if (sort.equalsIgnoreCase("subject")) ShellSort.sort(tasks, new SubjectComparator());
		} 
		
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			if (cursor != null) cursor.close();
			store.close();
			// The cipher is cleared on every exit path, matching the initCipher call at the start
			// of the try block.
			ScheduleManager.clearCipher();
		}
		return tasks;
	}
}
