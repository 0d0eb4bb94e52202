/*
 * Lets the user pick which collections (email, contacts, calendar, tasks) of the account keyed by
 * HashUtil.key to resynchronize from sync key 0, then drives that sync. onCreate loads the account
 * row and the saved COLLECTION value and fills a multiple-choice list whose row 0 is select-all.
 * The selection is kept in the emailSelected-style flags, updated by list clicks or by Enter in
 * onKeyUp. resetSyncData wipes local tables and sync keys for the chosen collections and builds
 * syncTypes. startSync opens a progress view under request code 9 and starts a worker thread,
 * while the static performSync and finishSync save the choice, queue an Inbox sync and later close
 * that view; onActivityResult then retries, records an error, or saves and finishes. Much of the
 * state is shared through static flags in EASSync, PolicyHandler, HashUtil and SyncManager.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobile.provider.AttachmentProvider;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mail.SyncParser;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.util.AppState;
import com.galmeren.eas.util.HashUtil;

import java.io.File;
import java.util.Calendar;

public class FullSync extends Activity {
	private final int timeoutMs = 1000;
	/**
	 * Set to a new lock on each performSync call and released through releaseWakeLock on every
	 * exit from the sync, including finishSync.
	 */
	PowerManager.WakeLock wakeLock;
	/**
	 * Set by performSync when the sync throws; onActivityResult for request 9 reads it, clears it
	 * and uses errorMessage to pick the next step.
	 */
	boolean syncFailed = false;
	final Context context = this;
	/**
	 * When true, the next performSync first runs SyncRunner.syncSettings for the account and
	 * clears the flag; onActivityResult sets it before retrying after a provisioning or "not
	 * enabled" error.
	 */
	boolean needsProvisioning = false;
	ListView optionList;
	Account account = null;
	Button proceedButton;
	/**
	 * Copy of isFinishing() taken in onPause; onDestroy clears AppState.fullSyncActive only when
	 * this is false.
	 */
	private boolean finishing;
	private CheckBox emailBox;
	private CheckBox tasksBox;
	private CheckBox contactsBox;
	private CheckBox calendarBox;
	Application application;
	boolean pendingFlag = false;
	/**
	 * Selection state mirrored from the list; resetSyncData reads these four flags to decide what
	 * to wipe and which names go into syncTypes.
	 */
	boolean contactsSelected = false;
	boolean calendarSelected = false;
	boolean emailSelected = false;
	static boolean fullSyncRunning = false;
	boolean tasksSelected = false;
	/**
	 * Compared against exact strings in onActivityResult, so its wording decides between a retry
	 * and an error dialog.
	 */
	String errorMessage = "";
	/**
	 * Comma-separated collection names read back from the settings table after a reset.
	 * onActivityResult writes it back and tests it with contains, and onDestroy stores it in the
	 * intent so onCreate can restore it under ACTION_SLIDE.
	 */
	private String collections = "";
	private CheckBox selectAllBox;
	/**
	 * Comma-separated list built by resetSyncData, for example EMAIL,CONTACT,CALENDAR; performSync
	 * saves it as the settings row's COLLECTION value.
	 */
	String syncTypes = "";
	/**
	 * Epoch millis at the last onPause; onResume subtracts it from the current time to get how
	 * long the user was away.
	 */
	long pauseTime = 0;
	/**
	 * Picks which PIN rule onResume applies, and is cleared on the first resume that runs the
	 * check.
	 */
	boolean pinCheckPending = false;
	/**
	 * True for account types 14, 15 and 16, which load the what_to_sync_zl list and skip every
	 * tasks step in this class.
	 */
	boolean zlAccount = false;
	/**
	 * COLLECTION value from settings at creation time, used only to pre-check the list rows.
	 */
	String savedCollections = "";

	/**
	 * Registered for screen on and off in onResume and unregistered on several exits; each
	 * unregister is wrapped because unregistering a receiver that is not registered throws.
	 */
	BroadcastReceiver screenReceiver = new ScreenStateReceiver4(this);

	/**
	 * Registered in onResume and unregistered in onStop, so it listens only while the activity is
	 * visible.
	 */
	BroadcastReceiver remoteWipeReceiver = new FullSyncReceiver(this);

	/**
	 * Given as both callback and reply handler for the queued sync command and to
	 * SyncRunner.syncSettings.
	 */
	public Handler handler = new FullSyncHandler(this);
	

	/**
	 * Shows the progress view under request code 9 and starts the worker thread; when that view
	 * closes, onActivityResult case 9 handles the outcome.
	 */
	final void startSync() {
		// With flgRestoring false, a successful request-9 result in onActivityResult saves the
		// collections and finishes the activity.
		EASSync.flgRestoring = false;
		FullSync.fullSyncRunning = false;
		Intent intent = new Intent(FullSync.this, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL",
				this.getString(R.string.alert_synchronizing));
		startActivityForResult(intent, 9);

		FullSyncThread fullSyncThread = new FullSyncThread(this);

		fullSyncThread.start();
	}

	/**
	 * Releases the lock only if one was created; any exception from release, such as releasing a
	 * lock that is no longer held, is logged and swallowed, so error paths can call this
	 * unconditionally.
	 */
	final void releaseWakeLock() {
		if (wakeLock != null) {
			try {
				wakeLock.release();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	// saves the chosen collections and queues an initial Inbox sync
	static void performSync(FullSync sync) {
		// The database is closed in finally on every path. Other exceptions are logged, then the
		// progress view is closed and the wake lock released.
		AccountDatabase db = new AccountDatabase(sync);
		try {
			// The new lock replaces the field's previous value, so releaseWakeLock only ever
			// releases the lock of the latest run.
			sync.wakeLock = ((PowerManager) sync
					.getSystemService(Context.POWER_SERVICE)).newWakeLock(1,
					"ExampleSync Tag");
			sync.wakeLock.acquire();
			try {
				// The flag is cleared before the provisioning call, so it runs once for each retry
				// onActivityResult requests, ahead of any data request.
				if (sync.needsProvisioning) {
					sync.needsProvisioning = false;
					SyncRunner.getInstanceForKey(sync.application,
							sync.account.getAccountId());
					SyncRunner.syncSettings(sync.account, sync.handler);
				}
				// A pending policy update stops the run here: the progress view closes, the lock
				// is released and an error dialog is shown, and nothing is saved or queued.
				if (PolicyHandler.policyUpdateRequired) {
					sync.finishActivity(9);
					sync.releaseWakeLock();
					sync.showError("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				} else {
					// Saves syncTypes and the account key in the per-account settings table,
					// inserting a row when the table is empty and updating it otherwise.
					String[] columnNames = { "COLLECTION", "EMAIL" };
					String[] values = { sync.syncTypes, HashUtil.key };
					if (db.getRecordCount("DB_EAS_SETTINGS"
							+ HashUtil.keyHash()) == 0) {
						db.insertRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(),
								columnNames, values);
					} else {
						db.updateRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(),
								columnNames, values);
					}
					MailBatch requestBuilder = new MailBatch();
					requestBuilder.setHint("Inbox");
					// Marks the account in both shared maps before the command is queued;
					// finishSync later sets the HashUtil.map entry back to false.
					HashUtil.map.put(HashUtil.key, Boolean.TRUE);
					com.galmeren.eas.sync.SyncManager.isPinging.put(HashUtil.key, Boolean.TRUE);
					// The command targets the Inbox folder, runs on the account's CommandWorker
					// and reports back through handler.
					SyncCommand job = new SyncCommand();
					job.account = sync.account;
					job.callback = sync.handler;
					job.context = sync.application.getApplicationContext();
					job.appContext = sync.application;
					job.command = 145;
					job.folderId = "Inbox";
					job.syncKey = requestBuilder.getTitle();
					job.replyHandler = sync.handler;
					CommandWorker.getWorker(sync.account.getAccountId())
							.enqueue(job);
				}
			} catch (SyncException ex) {
				// The flags are set before finishActivity(9), because closing the progress view
				// delivers the request-9 result that reads them. This path also restarts
				// PingService with START_SYNC for the account.
				sync.syncFailed = true;
				sync.errorMessage = ex.getMessage();
				sync.finishActivity(9);
				sync.releaseWakeLock();
				Intent intent = new Intent(sync.context, PingService.class);
				intent.setAction("START_SYNC");
				intent.putExtra("EMAIL", HashUtil.key);
				sync.context.startService(intent);
			}
		} catch (Exception e) {
			e.printStackTrace();
			sync.syncFailed = true;
			sync.errorMessage = String.valueOf(e.getMessage());
			sync.finishActivity(9);
			sync.releaseWakeLock();
		} finally {
			db.close();
		}
	}

	// closes the progress view and hands syncing back to the ping service
	static void finishSync(FullSync sync) {
		// syncFailed is still false here, so closing request 9 sends onActivityResult down its
		// success path, which saves the collections and finishes unless a restore is in progress.
		sync.finishActivity(9);
		sync.releaseWakeLock();
		com.galmeren.eas.sync.SyncManager.syncEnabled.put(HashUtil.key, Boolean.TRUE);
		HashUtil.map.put(HashUtil.key, Boolean.FALSE);
		Intent intent = new Intent(sync.context, PingService.class);
		intent.setAction("START_SYNC");
		intent.putExtra("EMAIL", HashUtil.key);
		sync.context.startService(intent);
	}

	/**
	 * Wipes local data and sync keys for the selected collections, rebuilds syncTypes from them,
	 * then reloads collections from the settings table. All six stores are opened up front and
	 * closed in finally on every path. Exceptions inside are logged and swallowed, leaving in
	 * place whatever steps had already run.
	 */
	final void resetSyncData() {
		AccountDatabase db = new AccountDatabase(context);
		SyncKeyStore keyStore = new SyncKeyStore(context);
		MailDatabase2 mailDb = new MailDatabase2(context);
		CalendarStore calDb = new CalendarStore(context);
		ContactReferenceDatabase contactDb = new ContactReferenceDatabase(context);
		TaskStore taskDb = new TaskStore(context);

		try {

			// Stops a notification ringtone that is playing; any failure, including a null
			// ringtone, is ignored so the reset continues.
			try {
				if (PingService.ringtone.isPlaying()) {
					PingService.ringtone.stop();
				}
			} catch (Exception e) {
			}

			try {
				// LAST_SYNC and ERROR are blanked in the key row of each collection being reset.
				String columnNames[] = new String[2];
				String values[] = new String[2];

				columnNames[0] = "LAST_SYNC";
				columnNames[1] = "ERROR";
				values[0] = "";
				values[1] = "";

				// Full reset when every collection available to the account is chosen; tasks count
				// only for non-zl accounts. For example, email, contacts and calendar on a zl
				// account take this branch, and syncTypes becomes EMAIL,CONTACT,CALENDAR by
				// assignment, not by appending.
				if (contactsSelected && calendarSelected && emailSelected
						&& (zlAccount || tasksSelected)) {
					PingService.accounts = null;
					ContactLoader.contacts = null;
					CalendarCache.cache = null;

					// The account's ping state is dropped, so the next ping starts from the reset keys.
					SyncManager.removeInstance(HashUtil.key);

					// Sync key "0" makes the next ActiveSync request for each folder an initial
					// sync. SFolders is the only folder given "ALL" as the last argument.
					FolderSyncStore.getInstance().updateSyncKey(context, "Inbox", "0",
							HashUtil.key, null);
					FolderSyncStore.getInstance().updateSyncKey(context, "Contacts",
							"0", HashUtil.key, null);
					FolderSyncStore.getInstance().updateSyncKey(context, "Calendar",
							"0", HashUtil.key, null);
					FolderSyncStore.getInstance().updateSyncKey(context, "SFolders",
							"0", HashUtil.key, "ALL");

					if (!zlAccount) {
						FolderSyncStore.getInstance().updateSyncKey(context, "Tasks",
								"0", HashUtil.key, null);
						this.syncTypes = "EMAIL,CONTACT,CALENDAR,TASKS";
					} else {
						syncTypes = "EMAIL,CONTACT,CALENDAR";
					}

					keyStore.updateSyncKeysByName("Inbox", columnNames, values,
							HashUtil.key);
					keyStore.updateSyncKeysByName("Contacts", columnNames,
							values, HashUtil.key);
					keyStore.updateSyncKeysByName("Calendar", columnNames,
							values, HashUtil.key);

					if (!zlAccount) {
						keyStore.updateSyncKeysByName("Tasks", columnNames,
								values, HashUtil.key);
					}

					// Mail tables are per account, with each name suffixed by HashUtil.keyHash().
					mailDb.clearTable("DB_EAS_EMAIL"
							+ HashUtil.keyHash());
					mailDb.clearTable("DB_EAS_READSTATUS"
							+ HashUtil.keyHash());
					mailDb.clearTable("DB_EAS_DELETEDITEMS"
							+ HashUtil.keyHash());
					mailDb.clearTable("DB_EAS_EMAIL_SFOLDERS"
							+ HashUtil.keyHash());
					// Every file under the Attachment.db_att path is deleted; listFiles returns
					// null when that path is not a readable directory, which is why the null check
					// is there.
					File[] files = context.getDatabasePath(
							"Attachment.db_att").listFiles();
					if (files != null) {
						for (File file : files) {
							file.delete();
						}
					}

					// Contact and calendar tables are dropped and recreated rather than cleared
					// row by row.
					contactDb.dropTable2(HashUtil.key);
					contactDb.createTable(HashUtil.key);
					calDb.dropTables(HashUtil.key);
					calDb.createTables(HashUtil.key);

					// Tasks are rebuilt here only if tasksSelected is set, which this branch does
					// not require on a zl account.
					if (this.tasksSelected) {
						taskDb.dropTaskTables(HashUtil.key);
						taskDb.createTaskTables(HashUtil.key);
					}

				} else {
					// Partial reset: each chosen collection is handled on its own and its name is
					// appended to syncTypes, with a comma only when something comes before it. For
					// example, starting from an empty syncTypes, contacts and tasks on a non-zl
					// account give CONTACT,TASKS.
					PingService.accounts = null;
					ContactLoader.contacts = null;
					CalendarCache.cache = null;

					if (emailSelected) {
						PingService.accounts = null;
						// Email assigns syncTypes instead of appending, so the list starts with
						// EMAIL whenever email is chosen.
						syncTypes = "EMAIL";
						SyncParser.processedCount = 0;
						mailDb.clearTable("DB_EAS_EMAIL"
								+ HashUtil.keyHash());
						mailDb.clearTable("DB_EAS_READSTATUS"
								+ HashUtil.keyHash());
						mailDb.clearTable("DB_EAS_DELETEDITEMS"
								+ HashUtil.keyHash());
						mailDb.clearTable("DB_EAS_EMAIL_SFOLDERS"
								+ HashUtil.keyHash());
						File[] files = context.getDatabasePath(
								"Attachment.db_att").listFiles();
						if (files != null) {
							for (File file : files) {
								file.delete();
							}
						}
						// Only this branch also calls AttachmentProvider.deleteAllAttachments; the
						// full-reset branch deletes only the files.
						AttachmentProvider.deleteAllAttachments();

						FolderSyncStore.getInstance().updateSyncKey(context, "Inbox",
								"0", HashUtil.key, null);
						FolderSyncStore.getInstance().updateSyncKey(context,
								"SFolders", "0", HashUtil.key, "ALL");

						keyStore.updateSyncKeysByName("Inbox", columnNames,
								values, HashUtil.key);
					}

					if (contactsSelected) {
						ContactLoader.contacts = null;
						if (syncTypes.trim().length() == 0)
							syncTypes = syncTypes + "CONTACT";
						else
							syncTypes = syncTypes + ",CONTACT";
						contactDb.dropTable2(HashUtil.key);
						contactDb.createTable(HashUtil.key);

						FolderSyncStore.getInstance().updateSyncKey(context,
								"Contacts", "0", HashUtil.key, null);
						keyStore.updateSyncKeysByName("Contacts", columnNames,
								values, HashUtil.key);
					}
					if (calendarSelected) {
						if (syncTypes.trim().length() == 0)
							syncTypes = syncTypes + "CALENDAR";
						else
							syncTypes = syncTypes + ",CALENDAR";
						// The calendar counter in AppState restarts at 0 together with the rebuilt
						// calendar tables, as lastTaskId does for tasks below.
						AppState.lastEventId = 0;
						calDb.dropTables(HashUtil.key);
						calDb.createTables(HashUtil.key);

						FolderSyncStore.getInstance().updateSyncKey(context,
								"Calendar", "0", HashUtil.key, null);
						keyStore.updateSyncKeysByName("Calendar", columnNames,
								values, HashUtil.key);
					}
					// Tasks are skipped for zl accounts even when tasksSelected is set.
					if (!zlAccount && tasksSelected) {
						if (this.syncTypes.trim().length() == 0) {
							this.syncTypes = (this.syncTypes + "TASKS");
						} else {
							this.syncTypes = (this.syncTypes + ",TASKS");
						}
						AppState.lastTaskId = 0;

						taskDb.dropTaskTables(HashUtil.key);
						taskDb.createTaskTables(HashUtil.key);

						FolderSyncStore.getInstance().updateSyncKey(this.context,
								"Tasks", "0", HashUtil.key, null);

						keyStore.updateSyncKeysByName("Tasks", columnNames,
								values, HashUtil.key);
					}
				}

				// When the settings table is empty, moveToFirst fails and getString throws. The
				// catch below then logs it, collections keeps its old value, and the finally still
				// closes the cursor.
				Cursor settingsCursor = db.query("DB_EAS_SETTINGS"
						+ HashUtil.keyHash());
				try {
					settingsCursor.moveToFirst();

					collections = settingsCursor.getString(settingsCursor
							.getColumnIndexOrThrow("COLLECTION"));
				} finally {
					settingsCursor.close();
				}
				settingsCursor = null;
				SyncParser.processedCount = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			db.close();
			keyStore.close();
			mailDb.close();
			calDb.close();
			contactDb.close();
			taskDb.close();
		}
	}

	/**
	 * Alert titled fullsync_title with a single OK button handled by FullSyncDismissListener.
	 */
	final void showError(String message) {
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.fullsync_title))
				.setIcon(android.R.drawable.ic_dialog_alert).setMessage(message)
				.setPositiveButton(android.R.string.ok,
						new FullSyncDismissListener(this)).create().show();
	}

	/**
	 * Two-button alert: OK goes to FullSyncConfirmListener and Cancel to FullSyncNoOpListener.
	 */
	final void showConfirm(String message) {
		new AlertDialog.Builder(context)
				.setTitle(getString(R.string.fullsync_title))
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok,
						new FullSyncConfirmListener(this))
				.setNegativeButton(android.R.string.cancel,
						new FullSyncNoOpListener(this)).create().show();
	}

	/**
	 * Handles the progress view (request 9) and the PIN screen (request 25). A pending policy
	 * update overrides both: the screen receiver is dropped and the activity finishes. Both stores
	 * are opened before the try and closed in finally.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		AccountDatabase db = null;
		SyncKeyStore keyStore = null;
		db = new AccountDatabase(this);
		keyStore = new SyncKeyStore(this);

		try {
			super.onActivityResult(requestCode, resultCode, intent);
			// onActivityResult runs before onResume, so clearing flgOnPause here keeps the return
			// from a child screen from being treated as a pause that needs a PIN.
			EASSync.flgOnPause = false;
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception ex) {
				}
				finish();
				return;
			}

			switch (requestCode) {
			case 9:
				String columnNames[] = new String[1];
				String values[] = new String[1];

				if (syncFailed) {
					syncFailed = false;

					// These two server errors are retried. Provisioning is forced on the next run
					// unless a policy update is pending, a provisioning error also blanks the
					// stored policy, and startSync then opens a new progress view.
					if (errorMessage.equals("Device Provisioning required")
							|| errorMessage
									.equals("Synchronization not enabled")) {
						if (!PolicyHandler.policyUpdateRequired) {
							needsProvisioning = true;
						}

						if (errorMessage
								.equals("Device Provisioning required")) {
							this.account.setPolicy("");

						}

						startSync();
					} else {
						// Any other error ends the attempt. As in finishSync, the account is
						// marked sync-enabled and not busy; the message goes into the ERROR column
						// of each collection named in collections, and syncTypes is cleared before
						// the dialog is shown.
						com.galmeren.eas.sync.SyncManager.syncEnabled.put(HashUtil.key,
								Boolean.TRUE);
						HashUtil.map.put(HashUtil.key,
								Boolean.FALSE);
						columnNames[0] = "ERROR";
						values[0] = errorMessage;

						// contains is a plain substring test; for example, collections
						// EMAIL,CONTACT passes only the first two checks.
						if (collections.contains("EMAIL")) {
							keyStore.updateSyncKeysByName("Inbox", columnNames,
									values, HashUtil.key);
						}
						if (collections.contains("CONTACT")) {
							keyStore.updateSyncKeysByName("Contacts",
									columnNames, values, HashUtil.key);
						}
						if (collections.contains("CALENDAR")) {
							keyStore.updateSyncKeysByName("Calendar",
									columnNames, values, HashUtil.key);
						}
						if (collections.contains("TASKS")) {
							keyStore.updateSyncKeysByName("Tasks", columnNames,
									values, HashUtil.key);
						}
						syncTypes = "";
						showError(errorMessage);
					}
				} else if (!EASSync.flgRestoring) {
					// Success path, skipped while a restore is in progress: it saves collections
					// to settings, sets AccountSaveSuccess.active and finishes with result -1.
					try {
						unregisterReceiver(screenReceiver);
					} catch (Exception ex) {
					}
					AccountSaveSuccess.active = true;
					String[] columnName = { "COLLECTION" };
					String[] value = { collections };
					db.updateRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(),
							columnName, value);
					setResult(-1);
					finish();
				}
				// This runs after either branch above, even after finish() or a retry, so
				// COLLECTION is rewritten from collections on every request-9 result that gets
				// this far.
				columnNames = new String[1];
				values = new String[1];

				columnNames[0] = "COLLECTION";
				values[0] = collections;
				db.updateRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(),
						columnNames, values);
				break;
			// Return from PausePinEntry: only a pending policy update has an effect here, and it
			// finishes the activity.
			case 25:
				if (PolicyHandler.policyUpdateRequired) {
					try {
						unregisterReceiver(screenReceiver);
					} catch (Exception ex) {
					}
					finish();
					return;
				}
				break;
			}
		} catch (Exception e) {
			// Exceptions are only logged, and the stores still close in finally.
			e.printStackTrace();
		} finally {
			db.close();
			keyStore.close();
		}
	}

	/**
	 * Loads the current account's row into a new Account, reads the saved collections, builds the
	 * option list and wires its listeners. Both tables are per account, named with the keyHash
	 * suffix. If the account row is missing, getString throws, and the catch leaves the list and
	 * buttons without listeners.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		AccountDatabase db = null;

		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;

		getWindow().requestFeature(1);

		db = new AccountDatabase(getApplicationContext());
		try {
			Cursor cursor = null;
			String[] listItems = null;
			if (getIntent() != null) {
				// When onDestroy has put ACTION_SLIDE on this intent, collections is restored from
				// SYNC_COLLECTION.
				if (getIntent().getBooleanExtra("ACTION_SLIDE", false)) {
					this.collections = getIntent().getStringExtra(
							"SYNC_COLLECTION");
				}
			}
			setContentView(R.layout.fullsync);
			this.application = getApplication();

			this.account = new Account();
			cursor = db.query(new StringBuilder().append("DB_EAS_ACCOUNT")
					.append(HashUtil.keyHash()).toString());
			cursor.moveToFirst();
			this.account.setServerName(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_NAME")));
			this.account.setSsl(cursor.getInt(cursor
					.getColumnIndexOrThrow("SSL")));
			this.account.setUsername(cursor.getString(cursor
					.getColumnIndexOrThrow("USERNAME")));
			this.account.setPassword(cursor.getString(cursor
					.getColumnIndexOrThrow("PASSWORD")));
			this.account.setDomain(cursor.getString(cursor
					.getColumnIndexOrThrow("DOMAIN")));
			this.account.setServerType(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_TYPE")));
			this.account.setIgnoreSsl(cursor.getShort(cursor
					.getColumnIndexOrThrow("IGNORE_SSL")));
			this.account.setPolicy(cursor.getString(cursor
					.getColumnIndexOrThrow("POLICY")));
			this.account.setEmail(cursor.getString(cursor
					.getColumnIndexOrThrow("EMAIL")));
			this.account.setPin(cursor.getString(cursor
					.getColumnIndexOrThrow("PIN")));
			this.account.setConfirmPin(cursor.getString(cursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			// CONTACT_NATIVE is optional: getColumnIndexOrThrow throws IllegalArgumentException
			// when the column is missing, and the setter is then skipped.
			try {
				this.account.setContactNative(cursor.getInt(cursor
						.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException e) {
			}

			this.account.setAccountType(cursor.getShort(cursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			cursor.close();
			cursor = null;

			cursor = db.query(new StringBuilder().append("DB_EAS_SETTINGS")
					.append(HashUtil.keyHash()).toString());

			// The settings table can be empty on first use; savedCollections then stays empty, its
			// split yields one empty string, and no row is pre-checked.
			if (cursor.moveToFirst()) {
				savedCollections = cursor.getString(cursor
						.getColumnIndexOrThrow("COLLECTION"));
			}
			cursor.close();
			cursor = null;

			// Account types 14, 15 and 16 count as zl accounts; they get the what_to_sync_zl
			// entries, and tasks handling below is skipped for them.
			this.zlAccount = (this.account.getAccountType() == 14
					|| this.account.getAccountType() == 16 || this.account
					.getAccountType() == 15);
			new StringBuilder(" ******** zl_account ").append(this.zlAccount);

			if (this.zlAccount) {
				listItems = this.getResources().getStringArray(
						R.array.what_to_sync_zl);
			} else {
				listItems = this.getResources().getStringArray(
						R.array.what_to_sync);
			}
			optionList = (ListView) this.findViewById(R.id.listViewFullSync);
			optionList.setAdapter(new ArrayAdapter(this,
					R.layout.simple_list_item_multiple_choice, listItems));
			optionList.setChoiceMode(2);
			optionList.setCacheColorHint(0);
			// Row 0 is select-all and rows 1 to 4 are email, contacts, calendar and tasks. Each
			// saved name checks its row, compared case-insensitively. For example,
			// EMAIL,CONTACT,CALENDAR on a zl account checks rows 1 to 3 and then row 0.
			String[] collectionArr = savedCollections.split(",");
			for (int i = 0; i < collectionArr.length; i++) {
				if (collectionArr[i].equalsIgnoreCase("Email")) {
					emailSelected = true;
					optionList.setItemChecked(1, true);
				}
				if (collectionArr[i].equalsIgnoreCase("Contact")) {
					contactsSelected = true;
					optionList.setItemChecked(2, true);
				}
				if (collectionArr[i].equalsIgnoreCase("Calendar")) {
					calendarSelected = true;
					optionList.setItemChecked(3, true);
				}

				if (!zlAccount) {
					if (collectionArr[i].equalsIgnoreCase("Tasks")) {
						tasksSelected = true;
						optionList.setItemChecked(4, true);
					}
				}

				// The select-all test runs on every pass, so row 0 becomes checked once the last
				// needed collection row has been checked.
				if (!zlAccount) {
					if (optionList.isItemChecked(1)
							&& optionList.isItemChecked(2)
							&& optionList.isItemChecked(3)
							&& optionList.isItemChecked(4)) {
						optionList.setItemChecked(0, true);
					}
				} else {
					if (optionList.isItemChecked(1)
							&& optionList.isItemChecked(2)
							&& optionList.isItemChecked(3)) {
						optionList.setItemChecked(0, true);
					}
				}
			}

			optionList
					.setOnItemClickListener(new CollectionItemClickListener(
							this));
			optionList.setNextFocusDownId(R.id.btnProceedFullSync);
			proceedButton = (Button) this.findViewById(R.id.btnProceedFullSync);
			proceedButton.setNextFocusDownId(R.id.btnCancelFullSync);
			proceedButton.setNextFocusUpId(R.id.listViewFullSync);
			proceedButton.setOnClickListener(new FullSyncStartClickListener(
					this));

			Button cancelButton = (Button) this
					.findViewById(R.id.btnCancelFullSync);
			cancelButton.setNextFocusUpId(R.id.btnProceedFullSync);

			cancelButton.setOnClickListener(new FullSyncCancelListener(this));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// fullSyncActive is cleared only when the last onPause saw the activity as not finishing.
		if (!finishing) {
			AppState.fullSyncActive = false;
		}
		// These extras are the ones onCreate reads: ACTION_SLIDE makes it take collections from
		// SYNC_COLLECTION.
		this.getIntent().putExtra("ACTION_SLIDE", true);
		this.getIntent().putExtra("SYNC_COLLECTION", collections);
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception ex) {
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back drops the screen receiver before the default handling runs; the key still goes to
		// super.
		case KeyEvent.KEYCODE_BACK:
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception ex) {
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		ListView listView = null;
		boolean returnReason = true;
		// The result tells the framework whether the key was consumed; keys other than Enter and
		// D-pad center get the default handling.
		switch (keyCode) {
		// Enter or D-pad center toggles the focused row's CheckBox, which is the row's child at
		// index 1. A negative row id leaves the key unhandled, as do no selection and rows that are
		// not option views (the list's own text rows, which the list toggles itself).
		case KeyEvent.KEYCODE_ENTER:
		case KeyEvent.KEYCODE_DPAD_CENTER:
			listView = (ListView) findViewById(R.id.listViewFullSync);
			long index = listView.getSelectedItem() instanceof FullSync$SyncOptionView
					? ((FullSync$SyncOptionView) listView.getSelectedItem()).getId() : -1L;
			if (index >= 0L) {
				CheckBox selectedBox = (CheckBox) ((LinearLayout) listView
						.getSelectedItem()).getChildAt(1);
				
				boolean checked = selectedBox.isChecked();
				checked = !checked;
				selectedBox.setChecked(checked);
				// The row index comes from the selected view's id and picks which case of the
				// switch below runs.
				int i = (int) index;
				ListView syncView = (ListView) ((Activity) context)
						.findViewById(R.id.listViewFullSync);
				ListAdapter adapter;
				adapter = syncView.getAdapter();
				ListAdapter ad = adapter;
				// Every row's CheckBox is taken from the adapter items at child index 1. Rows 0 to
				// 3 are always read; row 4 is read only for non-zl accounts, whose checks below
				// are the only ones that use tasksBox.
				selectAllBox = (CheckBox) ((FullSync$SyncOptionView) ad.getItem(0))
						.getChildAt(1);
				emailBox = (CheckBox) ((FullSync$SyncOptionView) ad.getItem(1))
						.getChildAt(1);
				contactsBox = (CheckBox) ((FullSync$SyncOptionView) ad.getItem(2))
						.getChildAt(1);
				calendarBox = (CheckBox) ((FullSync$SyncOptionView) ad.getItem(3))
						.getChildAt(1);

				if (!zlAccount) {
					tasksBox = (CheckBox) ((FullSync$SyncOptionView) ad.getItem(4))
							.getChildAt(1);
				}

				// Row 0 copies its new state to every collection flag and box. A collection row
				// updates its own flag, unchecks select-all when unchecked, and checks select-all
				// when checked with all the other collection boxes for this account type. For
				// example, on a non-zl account with contacts, calendar and tasks already checked,
				// checking email also checks select-all.
				switch (i) {
				case 0:
					emailSelected = checked;
					contactsSelected = checked;
					calendarSelected = checked;
					if (!zlAccount) {
						tasksSelected = checked;
					}
					if (checked) {
						contactsBox.setChecked(true);
						calendarBox.setChecked(true);
						emailBox.setChecked(true);

						if (!zlAccount) {
							tasksBox.setChecked(true);
						}
					} else {
						contactsBox.setChecked(false);
						calendarBox.setChecked(false);
						emailBox.setChecked(false);

						if (!zlAccount) {
							tasksBox.setChecked(false);
						}

					}
					break;
				case 1:
					if (checked) {
						emailSelected = true;
						if (!zlAccount) {
							if (calendarBox.isChecked()
									&& contactsBox.isChecked()
									&& tasksBox.isChecked()) {
								selectAllBox.setChecked(true);
							}
							break;
						} else {
							if (calendarBox.isChecked()
									&& contactsBox.isChecked()) {
								selectAllBox.setChecked(true);
							}
							break;
						}
					} else {
						emailSelected = false;
						selectAllBox.setChecked(false);
					}
					break;
				case 2:
					if (checked) {
						contactsSelected = true;
						if (!zlAccount) {
							if (calendarBox.isChecked()
									&& emailBox.isChecked()
									&& tasksBox.isChecked()) {
								selectAllBox.setChecked(true);
							}
							break;
						} else {
							if (calendarBox.isChecked() && emailBox.isChecked()) {
								selectAllBox.setChecked(true);
							}
							break;
						}
					} else {
						contactsSelected = false;
						selectAllBox.setChecked(false);
					}
					break;
				case 3:
					if (checked) {
						calendarSelected = true;
						if (!zlAccount) {
							if (contactsBox.isChecked()
									&& emailBox.isChecked()
									&& tasksBox.isChecked()) {
								selectAllBox.setChecked(true);
							}
							break;
						} else {
							if (contactsBox.isChecked() && emailBox.isChecked()) {
								selectAllBox.setChecked(true);
							}
							break;
						}

					} else {
						calendarSelected = false;
						selectAllBox.setChecked(false);
					}
					break;
				case 4:
					if (checked) {
						tasksSelected = true;
						if (!zlAccount) {
							if (contactsBox.isChecked()
									&& emailBox.isChecked()
									&& calendarBox.isChecked()) {
								selectAllBox.setChecked(true);
							}
							break;
						} else {
							if (contactsBox.isChecked() && emailBox.isChecked()) {
								selectAllBox.setChecked(true);
							}
							break;
						}
					} else {
						tasksSelected = false;
						selectAllBox.setChecked(false);
					}
					break;
				// Row 5 is handled like the tasks row and sets tasksSelected.
				case 5:
					if (checked) {
						tasksSelected = true;
						if (!zlAccount) {
							if (contactsBox.isChecked()
									&& emailBox.isChecked()
									&& tasksBox.isChecked()) {
								selectAllBox.setChecked(true);
							}
							break;
						} else {
							if (contactsBox.isChecked() && emailBox.isChecked()) {
								selectAllBox.setChecked(true);
							}
							break;
						}

					} else {
						tasksSelected = false;
						selectAllBox.setChecked(false);
					}
					break;
				default:
					break;
				}//end of switch
				listView.requestLayout();
			} else {
				returnReason = false;
			}
			break;
		default:
			returnReason = super.onKeyUp(keyCode, event);
		}
		return returnReason;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved for onDestroy, which uses it to decide whether to clear AppState.fullSyncActive.
		finishing = isFinishing();
		// Tells the next onResume to run the PIN-timeout check; onActivityResult clears it when
		// the pause was only for a child screen of this activity.
		EASSync.flgOnPause = true;
		Calendar calendar = null;
		calendar = Calendar.getInstance();
		calendar.setTime(calendar.getTime());
		// Stored as epoch millis, to be compared with Calendar.getInstance() in onResume.
		pauseTime = calendar.getTimeInMillis();
	}

	/**
	 * Registers the remote-wipe receiver and the screen on/off receiver. The screen receiver is
	 * unregistered first, so repeated resumes re-register it from a clean state.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		IntentFilter intentFilter = new IntentFilter("com.galmeren.eas.remotewipe");
		registerReceiver(remoteWipeReceiver, intentFilter);

		try { unregisterReceiver(screenReceiver); } catch (Exception e) { }
		intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, intentFilter);
		intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, intentFilter);
		// The PIN check runs only when onPause set the flag and nothing has cleared it since,
		// which means the user left this screen rather than opening one of its own child screens.
		if (EASSync.flgOnPause) {

			EASSync.flgOnPause = false;
			Calendar calendar = null;
			long timeLapse = 0;
			long expiredTimeInMillis = 0;
			AccountDatabase db = null;
			db = new AccountDatabase(this);
			try {
				Cursor cursor = db.query(new StringBuilder()
						.append("DB_EAS_ACCOUNT").append(HashUtil.keyHash())
						.toString());
				cursor.moveToFirst();
				String lastLogin = cursor.getString(cursor
						.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = cursor.getInt(cursor
						.getColumnIndexOrThrow("REMEMBER_PIN"));
				int loginOnTime = cursor.getInt(cursor
						.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = cursor.getString(cursor
						.getColumnIndexOrThrow("SERVER_TYPE"));

				// For INACTIVE_TIME above 0, the timeout is that value in minutes for server type
				// 2.5 and in seconds otherwise; for example, 5 gives 300000 ms on 2.5 and 5000 ms
				// on other types. If INACTIVE_TIME is not positive, REMEMBER_PIN values 1, 3 and 5
				// count as minutes (3 gives 180000 ms), and any other value gives 0.
				if (loginOnTime > 0) {
					if ("2.5".equals(serverType)) {
						expiredTimeInMillis = 60 * loginOnTime * 1000;
					} else {
						expiredTimeInMillis = loginOnTime * 1000;
					}
				} else {
					if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
						expiredTimeInMillis = 60 * rememberPin * 1000;
					} else {
						expiredTimeInMillis = 0;
					}
				}

				cursor.close();
				cursor = null;
				calendar = Calendar.getInstance();
				timeLapse = calendar.getTimeInMillis() - pauseTime;
				// With pinCheckPending set, only timeouts count: INACTIVE_TIME above 0 with the
				// elapsed time at least the timeout, or INACTIVE_TIME of -1 with REMEMBER_PIN 1, 3
				// or 5 and its timeout passed.
				if (pinCheckPending) {
					pinCheckPending = false;
					if ((loginOnTime > 0 && timeLapse >= expiredTimeInMillis)
							|| (loginOnTime == -1 // if it's "on time" option
													// and time has gone out
													// then ask pin
							&& (timeLapse >= expiredTimeInMillis
									&& (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)))) {
						// Both rules set the shared PIN flags and open PausePinEntry under request
						// 25, whose result onActivityResult handles; deviceWipe is changed only
						// while it still holds -1.
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent intent = new Intent(this, PausePinEntry.class);
						startActivityForResult(intent, 25);
					}
				} else {
					// Otherwise a PIN is also required when REMEMBER_PIN is 0, or when it is 24
					// and LAST_LOGIN differs from today's day of the month (for example, a
					// LAST_LOGIN of 14 read on the 15th).
					if (rememberPin == 0
							|| (rememberPin == 24 && !lastLogin
									.equals(String.valueOf(calendar
											.get(Calendar.DATE))))
							|| (timeLapse >= expiredTimeInMillis && (rememberPin == 1
									|| rememberPin == 3 || rememberPin == 5))) {
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent intent = new Intent(this, PausePinEntry.class);
						startActivityForResult(intent, 25);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		} // end current condition
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Drops the remote-wipe receiver registered in onResume; a failure, such as when it was
		// never registered, is ignored.
		try {
			unregisterReceiver(remoteWipeReceiver);
		} catch (Exception ex) {
		}
	}
}
