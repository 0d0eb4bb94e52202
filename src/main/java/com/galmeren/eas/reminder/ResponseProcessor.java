package com.galmeren.eas.reminder;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Vector;

/**
 * Applies the Tasks part of a Sync reply, decoded by ResponseParser into a Vector of tags each
 * followed by its value: Commands (Add / Change / Delete sent by the server) go into the
 * account's DB_EAS_TASK_MAIN table and its reminders; Responses (the server's answer to the
 * Add / Change sent from DB_EAS_TASK_TEMP) give tasks added here their server id. TaskSync also
 * walks an ItemOperations reply with these fields.
 */
public final class ResponseProcessor {
	// Tags as ResponseParser puts them in the Vector ("<Name>", an element holding others ends with
	// "</Name>"; the text of an element follows its tag).
	static final String COMMANDS = "<Commands>";
	static final String COMMANDS_END = "</Commands>";
	static final String SYNC_KEY = "<SyncKey>";
	static final String ADD_END = "</Add>";
	static final String RECURRENCE = "<Recurrence>";
	static final String RECURRENCE_END = "</Recurrence>";
	static final String RESPONSES = "<Responses>";
	static final String ADD = "<Add>";
	static final String CHANGE = "<Change>";
	static final String DELETE = "<Delete>";
	static final String SERVER_ID = "<ServerId>";
	static final String CLIENT_ID = "<ClientId>";
	static final String STATUS = "<Status>";
	static final String ESTIMATED_DATA_SIZE = "<EstimatedDataSize>";
	static final String DATA = "<Data>";
	static final String BODY = "<Body>";
	static final String SUBJECT = "<Subject>";
	static final String IMPORTANCE = "<Importance>";
	static final String UTC_START_DATE = "<UtcStartDate>";
	static final String START_DATE = "<StartDate>";
	static final String UTC_DUE_DATE = "<UtcDueDate>";
	static final String DUE_DATE = "<DueDate>";
	static final String REGENERATE = "<Regenerate>";
	static final String DEAD_OCCUR = "<DeadOccur>";
	static final String TYPE = "<Type>";
	static final String START = "<Start>";
	static final String UNTIL = "<Until>";
	static final String OCCURRENCES = "<Occurrences>";
	static final String INTERVAL = "<Interval>";
	static final String DAY_OF_WEEK = "<DayOfWeek>";
	static final String DAY_OF_MONTH = "<DayOfMonth>";
	static final String WEEK_OF_MONTH = "<WeekOfMonth>";
	static final String MONTH_OF_YEAR = "<MonthOfYear>";
	static final String COMPLETE = "<Complete>";
	static final String DATE_COMPLETED = "<DateCompleted>";
	static final String SENSITIVITY = "<Sensitivity>";
	static final String REMINDER_TIME = "<ReminderTime>";
	static final String REMINDER_SET = "<ReminderSet>";

	static ResponseProcessor instance = null;

	// Walk state, shared with TaskSync.fetchTaskItem.
	public int vectorSize;
	public int startIndex;
	public int nextIndex;
	public int position;
	public int endIndex;
	public int counter;
	public StringBuffer buffer;
	public String tag;
	public String value;
	public String parentTag;
	public String userName;
	public Task task;

	public static ResponseProcessor getInstance() {
		if (instance == null) {
			instance = new ResponseProcessor();
		}
		return instance;
	}

