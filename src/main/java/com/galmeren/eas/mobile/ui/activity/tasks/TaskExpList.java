/*
 * Shows the account's tasks in an expandable list of five fixed groups, with one group open at a
 * time, and turns list actions into local task-store changes followed by a sync. Expanding a group
 * starts LoadTaskThread, which reaches loadTab; loadTab fills the static tasks array and the
 * group's children from TaskLoader, so a child position is also an index into tasks. Completing,
 * reopening or deleting a task writes a main row and a pending temp row through TaskStore, then
 * calls startSync, which opens ProgressView under request code 4; onActivityResult refreshes the
 * list when that code returns. onResume watches for an account switch and re-asks for the PIN
 * after an inactivity period. The class also tracks a trial period and licence state in static
 * flags read by checkLicenseStatus.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.ExpandableListContextMenuInfo;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import com.a.a.a.a.d;
import com.a.a.a.a.k;
import com.a.a.a.a.o;
import com.a.a.a.a.m;
import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.PurchaseDatabase;
import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.reminder.RecurrenceBuilder;
import com.galmeren.eas.reminder.Task;
import com.galmeren.eas.reminder.TaskLoader;
import com.galmeren.eas.sync2.SyncController;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import javax.crypto.NoSuchPaddingException;

public class TaskExpList extends ExpandableListActivity implements
		OnTouchListener {

	/**
	 * Shared with the helper classes; loadTab and refreshList take the open group from its groups
	 * list by selectedGroup.
	 */
	static TaskFolderAdapter taskAdapter = null;
	/**
	 * Index of the expanded group, or -1 when none is open; onGroupExpand sets it and refreshList
	 * reloads nothing while it is -1.
	 */
	static int selectedGroup = -1;
	static ExpandableListView expandableList = null;
	/**
	 * Child position handed to TaskView as TASK_POS.
	 */
	private static int selectedTaskPosition = -1;
	/**
	 * Passed unchanged to SyncRunner.buildDeviceRequest in checkLicenseStatus.
	 */
	private static short syncType = -1;
	/**
	 * Scratch fields for toServerTimestamp, completeTask and initDates; each call overwrites them,
	 * and calendar and dateFormat are set back to null after use, so no value carries over between
	 * calls.
	 */
	int dayOrTimeField;
	Calendar calendar;
	SimpleDateFormat dateFormat;
	String formattedDate;
	int year;
	int month;

	/**
	 * Partial wake lock taken in runManualSync; the error paths there release it before reporting
	 * the failure.
	 */
	WakeLock wakeLock;

	/**
	 * Lists the email values stored in the ACCOUNTS preferences, in the order the map returns
	 * them.
	 */
	protected ArrayAdapter spinnerAdapter;
	protected int spinnerSelection;
	/**
	 * Last account key this screen has loaded; onResume compares it with HashUtil.key to detect an
	 * account switch.
	 */
	protected String accountEmail;
	d billingService;

	LayoutInflater inflater;

	/**
	 * Filled by loadAccount; onResume clears and reloads it on an account switch.
	 */
	public static Account currentAccount = null;

	/**
	 * Receives message 1 (group cleared, load running) and message 0 (load done) from loadTab.
	 */
	private ListRefreshHandler uiHandler = new ListRefreshHandler(this);

	/**
	 * Index into tasks of the task being acted on; set from the context menu, the options menu or
	 * the DEL key before completeTask, markIncomplete or confirmDelete run.
	 */
	long selectedItemId = 0;

	public static int screenWidth = 0;
	public static int screenHeight = 0;

	/**
	 * Recorded in onPause and read in onDestroy.
	 */
	private boolean wasFinishing;

	/**
	 * Both flags are reset and recomputed by updateTrialStatus and read by checkLicenseStatus.
	 */
	static boolean licenseCheckNeeded = false;

	static boolean trialExpired = false;

	final Context context = this;

	/**
	 * Consumed once by runManualSync to run a settings sync before the task sync.
	 */
	boolean syncPending = false;

	Task currentTask = null;

	Task recurringTask = null;

	String sortField = "";

	/**
	 * Parallel to sortKeys: label i is shown for key i, and sortKeyIndex maps sortField back to
	 * that position.
	 */
	String[] sortLabels = { "Subject", "Start Date", "Due Date", "Priority" };

	String[] sortKeys = { "SUBJECT", "START_DATE", "DUE_DATE", "PRIORITY" };

	/**
	 * Tasks of the open group in display order; child positions index into it, so it must be
	 * replaced together with the group's children.
	 */
	public static Task[] tasks = null;

	public static MailBatch[] collections = null;

	public static String currentTab = "";

	public static TaskFolder currentGroup = null;

	long lastPosition = -1;

	/**
	 * Time of the last onPause, the baseline for the inactivity check in onResume.
	 */
	long pauseTimeMillis = 0;

	/**
	 * Selects the stricter branch of the PIN checks; each check clears it after one use.
	 */
	boolean pinCheckPending = false;

	private Spinner accountSpinner = null;

	/**
	 * todayStart, todayDate, selectedDate and dayEndTime are outputs of initDates.
	 */
	private String todayStart;

	private String todayDate;

	private String selectedDate;

	private String dayEndTime;

	/**
	 * Built lazily in onTouch for currentAccount and dropped on an account switch so the next
	 * touch rebuilds it for the new account.
	 */
	private SyncController syncActions = null;

	/**
	 * Lets only the first touch through: onTouch raises it to 1 and it returns to 0 in onPause,
	 * onResume and on regaining window focus. Two quick taps on a sync button start one action;
	 * the second returns false.
	 */
	private int touchGuard = 0;

	/**
	 * Whole days since the trial start, set by updateTrialStatus; stays -1 until that succeeds.
	 */
	int daysElapsed = -1;

	/**
	 *
	 * convert date stored in task view to server format. timezone localized
	 * */
	private String toServerTimestamp(String localtime) {
		// Reads the local text by position: year from chars 0-4, month 5-7, day 8-10, hour 11-13,
		// minute 14-16. That matches the yyyy-MM-dd'T'HH:mm layout that initDates produces.
		calendar = Calendar.getInstance();
		year = Integer.parseInt(localtime.substring(0, 4));
		month = Integer.parseInt(localtime.substring(5, 7));
		// Calendar months are zero-based, so "03" becomes 2.
		month -= 1;

		dayOrTimeField = Integer.parseInt(localtime.substring(8, 10));
		// set(year, month, day) keeps the current time of day; the hour, minute and second are
		// overwritten next, and the leftover milliseconds never reach the output because the
		// pattern prints a literal .000.
		calendar.set(year, month, dayOrTimeField);
		dayOrTimeField = Integer.parseInt(localtime.substring(11, 13));
		calendar.set(Calendar.HOUR_OF_DAY, dayOrTimeField);

		dayOrTimeField = Integer.parseInt(localtime.substring(14, 16));
		calendar.set(Calendar.MINUTE, dayOrTimeField);
		calendar.set(Calendar.SECOND, 0);

		// The result is read back at fixed offsets: year 0-4, month 4-6, day 6-8, hour 9-11,
		// minute 11-13. That is a compact digit form with one separator at index 8.
		formattedDate = TimeZoneHelper.getInstance(context).formatTime(
				calendar.getTimeInMillis(), true);

		year = Integer.parseInt(formattedDate.substring(0, 4));
		month = Integer.parseInt(formattedDate.substring(4, 6));
		month -= 1;
		dayOrTimeField = Integer.parseInt(formattedDate.substring(6, 8));
		calendar.set(year, month, dayOrTimeField);
		dayOrTimeField = Integer.parseInt(formattedDate.substring(9, 11));
		calendar.set(Calendar.HOUR_OF_DAY, dayOrTimeField);

		dayOrTimeField = Integer.parseInt(formattedDate.substring(11, 13));
		calendar.set(Calendar.MINUTE, dayOrTimeField);
		calendar.set(Calendar.SECOND, 0);

		// Z and .000 are literal text in the pattern, so any zone shift comes from formatTime's
		// digits, not from this formatter, which prints in the default zone.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
		formattedDate = dateFormat.format(calendar.getTime());

		calendar = null;
		dateFormat = null;
		return formattedDate;
	}

	/**
	 *
	 * track trial period: first run stores the start date, later runs update
	 * the number of elapsed days.
	 * */
	static void updateTrialStatus(TaskExpList list) {
		// Both flags start false, so an exception part-way through leaves only the values set
		// before it.
		int savedDays = 0;
		licenseCheckNeeded = false;
		trialExpired = false;
		PurchaseDatabase pdb = new PurchaseDatabase(list.getApplicationContext());
		try {
			long now = Calendar.getInstance().getTimeInMillis();
			// On an empty table the trial starts now with 0 days, and a licence check is
			// requested.
			if (pdb.countRows("DB_PURCHASE") <= 0) {
				licenseCheckNeeded = true;
				trialExpired = false;
				pdb.createTable("DB_PURCHASE");
				pdb.prepare();
				String[] columns = new String[2];
				String[] values = new String[2];
				columns[0] = "S_DATE";
				values[0] = String.valueOf(now);
				columns[1] = "NOOFDAYS";
				values[1] = "0";
				pdb.insert("DB_PURCHASE", columns, values);
			} else {
				Cursor cursor = pdb.fetchAll("DB_PURCHASE");
				long startMillis = 0;
				// If the table has no rows, startMillis stays 0, so the elapsed days come out huge
				// and the trial counts as expired.
				if (cursor.moveToFirst()) {
					startMillis = Long.parseLong(cursor.getString(cursor
							.getColumnIndex("S_DATE")));
					savedDays = Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("NOOFDAYS")));
				}
				cursor.close();
				// days since the trial started
				list.daysElapsed = (int) ((now - startMillis) / 86400000L);
				if (list.daysElapsed >= 13) {
					trialExpired = true;
					licenseCheckNeeded = true;
				} else if (list.daysElapsed != savedDays) {
					licenseCheckNeeded = true;
				}
				// NOOFDAYS is rewritten only when the count changed or the trial expired, so a
				// second run on the same day writes nothing.
				if (licenseCheckNeeded || trialExpired) {
					String[] columns = new String[1];
					String[] values = new String[1];
					columns[0] = "NOOFDAYS";
					values[0] = "" + list.daysElapsed;
					pdb.update("DB_PURCHASE", columns, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			pdb.close();
		}
	}

	/**
	 *
	 * delete the selected task and start a sync.
	 * */
	static void deleteSelectedTask(TaskExpList list) {
		TaskStore taskStore = new TaskStore(list.context);
		try {
			if (tasks.length == list.selectedItemId) {
				list.lastPosition = list.selectedItemId;
			} else {
				list.lastPosition = list.selectedItemId + 1;
			}
			// The save paths in this class pair state 1 with an unsent Add temp row and state 2
			// with a pending Update row. An unsent Add is dropped outright, a pending Update is
			// turned into Delete, and a synced task gets a new Delete temp row. Every branch
			// removes the main row.
			int syncState = tasks[(int) list.selectedItemId].getSyncState();
			if (syncState == 1) {
				taskStore.deleteRow("DB_EAS_TASK_TEMP"
						+ HashUtil.hashOf(currentAccount.getEmail()), "SERVERID",
						tasks[(int) list.selectedItemId].getServerId());
				taskStore.deleteMainTask(
						tasks[(int) list.selectedItemId].getServerId(),
						currentAccount.getEmail());
			} else if (syncState == 2) {
				taskStore.updateTempAction(
						tasks[(int) list.selectedItemId].getServerId(), "Delete",
						currentAccount.getEmail());
				taskStore.deleteMainTask(
						tasks[(int) list.selectedItemId].getServerId(),
						currentAccount.getEmail());
			} else {
				taskStore.saveTempTask(tasks[(int) list.selectedItemId],
						"Delete", true, currentAccount.getEmail());
				taskStore.deleteMainTask(
						tasks[(int) list.selectedItemId].getServerId(),
						currentAccount.getEmail());
			}
			taskStore.deleteReminders("SERVERID",
					tasks[(int) list.selectedItemId].getServerId(),
					currentAccount.getEmail());
			// The notification with id 5 is cancelled only when no reminder for this account is
			// still in the FIRED state.
			Cursor cursor = taskStore.queryReminders("REM_STATUS", "FIRED",
					currentAccount.getEmail());
			if (cursor.getCount() == 0) {
				((NotificationManager) list.getApplication().getSystemService(
						Context.NOTIFICATION_SERVICE)).cancel(5);
			}
			cursor.close();
			// Runs inside the try so the task store closes only after the sync has been started.
			list.startSync();
		} finally {
			taskStore.close();
		}
	}

	/**
	 *
	 * run a task sync for the current account while holding a wake lock.
	 * */
	static void runManualSync(TaskExpList list) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		list.wakeLock = ((PowerManager) list.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "EasSync Tag");
		list.wakeLock.acquire();
		try {
			// Runs the account's settings sync on the progress handler first, then clears the flag
			// so later syncs skip it.
			if (list.syncPending) {
				list.syncPending = false;
				SyncRunner.getInstanceForKey(list.getApplication(),
						currentAccount.getEmail());
				SyncRunner.syncSettings(currentAccount,
						list.syncProgressHandler);
			}
			// Closes the ProgressView opened by startSync with request code 4, releases the wake
			// lock and reports through syncResultHandler with what = 0 and errMsg; no command is
			// queued.
			if (PolicyHandler.policyUpdateRequired) {
				list.finishActivity(4);
				list.wakeLock.release();
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 0;
				list.syncResultHandler.sendMessage(message);
			} else {
				// Marks the account in HashUtil.map, then queues the sync on that account's own
				// worker, with replies going to syncResultHandler and progress going to
				// syncProgressHandler.
				HashUtil.map.put(currentAccount.getEmail(), Boolean.TRUE);
				SyncCommand request = new SyncCommand();
				request.account = currentAccount;
				request.replyHandler = list.syncResultHandler;
				request.context = list.context;
				request.appContext = list.getApplication();
				request.command = 148;
				request.callback = list.syncProgressHandler;
				CommandWorker.getWorker(currentAccount.getEmail()).enqueue(request);
			}
		} catch (SyncException e) {
			e.printStackTrace();
			list.finishActivity(4);
			list.wakeLock.release();
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 0;
			list.syncResultHandler.sendMessage(message);
		}
	}

  /**
   *
   * load user account
   * */
	final void loadAccount() {
		AccountDatabase adb = new AccountDatabase(this);
		Cursor cursor = null;
		try {
			// A new Account is assigned before the query, so a failure leaves a blank Account in
			// place rather than the previous one.
			currentAccount = new Account();
			cursor = adb.fetchAll("DB_EAS_ACCOUNT"
					+ HashUtil.keyHash());
			// Only the first row is used; on an empty table moveToFirst returns false, the reads
			// below throw, and finally still closes the cursor and database.
			cursor.moveToFirst();

			currentAccount.setServerName(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_NAME")));
			currentAccount.setSsl(cursor.getInt(cursor
					.getColumnIndexOrThrow("SSL")));
			currentAccount.setUserName(cursor.getString(cursor
					.getColumnIndexOrThrow("USERNAME")));
			currentAccount.setPassword(cursor.getString(cursor
					.getColumnIndexOrThrow("PASSWORD")));
			currentAccount.setDomain(cursor.getString(cursor
					.getColumnIndexOrThrow("DOMAIN")));
			currentAccount.setServerType(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_TYPE")));
			currentAccount.setEmail(cursor.getString(cursor
					.getColumnIndexOrThrow("EMAIL")));
			currentAccount.setPolicy(cursor.getString(cursor
					.getColumnIndexOrThrow("POLICY")));
			currentAccount.setSignature(cursor.getString(cursor
					.getColumnIndexOrThrow("SIGNATURE")));
			currentAccount.setIgnoreSsl(cursor.getInt(cursor
					.getColumnIndexOrThrow("IGNORE_SSL")));
			currentAccount.setAttachmentsEnabled(cursor.getInt(cursor
					.getColumnIndexOrThrow("ATT_ENABLED")));
			currentAccount.setMaxAttachmentSize(cursor.getInt(cursor
					.getColumnIndexOrThrow("MAX_ATT_SIZE")));
			currentAccount.setPin(cursor.getString(cursor
					.getColumnIndexOrThrow("PIN")));
			currentAccount.setConfirmPin(cursor.getString(cursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			cursor.close();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			adb.close();
		}
	}

	/**
	 *
	 * ask for the PIN again when the remember-PIN period has passed.
	 * */
	static void checkPinTimeout(TaskExpList list) {
		AccountDatabase adb = new AccountDatabase(list);
		try {
			Cursor cursor = adb.fetchAll("DB_EAS_ACCOUNT" + HashUtil.keyHash());
			cursor.moveToFirst();
			String lastLogin = cursor.getString(cursor
					.getColumnIndexOrThrow("LAST_LOGIN"));
			int rememberPin = cursor.getInt(cursor
					.getColumnIndexOrThrow("REMEMBER_PIN"));
			int inactiveTime = cursor.getInt(cursor
					.getColumnIndexOrThrow("INACTIVE_TIME"));
			cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
			// Hours in milliseconds, computed in int: a value of 3 gives 10,800,000 ms and 24
			// gives 86,400,000 ms.
			long allowedMillis = rememberPin * 60 * 60 * 1000;
			cursor.close();
			Calendar calendar = Calendar.getInstance();
			// Elapsed time is measured from ScheduleManager.lastUpdated, not from the pause time.
			long timePassed = calendar.getTimeInMillis()
					- ScheduleManager.lastUpdated;
			if (list.pinCheckPending) {
				list.pinCheckPending = false;
				// In this branch a prompt needs elapsed time of at least allowedMillis, plus
				// either a positive INACTIVE_TIME or INACTIVE_TIME of -1 with REMEMBER_PIN 1, 3 or
				// 5.
				if ((inactiveTime > 0 && timePassed >= allowedMillis)
						|| (inactiveTime == -1 && timePassed >= allowedMillis && (rememberPin == 1
								|| rememberPin == 3 || rememberPin == 5))) {
					// deviceWipe is set to 3 only while it is still -1, so an earlier value is
					// kept. Request code 25 has no case in onActivityResult.
					EASSync.flgPinEntry = true;
					if (EASSync.deviceWipe == -1) {
						EASSync.deviceWipe = 3;
					}
					EASSync.passwordExpiration = 1;
					list.startActivityForResult(new Intent(list,
							PausePinEntry.class), 25);
				}
			} else if (rememberPin == 0
					|| (rememberPin == 24 && !lastLogin.equals(String
							.valueOf(calendar.get(Calendar.DATE))))
					|| (timePassed >= allowedMillis && (rememberPin == 1
							|| rememberPin == 3 || rememberPin == 5))) {
				EASSync.flgPinEntry = true;
				if (EASSync.deviceWipe == -1) {
					EASSync.deviceWipe = 3;
				}
				EASSync.passwordExpiration = 1;
				list.startActivityForResult(new Intent(list,
						PausePinEntry.class), 25);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			adb.close();
		}
	}

	/**
	 * Gets the what = 0 error messages from runManualSync and serves as the reply handler of
	 * queued sync commands.
	 */
	Handler syncResultHandler = new SyncResultHandler(TaskExpList.this);

	Handler syncProgressHandler = new ProgressForwardHandler(
			TaskExpList.this);

	/**
	 *
	 * verify tasks collection enabled for sync.
	 * */
	private boolean isTasksCollectionEnabled() {
		boolean enabled = false;
		String collections = "";
		Cursor cur = null;
		AccountDatabase adb = new AccountDatabase(this);
		try {
			cur = adb.fetchAll("DB_EAS_SETTINGS"
					+ HashUtil.keyHash());
			cur.moveToFirst();

			collections = cur.getString(cur
					.getColumnIndexOrThrow("COLLECTION"));
			cur.close();

			// The check is a substring match on the COLLECTION text. A null value, a value without
			// TASKS, or a failed read (for example an empty settings table) all give false.
			if (collections == null) {
				return enabled;
			} else if (collections.indexOf("TASKS") == -1) {
				return enabled;
			}

			enabled = true;
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			adb.close();
		}
		return enabled;
	}

	/*
	 * when a recurring task is marked complete, the next occurrence is
	 * created locally before syncing.
	 */
	private void completeTask() throws IOException,
			NoSuchAlgorithmException, NoSuchPaddingException {

		TaskStore taskStore = new TaskStore(context);
		try {
			// The cipher is set up before the store is used and cleared in finally, whatever the
			// outcome.
			ScheduleManager.initCipher();
			lastPosition = selectedItemId;
			currentTask = tasks[(int) selectedItemId];
			recurringTask = null;

			// A task without a start or due date gets today's midnight from initDates, which
			// toServerTimestamp can parse by position.
			if (currentTask.getStartServer() == null) {
				initDates();
				currentTask.setStartDate(todayStart);
				currentTask.setStartServer(toServerTimestamp(todayStart));
			}
			if (currentTask.getDueServer() == null) {
				initDates();
				currentTask.setDueDate(todayDate);
				currentTask.setDueServer(toServerTimestamp(todayDate));
			}

			// Captured before any change, because the save branches below pick the temp action
			// from the state the task had on entry.
			int syncState = currentTask.getSyncState();

			currentTask.setCompleteFlag(1);
			new StringBuilder().append("doCompleteAction getSubject @@@@@@@@")
					.append(currentTask.getSubject());

			// Repeats the second half of toServerTimestamp for today's midnight; the result
			// becomes the completed date.
			calendar = Calendar.getInstance();
			calendar.set(Calendar.HOUR_OF_DAY, 0);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			new StringBuilder().append("--- dom").append(
					calendar.get(Calendar.DATE));

			formattedDate = TimeZoneHelper.getInstance(context).formatTime(
					calendar.getTimeInMillis(), true);

			new StringBuilder().append("completed date::").append(formattedDate);

			year = Integer.parseInt(formattedDate.substring(0, 4));
			month = Integer.parseInt(formattedDate.substring(4, 6));
			month -= 1;
			dayOrTimeField = Integer.parseInt(formattedDate.substring(6, 8));
			calendar.set(year, month, dayOrTimeField);
			dayOrTimeField = Integer.parseInt(formattedDate.substring(9, 11));
			calendar.set(Calendar.HOUR_OF_DAY, dayOrTimeField);

			dayOrTimeField = Integer.parseInt(formattedDate.substring(11, 13));
			calendar.set(Calendar.MINUTE, dayOrTimeField);
			calendar.set(Calendar.SECOND, 0);

			dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
			formattedDate = dateFormat.format(calendar.getTime());

			new StringBuilder().append("server format::").append(formattedDate);

			calendar = null;
			dateFormat = null;

			currentTask.setCompletedDate(formattedDate);

			if (currentTask.getRemindDate() != null
					&& !currentTask.getRemindDate().equals("")) {
				currentTask.setRemindDate(toServerTimestamp(currentTask
						.getRemindDate()));
			}
			// Completing always clears the reminder flag; stored reminders for this server id are
			// removed only when a remind date is set.
			if (currentTask.getCompleteFlag() == 1) {
				currentTask.setReminderFlag(0);
				if (currentTask.getRemindDate() != null) {
					taskStore.deleteReminders("SERVERID",
							currentTask.getServerId(), currentAccount.getEmail());
				}
			}

			if (currentTask.getRecurType() != null
					&& !currentTask.getRecurType().equals("")) {

				if (currentTask.getRecurCount() != null
						&& !currentTask.getRecurCount().equals("")) {
					// The remaining count drops by one but never below 1: "4" becomes "3", "1"
					// stays "1".
					int count = Integer.parseInt(currentTask.getRecurCount());
					if (count > 1) {
						count -= 1;
					}

					currentTask.setRecurCount(String.valueOf(count));
				}

				try {
					// RecurrenceBuilder builds the next occurrence from the completed task and its
					// start date.
					recurringTask = new RecurrenceBuilder(context)
							.buildRecurrence(currentTask,
									currentTask.getStartServer());
					new StringBuilder().append("** recurTask ").append(
							recurringTask);
					if (recurringTask != null) {
						// The occurrence's dates come back in the compact form, read at the same
						// offsets as formatTime output and rebuilt into the server pattern. Chars
						// 9-11 "14" and 11-13 "05" become T14:05:00.000Z.
						String startDateField = recurringTask.getStartServer();
						startDateField = startDateField.substring(0, 4) + "-"
								+ startDateField.substring(4, 6) + "-"
								+ startDateField.substring(6, 8) + "T"
								+ startDateField.substring(9, 11) + ":"
								+ startDateField.substring(11, 13) + ":00.000Z";
						recurringTask.setStartServer(startDateField);

						String field1 = recurringTask.getStartDate();
						field1 = field1.substring(0, 4) + "-"
								+ field1.substring(4, 6) + "-"
								+ field1.substring(6, 8) + "T"
								+ field1.substring(9, 11) + ":"
								+ field1.substring(11, 13) + ":00.000Z";
						recurringTask.setStartDate(field1);

						field1 = recurringTask.getDueServer();
						field1 = field1.substring(0, 4) + "-"
								+ field1.substring(4, 6) + "-"
								+ field1.substring(6, 8) + "T"
								+ field1.substring(9, 11) + ":"
								+ field1.substring(11, 13) + ":00.000Z";
						recurringTask.setDueServer(field1);

						field1 = recurringTask.getDueDate();
						field1 = field1.substring(0, 4) + "-"
								+ field1.substring(4, 6) + "-"
								+ field1.substring(6, 8) + "T"
								+ field1.substring(9, 11) + ":"
								+ field1.substring(11, 13) + ":00.000Z";
						recurringTask.setDueDate(field1);

						// A count of "1" marks the final occurrence, so its recurrence fields are
						// cleared and it is stored as a plain task.
						if (recurringTask.getRecurCount() != null
								&& !recurringTask.getRecurCount().equals("")) {
							if (recurringTask.getRecurCount().equals(
									"1")) {
								recurringTask.setRecurInterval("");
								recurringTask.setRecurDays("");
								recurringTask.setRecurDayOfMonth("");
								recurringTask.setRecurMonth("");
								recurringTask.setRecurWeekOfMonth("");
								recurringTask.setRecurUntil("");
								recurringTask.setRecurType("");
								recurringTask.setRecurCount("");
								recurringTask.setRecurMonthOfYear("");
							}
						}
						// Blanked because the completed copy is stored below as a new row, and
						// getTempTaskCount looks for temp rows with an empty SERVERID.
						currentTask.setServerId("");
					}
				} catch (Exception e) {
					// Any builder failure becomes an IOException, which the menu handlers show in
					// an alert before refreshing the list.
					recurringTask = null;
					throw new IOException(e.getMessage());
				}

				// Every recurring task loses its recurrence once completed; only the new
				// occurrence keeps it.
				currentTask.setRecurInterval("");
				currentTask.setRecurDays("");
				currentTask.setRecurDayOfMonth("");
				currentTask.setRecurMonth("");
				currentTask.setRecurWeekOfMonth("");
				currentTask.setRecurUntil("");
				currentTask.setRecurType("");
				currentTask.setRecurCount("");
				currentTask.setRecurMonthOfYear("");
			}

			new StringBuilder().append("** recurTask ").append(recurringTask);
			// No new occurrence: an unsent task (state 1) is re-saved as Add, a synced one (state
			// 0) moves to state 2 with a new Update row, and any other state updates its existing
			// pending row.
			if (recurringTask == null) {
				if (syncState == 1) {
					taskStore.saveTempTask(currentTask, "Add",
							false, currentAccount.getEmail());
					taskStore.saveMainTask(currentTask,
							false, currentAccount.getEmail());
				} else if (syncState == 0) {
					currentTask.setSyncState(2);
					taskStore.saveTempTask(currentTask, "Update", true,
							currentAccount.getEmail());
					taskStore.saveMainTask(currentTask,
							false, currentAccount.getEmail());
				} else {
					taskStore.saveTempTask(currentTask, "Update",
							false, currentAccount.getEmail());
					taskStore.saveMainTask(currentTask,
							false, currentAccount.getEmail());
				}
			} else {
				// The completed copy is saved as a new Add first. getTempTaskCount then reads back
				// that row's CLIENTID, because its SERVERID is still empty, and the value becomes
				// its temporary server id.
				currentTask.setSyncState(1);
				taskStore.saveTempTask(currentTask, "Add", true,
						currentAccount.getEmail());
				currentTask.setServerId(getTempTaskCount());
				taskStore.assignTempServerId(currentTask.getServerId(),
						currentAccount.getEmail());
				taskStore.saveMainTask(currentTask, true,
						currentAccount.getEmail());

				// The new occurrence is saved with the temp action that matches the original
				// task's state, just as a non-recurring task would be.
				if (syncState == 0) {
					recurringTask.setSyncState(2);
					taskStore.saveTempTask(recurringTask, "Update", true,
							currentAccount.getEmail());
					taskStore.saveMainTask(recurringTask,
							false, currentAccount.getEmail());
				} else {
					taskStore
							.saveTempTask(recurringTask, syncState == 1 ? "Add" : "Update",
									false, currentAccount.getEmail());
					taskStore.saveMainTask(recurringTask,
							false, currentAccount.getEmail());
				}
			}

			recurringTask = null;
			startSync();
		} finally {
			taskStore.close();
			ScheduleManager.clearCipher();
		}
	}

	private void markIncomplete() throws IOException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		TaskStore taskStore = new TaskStore(context);
		try {
			ScheduleManager.initCipher();
			lastPosition = selectedItemId;
			currentTask = tasks[(int) selectedItemId];

			int syncState = currentTask.getSyncState();

			currentTask.setCompleteFlag(0);
			currentTask.setCompletedDate("");

			if (currentTask.getRemindDate() != null
					&& !currentTask.getRemindDate().equals("")) {
				currentTask.setRemindDate(toServerTimestamp(currentTask
						.getRemindDate()));
			}

			if (syncState == 1) {
				taskStore.saveTempTask(currentTask, "Add", false,
						currentAccount.getEmail());
				taskStore.saveMainTask(currentTask, false,
						currentAccount.getEmail());
			} else if (syncState == 0) {
				currentTask.setSyncState(2);
				taskStore.saveTempTask(currentTask, "Update", true,
						currentAccount.getEmail());
				taskStore.saveMainTask(currentTask, false,
						currentAccount.getEmail());
			} else {
				taskStore.saveTempTask(currentTask, "Update",
						false, currentAccount.getEmail());
				taskStore.saveMainTask(currentTask, false,
						currentAccount.getEmail());
			}
			startSync();
		} finally {
			taskStore.close();
			ScheduleManager.clearCipher();
		}
	}

	/**
	 * Returns 4 (the array length) when sortField matches no key, for example when it is empty.
	 */
	private int sortKeyIndex() {
		int pos = 0;
		for (pos = 0; pos < sortKeys.length; pos++) {
			if (sortKeys[pos].equals(sortField)) {
				break;
			}
		}
		return pos;
	}

	/**
	 * Cannot be cancelled with the back key: the user must choose OK (ReloadListener) or Cancel.
	 */
	private void confirmDelete() {
		String msg = getString(R.string.delete_task_confirm);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Task List");
		builder.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage(msg)
				.setCancelable(false)
				.setPositiveButton(getString(R.string.ok_button),
						new ReloadListener(TaskExpList.this))
				.setNegativeButton(getString(R.string.cancel_button),
						new CancelDialogListener(this));
		AlertDialog alertDialog = builder.create();
		alertDialog.show();
	}

	/**
	 * The CLIENTID of this account's temp row that has no server id yet, as text. An empty, null
	 * or failing query gives "0".
	 */
	private String getTempTaskCount() {
		int count = 0;
		TaskStore taskStore = new TaskStore(context);
		Cursor taskCursor = null;
		try {
			taskCursor = taskStore.queryByColumn("DB_EAS_TASK_TEMP"
					+ HashUtil.hashOf(currentAccount.getEmail()), "SERVERID", "");
			if (taskCursor != null) {
				// moveToLast picks the last matching row in the query's order.
				if (taskCursor.moveToLast()) {
					count = taskCursor.getInt(taskCursor.getColumnIndexOrThrow("CLIENTID"));
				}
				taskCursor.close();
			}
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			taskStore.close();
		}

		return Integer.toString(count);
	}

	/**
	 * ProgressView runs under request code 4, which onActivityResult refreshes on whatever result
	 * it returns; MarkSyncThread starts right after the launch.
	 */
	final void startSync() {
		EASSync.flgRestoring = false;
		Intent intent = new Intent(this.context, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.alert_synchronizing));
		startActivityForResult(intent, 4);
		new MarkSyncThread(this).start();
	}

	private void initDates() {
		// Produces today's midnight in the server pattern for todayStart and todayDate, and today
		// 08:00 for dayEndTime.
		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
		todayStart = dateFormat.format(calendar.getTime());
		todayDate = todayStart;
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		dayEndTime = dateFormat.format(calendar.getTime());
		dateFormat = null;
		dateFormat = new SimpleDateFormat("hh:mm aaa");
		dateFormat = null;
		calendar = null;

		// selectedDate is the task's start date only when currentTask has an original date;
		// otherwise it is today's midnight. currentTask must therefore be set before the call.
		if (currentTask != null && currentTask.getOriginalDate() != null
				&& !currentTask.getOriginalDate().equals("")) {
			selectedDate = currentTask.getStartServer();
		} else {
			selectedDate = todayStart;
		}
	}

	/* Licensing Service */
o purchaseListener = new LicenseCheckListener(this);

		public final void checkLicenseStatus() {
			EASSync.flgDone = true;
			SharedPreferences preferences;

			preferences = getApplicationContext().getSharedPreferences(
					"LICENSE_STATUS", Context.MODE_PRIVATE);
			getApplicationContext();
			// A stored purchase sets flgWaiting, which skips every check below.
			boolean purchased = preferences.getBoolean("PURCHASE_STATUS", false);
			if (purchased) {
				EASSync.flgWaiting = true;
			}


			if (!EASSync.flgWaiting) {
				if (trialExpired || licenseCheckNeeded) {

					// Expired trial: message 13 is posted once, guarded by flgMenuShown.
					if (trialExpired) {
						if (!EASSync.flgMenuShown) {
							EASSync.flgMenuShown = true;
							dialogHandler.sendEmptyMessage(13);

						}
					} else {

						if (!EASSync.flgWaiting) {

							// An active trial that needs checking posts message 14 and builds a
							// device request only while flgBusy is set; failures from that request
							// are ignored.
							if (EASSync.flgBusy) {
								EASSync.flgMenuShown = true;
								dialogHandler.sendEmptyMessage(14);

								try {
									SyncRunner.getInstance(getApplication());
									SyncRunner.buildDeviceRequest(syncType);
								} catch (SyncException e) {

								} catch (Exception e) {

								}
							}
						}
					}
				}
			}
		}

		public final void launchPurchase(String str1, String str2) {
			try {
				// str1 picks which of the two billingService calls is made; both receive
				// billingObserver, and any failure is only printed.
				if (str1 == "inapp") {
					billingService.a(this, str2, billingObserver, "");
				} else {
					billingService.b(this, str2,
							billingObserver, "");
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}


		m billingObserver = new PurchaseStateListener(this);

			k billingCallback = new BillingConnectionListener(this);

	/**
	 * Receives messages 13 and 14 from checkLicenseStatus.
	 */
	private Handler dialogHandler = new DialogMessageHandler(
			this);

	/**
	 * LoadTaskThread runs it on the UI thread, as the adapter reads the group's children and tasks
	 * there. Message 1 shows the cleared group while loading, and message 0 shows the result.
	 */
	public final synchronized void loadTab() {
		Task[] tTasks = null;

		try {
			TaskFolder group = (TaskFolder) taskAdapter.groups.get(selectedGroup);
			group.showEmptyText = false;
			currentGroup = group;
			group.children.clear();
			uiHandler.sendEmptyMessage(1);

			// The sort key comes from ScheduleManager.lastError, with SUBJECT used when it is
			// empty.
			if (ScheduleManager.lastError.equals("")) {
				sortField = "SUBJECT";
			} else {
				sortField = ScheduleManager.lastError;
			}

			// Group index maps to a tab: 0 all, 1 active, 2 today, 3 overdue, 4 complete. Any
			// other index leaves tasks unchanged and the children empty.
			switch (selectedGroup) {
			case 0:
				currentTab = "tab_all";
				tTasks = TaskLoader.loadTasks(context, "tab_all",
						sortField, HashUtil.key);
				tasks = tTasks;
				break;
			case 1:
				currentTab = "tab_active";
				tTasks = TaskLoader.loadTasks(context, "tab_active",
						sortField, HashUtil.key);
				tasks = tTasks;
				break;
			case 2:
				currentTab = "tab_today";
				tTasks = TaskLoader.loadTasks(context, "tab_today",
						sortField, HashUtil.key);
				tasks = tTasks;
				break;
			case 3:
				currentTab = "tab_overdue";
				tTasks = TaskLoader.loadTasks(context, "tab_overdue",
						sortField, HashUtil.key);
				tasks = tTasks;
				break;
			case 4:
				currentTab = "tab_complete";
				tTasks = TaskLoader.loadTasks(context, "tab_complete",
						sortField, HashUtil.key);
				tasks = tTasks;
				break;
			default:
				break;
			}

			// Children are replaced only by a non-empty result; an empty load keeps the cleared
			// list, and showEmptyText switches to true either way.
			if (tTasks != null && tTasks.length > 0) {
				group.children = null;
				group.children = new ArrayList<Task>(Arrays.asList(tTasks));

			}
			group.showEmptyText = true;
			uiHandler.sendEmptyMessage(0);
		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The OK button is wired to ExitOnClickListener.
	 */
	final void showAlert(String str1, String str2) {
		new AlertDialog.Builder(context).setTitle(str2)
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(str1)
				.setPositiveButton(android.R.string.ok, new ExitOnClickListener(this))
				.create().show();
	}

	/**
	 * Clears the open group on the UI thread right away. LoadTaskThread then posts the reload to the
	 * UI thread.
	 */
	public final void refreshList() {
		// A null adapter skips the notify, but with a group open the lookup below then throws a
		// NullPointerException, which is caught.
		if (taskAdapter != null) {
			taskAdapter.notifyDataSetChanged();
		}

		if (selectedGroup != -1) {
			try {
				TaskFolder group = (TaskFolder) taskAdapter.groups
						.get(selectedGroup);
				group.showEmptyText = false;
				currentGroup = group;
				group.children.clear();
				taskAdapter.notifyDataSetChanged();
				Thread thread = new LoadTaskThread(this);
				thread.start();
			} catch (NullPointerException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// onActivityResult runs before onResume, so clearing the flag here means returning
			// from any activity started for a result skips the PIN check in onResume.
			EASSync.flgOnPause = false;
			// When a policy update is required, the screen receiver is dropped and the activity
			// finishes before any request code is looked at.
			if (PolicyHandler.policyUpdateRequired) {
				unregisterReceiver(screenReceiver);
				finish();
			} else {

				switch (requestCode) {
				// Codes 1 (TaskAddEdit) to 3 (TaskView) refresh only on RESULT_OK, while code 4
				// (ProgressView) refreshes every time.
				case 1:
					if (resultCode == RESULT_OK) {
						this.refreshList();
					}
					break;
				case 2:
					if (resultCode == RESULT_OK) {
						this.refreshList();
					}
					break;
				case 3:
					if (resultCode == RESULT_OK) {
						this.refreshList();
					}
					break;
				case 4:
					this.refreshList();

					break;

				default:
					break;
				}
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		boolean handled;
		// Opens TaskView with the child position and the current account key; its result comes
		// back as request code 3.
		if (id >= 0) {
			selectedTaskPosition = childPosition;
			Intent intent = new Intent(context, TaskView.class);
			intent.putExtra("TASK_POS", selectedTaskPosition);
			intent.putExtra("EMAIL", HashUtil.key);
			startActivityForResult(intent, 3);
			handled = true;
		} else {
			handled = false;
		}
		return handled;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		try {
			// Ids 5, 6 and 7 match the items added in onCreateContextMenu and
			// onPrepareOptionsMenu.
			switch (item.getItemId()) {
			case 5:
				completeTask();
				return true;
			case 6:
				confirmDelete();
				return true;
			case 7:
				markIncomplete();
				return true;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(context).setTitle("Task List").setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(e.toString()).setPositiveButton(android.R.string.ok, null).create().show();
			refreshList();
		}
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		// Any pending SyncController timer is cancelled and dropped before the screen is built;
		// onResume does the same.
		if (SyncController.timer != null) {
			SyncController.timer.cancel();
			SyncController.timer = null;
		}
		setContentView(R.layout.email_expandablelist);

		// Billing setup runs on its own thread only while no licence dialog has been flagged, and
		// it resets the busy and waiting flags first.
		if (!EASSync.flgMenuShown) {
			EASSync.flgBusy = false;
			EASSync.flgWaiting = false;
			Thread thread = new Thread(new BillingSetupRunnable(this));
			thread.start();
		}

		LinearLayout tml = (LinearLayout) findViewById(R.id.titlelay);
		tml.setVisibility(View.VISIBLE);
		loadAccount();
		// The four buttons send their touches to onTouch, which starts the matching sync action.
		Button button = (Button) findViewById(R.id.con1);
		button.setVisibility(View.VISIBLE);
		button.setClickable(true);
		button.setFocusable(true);
		button.setEnabled(true);
		button.setOnTouchListener(this);
		Button button1 = (Button) findViewById(R.id.rs1);
		button1.setVisibility(View.VISIBLE);
		button1.setClickable(true);
		button1.setFocusable(true);
		button1.setEnabled(true);
		button1.setOnTouchListener(this);
		Button button2 = (Button) findViewById(R.id.cal1);
		button2.setVisibility(View.VISIBLE);
		button2.setClickable(true);
		button2.setFocusable(true);
		button2.setEnabled(true);
		button2.setOnTouchListener(this);
		Button button3 = (Button) findViewById(R.id.eml1);
		button3.setVisibility(View.VISIBLE);
		button3.setClickable(true);
		button3.setFocusable(true);
		button3.setEnabled(true);
		button3.setOnTouchListener(this);
		EASSync.flgOnPause = false;
		screenWidth = getWindow().getWindowManager().getDefaultDisplay()
				.getWidth();
		screenHeight = getWindow().getWindowManager().getDefaultDisplay()
				.getHeight();
		RelativeLayout rl = (RelativeLayout) findViewById(R.id.exprellayout);
		rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.background37));

		// spinner
		SharedPreferences storage = getSharedPreferences("ACCOUNTS",
				Context.MODE_PRIVATE);

		// Spinner entries are the values of every ACCOUNTS preference; the selection is the index
		// of HashUtil.key, or -1 when that key is not among them.
		HashMap allEntries = (HashMap) storage.getAll();
		allEntries.size();
		List<String> emailAddresses = new ArrayList<String>(allEntries
				.values());
		GetAccountsSpinner accountSelectListener = null;
		accountSpinner = (Spinner) findViewById(R.id.Spinner01);
		accountSpinner.setVisibility(View.VISIBLE);
		spinnerAdapter = new ArrayAdapter(this,
				android.R.layout.simple_spinner_dropdown_item,
				emailAddresses);
		accountSpinner.setAdapter(spinnerAdapter);
		accountSelectListener = new GetAccountsSpinner(this, this,
				spinnerAdapter);
		accountSpinner.setOnItemSelectedListener(accountSelectListener);

		spinnerSelection = emailAddresses.indexOf(HashUtil.key);
		accountEmail = HashUtil.key;
		accountSpinner.setSelection(spinnerSelection);
		loadAccount();

		taskAdapter = new TaskFolderAdapter(this);

		inflater = getLayoutInflater();
		expandableList = getExpandableListView();
		getExpandableListView().setGroupIndicator(getResources().getDrawable(R.drawable.expander_ic_folder));
		setListAdapter(taskAdapter);
		expandableList.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		expandableList.setLongClickable(true);
		expandableList.setBackgroundColor(Color.TRANSPARENT);
		registerForContextMenu(expandableList);

		// ACTION_SLIDE is put on the intent in onDestroy. selectedGroup is static, so it survives
		// the instance; it is set to -1 first so onGroupExpand treats the reopened group as a
		// fresh selection.
		if (getIntent() != null
				&& getIntent().getBooleanExtra("ACTION_SLIDE", false)) {

			if (selectedGroup >= 0) {
				int tmpGroup = selectedGroup;
				selectedGroup = -1;
				expandableList.expandGroup(tmpGroup);
			}

		} else {
			// Without ACTION_SLIDE, the today group (index 2) opens by default.
			selectedGroup = -1;
			expandableList.expandGroup(2);
		}
		expandableList.setCacheColorHint(Color.TRANSPARENT);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		boolean result = false;
		new StringBuilder().append(v.getId())
				.append("R.id.eml12131559041  ").append(touchGuard);
		// Built once for the account current at the first touch.
		if (syncActions == null) {
			syncActions = new SyncController(this, currentAccount);
		}
		if (touchGuard == 0) {
			touchGuard++;

			if (!isFinishing()) {
				// Each button shows the wait dialog 19 before starting its action; onPause and
				// onResume dismiss it.
				switch (v.getId()) {
				case R.id.rs1:
					showDialog(19);
					EASSync.flgRestoring = false;
					syncActions.startPolling();
					result = true;
					break;
				case R.id.eml1:
					showDialog(19);
					EASSync.flgRestoring = false;
					syncActions.checkEmailSync();
					result = true;
					break;
				case R.id.con1:
					showDialog(19);
					EASSync.flgRestoring = false;
					syncActions.checkContactsSync();
					result = true;
					break;
				case R.id.cal1:
					showDialog(19);
					EASSync.flgRestoring = false;
					syncActions.checkCalendarSync();
					result = true;
					break;
				default:
					result = false;
					break;
				}

			}
		}
		return result;
	}

	/**
	 * build dynamic menu here
	 */
	@Override
	public void onCreateContextMenu(final ContextMenu menu, final View v,
			final ContextMenuInfo menuInfo) {
		final ExpandableListContextMenuInfo info = (ExpandableListContextMenuInfo) menuInfo;
		int type = ExpandableListView.getPackedPositionType(info.packedPosition);

		// Only child rows get a menu, and only when the group has children. The child position
		// indexes tasks directly, which relies on loadTab building the children from the same
		// array.
		if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
			getExpandableListView();
			final long packedPos = info.packedPosition;
			final int groupPosition = ExpandableListView
					.getPackedPositionGroup(packedPos);
			final int childPosition = ExpandableListView
					.getPackedPositionChild(packedPos);
			final TaskFolder group = (TaskFolder) taskAdapter.getGroup(groupPosition);

			if (group.children != null && group.children.size() != 0) {
				selectedItemId = childPosition;
				lastPosition = selectedItemId;
				menu.clear();
				menu.clearHeader();
				if (tasks[(int) selectedItemId].getCompleteFlag() == 0) {
					menu.add(0, 5, 0, "Mark Complete");
				} else {
					menu.add(0, 7, 0, "Mark Incomplete");
				}
				menu.add(0, 6, 0, "Delete");
			}
		}
	}

	/**
	 * onCreateDialog handles all of alert dialogs created by the application.
	 * In particular, the licensing alerts are created here
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {

		// Dialog 19 is the cancellable wait spinner used by onTouch.
		case 19:
			ProgressDialog progressDialog = new ProgressDialog(this);
			dialog = progressDialog;
			progressDialog.setMessage("Please wait while loading...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			break;

		// Licence dialog 5 cannot be dismissed: it is not cancelable and ConsumeKeyListener
		// handles keys, so the user must buy or quit. Dialog 6 is the cancelable version with a
		// later option.
		case 5:
			// licensingEnabled chooses between a single-choice list of licence options and a plain
			// billing message.
			if (ScheduleManager.licensingEnabled) {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.unlicensed_dialog_title)
						.setSingleChoiceItems(R.array.licensing_values, 0, null)
						.setPositiveButton(R.string.buylic_button,
								new SubscriptionChoiceListener(this))
						.setNegativeButton(R.string.quit_button,
								new SyncStopListener(this)).setCancelable(false)
						.setOnKeyListener(new ConsumeKeyListener(this)).create();
			} else {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.unlicensed_dialog_title)
						.setMessage(R.string.unlicensed_dialog_billingbody)
						.setPositiveButton(R.string.buylic_button, new InAppPurchaseListener(this))
						.setNegativeButton(R.string.quit_button,
								new SyncStopListener(this)).setCancelable(false)
						.setOnKeyListener(new ConsumeKeyListener(this)).create();
			}
			break;

		case 6:
			if (ScheduleManager.licensingEnabled) {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.unlicensed_dialog_title)
						.setSingleChoiceItems(R.array.licensing_values, 0, null)
						.setPositiveButton(R.string.buylic_button,
								new SubscriptionChoiceListener(this))
						.setNegativeButton(R.string.buylater_button, null)
						.setCancelable(true).create();
			} else {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.unlicensed_dialog_title)
						.setMessage(R.string.unlicensed_dialog_billingbody)
						.setPositiveButton(R.string.buylic_button, new InAppPurchaseListener(this))
						.setNegativeButton(R.string.buylater_button, null)
						.setCancelable(true).create();
			}
			break;

		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		// wasFinishing is recorded in onPause. monthSet is only cleared when the activity
		// is destroyed without having been finishing.
		if (!wasFinishing) {
			ScheduleManager.monthSet = false;
		}
		// Stops the sync runner; the receiver may already be gone, so a failed unregister is
		// ignored.
		SyncRunner.stopped = true;
		super.onDestroy();
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		// Marks the intent so onCreate reopens the last expanded group.
		getIntent().putExtra("ACTION_SLIDE", true);
	}

	@Override
	public void onGroupCollapse(int groupPosition) {
		super.onGroupCollapse(groupPosition);
	}

	@Override
	public void onGroupExpand(int groupPosition) {
		super.onGroupExpand(groupPosition);
		// Keeps one group open at a time: the previously open group collapses, the new index is
		// stored, and a LoadTaskThread loads its tasks.
		lastPosition = -1;

		if (selectedGroup != -1 && selectedGroup != groupPosition) {
			expandableList.collapseGroup(selectedGroup);
			selectedGroup = -1;
		}

		selectedGroup = groupPosition;

		Thread tmpThread = new LoadTaskThread(this);
		tmpThread.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, final KeyEvent event) {
		// Any key clears the stop flag, while Back sets it and drops the screen receiver.
		SyncRunner.stopped = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			SyncRunner.stopped = true;
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean consumed = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_DEL:
			if (getExpandableListView() != null
					&& getExpandableListView().getSelectedView() != null) {
				// With no item id selected, the selected view's id becomes selectedItemId before
				// the delete confirmation.
				long id = getExpandableListView().getSelectedView().getId();
				long pos = getExpandableListView().getSelectedItemId();
				if (pos < 0 && id >= 0) {
					selectedItemId = id;
					confirmDelete();
					consumed = true;
				}
			}
			break;

		default:
			consumed = super.onKeyUp(keyCode, event);
			break;
		}
		return consumed;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		// The list's selected id becomes the target for the complete, incomplete and delete items.
		selectedItemId = getExpandableListView().getSelectedId();
		lastPosition = selectedItemId;
		try {
			switch (item.getItemId()) {

			case 0:
				startActivityForResult(new Intent(context, TaskAddEdit.class),
						1);
				break;

			case 6:
				confirmDelete();
				break;

			case 5:
				completeTask();
				break;

			case 7:
				markIncomplete();
				break;

			case 8:
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.sort_by_dialog);
				builder.setSingleChoiceItems(sortLabels, sortKeyIndex(),
						new ArrayAdapterSortListener(this));
				AlertDialog alert = builder.create();
				alert.show();
				break;

			// Refresh syncs only when the tasks collection is enabled for sync; otherwise an
			// explanation is shown.
			case 1:
				if (isTasksCollectionEnabled()) {
					startSync();
				} else {
					new AlertDialog.Builder(context)
							.setTitle("Task List")
							.setIcon(android.R.drawable.ic_dialog_alert)
							.setMessage(
									"Collection not enabled. Check the required collection from the 'What to Sync' option.")
							.setPositiveButton(android.R.string.ok,
									new CancelDialogListener(this)).create()
							.show();
				}
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
			}
		} catch (Exception e) {

			e.printStackTrace();
			// After an error the list is reloaded and the result falls back to the superclass
			// handling.
			new AlertDialog.Builder(context).setTitle("Task List").setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(e.toString()).setPositiveButton(android.R.string.ok, null).create().show();
			refreshList();
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * onPause records when the activity left the foreground.
	 */

	@Override
	protected void onPause() {
		super.onPause();
		// touchGuard is reset and the wait dialog dismissed, ignoring the error when it was never
		// shown.
		touchGuard = 0;
		try {
			dismissDialog(19);
		} catch (Exception e) {

		}
		// The pause time and flgOnPause set here drive the PIN check in onResume.
		wasFinishing = isFinishing();
		EASSync.flgOnPause = true;

		Calendar calendar = Calendar.getInstance();
		calendar.setTime(calendar.getTime());
		pauseTimeMillis = calendar.getTimeInMillis();

	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		menu.add(0, 0, 0, R.string.caldayview_addnew).setIcon(
				android.R.drawable.ic_menu_add);
		menu.add(0, 1, 0, R.string.menu_refresh).setIcon(
				R.drawable.ic_menu_refresh);
		// Sort is offered only while the selected group is expanded.
		if (expandableList.isGroupExpanded(selectedGroup)) {
			menu.add(0, 8, 0, R.string.menu_sort).setIcon(
					R.drawable.ic_menu_sort);
		}
		// options to mark the selected task complete/incomplete
		ExpandableListView elv = getExpandableListView();
		// The task items appear only when exactly one of getSelectedId and getSelectedItemId is
		// non-negative; getSelectedId then indexes tasks.
		if ((elv.getSelectedId() >= 0 || elv.getSelectedItemId() >= 0)
				&& (elv.getSelectedId() < 0 || elv.getSelectedItemId() < 0)) {
			long pos = elv.getSelectedId();
			if (tasks[(int) pos].getCompleteFlag() == 0) {
				menu.add(0, 5, 0, "Mark Complete");
			} else {
				menu.add(0, 7, 0, "Mark Incomplete");
			}
			menu.add(0, 6, 0, R.string.menu_delete).setIcon(
					android.R.drawable.ic_menu_delete);
		}
		return true;
	}

	/**
	 * onResume entry point after onCreate.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and unregistered in onStop.
		registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		touchGuard = 0;

		if (SyncController.timer != null) {
			SyncController.timer.cancel();
			SyncController.timer = null;
		}

		try {
			dismissDialog(19);
		} catch (Exception e) {

		}

		try {
			// Unregistering first keeps the receiver from being registered twice. It is then
			// registered separately for screen-on and screen-off.
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);

		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);

		// On an account switch, the cached account, PingService.accounts and tasks are cleared,
		// the open group is reloaded and the account is re-read. syncActions is dropped so onTouch
		// rebuilds it.
		if (accountEmail == null || accountEmail != HashUtil.key) {
			accountEmail = HashUtil.key;

			SharedPreferences storage = getSharedPreferences("ACCOUNTS", 0);

			HashMap allEntries = (HashMap) storage.getAll();
			allEntries.size();
			List<String> emailAddresses = new ArrayList<String>(allEntries
					.values());

			accountSpinner = (Spinner) findViewById(R.id.Spinner01);
			spinnerSelection = emailAddresses.indexOf(HashUtil.key);
			accountSpinner.setSelection(spinnerSelection);

			currentAccount = null;
			PingService.accounts = null;
			tasks = null;

			refreshList();
			loadAccount();
			syncActions = null;
		}


		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;

			String lastLogin = "";
			int rememberPin = 0;
			int inactiveTime = 0;
			long allowedInactiveMillis = 0;

			Cursor accountCursor = null;
			AccountDatabase adb = new AccountDatabase(this);
			try {

				accountCursor = adb.fetchAll("DB_EAS_ACCOUNT"
						+ HashUtil.keyHash());
				accountCursor.moveToFirst();
				lastLogin = accountCursor.getString(accountCursor
						.getColumnIndexOrThrow("LAST_LOGIN"));
				rememberPin = accountCursor.getInt(accountCursor
						.getColumnIndexOrThrow("REMEMBER_PIN"));
				inactiveTime = accountCursor.getInt(accountCursor
						.getColumnIndexOrThrow("INACTIVE_TIME"));

				String serverType = accountCursor.getString(accountCursor
						.getColumnIndexOrThrow("SERVER_TYPE"));

				// Inactivity allowance in ms: a positive INACTIVE_TIME counts as minutes for
				// server type "2.5" (5 gives 300,000) and as seconds otherwise (300 gives
				// 300,000). Without one, REMEMBER_PIN 1, 3 or 5 counts as minutes (3 gives
				// 180,000).
				if (inactiveTime > 0) {
					if ("2.5".equals(serverType)) {
						allowedInactiveMillis = inactiveTime * 60 * 1000;
					} else {
						allowedInactiveMillis = inactiveTime * 1000;
					}
				} else if (rememberPin == 1 || rememberPin == 3
						|| rememberPin == 5) {
					allowedInactiveMillis = rememberPin * 60 * 1000;
				}
				accountCursor.close();

				Calendar calendar = Calendar.getInstance();
				long currentTime = calendar.getTimeInMillis();
				// The elapsed time is measured from the pause recorded in onPause. checkPinTimeout
				// measures from ScheduleManager.lastUpdated instead.
				long timePassed = currentTime - pauseTimeMillis;
				if (pinCheckPending) {
					pinCheckPending = false;
					if ((inactiveTime > 0 && timePassed >= allowedInactiveMillis)
							|| (inactiveTime == -1
									&& timePassed >= allowedInactiveMillis && (rememberPin == 1
									|| rememberPin == 3 || rememberPin == 5))) {
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent entry = new Intent(this, PausePinEntry.class);
						startActivityForResult(
								entry,
								25);
					}
				} else {
					// Same prompt rules as checkPinTimeout, but against the pause-based elapsed
					// time and the allowance computed above.
					if (rememberPin == 0
							|| (rememberPin == 24 && !lastLogin.equals(String
									.valueOf(calendar.get(Calendar.DATE))))
							|| ((timePassed >= allowedInactiveMillis) && (rememberPin == 1
									|| rememberPin == 3 || rememberPin == 5))) {
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent entry = new Intent(this, PausePinEntry.class);
						startActivityForResult(
								entry,
								25);
					}
				}
			} catch (Exception e) {

				e.printStackTrace();
			} finally {
				// The cursor is closed again here so a failed read still releases it, and the
				// database is closed whatever the outcome.
				if (accountCursor != null) {
					accountCursor.close();
				}
				adb.close();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// May run without a prior registration, so a failed unregister is ignored.
			unregisterReceiver(remoteWipeReceiver);
		} catch (Exception e) {
		}
	}

	BroadcastReceiver screenReceiver = new ScreenStateReceiver(this);

	/**
	 * Listens for the remote-wipe action registered in onResume.
	 */
	BroadcastReceiver remoteWipeReceiver = new FinishReceiver(this);

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus, for example after the wait dialog closes, re-arms onTouch.
		if (hasFocus) {
			touchGuard = 0;
		}
	}

}
