/*
 * Shows account settings as an expandable list and carries out the actions picked from it.
 * onCreate loads the stored account row into the static account and installs the list adapter.
 * Enter or centre key presses go to handleMenuAction or handleSubItem, which open numbered dialogs
 * (built in onCreateDialog, refreshed in onPrepareDialog) or child activities whose request codes
 * onActivityResult handles. Long tasks show ProgressView under request code 9 while a helper
 * thread runs, and finishActivity(9) closes that screen again. onPause records when the user left,
 * and onResume uses that time and the stored PIN settings to decide whether to ask for the PIN
 * again.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ExpandableListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Vector;

public class SettingsExpList extends ExpandableListActivity
{
	/**
	 * Static, so every instance of this screen and the code that reads it share one account;
	 * onCreate overwrites its fields from the database.
	 */
	public static Account account = new Account();
	/**
	 * Replaced as a whole by applySyncSettings with the list that SyncRunner.listItems returns.
	 */
	public static Vector<String> syncItems = new Vector<String>();
	private static ExpandableListView expList = null;
	LayoutInflater inflater;
	Context context;
	SettingsExpListAdapter adapter = null;
	/**
	 * When true, the next applySyncSettings pushes pendingAccount's collections to SyncRunner
	 * before it saves settings; that call clears the flag.
	 */
	boolean pendingSync = false;
	/**
	 * Index of the selected conflict-resolution choice, read from CONTACT_FILTERS and used as the
	 * preselected row of dialog 3.
	 */
	int contactFilters = 0;
	int reserved = 0;
	boolean enabled = true;
	String log = "";
	/**
	 * Wall-clock time in milliseconds at the last onPause; onResume subtracts it from the current
	 * time to measure how long the screen was away.
	 */
	long pauseTimeMillis = 0;
	/**
	 * When true, onResume tests only the inactivity-timeout rule for PIN entry and then clears the
	 * flag.
	 */
	boolean checkPin = false;
	boolean zlAccount = false;
	/**
	 * Preselected row of the email theme dialog (20); reset to 0 before each read, so a missing
	 * EMAIL_THEME column selects the first row.
	 */
	int emailTheme = 0;
	boolean themeMissing = false;
	Account pendingAccount = new Account();
	/**
	 * Result of isFinishing() at the last onPause; onDestroy resets ScheduleManager.monthSet only
	 * when this was false.
	 */
	private boolean finishing;

	BroadcastReceiver screenReceiver = new ScreenStateReceiver8(this);

	BroadcastReceiver wipeReceiver = new FinishActivityReceiver(this);

	/**
	 * Passed to SyncRunner.syncSettings so progress from the sync can reach the progress screen.
	 */
	Handler refreshHandler = new ProgressForwardHandler(this);
	/**
	 * Receives what=1 on success, or what=0 with an "errMsg" string in the data bundle, from
	 * applySyncSettings.
	 */
	Handler resultHandler = new SettingsMessageHandler(this);

	String[] labels = null;
	boolean[] checkedStates = null;

	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		// Cleared so that this first onResume does not run the PIN check meant for returns from
		// the background.
		EASSync.flgOnPause = false;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.settingsexp);
		EASSync.flgOnPause = false;

		AccountDatabase db = new AccountDatabase(this);

		try
		{
			// The account table name is the fixed prefix plus HashUtil.keyHash(), so each key has
			// its own table; only the first row is read.
			Cursor c = db.queryTable("DB_EAS_ACCOUNT"
					+ HashUtil.keyHash());
			c.moveToFirst();

			account.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));

			account.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));

			account.setUsername(c.getString(c.getColumnIndexOrThrow("USERNAME")));

			account.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));

			account.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));

			account.setServerType(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));

			account.setPolicy(c.getString(c.getColumnIndexOrThrow("POLICY")));

			account.setSignature(c.getString(c.getColumnIndexOrThrow("SIGNATURE")));

			account.setIgnoreSsl(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));

			account.setEmail(c.getString(c.getColumnIndexOrThrow("EMAIL")));

			account.setPin(c.getString(c.getColumnIndexOrThrow("PIN")));

			account.setConfirmPin(c.getString(c.getColumnIndexOrThrow("CONFIRM_PIN")));

			account.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));

			// CONTACT_NATIVE may be absent from the table; getColumnIndexOrThrow then throws
			// IllegalArgumentException, which is ignored so the other fields stay loaded.
			try
			{
				account.setContactNative(c.getInt(c.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException ex)
			{
			}

			c.close();
		} catch (Exception e)
		{
			e.printStackTrace();
		} finally
		{
			db.closeDatabase();
		}

		inflater = getLayoutInflater();

		adapter = new SettingsExpListAdapter(this);
		expList = getExpandableListView();
		expList.setBackgroundColor(Color.TRANSPARENT);
		expList.setCacheColorHint(Color.TRANSPARENT);
		setListAdapter(adapter);

		// Computed after the load; it drops the Tasks line from sync details, picks the alternate
		// collection and delete-alert resources, and relaxes the "all" check in onPrepareDialog.
		zlAccount = (account.getAccountType() == 14 || account
				.getAccountType() == 16 || account.getAccountType() == 15);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		switch (keyCode)
		{
		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			// The adapter's ids decide the route: a selection with a non-negative item id uses the
			// view id as a handleMenuAction code, and a negative item id uses the view's String
			// tag as a handleSubItem label.
			ExpandableListView listView = getExpandableListView();
			if (listView.getSelectedId() >= 0
					&& listView.getSelectedItemId() >= 0)
				handleMenuAction(listView.getSelectedView().getId());
			if (listView.getSelectedId() >= 0
					&& listView.getSelectedItemId() < 0)
				handleSubItem((String) listView.getSelectedView().getTag());
			break;
		}

		return super.onKeyUp(keyCode, event);
	}

	protected void onDestroy()
	{

		// finishing is false when the last onPause ran while the activity was not finishing.
		if(!finishing)
		{
			ScheduleManager.monthSet=false;
		}

		try
		{
			// Sets SyncRunner.stopped before leaving; unregistering a receiver that is not
			// registered throws, and the catch ignores that.
			SyncRunner.stopped = true;
			unregisterReceiver(screenReceiver);
		} catch (Exception e)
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
			// Back also sets SyncRunner.stopped and drops the screen receiver, then defers to the
			// default handling, which normally closes the activity.
			SyncRunner.stopped = true;

			try
			{
				unregisterReceiver(screenReceiver);
			} catch (Exception e)
			{
			}

			break;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * Codes 1, 3, 5, 6 and 7 are handled here; any other code does nothing. Code 1 builds a sync
	 * summary dialog, and the rest start child activities with request codes 7, 13, 9 and 15.
	 */
	void handleMenuAction(int a)
	{
		switch (a)
		{

		case 1:
			SyncKeyStore keyStoreSyncD = new SyncKeyStore(context);
			try
			{
				String emailSyncDate = "";
				String contactSyncDate = "";
				String calendarSyncDate = "";
				String taskSyncDate = "";

				String emailError = "";
				String contactError = "";
				String calendarError = "";
				String taskError = "";

				// One row per collection. A later row with the same COLLECTION_NAME overwrites the
				// values taken from an earlier one, and names other than the four listed are
				// skipped.
				Cursor cursor = keyStoreSyncD.querySyncStates(HashUtil.key);
				if (cursor.moveToFirst())
				{
					do
					{
						if (cursor.getString(
								cursor.getColumnIndexOrThrow("COLLECTION_NAME"))
								.equals("Inbox"))
						{
							emailSyncDate = cursor
									.getString(cursor
											.getColumnIndexOrThrow("LAST_SYNC"));
							emailError = cursor
									.getString(cursor
											.getColumnIndexOrThrow("ERROR"));
						}

						else if (cursor.getString(
								cursor.getColumnIndexOrThrow("COLLECTION_NAME"))
								.equals("Calendar"))
						{
							calendarSyncDate = cursor
									.getString(cursor
											.getColumnIndexOrThrow("LAST_SYNC"));
							calendarError = cursor
									.getString(cursor
											.getColumnIndexOrThrow("ERROR"));
						}

						else if (cursor.getString(
								cursor.getColumnIndexOrThrow("COLLECTION_NAME"))
								.equals("Contacts"))
						{
							contactSyncDate = cursor
									.getString(cursor
											.getColumnIndexOrThrow("LAST_SYNC"));
							contactError = cursor
									.getString(cursor
											.getColumnIndexOrThrow("ERROR"));
						}

						else if (cursor.getString(
								cursor.getColumnIndexOrThrow("COLLECTION_NAME"))
								.equals("Tasks"))
						{
							taskSyncDate = cursor
									.getString(cursor
											.getColumnIndexOrThrow("LAST_SYNC"));
							taskError = cursor
									.getString(cursor
											.getColumnIndexOrThrow("ERROR"));
						}

					} while (cursor.moveToNext());
				}
				cursor.close();

				Date email = null, calendar = null, task = null, contact = null;

				SimpleDateFormat sdf = new SimpleDateFormat(
						"MMM dd yyyy, hh:mm:ss a");
				String at = getString(R.string.label_at);
				String on = getString(R.string.label_on);

				// Clears the cached schedule text, hour list and sync type, and makes sure
				// TimeZoneHelper has its data before the dates below are parsed.
				synchronized (ScheduleManager.scheduleText)
				{
					ScheduleManager.scheduleText = "";
					ScheduleManager.hourList = null;
					ScheduleManager.syncType = "";
					TimeZoneHelper.getInstance(context)
							.ensureTimeZoneData();
				}

				// A stored LAST_SYNC string is turned into milliseconds, reformatted through
				// formatTimeWithBase, and parsed to milliseconds again. If Long.parseLong rejects
				// the result, the generic catch prints it and no dialog appears.
				if (emailSyncDate != null && emailSyncDate.trim().length() > 0)
				{
					String time = TimeZoneHelper.getInstance(context)
							.formatTimeWithBase(TimeZoneHelper
									.getInstance(context)
							.parseMillis(emailSyncDate), false,
									emailSyncDate);
					time = String
							.valueOf(TimeZoneHelper.getInstance(context)
									.parseMillis(time));
					email = new Date();
					email.setTime(Long.parseLong(time));
					emailSyncDate = getString(R.string.sync_details_email)
							+ on + sdf.format(email);
				} else
				{
					emailSyncDate = getString(R.string.sync_details_email)
							+ getString(R.string.not_synced_label);
				}

				String syncText = (emailSyncDate.length() == 0) ? ""
						: (emailSyncDate + ", ");

				if (calendarSyncDate != null
						&& calendarSyncDate.trim().length() > 0)
				{
					String time = TimeZoneHelper.getInstance(context)
							.formatTimeWithBase(TimeZoneHelper
									.getInstance(context)
							.parseMillis(calendarSyncDate),
									false, calendarSyncDate);
					time = String
							.valueOf(TimeZoneHelper.getInstance(context)
									.parseMillis(time));
					calendar = new Date();
					calendar.setTime(Long.parseLong(time));
					syncText = syncText + getString(R.string.sync_details_calendar)
							+ on + sdf.format(calendar);

				} else
				{
					syncText = syncText + getString(R.string.sync_details_calendar)
							+ getString(R.string.not_synced_label);
				}

				syncText = (syncText.length() == 0) ? "" : syncText + ", ";

				if (contactSyncDate != null
						&& contactSyncDate.trim().length() > 0)
				{
					String time = TimeZoneHelper.getInstance(context)
							.formatTimeWithBase(TimeZoneHelper
									.getInstance(context)
							.parseMillis(contactSyncDate), false,
									contactSyncDate);
					time = String
							.valueOf(TimeZoneHelper.getInstance(context)
									.parseMillis(time));
					contact = new Date();
					contact.setTime(Long.parseLong(time));
					syncText = syncText + getString(R.string.sync_details_contact) + on
							+ sdf.format(contact);
				} else
				{
					syncText = syncText
							+ getString(R.string.sync_details_contact) + getString(R.string.not_synced_label);
				}

				if (taskSyncDate != null && taskSyncDate.trim().length() > 0)
				{
					String time = TimeZoneHelper.getInstance(context)
							.formatTimeWithBase(TimeZoneHelper
									.getInstance(context)
							.parseMillis(taskSyncDate), false,
									taskSyncDate);
					time = String
							.valueOf(TimeZoneHelper.getInstance(context)
									.parseMillis(time));
					task = new Date();
					task.setTime(Long.parseLong(time));
					syncText = syncText + getString(R.string.sync_details_task) + on
							+ sdf.format(task);
				} else
				{
					syncText = syncText + getString(R.string.sync_details_task)
							+ getString(R.string.not_synced_label);
				}

				SimpleDateFormat sdf3 = new SimpleDateFormat(
						"MM-dd-yyyy HH:mm:ss");

				// The message is rebuilt here with one line per collection, in the order email,
				// contacts, calendar, then tasks. Each line reads "label: MM-dd-yyyy HH:mm:ss", or
				// the not-synced text, followed by ", " and the stored ERROR when that is not
				// blank.
				syncText = "";

				if (email != null)
				{
					syncText = getString(R.string.sync_details_email) + ": "
							+ sdf3.format(email);
					if (emailError != null && emailError.trim().length() > 0)
						syncText = syncText + ", " + emailError;
				} else
				{
					syncText = getString(R.string.sync_details_email) + ": "
							+ getString(R.string.not_synced_standalone);
					if (emailError != null && emailError.trim().length() > 0)
						syncText = syncText + ", " + emailError;
				}

				syncText = (syncText.length() == 0) ? "" : syncText + "\n";

				if (contact != null)
				{
					syncText = syncText + getString(R.string.sync_details_contact)
							+ ": " + sdf3.format(contact);
					if (contactError != null
							&& contactError.trim().length() > 0)
						syncText = syncText + ", " + contactError;
				} else
				{
					syncText = syncText + getString(R.string.sync_details_contact)
							+ ": "
							+ getString(R.string.not_synced_standalone);
					if (contactError != null
							&& contactError.trim().length() > 0)
						syncText = syncText + ", " + contactError;
				}

				syncText = (syncText.length() == 0) ? "" : syncText + "\n";

				if (calendar != null)
				{
					syncText = syncText
							+ getString(R.string.sync_details_calendar) + ": "
							+ sdf3.format(calendar);
					if (calendarError != null
							&& calendarError.trim().length() > 0)
						syncText = syncText + ", " + calendarError;
				} else
				{
					syncText = syncText
							+ getString(R.string.sync_details_calendar)
							+ ": "
							+ getString(R.string.not_synced_standalone);
					if (calendarError != null
							&& calendarError.trim().length() > 0)
						syncText = syncText + ", " + calendarError;
				}

				syncText = (syncText.length() == 0) ? "" : syncText + "\n";

				// Accounts with type 14, 15 or 16 get no Tasks line, so their message has three
				// lines.
				if (!zlAccount)
				{
					if (task != null)
					{
						syncText = syncText + getString(R.string.sync_details_task)
								+ ": " + sdf3.format(task);
						if (taskError != null && taskError.trim().length() > 0)
							syncText = syncText + ", " + taskError;
					} else
					{
						syncText = syncText + getString(R.string.sync_details_task) + ": "
								+ getString(R.string.not_synced_standalone);
						if (taskError != null && taskError.trim().length() > 0)
							syncText = syncText + ", " + taskError;
					}

				}

				new AlertDialog.Builder(context)
						.setTitle(R.string.sync_details)
						.setMessage(
								syncText)
						.setPositiveButton(android.R.string.ok, null).create()
						.show();

			} catch (IllegalArgumentException ex)
			{
			} catch (Exception ex)
			{
				ex.printStackTrace();
			} finally
			{
				// Runs on every path, so the sync-state database is closed even when no dialog was
				// shown.
				keyStoreSyncD.closeDatabase();
			}

			break;

		case 3:

			startActivityForResult(
					new Intent(context, NewMailAlerts.class), 7);
			break;

		case 5:

			startActivityForResult(
					new Intent(context, FullSync.class), 13);
			break;

		case 6:

			// Request code 9 opens the shared progress screen; the thread started next does the
			// work, and code elsewhere closes the screen with finishActivity(9).
			Intent intent = new Intent(this,
					ProgressView.class);
			intent.putExtra("PROGRESSBAR_LABEL",
					getString(R.string.fetch_oof_settings));

			startActivityForResult(intent, 9);

			new SettingsRefreshThread(this)
					.start();
			break;
		case 7:

			startActivityForResult(
					new Intent(context, RTimeZone.class), 15);

			break;

		default:
			break;
		}
	}

	/**
	 * Checks the label case-insensitively against the sync, email and account sub-lists in that
	 * order, and the first match wins. A label that matches no entry does nothing.
	 */
	void handleSubItem(String label)
	{
		String[] syncOptions = getResources().getStringArray(
				R.array.settings_sync_sub_list);
		String[] emailOptions = getResources().getStringArray(
				R.array.settings_email_sub_list);
		String[] accountOptions = getResources().getStringArray(
				R.array.settings_account_sub_list);

		if (label.equalsIgnoreCase(syncOptions[0]))
		{
			showDialog(2);
		} else if (label.equalsIgnoreCase(syncOptions[1]))
		{
			showDialog(3);
		} else if (label.equalsIgnoreCase(syncOptions[2]))
		{
			Intent i3 = new Intent(context,
					ScheduledList.class);
			// The schedule screen receives its current values as extras built by ScheduleManager.
			i3.putExtras(new ScheduleManager()
					.getScheduleBundle(context));
			startActivityForResult(i3, 11);
		} else if (label.equalsIgnoreCase(syncOptions[3]))
		{
			showDialog(26);
		} else if (label.equalsIgnoreCase(emailOptions[0]))
		{
			startActivityForResult(new Intent(context, EmailPreferences.class), 6);
		} else if (label.equalsIgnoreCase(emailOptions[1]))
		{
			startActivityForResult(new Intent(context, EmailFilters.class), 8);
		} else if (label.equalsIgnoreCase(emailOptions[2]))
		{
			showDialog(20);
		} else if (label.equalsIgnoreCase(accountOptions[0]))
		{
			showDialog(16);
		} else if (label.equalsIgnoreCase(accountOptions[1]))
		{
			// The flag is set before PinPrompt starts, under request code 25, which
			// onActivityResult checks for a policy update.
			EASSync.flgPinEntry = true;
			startActivityForResult(new Intent(this, PinPrompt.class), 25);

		} else if (label.equalsIgnoreCase(accountOptions[2]))
		{
			// The OK button hands control to CancelNotificationsListener; Cancel only closes the
			// dialog.
			new AlertDialog.Builder(context)
					.setTitle(R.string.menu_reset_account)
					.setMessage(
							(zlAccount) ? R.string.zl_account_delete_alert
									: R.string.account_delete_alert)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok,
							new CancelNotificationsListener(this))
					.setNegativeButton(R.string.cancel_button, null).create()
					.show();
		}
	}

	// Stores the selected collections and reloads the sync items; the outcome goes to resultHandler
	void applySyncSettings()
	{
		// A partial wake lock keeps the CPU running during the sync calls. Each branch below,
		// including the SyncException path, releases it before it closes the progress screen and
		// posts the result.
		PowerManager.WakeLock wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		try
		{
			EASSync.flgAllowed = false;
			if (pendingSync)
			{
				// Cleared before the sync calls, so a SyncException does not leave the flag set
				// for the next call.
				pendingSync = false;
				SyncRunner.getInstanceForKey(getApplication(), pendingAccount.getSyncCollections());
				SyncRunner.syncSettings(account, refreshHandler);
			}
			Message msg = new Message();
			Bundle data = new Bundle();
			// When the policy handler asks for an update, the collection list is not reloaded and
			// resultHandler gets what=0 with the fixed error text.
			if (PolicyHandler.policyUpdateRequired)
			{
				wakeLock.release();
				finishActivity(9);
				data.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(data);
				msg.what = 0;
				resultHandler.sendMessage(msg);
			} else
			{
				SyncRunner.getInstanceForKey(getApplication(), pendingAccount.getSyncCollections());
				// Only this path replaces syncItems; what=1 carries no data bundle.
				syncItems = SyncRunner.listItems(getApplication().getApplicationContext(), account);
				wakeLock.release();
				finishActivity(9);
				msg.what = 1;
				resultHandler.sendMessage(msg);
			}
		} catch (SyncException ex)
		{
			// A SyncException's message becomes the errMsg of a what=0 message, the same shape as
			// the policy-update failure.
			wakeLock.release();
			finishActivity(9);
			Message msg = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", ex.getMessage());
			msg.setData(data);
			msg.what = 0;
			resultHandler.sendMessage(msg);
		}
	}

	/**
	 * Shows a progress screen without a usable button and reloads settings on
	 * SettingsLoaderThread; flgAllowed is cleared first.
	 */
	void refreshDatabase()
	{
		EASSync.flgAllowed = false;
		Intent intent = new Intent(this, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.refresh_db));
		intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(intent, 9);
		new SettingsLoaderThread(this).start();
	}

	/**
	 * Unlike refreshDatabase and resetAccount, this progress screen keeps its button enabled, and
	 * flgAllowed is cleared only after the screen is launched.
	 */
	void storeContacts()
	{
		Intent intent = new Intent(this, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.label_storing) + getString(R.string.label_space_contact));
		startActivityForResult(intent, 9);
		EASSync.flgAllowed = false;
		new ContactImportThread(this).start();
	}

	/**
	 * Starts AccountRemoveThread behind a progress screen whose button is disabled, so the removal
	 * cannot be interrupted from that screen.
	 */
	void resetAccount()
	{
		EASSync.flgAllowed = false;
		Intent intent = new Intent(this, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.account_reset_info));
		intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(intent, 9);
		new AccountRemoveThread(this).start();
	}

	protected void onPause()
	{
		super.onPause();
		// Saved here because onDestroy needs to know whether this pause led to a deliberate
		// finish.
		finishing = isFinishing();
		// Tells onResume that the user left the screen, so the PIN check runs on the next return.
		EASSync.flgOnPause = true;
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pauseTimeMillis = cal.getTimeInMillis();
	}

	protected void onStop()
	{
		super.onStop();
		try
		{
			// Pairs with the registration in onResume; the catch covers a stop without an earlier
			// registration.
			unregisterReceiver(wipeReceiver);
		} catch (Exception e)
		{
		}
	}

	protected void onStart()
	{
		super.onStart();
	}

	/**
	 * Builds a warning dialog that cannot be cancelled with the back key; its only button passes
	 * helpUri to ViewUriListener.
	 */
	private Dialog createHelpDialog(int titleId, int messageId)
	{
		String cannotConnect = getString(R.string.help_url);
		// The help URL may contain %lang% and %region%, which are replaced by the default locale's
		// language and country in lower case; with locale en_US, for example, they become "en" and
		// "us".
		if (cannotConnect.contains("%lang%")	|| cannotConnect.contains("%region%"))
		{
			Locale loc = Locale.getDefault();
			cannotConnect = cannotConnect
					.replace("%lang%", loc.getLanguage().toLowerCase())
					.replace("%region%", loc.getCountry().toLowerCase());
		}

		final Uri helpUri = Uri.parse(cannotConnect);

		return new AlertDialog.Builder(this)
				.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setNegativeButton(R.string.learn_more, new ViewUriListener(this, helpUri))
				.create();
	}

	/**
	 * Runs only the first time each id is shown; later shows reuse the dialog and run
	 * onPrepareDialog. The database reads for ids 3 and 20 therefore set the preselected rows just
	 * once. Unknown ids and id 24 return null.
	 */
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch (id)
		{

		case 1:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.titleOutOfOffice)
					.setSingleChoiceItems(R.array.OutOfOffice_Duration, 0,
							new OutOfOfficeSelectListener(this))
					.setPositiveButton(R.string.ok_button,
							new FilterDialogCancelListener(this))
					.setNegativeButton(R.string.cancel_button,
							new OutOfOfficeCancelListener(this)).create();
			break;

		// The checked array is null here; onPrepareDialog sets each row's check from the stored
		// COLLECTION value every time the dialog is shown.
		case 2:
			dialog = new AlertDialog.Builder(context)
					.setTitle(R.string.what_sync)
					.setMultiChoiceItems(
							(zlAccount) ? R.array.what_to_sync_zl
									: R.array.what_to_sync,
							null,
							new SelectAllMultiChoiceListener2(this)
					).setPositiveButton(R.string.ok_button,
							new SyncSelectionClickListener(this))
					.setNegativeButton(R.string.cancel_button,
							new EmptyDialogClickListener2(this)).create();

			break;

		case 3:

			AccountDatabase dbRes = new AccountDatabase(
					context);
			try
			{
				Cursor cursor = dbRes
						.queryTable("DB_EAS_SETTINGS"
								+ HashUtil.keyHash());
				cursor.moveToFirst();

				// If the settings read fails, contactFilters keeps its previous value, which
				// starts at 0, as the preselected row.
				contactFilters = cursor.getInt(cursor
						.getColumnIndexOrThrow("CONTACT_FILTERS"));

				cursor.close();
			} catch (Exception ex)
			{
				ex.printStackTrace();
			} finally
			{
				dbRes.closeDatabase();
			}

			dialog = new AlertDialog.Builder(
					this)
					.setTitle(R.string.Con_res)
					.setSingleChoiceItems(
							R.array.show_conflict_resolution,
							contactFilters,
							new ContactFilterSelectListener(this)).setPositiveButton(
							R.string.ok_button,
							new ContactFilterSaveListener(this))
					.setNegativeButton(
							R.string.cancel_button,
							new ContactFilterCancelListener(this))
					.setOnKeyListener(
							new ContactFilterKeyListener(this)).create();
			break;

		case 16:

			dialog = new AlertDialog.Builder(
					context)
					.setTitle("Account Changes")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.alert_accountype_change)
					.setPositiveButton(
							android.R.string.yes,
							new OpenAccountSettingsListener(this))
					.setNegativeButton(
							android.R.string.no,
							new ContactFilterNeutralListener(this)).create();

			break;

		case 20:
			AccountDatabase dbTheme = new AccountDatabase(
					context);
			emailTheme = 0;
			themeMissing = false;
			// This query runs outside the try block, so an exception thrown by the query itself is
			// not caught in this method.
			Cursor cursorTheme = dbTheme
					.queryTable("DB_EAS_SETTINGS"
							+ HashUtil.keyHash());

			cursorTheme.moveToFirst();
			try
			{
				emailTheme = cursorTheme
						.getInt(cursorTheme
								.getColumnIndexOrThrow("EMAIL_THEME"));
			} catch (IllegalArgumentException ex)
			{
				themeMissing = true;
				ex.printStackTrace();

			} finally
			{
				if (cursorTheme != null)
					cursorTheme.close();
				dbTheme.closeDatabase();
			}
			dialog = new AlertDialog.Builder(
					this)
					.setTitle(R.string.eml_theme)
					.setSingleChoiceItems(
							R.array.show_email_themes,
							emailTheme,
							new EmailThemeSelectListener(this)).setPositiveButton(
							R.string.ok_button,
							new EmailThemeSaveListener(this))
					.setNegativeButton(
							R.string.cancel_button, null)
					.setOnKeyListener(new EmailThemeKeyListener(this))
					.create();
			break;

		case 26:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.addtonative_dialog_title)
					.setMessage(R.string.addtodevicecontacts_text)
					.setPositiveButton(R.string.yes_button, new ContactNativeEnableListener(this))
					.setNegativeButton(R.string.no_button, new ContactNativeDisableListener(this))
					.setCancelable(true).create();
			break;

		case 21:
			dialog = createHelpDialog(R.string.cannot_connect_title,
					R.string.cannot_connect_message);
			break;

		case 22:
			dialog = createHelpDialog(R.string.billing_not_supported_title,
					R.string.billing_not_supported_message);
			break;

		case 24:
			dialog = null;
			break;
		}
		return (dialog);

	}

	/**
	 * Opens the account database on every call and closes it in finally, whether or not the dialog
	 * id needs it. Any exception is printed and leaves the dialog as it was.
	 */
	protected void onPrepareDialog(int id, Dialog dialog)
	{
		AccountDatabase db = new AccountDatabase(context);
		try
		{
			super.onPrepareDialog(id, dialog);

			switch (id)
			{

			// With no break, id 0 first finishes the activity when a policy update is pending and
			// then runs the id 2 code below.
			case 0:
				if (PolicyHandler.policyUpdateRequired)
				{
					PolicyHandler.policyUpdateRequired = false;
					finish();
				}

			case 2: // what to sync

				Cursor cursor = db
						.queryTable("DB_EAS_SETTINGS"
								+ HashUtil.keyHash());
				cursor.moveToFirst();

				String collection = cursor.getString(cursor
						.getColumnIndexOrThrow("COLLECTION"));
				contactFilters = cursor
						.getInt(cursor.getColumnIndexOrThrow("CONTACT_FILTERS"));

				cursor.close();

				// COLLECTION is a comma-separated list. Index 1 stands for EMAIL, 2 for CONTACT, 3
				// for CALENDAR and 4 for TASKS, and unknown tokens are ignored. For example,
				// "EMAIL,CALENDAR" gives false,true,false,true,false.
				String[] tokens = collection.split(",");

				boolean[] token = new boolean[5];

				token[0] = false;
				token[1] = false;
				token[2] = false;
				token[3] = false;
				token[4] = false;

				for (int i = 0; i < tokens.length; i++)
				{
					if (tokens[i].equalsIgnoreCase("EMAIL"))
						token[1] = true;
					else if (tokens[i].equalsIgnoreCase("CONTACT"))
						token[2] = true;
					else if (tokens[i].equalsIgnoreCase("CALENDAR"))
						token[3] = true;
					else if (tokens[i].equalsIgnoreCase("TASKS"))
						token[4] = true;
				}

				// Index 0 is the first row. It is checked when all four collections are present,
				// or for types 14, 15 and 16 when email, contacts and calendar are present, so
				// "EMAIL,CONTACT,CALENDAR" checks it only for those types.
				if (token[1] && token[2] && token[3] && token[4])
					token[0] = true;

				else
				{
					if (zlAccount)
					{
						if (token[1] && token[2] && token[3])
							token[0] = true;
					}
				}

				ListView listView = ((AlertDialog) dialog).getListView();

				// Rows are checked by position, so row i of the list shows token[i].
				for (int i = 0; i < listView.getCount(); i++)
				{
					listView.setItemChecked(i, token[i]);
				}

				break;

			}
		} catch (Exception ex)
		{
			ex.printStackTrace();
		} finally
		{
			db.closeDatabase();
		}
	}

	protected void onResume()
	{
		super.onResume();

		// Registered on each resume and unregistered in onStop, so the screen listens for the wipe
		// broadcast only while it is started.
		registerReceiver(
				wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

		try
		{
			// Removed first so that repeated resumes do not leave the receiver registered more
			// than once. It is then registered for screen-on and screen-off through two calls.
			unregisterReceiver(screenReceiver);
		} catch (Exception e)
		{
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);

		// Runs only when onPause set the flag since the last clear; onCreate and onActivityResult
		// clear it, so a return from this screen's own child activities skips the check.
		if (EASSync.flgOnPause)
		{
			EASSync.flgOnPause = false;

			AccountDatabase db = new AccountDatabase(this);
			try
			{
				Cursor c = db
						.queryTable("DB_EAS_ACCOUNT"
								+ HashUtil.keyHash());
				c.moveToFirst();

				String lastLogin = c.getString(c
						.getColumnIndexOrThrow("LAST_LOGIN"));
				int pinReq = c.getInt(c
						.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = c.getInt(c
						.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = c.getString(c
						.getColumnIndexOrThrow("SERVER_TYPE"));
				long pinFreq = 0;
				// The PIN interval is in milliseconds. A positive INACTIVE_TIME counts as minutes
				// for server type "2.5" and as seconds otherwise, so 5 becomes 300000 or 5000.
				// Without it, REMEMBER_PIN values 1, 3 or 5 count as minutes, so 3 becomes 180000.
				// Any other case gives 0.
				if (inactiveTime > 0)
				{
					if ("2.5".equals(serverType))
						pinFreq = inactiveTime * 60 * 1000;
					else
						pinFreq = inactiveTime * 1000;
				} else if (pinReq == 1 || pinReq == 3 || pinReq == 5)
				{
					pinFreq = pinReq * 60 * 1000;
				}

				c.close();

				Calendar cal = Calendar.getInstance();
				long difference = cal.getTimeInMillis() - pauseTimeMillis;

				// With checkPin set, only the timeout rules apply: a positive inactiveTime, or -1
				// together with REMEMBER_PIN 1, 3 or 5, and the time away must reach pinFreq.
				if (checkPin)
				{
					checkPin = false;
					if ((inactiveTime > 0 && difference >= pinFreq)
							|| (inactiveTime == -1
									&& difference >= pinFreq && (pinReq == 1
											|| pinReq == 3 || pinReq == 5)))
					{
						EASSync.flgPinEntry = true;
						// deviceWipe is set to 3 only when it is still -1, so a value set earlier
						// is kept.
						if (EASSync.deviceWipe == -1)
							EASSync.deviceWipe = 3;
						EASSync.passwordExpiration = 1;
						startActivityForResult(new Intent(this, PausePinEntry.class), 25);

					}

				} else if (pinReq == 0
						|| (pinReq == 24 && !lastLogin
								.equals(String.valueOf(cal.get(Calendar.DATE)))
								|| (difference >= pinFreq && (pinReq == 1
										|| pinReq == 3 || pinReq == 5))))
				{

					EASSync.flgPinEntry = true;
					if (EASSync.deviceWipe == -1)
						EASSync.deviceWipe = 3;
					EASSync.passwordExpiration = 1;
					startActivityForResult(new Intent(this, PausePinEntry.class), 25);

				}
			} catch (Exception ex)
			{
				ex.printStackTrace();
			} finally
			{
				db.closeDatabase();
			}
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			EASSync.flgOnPause = false;

			// A pending policy update takes priority over every request code; the screen receiver
			// is dropped and the activity closes without setting a result.
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {
					// Receiver is not registered.
				}
				finish();
				return;
			}

			switch (requestCode) {
				case 6:
					if (PolicyHandler.policyUpdateRequired) {
						finish();
						return;
					}
					// A successful EmailPreferences result closes this screen with RESULT_OK only
					// while AccountSaveSuccess.active is true.
					if (resultCode == RESULT_OK && AccountSaveSuccess.active) {
						setResult(RESULT_OK, null);
						finish();
					}
					break;
				case 13:
					if (resultCode == RESULT_OK || PolicyHandler.policyUpdateRequired) {
						finish();
					}
					break;
				case 0:
					if (resultCode == RESULT_OK) {
						// A PROCESS_ERROR extra makes the returned intent go back to this
						// activity's caller together with RESULT_OK.
						if (data != null && data.getBooleanExtra("PROCESS_ERROR", false)) {
							setResult(RESULT_OK, data);
						} else {
							setResult(RESULT_OK);
						}
						finish();
					}
					break;
				case 25:
					if (PolicyHandler.policyUpdateRequired) {
						try {
							unregisterReceiver(screenReceiver);
						} catch (Exception e) {
							// Receiver is not registered.
						}
						finish();
					}
					break;
				case 12:
					if (PolicyHandler.policyUpdateRequired) {
						finish();
					}
					break;
			}
		} catch (Exception e) {
			// Ignore.
		}
	}

}