	/**
	 * Stores the server's Add / Change items and removes its Delete items. Each item starts at a
	 * ServerId tag; the tag before it names the command.
	 */
	public final synchronized void processCommands(Context ctx, Vector w, Account acc, Handler handl) {
		String account = acc.getAccountId();
		String mainTable = "DB_EAS_TASK_MAIN" + HashUtil.hashOf(account);
		TaskStore store = new TaskStore(ctx);
		TaskReminders reminders = TaskReminders.getInstance(ctx);
		int from = w.indexOf(COMMANDS);
		int to = w.indexOf(COMMANDS_END, from + 1);
		if (from < 0) {
			return;
		}
		if (to < 0) {
			to = w.size();
		}
		try {
			ScheduleManager.initCipher();
			vectorSize = to;
			startIndex = w.indexOf(SERVER_ID, from);
			counter = 0;
			while (startIndex >= 0 && startIndex < vectorSize && !EASSync.flgRestoring) {
				nextIndex = w.indexOf(SERVER_ID, startIndex + 1);
				if (nextIndex == -1 || nextIndex > vectorSize) {
					nextIndex = vectorSize;
				}
				endIndex = nextIndex - 1;
				parentTag = w.elementAt(startIndex - 1).toString();
				try {
				task = readTask(w, startIndex, endIndex);
				if (parentTag.equals(DELETE)) {
					store.deleteMainTask(task.getServerId(), account);
					reminders.removeReminder(task.getServerId(), account);
				} else if (parentTag.equals(ADD) || parentTag.equals(CHANGE)) {
					Cursor c = store.queryByColumn(mainTable, "SERVERID", task.getServerId());
					boolean isNew = c == null || !c.moveToFirst();
					if (c != null) {
						c.close();
					}
					task.setTaskStatus(0);
					store.saveMainTask(task, isNew, account);
					if (task.getReminderSet() == 1 && task.getComplete() == 0 && task.getReminderTime() != null
							&& !task.getReminderTime().equals("")) {
						reminders.addReminder(task, isNew, "", account);
					} else if (!isNew) {
						reminders.removeReminder(task.getServerId(), account);
					}
				}
				} catch (Exception e) {
					// an item that cannot be read or stored is left out; the rest are still applied
					e.printStackTrace();
				}
				counter++;
				startIndex = nextIndex < vectorSize ? nextIndex : -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return;
		} finally {
			store.close();
			ScheduleManager.clearCipher();
			task = null;
			tag = null;
			value = null;
			parentTag = null;
		}
		// The reply's sync key stands for the changes just stored.
		if (!EASSync.flgRestoring && w.indexOf(SYNC_KEY) >= 0 && w.indexOf(SYNC_KEY) + 1 < w.size()) {
			String syncKey = w.elementAt(w.indexOf(SYNC_KEY) + 1).toString();
			if (!syncKey.startsWith("<")) {
				FolderSyncStore.getInstance().updateSyncKey(ctx, "Tasks", syncKey, account, null);
			}
		}
	}

	/**
	 * Gives the tasks added here their server id: the reply's Add carries the ClientId sent
	 * (TEMP's CLIENTID), the new ServerId and a Status (1 = success).
	 */
	public final synchronized void processResponses(Context ctx, Vector w, Account acc, Handler handl) {
		String account = acc.getAccountId();
		String tempTable = "DB_EAS_TASK_TEMP" + HashUtil.hashOf(account);
		String mainTable = "DB_EAS_TASK_MAIN" + HashUtil.hashOf(account);
		TaskStore store = new TaskStore(ctx);
		int from = w.indexOf(RESPONSES);
		if (from < 0) {
			return;
		}
		try {
			position = w.indexOf(CLIENT_ID, from);
			while (position >= 0 && position + 1 < w.size()) {
				String clientId = w.elementAt(position + 1).toString().trim();
				nextIndex = w.indexOf(CLIENT_ID, position + 1);
				endIndex = w.indexOf(ADD_END, position);
				if (endIndex == -1 || (nextIndex != -1 && nextIndex < endIndex)) {
					endIndex = nextIndex == -1 ? w.size() : nextIndex;
				}
				String serverId = null;
				String status = null;
				for (int i = position + 2; i < endIndex - 1; i++) {
					if (w.elementAt(i).equals(SERVER_ID)) {
						serverId = w.elementAt(i + 1).toString().trim();
					} else if (w.elementAt(i).equals(STATUS)) {
						status = w.elementAt(i + 1).toString().trim();
					}
				}
				if (serverId != null && (status == null || status.equals("1"))) {
					String tempId = null;
					Cursor c = store.queryByColumn(tempTable, "CLIENTID", clientId);
					if (c != null) {
						if (c.moveToFirst()) {
							tempId = c.getString(c.getColumnIndexOrThrow("SERVERID"));
						}
						c.close();
					}
					if (tempId != null) {
						store.updateInTransaction("SERVERID", tempId, mainTable, new String[] { "SERVERID", "TASK_STATUS" },
								new String[] { serverId, "0" });
						store.updateReminderServerId(tempId, serverId, account);
					}
					store.deleteTask(tempTable, "CLIENTID", clientId);
				}
				position = nextIndex;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			store.close();
		}
	}

	/** Reads the fields of the item between start (its ServerId tag) and end. */
	private Task readTask(Vector w, int start, int end) {
		Task t = new Task();
		t.setTaskStatus(0);
		// The body's Type and the recurrence's Type share the tag name; only the latter is read.
		boolean inRecurrence = false;
		for (position = start; position < end; position++) {
			tag = w.elementAt(position).toString();
			value = w.elementAt(position + 1).toString().trim();
			if (tag.equals(RECURRENCE)) {
				inRecurrence = true;
			} else if (tag.equals(RECURRENCE_END)) {
				inRecurrence = false;
			} else if (tag.equals(SERVER_ID)) {
				t.setServerId(value);
			} else if (tag.equals(ESTIMATED_DATA_SIZE)) {
				t.setDataSize(value);
			} else if (tag.equals(DATA)) {
				t.setNotes(value.replaceAll("\r", ""));
			} else if (tag.equals(BODY) && !value.startsWith("<")) {
				// protocol 2.5 sends the body as the text of Body
				t.setNotes(value.replaceAll("\r", ""));
			} else if (tag.equals(SUBJECT)) {
				t.setSubject(value);
			} else if (tag.equals(IMPORTANCE)) {
				t.setPriority(toInt(value));
			} else if (tag.equals(UTC_START_DATE)) {
				t.setUtcStartDate(value);
			} else if (tag.equals(START_DATE)) {
				t.setStartDate(value);
			} else if (tag.equals(UTC_DUE_DATE)) {
				t.setUtcDueDate(value);
			} else if (tag.equals(DUE_DATE)) {
				t.setDueDate(value);
			} else if (tag.equals(REGENERATE)) {
				t.setRegenerate(toInt(value));
			} else if (tag.equals(DEAD_OCCUR)) {
				t.setDeadOccur(toInt(value));
			} else if (tag.equals(TYPE) && inRecurrence) {
				t.setRecurType(value);
			} else if (tag.equals(START)) {
				t.setRecurStart(value);
			} else if (tag.equals(UNTIL)) {
				t.setRecurUntil(value);
			} else if (tag.equals(OCCURRENCES)) {
				t.setRecurOccurrence(value);
			} else if (tag.equals(INTERVAL)) {
				t.setRecurInterval(value);
			} else if (tag.equals(DAY_OF_WEEK)) {
				t.setRecurDayOfWeek(value);
			} else if (tag.equals(DAY_OF_MONTH)) {
				t.setRecurDayInMonth(value);
			} else if (tag.equals(WEEK_OF_MONTH)) {
				t.setRecurInstance(value);
			} else if (tag.equals(MONTH_OF_YEAR)) {
				t.setRecurMonth(value);
			} else if (tag.equals(COMPLETE)) {
				t.setComplete(toInt(value));
			} else if (tag.equals(DATE_COMPLETED)) {
				t.setDateCompleted(value);
			} else if (tag.equals(SENSITIVITY)) {
				t.setSensitivity(toInt(value));
			} else if (tag.equals(REMINDER_TIME)) {
				t.setReminderTime(value);
			} else if (tag.equals(REMINDER_SET)) {
				t.setReminderSet(toInt(value));
			}
		}
		return t;
	}

	private static int toInt(String s) {
		try {
			return Integer.parseInt(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
