/*
 * Lets the user search one mail folder by subject and date range, optionally including subfolders.
 * onCreate fills the fields with today's date and loads the folder list. The date pickers and
 * folder chooser write back into the start, end and folder fields, and updateDateFields turns the
 * chosen dates into the server strings startIso and endIso. validateAndSearch checks the fields
 * and calls startSearch, whose load thread leads to performSearch reporting to searchHandler with
 * what 0, 1 or 16. onResume registers the screen and remote-wipe receivers and may require PIN
 * entry after a pause.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.format.DateFormat;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.MailDatabase;
import com.galmeren.eas.exception.EasException;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SearchMail extends Activity {
	/**
	 * Trimmed field texts copied in validateAndSearch. performSearch passes subjectText to the
	 * fetch.
	 */
	static String subjectText = "";

	static String startDateText = "";

	static String endDateText = "";

	static String folderText = "";

	/**
	 * Name of the folder last searched, set by performSearch when folderIndex lies within
	 * folderNames.
	 */
	public static String selectedFolder = "Inbox";

	EditText subjectField;

	EditText startDateField;

	EditText endDateField;

	EditText folderField;

	CheckBox subfolderCheck;

	private Button goButton;

	private Button clearButton;

	/**
	 * Set in onCreate and used by the static methods to reach TimeZoneHelper, so onCreate must run
	 * before any of them.
	 */
	static Context activityContext = null;

	/**
	 * Months are zero-based as in Calendar, so a month field of 2 is written as 03 in the date
	 * strings.
	 */
	int startYear;

	int startMonth;

	int startDay;

	int endYear;

	int endMonth;

	int endDay;
	
	int folderIndex;

	/**
	 * Each flag marks which date was just picked. updateDateFields clears it after rebuilding only
	 * that date.
	 */
	boolean startDateChanged = false;

	boolean endDateChanged = false;

	// Application reference
	Application application;

	/**
	 * startIso and endIso use the yyyy-MM-ddTHH:mm:ss.000Z form sent to the fetch. startRaw and
	 * endRaw keep the unconverted strings that validateAndSearch compares.
	 */
	String startIso = "";

	String endIso = "";

	String startRaw = "";

	String endRaw = "";
	
	private int  defaultFolderIndex;

	private CharSequence dateLabel = "";

	/**
	 * Set by markNeedsSync. The next performSearch runs a settings sync first and clears it.
	 */
	boolean needsSync = false;

	private boolean finishing;

	/**
	 * Parallel arrays filled by loadFolders: the same index gives a folder's display name and its
	 * server id.
	 */
	String[] folderServerIds = null;

	String[] folderNames = null;

	private long initialStartTime = 0;

	String startDayEnd = "";

	String endDayEnd = "";

	private String initialStartIso = "";

	/**
	 * Time of the last onPause, compared in onResume against the allowed idle time.
	 */
	private long pauseTime = 0;

	boolean wasPaused = false;

	BroadcastReceiver screenReceiver = new ScreenReceiver(this);

	BroadcastReceiver remoteWipeReceiver = new SearchMailFinishReceiver(this);

	/**
	 * Handler passed to the folder sync.
	 */
	Handler syncHandler =  new SearchProgressHandler(this);

	/**
	 * Handler that receives the search progress, result and errors.
	 */
	Handler searchHandler = new SearchMailHandler(this);

	private DatePickerDialog.OnDateSetListener dateSetListener = new SearchMailDateSetListener(
			this);
	

	/**
	 * Inserts separators into a compact UTC string, so yyyyMMddTHHmmssZ becomes
	 * yyyy-MM-ddTHH:mm:ss.000Z. Only characters 0 to 14 are used, so the input must have at least
	 * 15 characters.
	 */
	private static String to3339Format(String gmtTime) {
		StringBuffer sb = new StringBuffer();
		sb.append(gmtTime.substring(0, 4)).append("-").append(
				gmtTime.substring(4, 6)).append("-").append(
				gmtTime.substring(6, 11)).append(":").append(
				gmtTime.substring(11, 13)).append(":").append(
				gmtTime.substring(13, 15)).append(".000Z");
		return sb.toString();
	}

	// Shows the progress view and starts the search thread
	final void startSearch() {
		EASSync.flgRestoring = false;
		Intent progressView = new Intent(this, ProgressView.class);
		progressView.putExtra("PROGRESSBAR_LABEL", getString(com.galmeren.eas.mobile.ui.activity.R.string.retrieving_search_results));
		// Request code 3 is the one performSearch later closes with finishActivity(3).
		startActivityForResult(progressView, 3);
		new SearchMailLoadThread(this).start();
	}

	/**
	 * Update our UI with formatted data from the selected dates.
	 */
	final void updateDateFields() {
		StringBuffer buffer = new StringBuffer();
		StringBuffer buffer1 = new StringBuffer();
		// A picked start date rebuilds only the start and a picked end date only the end. With
		// neither flag set, as on the first call from onCreate, both are rebuilt.
		if (startDateChanged == true) {
			startDateChanged = false;
			GregorianCalendar cal = new GregorianCalendar();

			cal.set(Calendar.YEAR, startYear);
			cal.set(Calendar.MONTH, startMonth);
			cal.set(Calendar.DAY_OF_MONTH, startDay);
			startDateField.setText(DateFormat.getDateFormat(this).format(
					cal.getTime()));

			// Builds yyyyMMddT000000Z with zero padding, so month index 2 and day 7 give 0307
			// after the year and the start begins at midnight.
			buffer.append(startYear);
			if (startMonth + 1 < 10)
				buffer.append("0");
			buffer.append(startMonth + 1);
			if (startDay < 10) {
				buffer.append("0");
			}

			buffer.append(startDay);
			buffer.append("T000000Z");

			long l = TimeZoneHelper.getInstance(activityContext).parseMillis(
					buffer.toString());
			// parseMillis feeds startIso, which is used for the fetch, while parseDateMillis feeds
			// startDayEnd. Both are formatted by TimeZoneHelper before startIso is converted by
			// to3339Format.
			long l1 = TimeZoneHelper.getInstance(activityContext).parseDateMillis(
					buffer.toString());
			startIso = TimeZoneHelper.getInstance(activityContext).formatTime(l, true);
			startDayEnd = TimeZoneHelper.getInstance(activityContext).formatTime(l1,true);
			// startRaw must be saved before the conversion, because validateAndSearch parses the
			// unconverted form.
			startRaw = startIso;
			startIso = to3339Format(startIso);
			l = TimeZoneHelper.getInstance(activityContext).parseMillis(
					buffer1.toString());
		} else if (endDateChanged == true) {

			endDateChanged = false;
			GregorianCalendar cal = new GregorianCalendar();

			cal.set(Calendar.YEAR, endYear);
			cal.set(Calendar.MONTH, endMonth);
			cal.set(Calendar.DAY_OF_MONTH, endDay);
			endDateField.setText(DateFormat.getDateFormat(this).format(
					cal.getTime()));

			buffer1.append(endYear);
			if (endMonth + 1 < 10) {
				buffer1.append("0");
			}
			buffer1.append(endMonth + 1);
			if (endDay < 10) {
				buffer1.append("0");
			}
			buffer1.append(endDay);
			// The end uses 23:59:00 so that mail from the last chosen day falls inside the range.
			buffer1.append("T235900Z");
			long l = TimeZoneHelper.getInstance(activityContext).parseMillis(
					buffer1.toString());
			long l1 = TimeZoneHelper.getInstance(activityContext).parseDateMillis(
					buffer1.toString());
			endIso = TimeZoneHelper.getInstance(activityContext).formatTime(l, true);
			endDayEnd = TimeZoneHelper.getInstance(activityContext).formatTime(l1,
					true);
			endRaw = endIso;
			endIso = to3339Format(endIso);
		} else if (startDateChanged == false && endDateChanged == false) {
			GregorianCalendar cal = new GregorianCalendar();
			cal.set(Calendar.YEAR, startYear);
			cal.set(Calendar.MONTH, startMonth);
			cal.set(Calendar.DAY_OF_MONTH, startDay);
			startDateField.setText(DateFormat.getDateFormat(this).format(
					cal.getTime()));

			buffer.append(startYear);
			if (startMonth + 1 < 10)
				buffer.append("0");
			buffer.append(startMonth + 1);
			if (startDay < 10) {
				buffer.append("0");
			}
			buffer.append(startDay);
			buffer.append("T000000Z");

			long l = TimeZoneHelper.getInstance(activityContext).parseMillis(
					buffer.toString());
			long l1 = TimeZoneHelper.getInstance(activityContext).parseDateMillis(
					buffer.toString());
			startIso = TimeZoneHelper.getInstance(activityContext).formatTime(l, true);
			startDayEnd = TimeZoneHelper.getInstance(activityContext).formatTime(l1,
					true);
			startRaw = startIso;
			startIso = to3339Format(startIso);
			l = TimeZoneHelper.getInstance(activityContext).parseMillis(
					buffer1.toString());
			// cal is reused for the end date, so it is cleared before the end fields are set.
			cal.clear();
			cal.set(Calendar.YEAR, endYear);
			cal.set(Calendar.MONTH, endMonth);
			cal.set(Calendar.DAY_OF_MONTH, endDay);
			endDateField.setText(DateFormat.getDateFormat(this).format(
					cal.getTime()));
			buffer1.append(endYear);
			if (endMonth + 1 < 10)
				buffer1.append("0");
			buffer1.append(endMonth + 1);
			if (endDay < 10) {
				buffer1.append("0");
			}
			buffer1.append(endDay);
			buffer1.append("T235900Z");
			l = TimeZoneHelper.getInstance(activityContext).parseMillis(
					buffer1.toString());
			long l2 = TimeZoneHelper.getInstance(activityContext).parseDateMillis(
					buffer1.toString());
			endIso = TimeZoneHelper.getInstance(activityContext).formatTime(l, true);
			endDayEnd = TimeZoneHelper.getInstance(activityContext).formatTime(l2,
					true);
			endRaw = endIso;
			endIso = to3339Format(endIso);
		}
	}

	// Loads the folder names and server ids and finds the index of the folder shown in the folder field
	private void loadFolders() {
		MailDatabase mMailDb = new MailDatabase(activityContext);
		try {
			// Reads every row of the folder table named with the HashUtil.keyHash() suffix. The
			// arrays are sized to the row count, giving each row one slot.
			Cursor mFolderCursor = mMailDb.queryTable("DB_EAS_FOLDERS"
					+ HashUtil.keyHash());
			folderServerIds = new String[mFolderCursor.getCount()];
			folderNames = new String[mFolderCursor.getCount()];
			int index = 0;

			if (mFolderCursor.moveToFirst()) {
				do {
					folderNames[index] = mFolderCursor.getString(mFolderCursor
							.getColumnIndexOrThrow("FOLDER_NAME"));
					// Names are compared ignoring case and surrounding spaces. If several match,
					// the last one wins. If none matches, folderIndex and defaultFolderIndex keep
					// their previous values, which are 0 on first load.
					if (folderNames[index].trim().equalsIgnoreCase(folderField.getText().toString().trim())) {
						folderIndex = index;
						defaultFolderIndex = index;
					}
					folderServerIds[index] = mFolderCursor
							.getString(mFolderCursor
									.getColumnIndexOrThrow("SERVERID"));

					index++;

				} while (mFolderCursor.moveToNext());
			}

			mFolderCursor.close();
		} catch (Exception exp) {
			exp.printStackTrace();
		} finally {
			mMailDb.close();
		}
	}

	// Validates the search fields and starts the search
	static void validateAndSearch(SearchMail mail) {
		TimeZoneHelper.getInstance(activityContext).parseDateMillis(mail.startDayEnd);
		TimeZoneHelper.getInstance(activityContext).parseDateMillis(mail.endDayEnd);
		// startRaw and endRaw hold the chosen days at 00:00 and 23:59, so picking the same day for
		// both passes the order check below.
		long startTime = TimeZoneHelper.getInstance(activityContext).parseDateMillis(mail.startRaw);
		long endTime = TimeZoneHelper.getInstance(activityContext).parseDateMillis(mail.endRaw);
		subjectText = mail.subjectField.getText().toString().trim();
		startDateText = mail.startDateField.getText().toString().trim();
		endDateText = mail.endDateField.getText().toString().trim();
		folderText = mail.folderField.getText().toString().trim();
		// Checks run in order: a subject of at least 3 characters, start date, end date, folder,
		// then start not after end. Only the first failure is shown, with focus moved to that
		// field.
		if (subjectText.length() != 0 && subjectText.length() >= 3) {
			if (startDateText.length() == 0) {
				mail.showErrorDialog(mail.getString(com.galmeren.eas.mobile.ui.activity.R.string.date_field_empty));
				mail.startDateField.requestFocus();
				mail.startDateField.requestFocusFromTouch();
			} else if (endDateText.length() == 0) {
				mail.showErrorDialog(mail.getString(com.galmeren.eas.mobile.ui.activity.R.string.date_field_empty));
				mail.endDateField.requestFocus();
				mail.endDateField.requestFocusFromTouch();
			} else if (folderText.length() == 0) {
				mail.showErrorDialog(mail.getString(com.galmeren.eas.mobile.ui.activity.R.string.specify_folder));
				mail.folderField.requestFocus();
			} else if (startTime > endTime) {
				mail.showErrorDialog(mail.getString(com.galmeren.eas.mobile.ui.activity.R.string.oof_duration_warning));
				mail.startDateField.requestFocus();
				mail.startDateField.requestFocusFromTouch();
			} else {
				mail.startSearch();
			}
		} else {
			mail.showErrorDialog(mail.getString(com.galmeren.eas.mobile.ui.activity.R.string.search_indicator_searchmail));
			mail.subjectField.requestFocus();
		}
	}

	// Runs the search while holding a wake lock and reports the outcome to the search handler
	static void performSearch(SearchMail mail) {
		Message message = new Message();
		Bundle bundle = new Bundle();
		// A partial wake lock keeps the CPU running during the network fetch. The lock is released
		// before each message to searchHandler is sent.
		PowerManager.WakeLock lock = ((PowerManager) mail.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		lock.acquire();
		try {
			// A pending settings sync requested by markNeedsSync runs first and reports through
			// syncHandler.
			if (mail.needsSync) {
				mail.needsSync = false;
				SyncRunner.getInstanceForKey(mail.application, EmailFolders.account.getId());
				SyncRunner.syncSettings(EmailFolders.account, mail.syncHandler);
			}
			if (PolicyHandler.policyUpdateRequired) {
				lock.release();
				// Closes the progress view opened by startSearch under the same request code.
				mail.finishActivity(3);
				// what 0 carries errMsg and means failure. what 1 means success with results in
				// SearchMailList.mailItems. what 16 is sent just before the request.
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 0;
				mail.searchHandler.sendMessage(message);
			} else {
				if (mail.folderNames != null && mail.folderIndex < mail.folderNames.length) {
					selectedFolder = mail.folderNames[mail.folderIndex];
				}
				new StringBuilder("cbSearchSubfolder.isChecked(): ").append(mail.subfolderCheck.isChecked());
				// Clearing the results before sending 16 keeps earlier results from being read as
				// this search's outcome.
				SearchMailList.mailItems = null;
				mail.searchHandler.sendEmptyMessage(16);
				SyncRunner.getInstanceForKey(mail.application, EmailFolders.account.getId());
				// folderIndex picks the server id from the array filled by loadFolders. startIso
				// and endIso bound the search, and the checkbox decides whether subfolders are
				// included.
				SearchMailList.mailItems = SyncRunner.fetchItems(mail.application.getApplicationContext(),
						EmailFolders.account, mail.folderServerIds[mail.folderIndex], mail.startIso, mail.endIso,
						subjectText, mail.subfolderCheck.isChecked());
				lock.release();
				mail.finishActivity(3);
				message.setData(bundle);
				message.what = 1;
				mail.searchHandler.sendMessage(message);
			}
		} catch (Exception ex) {
			lock.release();
			mail.finishActivity(3);
			// Any failure, including one from the settings sync, is reported as what 0 with the
			// exception message as errMsg.
			bundle.putString("errMsg", ex.getMessage());
			message.setData(bundle);
			message.what = 0;
			mail.searchHandler.sendMessage(message);
		}
	}

	static boolean markNeedsSync(SearchMail mail) {
		// Flags a settings sync for the next performSearch. The method always returns true.
		mail.needsSync = true;
		return true;
	}

	// This method will display the error message
	final void showErrorDialog(String message) {

		// The OK button is handled by SearchDialogFinishClickListener.
		new AlertDialog.Builder(this).setTitle(
				com.galmeren.eas.mobile.ui.activity.R.string.search_mail_dialog).setIcon(
				android.R.drawable.ic_dialog_alert).setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new SearchDialogFinishClickListener(this)).create()
				.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		try {
			// Runs when the progress view or PIN entry returns, before onResume. Clearing
			// flgOnPause here keeps that return from triggering another PIN check. When a policy
			// update is required the search closes, and a failed unregister is ignored.
			EASSync.flgOnPause = false;
			if (PolicyHandler.policyUpdateRequired) {
				unregisterReceiver(screenReceiver);
				finish();
			}
		} catch (Exception e) {
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;
		// Must precede updateDateFields and loadFolders, which both use activityContext.
		activityContext = this;
		// requestFeature has to come before setContentView, or the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Application reference
		application = getApplication();
		
		setContentView(com.galmeren.eas.mobile.ui.activity.R.layout.searchmail);
		subjectField = (EditText) findViewById(com.galmeren.eas.mobile.ui.activity.R.id.txtSearchMailSubject);
		subjectField
				.setHint(com.galmeren.eas.mobile.ui.activity.R.string.warning_enter_min_chars);
		startDateField = (EditText) findViewById(com.galmeren.eas.mobile.ui.activity.R.id.txtSearchMailStartDate);
		endDateField = (EditText) findViewById(com.galmeren.eas.mobile.ui.activity.R.id.txtSearchMailEndDate);
		goButton = (Button) findViewById(com.galmeren.eas.mobile.ui.activity.R.id.btnGoSearchMail);
		clearButton = (Button) findViewById(com.galmeren.eas.mobile.ui.activity.R.id.btnClearSearchMail);
		folderField = (EditText) findViewById(com.galmeren.eas.mobile.ui.activity.R.id.txtSearchMailSearchInSubfolder);
		subfolderCheck = (CheckBox) findViewById(com.galmeren.eas.mobile.ui.activity.R.id.chkBoxSearchSubfolder);

		startDateField.setOnClickListener(new SearchFocusClickListener(this));
		endDateField.setOnClickListener(new SearchMailModifiedDateClickListener(this));

		// sets current date as the default date period
		Calendar calendar1 = Calendar.getInstance();
		StringBuffer sb = new StringBuffer();
		
		this.startYear = calendar1.get(Calendar.YEAR);
		this.startMonth = calendar1.get(Calendar.MONTH);
		this.startDay = calendar1.get(Calendar.DAY_OF_MONTH);

		this.endYear = calendar1.get(Calendar.YEAR);
		this.endMonth = calendar1.get(Calendar.MONTH);
		this.endDay = calendar1.get(Calendar.DAY_OF_MONTH);

		// Month index 2 and day 7 give the label "3-7-" followed by the year and a space.
		this.dateLabel = (this.startMonth + 1) + "-" + startDay + "-"
				+ startYear + " ";

		sb.append(startYear);
		if (startMonth + 1 < 10)
			sb.append("0");

		sb.append(startMonth + 1);
		if (startDay < 10) {
			sb.append("0");

		}
		sb.append(startDay);
		sb.append("T000000Z");
		// initialStartTime and initialStartIso hold the start of today in the helper's two
		// formats.
		initialStartTime = TimeZoneHelper.getInstance(activityContext)
				.parseDateMillis(sb.toString());
		initialStartIso = TimeZoneHelper.getInstance(activityContext).formatTime(
				initialStartTime, true);
		// With both change flags false, this fills both date fields and all the date strings.
		updateDateFields();

		// Runs after the fields are found, because it matches folder names against folderField's
		// text.
		loadFolders();

		goButton.setOnClickListener(new SearchMailSearchClickListener(this));
		clearButton.setOnClickListener(new SearchMailResetClickListener(this));
		
		folderField.setOnClickListener(new SearchMailDialogClickListener(this));
		subfolderCheck.setOnClickListener(new SearchMailCheckboxClickListener(this));
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Id 0 is the folder chooser, reloaded so that defaultFolderIndex preselects the folder
		// named in folderField. Ids 1 and 2 are the start and end date pickers sharing
		// dateSetListener. The activity keeps each created dialog, so onPrepareDialog refreshes
		// the pickers on later showings.
		switch (id) {
		case 0:
			loadFolders();
			return new AlertDialog.Builder(this).setTitle(
					com.galmeren.eas.mobile.ui.activity.R.string.search_folder_dailog_label)
					.setSingleChoiceItems(folderNames, defaultFolderIndex,
							new SearchMailChoiceListener(this)).setPositiveButton(
									com.galmeren.eas.mobile.ui.activity.R.string.ok_button,
									new SearchFolderSelectClickListener(this)).setNegativeButton(
											com.galmeren.eas.mobile.ui.activity.R.string.cancel_button,
											new SearchDialogNoopClickListener(this)).create();

		case 1:
			return new DatePickerDialog(this, dateSetListener, startYear,
					startMonth, startDay);
		case 2:
			return new DatePickerDialog(this, dateSetListener, endYear,
					endMonth, endDay);
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		// finishing is captured in onPause, so monthSet is reset only when the activity is
		// destroyed without having been finishing.
		if (!finishing)
			ScheduleManager.monthSet = false;
		try {
			// The receiver may already have been unregistered by onKeyDown or onActivityResult.
			// The resulting exception is ignored.
			unregisterReceiver(screenReceiver);
		} catch (Exception ex) {
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back unregisters the screen receiver before the default handling closes the activity. A
		// second unregister in onDestroy then fails silently.
		case KeyEvent.KEYCODE_BACK:
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception ex) {
			}
			break;
		default:
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		this.finishing = isFinishing();
		EASSync.flgOnPause = true;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(calendar.getTime());
		// Marks when the activity left the foreground, for the idle check in onResume.
		pauseTime = calendar.getTimeInMillis();
	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		super.onPrepareDialog(id, dialog);
		// Resets the pickers to the current dates on every showing, since the dialog object is
		// reused.
		switch (id) {
		case 1:
			dialog.setTitle(com.galmeren.eas.mobile.ui.activity.R.string.label_date);
			((DatePickerDialog) dialog).updateDate(startYear, startMonth,
					startDay);
			break;
		case 2:
			dialog.setTitle(com.galmeren.eas.mobile.ui.activity.R.string.label_date);
			((DatePickerDialog) dialog).updateDate(endYear, endMonth, endDay);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and unregistered in onStop, so the two calls stay paired.
		registerReceiver(remoteWipeReceiver, new IntentFilter(
		"com.galmeren.eas.remotewipe"));
		try {
			// Unregistering first keeps the screen receiver from being registered twice. The
			// exception on the first resume, when it is not yet registered, is ignored.
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		IntentFilter screenReceiverFilter = new IntentFilter("android.intent.action.SCREEN_ON");
		registerReceiver(screenReceiver, screenReceiverFilter);
		screenReceiverFilter = new IntentFilter("android.intent.action.SCREEN_OFF");
		registerReceiver(screenReceiver, screenReceiverFilter);
		// The PIN check runs only after a plain pause, because onActivityResult clears the flag
		// when returning from a child activity.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			AccountDatabase _account = new AccountDatabase(this);
			Cursor accountCursor = null;
			try {
				accountCursor = _account
						.queryTable("DB_EAS_ACCOUNT"
								+ HashUtil.keyHash());
				accountCursor.moveToFirst();
				String groupId = accountCursor
						.getString(accountCursor
								.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = accountCursor
						.getInt(accountCursor
								.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inActiveTime = accountCursor
						.getInt(accountCursor
								.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = accountCursor
						.getString(accountCursor
								.getColumnIndexOrThrow("SERVER_TYPE"));
				// requiredDateTime is the allowed idle time in milliseconds. A positive
				// INACTIVE_TIME counts minutes for server type 2.5 and seconds otherwise, so 5
				// gives 300000 or 5000. Without it, a rememberPin of 1, 3 or 5 counts minutes, so
				// 3 gives 180000, and any other value leaves 0.
				long requiredDateTime = 0;
				if (inActiveTime > 0) {
					if ("2.5".equals(serverType))
						requiredDateTime = inActiveTime * 60 * 1000;
					else
						requiredDateTime = inActiveTime * 1000;
				} else {
					if (rememberPin == 1 || rememberPin == 3
							|| rememberPin == 5) {
						requiredDateTime = rememberPin * 60 * 1000;
					}
				}
				accountCursor.close();
				Calendar calendar = Calendar.getInstance();
				long timeLapsed = calendar.getTimeInMillis() - pauseTime;
				// When wasPaused is set, a positive INACTIVE_TIME prompts once the idle time is
				// reached. A value of -1 prompts only for rememberPin 1, 3 or 5, and other values
				// never prompt.
				if (wasPaused) {
					wasPaused = false;
					if (inActiveTime > 0) {
						if (timeLapsed >= requiredDateTime) {
							// Each prompt sets the same EASSync flags, setting deviceWipe to 3
							// only while it is still -1. It then opens PausePinEntry under request
							// code 25.
							EASSync.flgPinEntry = true;
							if (EASSync.deviceWipe == -1)
								EASSync.deviceWipe = 3;
							EASSync.passwordExpiration = 1;
							Intent intent = new Intent(this,
									PausePinEntry.class);
							startActivityForResult(intent, 25);
						}
					} else if (inActiveTime == -1) {
						if (timeLapsed >= requiredDateTime) {
							if (rememberPin == 1 || rememberPin == 3
									|| rememberPin == 5) {
								EASSync.flgPinEntry = true;
								if (EASSync.deviceWipe == -1)
									EASSync.deviceWipe = 3;
								EASSync.passwordExpiration = 1;
								Intent intent = new Intent(this,
										PausePinEntry.class);
								startActivityForResult(intent, 25);
							}
						}
					}
				} else {
					// Otherwise, rememberPin 0 always prompts. A value of 24 prompts when the
					// stored LAST_LOGIN value differs from today's day of month, and 1, 3 or 5
					// prompt once the idle time is reached.
					if (rememberPin == 0) {
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1)
							EASSync.deviceWipe = 3;
						EASSync.passwordExpiration = 1;
						Intent intent = new Intent(this, PausePinEntry.class);
						startActivityForResult(intent, 25);
					} else if (rememberPin == 24) {
						if (!groupId.equals(String.valueOf(calendar
								.get(Calendar.DAY_OF_MONTH)))) {
							EASSync.flgPinEntry = true;
							if (EASSync.deviceWipe == -1)
								EASSync.deviceWipe = 3;
							EASSync.passwordExpiration = 1;
							Intent intent = new Intent(this,
									PausePinEntry.class);
							startActivityForResult(intent, 25);
						}
					} else {
						if (timeLapsed >= requiredDateTime) {
							if (rememberPin == 1 || rememberPin == 3
									|| rememberPin == 5) {
								EASSync.flgPinEntry = true;
								if (EASSync.deviceWipe == -1)
									EASSync.deviceWipe = 3;
								EASSync.passwordExpiration = 1;
								Intent intent = new Intent(this,
										PausePinEntry.class);
								startActivityForResult(intent, 25);
							}
						}
					}
				}
			} catch (Exception exp) {
				// Any failure, such as an empty account table making the column reads throw, is
				// printed and the PIN check is skipped.
				exp.printStackTrace();
			} finally {
				if (accountCursor != null)
					accountCursor.close();
				_account.close();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// Pairs with the registration in onResume. A failure is ignored.
			unregisterReceiver(remoteWipeReceiver);
		} catch (Exception ex) {
		}
	}
}
