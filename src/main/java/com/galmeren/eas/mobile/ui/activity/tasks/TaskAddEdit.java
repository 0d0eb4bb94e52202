/*
 * onCreate loads the account, picks the task to edit, and builds date texts that are then split by
 * fixed offsets into year, month, day and time fields. The pickers start from those fields, and
 * listener classes in this package write the results back into the same package-private fields.
 * save checks the input and fills the Task. It stores the task between ScheduleManager.initCipher
 * and clearCipher, updates the reminder, and only then opens the progress screen and starts
 * ClearTaskCacheThread. performSync queues the command, with uiHandler for answers and
 * progressHandler for progress codes.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.exception.EasException;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.reminder.Task;
import com.galmeren.eas.reminder.TaskReminders;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Adds a task (no extras) or edits the one TaskView shows (TASK_POS, started from TaskView).
 * Dates are kept as "yyyy-MM-ddTHH:mm:ss.000Z" texts whose date part the pickers rewrite. Save
 * writes the task to DB_EAS_TASK_MAIN and queues it in DB_EAS_TASK_TEMP (Add for a new task,
 * Update for a synced one), sets or removes its reminder, then syncs Tasks (command 148) behind the
 * progress screen (request 3). The recurrence comes from TaskRecurrenceTypes (request 5).
 * Dialogs: 1 start date, 2 due date, 3 completed date, 4 reminder date, 5 reminder time,
 * 6 priority.
 */
public class TaskAddEdit extends Activity implements View.OnClickListener, DialogInterface.OnClickListener {
	/**
	 * onClick(DialogInterface, int) maps the picked index back through this array, and index 0,
	 * None, clears the recurrence, so the order matters.
	 */
	static final String[] RECURRENCE_KINDS = { "None", "Daily", "Weekly", "Monthly", "Yearly" };
	Context context;
	Account account;
	Task task;
	/**
	 * Set in onCreate from whether a task was found. In save it chooses between creating a row and
	 * updating the loaded one.
	 */
	boolean isNew = true;
	/**
	 * When true, performSync runs SyncRunner.syncSettings once before the Tasks sync and resets
	 * this flag to false.
	 */
	boolean accountSyncPending = false;
	/**
	 * Partial wake lock taken by performSync. Within performSync it is released only when queuing
	 * throws an EasException.
	 */
	PowerManager.WakeLock wakeLock;
	/**
	 * Set as the command's replyHandler, and also receives performSync's own error as message 0
	 * with "errMsg".
	 */
	Handler uiHandler;
	/**
	 * Passed as the command's callback and to syncSettings, both for progress codes.
	 */
	Handler progressHandler;
	private FinishReceiver2 finishReceiver;

	EditText subjectField;
	EditText notesField;
	TextView startDateField;
	TextView dueDateField;
	TextView priorityField;
	EditText recurrenceField;
	CheckBox reminderCheck;
	TextView reminderDateField;
	TextView reminderTimeField;
	CheckBox completedCheck;
	TextView completedTimeField;

	/**
	 * 2 is High, 1 Normal and 0 Low, as the label in onCreate and the checked index 2 - priority
	 * of dialog 6 read it.
	 */
	int priority = 1;
	/**
	 * Local date-time texts in the yyyy-MM-dd'T'HH:mm:ss'.000Z' form. Characters 0 to 10 are the
	 * date that onStartDateSet and save compare.
	 */
	String startDate;
	String dueDate;
	String completedText;
	String reminderTimeText;
	/**
	 * Slots 0 to 8 hold type, interval, day of week, day in month, instance, month, until,
	 * occurrences and start. Slot 10 is "1" for regenerate, and slot 9 is neither read nor written
	 * in this class.
	 */
	String[] recurDetails = new String[11];
	/**
	 * Picker values. Months are 0-based as Calendar and DatePickerDialog use them, so each is one
	 * less than the month in the text.
	 */
	int startYear, startMonth, startDay;
	int dueYear, dueMonth, dueDay;
	int completedYear, completedMonth, completedDay;
	int reminderYear, reminderMonth, reminderDay;
	int reminderHour, reminderMinute;

