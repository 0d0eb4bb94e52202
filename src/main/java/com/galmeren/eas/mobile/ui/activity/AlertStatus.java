/*
 * Settings screen with three toggles, for direct push, periodic sync and alerts/reminders. It
 * loads their on/off values from the account's settings table and saves a value back when its
 * toggle is flipped. It also checks whether the DirectPush and ScheduleSync periodic-sync rows
 * overlap in day and hour, and it can ask for the PIN again after the screen has been paused. Each
 * dialog method stores its message and type in static fields; onDestroy sets pendingDialog, and
 * the next onCreate reopens the same dialog. onPause records the time and sets EASSync.flgOnPause.
 * onResume uses that flag to decide whether to start PausePinEntry, and onActivityResult closes
 * the screen while a policy update is pending.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ToggleButton;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.PolicyValues;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;

import java.util.Calendar;
import java.util.Vector;

public class AlertStatus extends Activity
{
	/**
	 * Checked states mirror the int fields below, where 1 means on.
	 */
	ToggleButton directPushToggle;
	ToggleButton periodicSyncToggle;
	ToggleButton alertsToggle;

	Context context;

	AlertDialog dialog;

	ScheduleManager helper = new ScheduleManager();
	/**
	 * Read from the DIRECT_PUSH, PERIODIC_SYNC and REMINDERS columns; the toggle methods flip them
	 * between 0 and 1 and write them back.
	 */
	int directPush = 0;
	int periodicSync = 0;
	int reminders = 0;
	public String statusText = "";
	public boolean overlapping = false;
	String emailAddress = "";
	int scratchCount = 0;
	int syncCount = 0;
	/**
	 * Static, so every instance shares it; filled by loadSyncSettings from checkOverlap and again
	 * in onCreate.
	 */
	public static PolicyValues [] periodicSyncs = null;

	public boolean active = false;
	public boolean paused = false;
	/**
	 * Wall-clock millis at the last onPause; onResume subtracts it from the current time to get
	 * the time spent paused.
	 */
	long pauseTime = 0;

	/**
	 * When true, onResume clears it and runs the inactivity-timeout check; otherwise it runs the
	 * REMEMBER_PIN check.
	 */
	boolean firstResume = false;

	/**
	 * Taken from isFinishing in onPause; onDestroy resets ScheduleManager.monthSet only when the
	 * activity was not finishing.
	 */
	private boolean finishing;

	BroadcastReceiver screenReceiver = new ScreenReceiver(this);

	/**
	 * Static, so a dialog dismissed in onDestroy can be rebuilt by the next instance. dialogType
	 * is 0 for info, 1 for error, 2 for alert and 3 for warning.
	 */
	static boolean pendingDialog = false;
	static String dialogMessage ="";
	static int dialogType =-1;

	/**
	 * Set by checkOverlap to the rows labelled DirectPush and ScheduleSync, or to a new
	 * PolicyValues when no row has that label.
	 */
	PolicyValues directPushSync = null;
	PolicyValues scheduleSync = null;

	/**
	 * Returns true only when both rows have frequencyType 1 (the ISACTIVE column), share a day
	 * from their SYNC_DAYS masks and share an hour. For example, a direct range 8→12 gives hours
	 * 8, 9, 10, 11 and a schedule range 11→14 gives 11, 12, 13, so hour 11 matches.
	 */
	public final boolean checkOverlap()
	{
		periodicSyncs = loadSyncSettings();
		PolicyValues[] scratch = periodicSyncs;
		PolicyValues scratch1 = new PolicyValues();
		if (scratch != null)
		{
			syncCount = scratch.length;
			for (int i = 0; i < syncCount; i++)
			{
				if (scratch[i].getLabel().equals("DirectPush"))
				{
					scratch1 = new PolicyValues();
					scratch1 = scratch[i];
					break;
				}
			}
		}
		directPushSync = scratch1;
		scheduleSync = new PolicyValues();
		if (scratch != null)
		{
			syncCount = scratch.length;
			for (int i = 0; i < syncCount; i++)
			{
				if (scratch[i].getLabel().equals("ScheduleSync"))
				{
					scheduleSync = scratch[i];
					break;
				}
			}
		}

		if (scheduleSync.frequencyType == 1 && directPushSync.frequencyType == 1)
		{
			PolicyValues direct = directPushSync;
			PolicyValues schedule = scheduleSync;
			int count = 0;
			Vector directDays =
				helper.daysFromMask(direct.getWipeThreshold());
			Vector scheduleDays =
				helper.daysFromMask(schedule.getWipeThreshold());
			for (int i = 0; i < directDays.size(); i++)
			{
				// Each direct day is looked up by its toString form; one shared day is enough to
				// go on to the hour check.
				if (scheduleDays.contains(directDays.elementAt(i).toString()))
				{
					count++;
				}
			}
			if (count > 0)
			{
				Vector directHours = buildHourRange(direct.getPolicyType(),
					direct.getPolicyValue());
				Vector scheduleHours = buildHourRange(schedule.getPolicyType(),
					schedule.getPolicyValue());
				// Hours are boxed Integers, so contains compares them by value, and the first
				// shared hour returns true.
				for (int i = 0; i < directHours.size(); i++)
				{
					if (scheduleHours.contains(directHours.elementAt(i)))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	// Collects the hours from start to end, wrapping past midnight.
	private static Vector buildHourRange(int start, int end)
	{
		// End is excluded, so 22→2 yields 22, 23, 0, 1. When start equals end, the loop goes a
		// full circle and adds start again, giving 25 entries. Values must be 0–23, because
		// wrapping happens only at exactly 24.
		Vector scratch = new Vector();
		scratch.addElement(start);
		int hour = start;
		while (true)
		{
			hour++;
			if (hour == 24)
			{
				hour = 0;
			}
			if (hour == end)
			{
				if (start == end)
				{
					scratch.addElement(hour);
				}
				break;
			}
			else
			{
				scratch.addElement(hour);
			}
		}
		return scratch;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
		Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Clearing the flag here stops the onResume that follows this result from running the PIN
		// check again.
		EASSync.flgOnPause = false;
		// While a policy update is pending the screen closes for any request code.
		if (PolicyHandler.policyUpdateRequired)
		{
			try
			{
				// unregisterReceiver throws if the receiver is not registered; the exception is
				// ignored because an earlier path may already have removed it.
				unregisterReceiver(screenReceiver);
			}
			catch (Exception ex)
			{

			}
			finish();
			return;
		}
		switch (requestCode)
		{
			case 25:
				if (PolicyHandler.policyUpdateRequired)
				{
					try
					{
						unregisterReceiver(screenReceiver);
					}
					catch (Exception ex)
					{

					}
					finish();
				}
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		AccountDatabase accDb = new AccountDatabase(AlertStatus.this);
		try
		{
			EASSync.flgOnPause = false;
			context = this;
			this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.alert_status);
			directPushToggle = (ToggleButton)findViewById(R.id.tglBtnDirectPush);
			periodicSyncToggle = (ToggleButton)findViewById(R.id.tglBtnPeriodicSync);
			alertsToggle = (ToggleButton)findViewById(R.id.tglBtnAlertsReminders);
			overlapping = checkOverlap();
			periodicSyncs = loadSyncSettings();
			new StringBuilder("overlap...").append(overlapping);
			// Only the first settings row is read. On an empty table or a missing column the
			// exception is swallowed, the three ints stay 0, and every toggle starts unchecked.
			Cursor accounts = accDb.query("DB_EAS_SETTINGS" + HashUtil.keyHash());
			try
			{
				accounts.moveToFirst();
				directPush = accounts.getInt(accounts.getColumnIndexOrThrow("DIRECT_PUSH"));
				periodicSync = accounts.getInt(accounts.getColumnIndexOrThrow("PERIODIC_SYNC"));
				reminders = accounts.getInt(accounts.getColumnIndexOrThrow("REMINDERS"));
			}
			catch (Exception ex)
			{
			}
			accounts.close();
			accounts = null;
			new StringBuilder("iDP: ").append(directPush);
			if (directPush == 1)
			{
				directPushToggle.setChecked(true);
			}
			if (periodicSync == 1)
			{
				periodicSyncToggle.setChecked(true);
			}
			if (reminders == 1)
			{
				alertsToggle.setChecked(true);
			}
			directPushToggle.setOnClickListener(new DirectPushClickListener(
				this));
			periodicSyncToggle
				.setOnClickListener(new AlertStatusOverlapClickListener(this));
			alertsToggle
				.setOnClickListener(new AlertStatusReminderClickListener(this));
			// Reopens the dialog that onDestroy dismissed, using the stored message and type; the
			// index passed here is always 3.
			if (pendingDialog)
			{
				pendingDialog = false;
				switch (dialogType)
				{
					case 0:
						showInfoDialog(dialogMessage, 3);
						break;
					case 1:
						showErrorDialog(dialogMessage, 3);
						break;
					case 2:
						showAlertDialog(dialogMessage, 3);
						break;
					case 3:
						showWarningDialog(dialogMessage);
						break;
					default:
						break;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		finally
		{
			accDb.close();
			accDb = null;
		}
	}

	@Override
	protected void onDestroy()
	{
		if (!finishing)
		{
			ScheduleManager.monthSet = false;
		}
		// Set on every destroy, whatever the reason.
		SyncRunner.stopped = true;
		if (dialog != null)
		{
			dialog.dismiss();
			// Marks the dismissed dialog so the next onCreate shows it again.
			pendingDialog = true;
		}
		try
		{
			unregisterReceiver(screenReceiver);
		}
		catch (Exception ex)
		{

		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
			case KeyEvent.KEYCODE_BACK:
				// Back stops SyncRunner and drops the receiver before the default handling closes
				// the screen.
				SyncRunner.stopped = true;
				try
				{
					unregisterReceiver(screenReceiver);
				}
				catch (Exception ex)
				{

				}
				break;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		finishing = isFinishing();
		EASSync.flgOnPause = true;
		java.util.Calendar scratch = java.util.Calendar.getInstance();
		scratch.setTime(scratch.getTime());
		// The setTime round trip leaves the value unchanged; the result is the current time in
		// millis.
		pauseTime = scratch.getTimeInMillis();

	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// One receiver is registered for both screen-on and screen-off.
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);
		// The PIN check runs only when flgOnPause is set, which onPause does. The flag is cleared
		// first, so the check runs once per pause.
		if (EASSync.flgOnPause)
		{
			EASSync.flgOnPause = false;
			AccountDatabase accDB = new AccountDatabase(AlertStatus.this);
			Cursor scratch = null;
			try
			{
				scratch = accDB.query("DB_EAS_ACCOUNT" + HashUtil.keyHash());
				scratch.moveToFirst();
				String lastLogin = scratch.getString(scratch.getColumnIndexOrThrow("LAST_LOGIN"));
				int pinRequired = scratch.getInt(scratch.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTimeout = scratch.getInt(scratch.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = scratch
					.getString(scratch.getColumnIndexOrThrow("SERVER_TYPE"));
				// INACTIVE_TIME counts minutes when SERVER_TYPE is "2.5" and seconds otherwise, so
				// 5 gives 300000 or 5000 ms. When INACTIVE_TIME is not positive, a REMEMBER_PIN of
				// 1, 3 or 5 counts minutes (3 gives 180000 ms); any other value leaves 0.
				long timeoutMili = 0;
				if (inactiveTimeout > 0)
				{
					if ("2.5".equals(serverType))
					{
						timeoutMili = inactiveTimeout * 60 * 1000;
					}
					else
					{
						timeoutMili = inactiveTimeout * 1000;
					}
				}
				else
				{
					if (pinRequired == 1 || pinRequired == 3 || pinRequired == 5)
					{
						timeoutMili = pinRequired * 60 * 1000;
					}
				}
				scratch.close();
				Calendar now = Calendar.getInstance();
				long scrMili = now.getTimeInMillis() - pauseTime;
				// Each trigger below sets flgPinEntry, sets deviceWipe to 3 if it is still -1,
				// sets passwordExpiration to 1, and starts PausePinEntry with request 25.
				if (firstResume)
				{
					firstResume = false;
					if (inactiveTimeout > 0 && scrMili >= timeoutMili)
					{
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1)
						{
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent intent = new Intent(AlertStatus.this,
							PausePinEntry.class);
						startActivityForResult(intent, 25);
					}
					else
					{
						// With INACTIVE_TIME of -1 and REMEMBER_PIN 1, 3 or 5, the PIN is asked
						// once the paused time reaches that many minutes.
						if (inactiveTimeout == -1 && scrMili >= timeoutMili && (pinRequired == 1 || pinRequired == 3 || pinRequired == 5))
						{
							EASSync.flgPinEntry = true;
							if (EASSync.deviceWipe == -1)
							{
								EASSync.deviceWipe = 3;
							}
							EASSync.passwordExpiration = 1;
							Intent intent = new Intent(AlertStatus.this,
								PausePinEntry.class);
							startActivityForResult(intent, 25);
						}
					}
				}
				else
				{
					// REMEMBER_PIN 0 asks on every resume. REMEMBER_PIN 24 asks when LAST_LOGIN
					// differs from today's day of month as text, for example "14" on day 15.
					if (pinRequired == 0 || (pinRequired == 24 && !lastLogin
						.equals(String.valueOf(now
							.get(java.util.Calendar.DAY_OF_MONTH)))))
					{
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1)
						{
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent intent = new Intent(AlertStatus.this,
							PausePinEntry.class);
						startActivityForResult(intent, 25);
					}
					else
					{
						// Otherwise the PIN is asked once the paused time reaches timeoutMili; for
						// example, 200000 ms paused with REMEMBER_PIN 3 is over the 180000 ms
						// limit.
						if (scrMili >= timeoutMili && (pinRequired == 1 || pinRequired == 3 || pinRequired == 5))
						{
							EASSync.flgPinEntry = true;
							if (EASSync.deviceWipe == -1)
							{
								EASSync.deviceWipe = 3;
							}
							EASSync.passwordExpiration = 1;
							Intent intent = new Intent(AlertStatus.this,
								PausePinEntry.class);
							startActivityForResult(intent, 25);
						}
					}
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			finally
			{
				if (scratch != null)
				{
					scratch.close();
				}
				accDB.close();
				accDB = null;
			}
		}
	}

	/**
	 * The message and type are stored before showing, so onDestroy can mark the dialog for replay;
	 * index is passed only to the key listener.
	 */
	final void showErrorDialog(String message, int index)
	{
		dialogMessage = message;
		dialogType = 1;
		dialog = new AlertDialog.Builder(AlertStatus.this)
				.setTitle(R.string.label_warning)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new AlertStatusApplyListener(this))
				.setNegativeButton(R.string.cancel_button, new AlertDialogListener(this))
				.setOnKeyListener(new CheckboxKeyListener(this, index)).create();
		dialog.show();
	}

	final void showAlertDialog(String message, int index)
	{
		dialogMessage = message;
		dialogType = 2;
		dialog = new AlertDialog.Builder(AlertStatus.this)
				.setTitle(R.string.label_warning)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new AlertStatusConfirmListener(this))
				.setNegativeButton(R.string.cancel_button, new AlertStatusCancelListener(this))
				.setOnKeyListener(new AlertStatusToggleKeyListener(this, index)).create();
		dialog.show();
	}

	final void showWarningDialog(String message)
	{
		dialogMessage = message;
		dialogType = 3;
		dialog = new AlertDialog.Builder(AlertStatus.this)
				.setTitle(R.string.label_warning)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new AlertStatusReminderSaveListener(this))
				.setNegativeButton(R.string.cancel_button, new AlertStatusReminderToggleListener(this))
				.setOnKeyListener(new AlertStatusFixedToggleKeyListener(this)).create();
		dialog.show();
	}

	/**
	 * Has no negative button, unlike the other three dialogs.
	 */
	final void showInfoDialog(String message, int index)
	{
		dialogMessage = message;
		dialogType = 0;
		dialog = new AlertDialog.Builder(AlertStatus.this)
				.setTitle(R.string.label_warning)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new AlertStatusResetFlagsListener(this))
				.setOnKeyListener(new AlertStatusIndexedToggleKeyListener(this, index)).create();
		dialog.show();
	}

	/**
	 * Flips the value and the toggle, saves PERIODIC_SYNC, then cancels and reruns the scheduled
	 * sync for HashUtil.key so the new value takes effect. An exception is printed and the
	 * database is still closed.
	 */
	public final void togglePeriodicSync()
	{
		AccountDatabase accDb = new AccountDatabase(AlertStatus.this);
		try
		{
			if (periodicSync == 1)
			{
				periodicSyncToggle.setChecked(false);
				periodicSync = 0;
			}
			else
			{
				periodicSyncToggle.setChecked(true);
				periodicSync = 1;
			}
			accDb.updateRecord("DB_EAS_SETTINGS"
				+ HashUtil.keyHash(), new String[]
			{
				"PERIODIC_SYNC"
			}, new String[]
			{
				String.valueOf(periodicSync)
			});
			SyncScheduler.getInstance(getApplication(), HashUtil.key)
				.cancelAlarm(HashUtil.key);
			SyncScheduler.getInstance(getApplication(), HashUtil.key)
				.runScheduledSync(HashUtil.key);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		finally
		{
			accDb.close();
			accDb = null;
		}
	}

	public final void toggleDirectPush()
	{
		AccountDatabase accDb = new AccountDatabase(AlertStatus.this);
		try
		{
			if (directPush == 1)
			{
				// The in-memory maps change before the database write, so a failed write leaves
				// them updated while the stored row is not.
				SyncManager.syncEnabled.put(HashUtil.key, Boolean.FALSE);
				directPushToggle.setChecked(false);
				directPush = 0;
				PingService.pingStates.put(HashUtil.key, Boolean.FALSE);
			}
			else
			{
				SyncManager.syncEnabled.put(HashUtil.key, Boolean.TRUE);
				directPushToggle.setChecked(true);
				directPush = 1;
				PingService.pingStates.put(HashUtil.key, Boolean.TRUE);
			}
			new StringBuilder("in showDialog() iDP: ").append(directPush);
			accDb.updateRecord("DB_EAS_SETTINGS"
				+ HashUtil.keyHash(), new String[]
			{
				"DIRECT_PUSH"
			}, new String[]
			{
				String.valueOf(directPush)
			});
			SyncScheduler.getInstance(getApplication(), HashUtil.key)
				.cancelAlarm(HashUtil.key);
			SyncScheduler.getInstance(getApplication(), HashUtil.key)
				.runScheduledSync(HashUtil.key);
			// Starts PingService with ACTION_CHECK_MAIL for this account after every flip, on or
			// off.
			Intent pingIntent = new Intent(context, PingService.class);
			pingIntent.putExtra("EMAIL", HashUtil.key);
			pingIntent.setAction("ACTION_CHECK_MAIL");
			context.startService(pingIntent);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			return;
		}
		finally
		{
			accDb.close();
			accDb = null;
		}
	}

	/**
	 * Builds one PolicyValues per row, using an array sized by countRows. Columns map
	 * KEY→frequencyValue, START_TIME→policyType, END_TIME→policyValue, SYNC_DAYS→wipeThreshold,
	 * FREQUENCY→minPassLength, ISACTIVE→frequencyType and DAY_SELECTION→signature. After an
	 * exception, the partly filled array is returned, or null if countRows failed.
	 */
	private PolicyValues[] loadSyncSettings()
	{
		Cursor cursor = null;
		AccountDatabase accDb = new AccountDatabase(AlertStatus.this);
		int counter = 0;
		PolicyValues [] scratch = null;
		try
		{
			getApplicationContext();
			scratch = new PolicyValues
				[accDb.countRows("DB_EAS_PERIODIC_SYNC"
					+ HashUtil.keyHash())];
			cursor = accDb.query("DB_EAS_PERIODIC_SYNC"
				+ HashUtil.keyHash());
			if (cursor.moveToFirst())
			{
				do
				{
					scratch[counter] = new PolicyValues();
					scratch[counter].frequencyValue = cursor
						.getInt(cursor.getColumnIndexOrThrow("KEY"));
					scratch[counter].setLabel(cursor.getString(cursor.getColumnIndexOrThrow("SYNC_TYPE")));
					scratch[counter].setPolicyType(cursor.getInt(cursor.getColumnIndexOrThrow("START_TIME")));
					scratch[counter].setPolicyValue(cursor.getInt(cursor.getColumnIndexOrThrow("END_TIME")));
					scratch[counter].setWipeThreshold(cursor.getInt(cursor.getColumnIndexOrThrow("SYNC_DAYS")));
					scratch[counter].setMinPassLength(cursor.getInt(cursor.getColumnIndexOrThrow("FREQUENCY")));
					scratch[counter].frequencyType = cursor
						.getInt(cursor.getColumnIndexOrThrow("ISACTIVE"));
					scratch[counter].signature = cursor
						.getString(cursor.getColumnIndexOrThrow("DAY_SELECTION"));
					counter++;
				}
				while(cursor.moveToNext());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		finally
		{
			if (cursor != null)
			{
				cursor.close();
				cursor = null;
			}
			accDb.close();
			accDb = null;
		}
		return scratch;
	}
}