	Calendar calendar;
	SimpleDateFormat dateFormat;
	SimpleDateFormat altDateFormat;
	SimpleDateFormat displayTimeFormat;
	SimpleDateFormat timeFormat24;
	String formattedText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.task_add_edit);
		uiHandler = new SyncResultHandler2(this);
		progressHandler = new ProgressForwardHandler2(this);
		finishReceiver = new FinishReceiver2(this);
		// Registered before the account loads, so onDestroy can unregister it even when onCreate
		// ends early.
		registerReceiver(finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

		try {
			// the account of the list (HashUtil.key); ClearTaskCacheThread reads it from TasksFolders
			account = TaskView.loadAccount(this, HashUtil.key);
			TasksFolders.accountSettings = account;
		} catch (Exception e) {
			e.printStackTrace();
			// finish alone does not stop onCreate, so the return skips all view setup when no
			// account could be loaded.
			finish();
			return;
		}
		// && binds tighter than ||, so this reads: TASK_POS >= 0, or a TaskView caller. In both
		// cases the task is whatever TaskView.shownTask holds, and isNew follows from it being
		// null.
		if (getIntent().getIntExtra("TASK_POS", -1) >= 0 || getCallingActivity() != null
				&& getCallingActivity().getClassName().equals(TaskView.class.getName())) {
			task = TaskView.shownTask;
		}
		isNew = task == null;

		subjectField = (EditText) findViewById(R.id.txtTaskSubject);
		notesField = (EditText) findViewById(R.id.txtTaskNotes);
		startDateField = (TextView) findViewById(R.id.txtTaskStartDate);
		dueDateField = (TextView) findViewById(R.id.txtTaskDueDate);
		priorityField = (TextView) findViewById(R.id.txtTaskPriority);
		recurrenceField = (EditText) findViewById(R.id.txtTaskRecurrence);
		reminderCheck = (CheckBox) findViewById(R.id.chkTaskReminder);
		reminderDateField = (TextView) findViewById(R.id.txtTaskRemDate);
		reminderTimeField = (TextView) findViewById(R.id.txtTaskRemTime);
		completedCheck = (CheckBox) findViewById(R.id.chkTaskCompleted);
		completedTimeField = (TextView) findViewById(R.id.txtTaskCompletedDate);

		// today at midnight, the reminder at 8:00
		calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		// The '.000Z' suffix is literal text, so the stored strings hold device-local time.
		// toServerDate makes the converted copies that are sent on.
		dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'");
		startDate = dateFormat.format(calendar.getTime());
		dueDate = startDate;
		completedText = startDate;
		calendar.set(Calendar.HOUR_OF_DAY, 8);
		reminderTimeText = dateFormat.format(calendar.getTime());

		if (!isNew) {
			subjectField.setText(task.getSubject());
			notesField.setText(task.getNotes());
			priority = task.getPriority();
			// A text shorter than 16 characters keeps today's default, because part reads up to
			// index 16.
			if (usable(task.getStartDate())) startDate = task.getStartDate();
			if (usable(task.getDueDate())) dueDate = task.getDueDate();
			if (usable(task.getDateCompleted())) completedText = task.getDateCompleted();
			if (usable(task.getReminderTime())) reminderTimeText = task.getReminderTime();
			// Only a stored 1 checks a box; any other value leaves it unchecked.
			reminderCheck.setChecked(task.getReminderSet() == 1);
			completedCheck.setChecked(task.getComplete() == 1);
			if (task.getRecurType() != null && !task.getRecurType().equals("")) {
				recurDetails[0] = task.getRecurType();
				recurDetails[1] = task.getRecurInterval();
				recurDetails[2] = task.getRecurDayOfWeek();
				recurDetails[3] = task.getRecurDayInMonth();
				recurDetails[4] = task.getRecurInstance();
				recurDetails[5] = task.getRecurMonth();
				recurDetails[6] = task.getRecurUntil();
				recurDetails[7] = task.getRecurOccurrence();
				recurDetails[8] = task.getRecurStart();
				// Slot 10 becomes "1" only for regenerate 1, otherwise null, which save turns back
				// into 0.
				recurDetails[10] = task.getRegenerate() == 1 ? "1" : null;
			}
		}
		// Both are needed only for the defaults. showDate and toServerDate build their own
		// instances.
		dateFormat = null;
		calendar = null;
		// Fixed offsets: 0-4 year, 5-7 month (minus 1 for Calendar), 8-10 day, 11-13 hour, 14-16
		// minute. For example, a reminder text ending in T08:30:00.000Z gives reminderHour 8 and
		// reminderMinute 30.
		startYear = part(startDate, 0, 4); startMonth = part(startDate, 5, 7) - 1; startDay = part(startDate, 8, 10);
		dueYear = part(dueDate, 0, 4); dueMonth = part(dueDate, 5, 7) - 1; dueDay = part(dueDate, 8, 10);
		completedYear = part(completedText, 0, 4); completedMonth = part(completedText, 5, 7) - 1; completedDay = part(completedText, 8, 10);
		reminderYear = part(reminderTimeText, 0, 4); reminderMonth = part(reminderTimeText, 5, 7) - 1; reminderDay = part(reminderTimeText, 8, 10);
		reminderHour = part(reminderTimeText, 11, 13); reminderMinute = part(reminderTimeText, 14, 16);

		startDateField.setText(showDate(startYear, startMonth, startDay));
		dueDateField.setText(showDate(dueYear, dueMonth, dueDay));
		completedTimeField.setText(showDate(completedYear, completedMonth, completedDay));
		reminderDateField.setText(showDate(reminderYear, reminderMonth, reminderDay));
		Calendar time = Calendar.getInstance();
		time.set(Calendar.HOUR_OF_DAY, reminderHour);
		time.set(Calendar.MINUTE, reminderMinute);
		// hh:mm aaa is the 12-hour form, so a reminder at hour 20, minute 5 shows as 08:05 PM.
		reminderTimeField.setText(new SimpleDateFormat("hh:mm aaa").format(time.getTime()));
		priorityField.setText(priority == 2 ? "High" : (priority == 0 ? "Low" : "Normal"));
		recurrenceField.setText(TaskView.recurrenceLabel(recurDetails[0]));
		// The completed date shows only while the box is checked, and onClick repeats this each
		// time the box is clicked.
		completedTimeField.setVisibility(completedCheck.isChecked() ? View.VISIBLE : View.GONE);

		startDateField.setOnClickListener(this);
		// The due date gets its own listener, because onClick has no branch for txtTaskDueDate.
		dueDateField.setOnClickListener(new DialogOpenClickListener(this));
		completedTimeField.setOnClickListener(this);
		reminderDateField.setOnClickListener(this);
		reminderTimeField.setOnClickListener(this);
		priorityField.setOnClickListener(this);
		completedCheck.setOnClickListener(this);
		recurrenceField.setOnTouchListener(new EditTouchListener(this));
		recurrenceField.setOnClickListener(new TaskAddEditFocusListener2(this));
		reminderCheck.setOnClickListener(new ReminderToggleClickListener(this));
		// Runs the toggle listener once on the loaded checkbox state, before any user click.
		new ReminderToggleClickListener(this).onClick(reminderCheck);
		findViewById(R.id.btnTaskSave).setOnClickListener(this);
		findViewById(R.id.btnTaskCancel).setOnClickListener(this);
	}

	private static boolean usable(String date) {
		// Sixteen characters cover yyyy-MM-ddTHH:mm, the deepest offset that part reads.
		return date != null && date.length() >= 16;
	}

	private static int part(String s, int from, int to) {
		try {
			// Any failure (null, too short, non-digits) yields 0. An unreadable date therefore
			// becomes year 0, and its month becomes -1 after the minus one.
			return Integer.parseInt(s.substring(from, to));
		} catch (Exception e) {
			return 0;
		}
	}

	private String showDate(int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// Calendar is lenient by default, so a month of -1 rolls back into the previous year
		// instead of throwing.
		c.set(year, month, day);
		return DateFormat.getDateFormat(this).format(c.getTime());
	}

	public void onClick(View view) {
		int id = view.getId();
		if (id == R.id.txtTaskStartDate) {
			showDialog(1);
		} else if (id == R.id.txtTaskCompletedDate) {
			showDialog(3);
		} else if (id == R.id.txtTaskRemDate) {
			showDialog(4);
		} else if (id == R.id.txtTaskRemTime) {
			showDialog(5);
		} else if (id == R.id.txtTaskPriority) {
			showDialog(6);
		} else if (id == R.id.chkTaskCompleted) {
			completedTimeField.setVisibility(completedCheck.isChecked() ? View.VISIBLE : View.GONE);
		} else if (id == R.id.btnTaskSave) {
			save();
		} else if (id == R.id.btnTaskCancel) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// showDialog caches each dialog after its first creation, so a picker keeps its first
		// values until removeDialog drops it, as onStartDateSet does for dialog 2.
		switch (id) {
			case 1:
				return new DatePickerDialog(this, new StartDateSetListener(this), startYear, startMonth, startDay);
			case 2:
				return new DatePickerDialog(this, new EndDateSetListener(this), dueYear, dueMonth, dueDay);
			case 3:
				// Dialog 3 starts from the completed-date fields.
				return new DatePickerDialog(this, new DueDateSetListener(this), completedYear, completedMonth, completedDay);
			case 4:
				return new DatePickerDialog(this, new ReminderDateSetListener(this), reminderYear, reminderMonth, reminderDay);
			case 5:
				// false selects the 12-hour picker, matching the hh:mm aaa label.
				return new TimePickerDialog(this, new TimeSetListener(this), reminderHour, reminderMinute, false);
			case 6:
				// The checked index is 2 - priority: 2 gives 0 (High), 1 gives 1 (Normal), 0 gives
				// 2 (Low).
				return new AlertDialog.Builder(this).setTitle("Priority")
						.setSingleChoiceItems(new String[] { "High", "Normal", "Low" }, 2 - priority, null)
						.setPositiveButton(android.R.string.ok, new PriorityDialogClickListener(this))
						.setNegativeButton(android.R.string.cancel, new NoOpCancelDialogClickListener(this)).create();
			default:
				return super.onCreateDialog(id);
		}
	}

	/** After a new start date: a due date before it moves to the start date. */
	static void onStartDateSet(TaskAddEdit a) {
		// Only the first ten characters are compared. In yyyy-MM-dd, string order equals date
		// order, so a due date earlier than the start date sorts below it.
		if (a.dueDate.substring(0, 10).compareTo(a.startDate.substring(0, 10)) < 0) {
			// replace swaps the old date text, which in this form can only match the date part, so
			// the due time of day is kept.
			a.dueDate = a.dueDate.replace(a.dueDate.substring(0, 10), a.startDate.substring(0, 10));
			a.dueYear = a.startYear;
			a.dueMonth = a.startMonth;
			a.dueDay = a.startDay;
			a.dueDateField.setText(a.startDateField.getText());
			// Dropping cached dialog 2 makes the next due-date picker open on the moved date.
			a.removeDialog(2);
		}
	}

	/** Offers the recurrence kinds; any but None opens TaskRecurrenceTypes for the details. */
	final void showRecurrenceSelection() {
		// Passes this activity as the item listener, so a pick arrives in onClick(DialogInterface,
		// int) with the index into RECURRENCE_KINDS.
		new AlertDialog.Builder(this).setTitle("Recurrence").setItems(RECURRENCE_KINDS, this).create().show();
	}

	/** A recurrence kind picked: opens TaskRecurrenceTypes for it, or clears the recurrence for None. */
	public void onClick(DialogInterface dialog, int which) {
		String kind = RECURRENCE_KINDS[which];
		if (kind.equals("None")) {
			// None resets all eleven slots to null, which save writes as empty recurrence fields.
			recurDetails = new String[11];
			recurrenceField.setText(kind);
			return;
		}
		Intent intent = new Intent(this, TaskRecurrenceTypes.class);
		intent.putExtra("REC_TYPE", kind);
		intent.putExtra("REC_SDATE", startDate);
		intent.putExtra("REC_EDATE", dueDate);
		intent.putExtra("REC_DETAILS", recurDetails);
		// Sent as request 5, and onActivityResult reads REC_DETAILS back from the result.
		startActivityForResult(intent, 5);
	}

	/**
	 * Rebuilds the local text as a Calendar and asks TimeZoneHelper to format that instant. It
	 * reads the answer back at offsets 0-4, 4-6, 6-8, 9-11 and 11-13, then writes it in the app's
	 * text form with seconds 00.
	 */
	private String toServerDate(String date) {
		Calendar c = Calendar.getInstance();
		c.set(part(date, 0, 4), part(date, 5, 7) - 1, part(date, 8, 10), part(date, 11, 13), part(date, 14, 16));
		c.set(Calendar.SECOND, 0);
		String t = TimeZoneHelper.getInstance(context).formatTime(c.getTimeInMillis(), true);
		c.set(part(t, 0, 4), part(t, 4, 6) - 1, part(t, 6, 8), part(t, 9, 11), part(t, 11, 13));
		return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'.000Z'").format(c.getTime());
	}

	final void save() {
		String subject = subjectField.getText().toString().trim();
		// A blank or all-space subject stops the save with an alert, and nothing is stored.
		if (subject.length() == 0) {
			new AlertDialog.Builder(this).setTitle("Task").setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.alert_no_information).setPositiveButton(android.R.string.ok, new NoOpDialogClickListener(this))
					.create().show();
			return;
		}
		// Same date-only comparison as onStartDateSet, so different times on the same day always
		// pass.
		if (dueDate.substring(0, 10).compareTo(startDate.substring(0, 10)) < 0) {
			new AlertDialog.Builder(this).setTitle("Task").setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("The due date is before the start date.").setPositiveButton(android.R.string.ok, new CancelDialogClickListener(this))
					.create().show();
			return;
		}
		if (isNew) {
			task = new Task();
			// The empty server id is what the SERVERID query below looks for after the temp row is
			// written.
			task.setServerId("");
		}
		// Read before any setter, so the branch below sees the status the task was loaded with.
		// New tasks are given 1, and a 0 is moved to 2 as an Update.
		int syncState = task.getTaskStatus();
		task.setSubject(subject);
		task.setNotes(notesField.getText().toString());
		task.setPriority(priority);
		task.setStartDate(startDate);
		task.setUtcStartDate(toServerDate(startDate));
		task.setDueDate(dueDate);
		task.setUtcDueDate(toServerDate(dueDate));
		task.setComplete(completedCheck.isChecked() ? 1 : 0);
		// Sent dates go through toServerDate, and an unchecked box stores an empty text.
		task.setDateCompleted(completedCheck.isChecked() ? toServerDate(completedText) : "");
		// A completed task never keeps an active reminder, even with the box checked, although its
		// reminder time is still saved.
		task.setReminderSet(reminderCheck.isChecked() && !completedCheck.isChecked() ? 1 : 0);
		task.setReminderTime(reminderCheck.isChecked() ? toServerDate(reminderTimeText) : "");
		task.setRecurType(recurDetails[0] != null ? recurDetails[0] : "");
		task.setRecurInterval(recurDetails[1] != null ? recurDetails[1] : "");
		task.setRecurDayOfWeek(recurDetails[2] != null ? recurDetails[2] : "");
		task.setRecurDayInMonth(recurDetails[3] != null ? recurDetails[3] : "");
		task.setRecurInstance(recurDetails[4] != null ? recurDetails[4] : "");
		task.setRecurMonth(recurDetails[5] != null ? recurDetails[5] : "");
		task.setRecurUntil(recurDetails[6] != null ? recurDetails[6] : "");
		task.setRecurOccurrence(recurDetails[7] != null ? recurDetails[7] : "");
		// The recurrence start falls back to the converted start date only when a recurrence type
		// is set. Without a type it is an empty text.
		task.setRecurStart(recurDetails[0] != null ? (recurDetails[8] != null ? recurDetails[8] : task.getUtcStartDate()) : "");
		task.setRegenerate("1".equals(recurDetails[10]) ? 1 : 0);

		String email = account.getEmail();
		TaskStore store = new TaskStore(context);
		try {
			// The cipher is set up before any store call and cleared in finally on both success
			// and failure.
			ScheduleManager.initCipher();
			if (isNew) {
				// The new row gets its CLIENTID as the id it is known by until the server gives one.
				task.setTaskStatus(1);
				store.saveTempTask(task, "Add", true, email);
				// Table names carry the account's hash, so each account has its own temp table.
				// The last row there with an empty SERVERID is taken as the one just written, and
				// its CLIENTID becomes the task's id.
				Cursor c = store.queryByColumn("DB_EAS_TASK_TEMP" + HashUtil.hashOf(email), "SERVERID", "");
				if (c != null) {
					if (c.moveToLast()) {
						task.setServerId(c.getString(c.getColumnIndexOrThrow("CLIENTID")));
					}
					c.close();
				}
				store.assignTempServerId(task.getServerId(), email);
				store.saveMainTask(task, true, email);
			} else if (syncState == 1) {
				// A task that is still queued as an Add stays an Add, and its status is left at 1.
				store.saveTempTask(task, "Add", false, email);
				store.saveMainTask(task, false, email);
			} else if (syncState == 0) {
				// A status-0 task becomes status 2 and gets an Update entry in the queue.
				task.setTaskStatus(2);
				store.saveTempTask(task, "Update", true, email);
				store.saveMainTask(task, false, email);
			} else {
				store.saveTempTask(task, "Update", false, email);
				store.saveMainTask(task, false, email);
			}
		} catch (Exception e) {
			e.printStackTrace();
			new AlertDialog.Builder(this).setTitle("Task").setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("The task could not be saved.").setPositiveButton(android.R.string.ok, new NoOpDialogClickListener(this))
					.create().show();
			// After a storage failure no reminder is touched and no sync starts.
			return;
		} finally {
			store.close();
			ScheduleManager.clearCipher();
		}
		TaskReminders reminders = TaskReminders.getInstance(getApplicationContext());
		if (task.getReminderSet() == 1) {
			reminders.addReminder(task, isNew, "", email);
		} else if (!isNew) {
			// Removal applies only to an existing task, since a new one has no reminder yet.
			reminders.removeReminder(task.getServerId(), email);
		}
		// The sync starts only once the row and the reminder are in place.
		startSync();
	}

	private void startSync() {
		// Cleared first, because ProgressForwardHandler-style handlers drop progress codes while
		// this flag is true.
		EASSync.flgRestoring = false;
		Intent intent = new Intent(context, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.label_storing_tasks));
		startActivityForResult(intent, 3);
		new ClearTaskCacheThread(this).start();
	}

	/** Runs the sync again after the provisioning / sync-not-enabled answer. */
	final void retrySync() {
		startSync();
	}

	/** Queues the Tasks sync (command 148); errors come back to uiHandler as message 0. */
	static void performSync(TaskAddEdit a) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		PowerManager powerManager = (PowerManager) a.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running while the sync works with the screen off. The
		// tag is only a label.
		a.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		a.wakeLock.acquire();
		try {
			if (a.accountSyncPending) {
				a.accountSyncPending = false;
				SyncRunner.getInstanceForKey(a.getApplication(), a.account.getEmail());
				SyncRunner.syncSettings(a.account, a.progressHandler);
			}
			// A required policy update becomes an EasException here, so it takes the same path as
			// a queue error: the lock is released and message 0 is sent.
			if (PolicyHandler.policyUpdateRequired) {
				throw new EasException("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
			}
			SyncCommand command = new SyncCommand();
			command.account = a.account;
			command.replyHandler = a.uiHandler;
			command.context = a.context;
			command.appContext = a.getApplication();
			command.command = 148;
			command.callback = a.progressHandler;
			// Queued on the account's own worker, and the wake lock stays held after a successful
			// enqueue.
			CommandWorker.getWorker(a.account.getEmail()).enqueue(command);
		} catch (EasException e) {
			a.wakeLock.release();
			bundle.putString("errMsg", e.getMessage());
			message.setData(bundle);
			message.what = 0;
			a.uiHandler.sendMessage(message);
		}
	}

	/** The task is saved here; the account's service syncs it when it next runs. */
	static void onDialogConfirmed(TaskAddEdit a, String email) {
		Intent intent = new Intent(a.context, PingService.class);
		intent.setAction("START_SYNC");
		intent.putExtra("EMAIL", email);
		a.context.startService(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cleared for every returning request, not only request 5.
		EASSync.flgOnPause = false;
		// Only an OK carrying a non-null REC_DETAILS array replaces recurDetails, so a cancel
		// keeps the previous recurrence.
		if (requestCode == 5 && resultCode == RESULT_OK && data != null && data.getStringArrayExtra("REC_DETAILS") != null) {
			recurDetails = data.getStringArrayExtra("REC_DETAILS");
			recurrenceField.setText(TaskView.recurrenceLabel(recurDetails[0]));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Any exception from unregistering is ignored, so onDestroy always finishes.
			unregisterReceiver(finishReceiver);
		} catch (Exception e) {
		}
	}
}
