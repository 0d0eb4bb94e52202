/*
 * Drives the per-collection sync flow for an activity. Each check method inspects the account's
 * sync key table and the session's server value, then asks the user, starts a sync, or schedules a
 * redirect timer. Sync work runs in threads or in runInboxSync and runTasksSync, which share this
 * object's package-private fields: contexts, account, wake lock, syncing flag and scratch date
 * fields. Results return through messageHandler with per-collection what codes, and each sync path
 * closes the ProgressView opened with request code 9. The static timer is shared across instances,
 * so starting any redirect cancels the previous one.
 */
package com.galmeren.eas.sync2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.contact.ContactList;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.Timer;

// Controller class to handle actual sync commands
public final class SyncController {

	// Context variables
	Activity activity;
	/**
	 * Application context taken from the activity in the constructor; used for service intents,
	 * stores and TimeZoneHelper.
	 */
	Context appContext;
	Account account;
	/**
	 * Must be set before any sync thread or run method executes, since every result path calls
	 * sendMessage on it without a null check.
	 */
	Handler messageHandler = null;

	// Wake lock held while syncing
	PowerManager.WakeLock wakeLock;

	// Worker thread reference
	private SyncLooperThread worker;

	// Sync flag
	boolean syncing = false;

	// Start up sync date
	String initSyncDate = "";

	// Calendar object
	Calendar syncCalendar = null;

	// Intent object
	Intent intent;

	// Handler passed along with sync requests
	Handler syncHandler = null;

	/**
	 * Each instance starts its own SyncLooperThread bound to this controller at once. The caller's
	 * Activity is also used for dialogs and startActivityForResult.
	 */
	public SyncController(Activity context, Account account) {
		this.activity = context;
		this.account = account;
		this.appContext = context.getApplicationContext();
		worker = new SyncLooperThread(this);
		worker.start();
	}

	/**
	 * Replaces any running redirect timer with a MenuRedirectTask that fires at once and then
	 * every pollIntervalMs (1000 ms). elapsedSeconds is reset so the task's tick count starts at
	 * zero.
	 */
	public final void startPolling() {
		if (SyncController.timer != null) {
			SyncController.timer.cancel();
			SyncController.timer = null;
		}
		this.elapsedSeconds = 0;
		SyncController.timer = new Timer();
		SyncController.timer.schedule(new MenuRedirectTask(this), 0, this.pollIntervalMs);
	}

	public final void checkEmailSync() {
		boolean flgEmpty = false;
		MailDatabase2 db2 = new MailDatabase2(this.appContext);
		ScheduleManager.monthSet = true;
		// A zero row count in the account's sync key table (name suffixed with HashUtil.keyHash())
		// sends the user to the confirmation dialog; monthSet is raised first whatever the
		// outcome.
		int r = db2.countTableRows("DB_EAS_SYNCKEY" + HashUtil.keyHash());
		if (r == 0) {
			flgEmpty = true;
		}
		db2.close2();
		if (flgEmpty) {
			String msg = "Email collection was not synchronized. Do you wish to synchronize Email now?";
			String title = this.activity.getString(R.string.home_label);
			SyncController.this.showDialog(msg, title);
		} else {
			SyncKeyStore sk = new SyncKeyStore(this.appContext);
			// After the Inbox state is restored, the session's server value picks the branch. Null
			// resets the Inbox key to 0 and starts a sync without asking, 0 asks the user, and any
			// other value schedules the email redirect.
			sk.restoreSyncState(this.appContext, "Inbox", HashUtil.key, null);
			sk.closeDatabase();
			if (AccountSession.getInstance().getServer() == null) {
				FolderSyncStore fs = FolderSyncStore.getInstance();
				fs.updateSyncKey(this.appContext, "Inbox", "0", HashUtil.key, null);
				SyncController.this.startInboxSync();
			} else if (AccountSession.getInstance().getServer().trim().equals("0")) {
				String msg = "Email collection was not synchronized. Do you wish to synchronize Email now?";
				String title = this.activity.getString(R.string.home_label);
				SyncController.this.showDialog(msg, title);
			} else {
				// Same timer replacement as startPolling, but with EmailRedirectTask.
				if (SyncController.timer != null) {
					SyncController.timer.cancel();
					SyncController.timer = null;
				}
				this.elapsedSeconds = 0;
				SyncController.timer = new Timer();
				SyncController.timer.schedule(new EmailRedirectTask(this), 0, this.pollIntervalMs);
			}
		}
	}

	/**
	 * Mirrors checkEmailSync for the Tasks collection, ending in startTasksSync, the dialog, or a
	 * TaskRedirectTask.
	 */
	public final void checkTasksSync() {
		boolean flgEmpty = false;
		MailDatabase2 db2 = new MailDatabase2(this.appContext);
		ScheduleManager.monthSet = true;
		int r = db2.countTableRows("DB_EAS_SYNCKEY" + HashUtil.keyHash());
		if (r == 0) {
			flgEmpty = true;
		}
		db2.close2();
		if (flgEmpty) {
			String msg = "Tasks collection was not synchronized. Do you wish to synchronize Tasks now?";
			String title = this.activity.getString(R.string.home_label);
			SyncController.this.showDialog(msg, title);
		} else {
			SyncKeyStore sk = new SyncKeyStore(this.appContext);
			sk.restoreSyncState(this.appContext, "Tasks", HashUtil.key, null);
			sk.closeDatabase();
			if (AccountSession.getInstance().getServer() == null) {
				FolderSyncStore fs = FolderSyncStore.getInstance();
				fs.updateSyncKey(this.appContext, "Tasks", "0", HashUtil.key, null);
				SyncController.this.startTasksSync();
			} else if (AccountSession.getInstance().getServer().trim().equals("0")) {
				String msg = "Tasks collection was not synchronized. Do you wish to synchronize Tasks now?";
				String title = this.activity.getString(R.string.home_label);
				SyncController.this.showDialog(msg, title);
			} else {
				if (SyncController.timer != null) {
					SyncController.timer.cancel();
					SyncController.timer = null;
				}
				this.elapsedSeconds = 0;
				SyncController.timer = new Timer();
				SyncController.timer.schedule(new TaskRedirectTask(this), 0, this.pollIntervalMs);
			}
		}
	}

	/**
	 * Mirrors checkEmailSync for Contacts, but first clears ContactList's static cached contacts,
	 * selection and sort keys whatever branch follows; titles come from appContext.
	 */
	public final void checkContactsSync() {
		boolean flgEmpty = false;
		MailDatabase2 db2 = new MailDatabase2(this.appContext);
		ScheduleManager.monthSet = true;
		int r = db2.countTableRows("DB_EAS_SYNCKEY" + HashUtil.keyHash());
		if (r == 0) {
			flgEmpty = true;
		}
		db2.close2();
		ContactList.cachedContacts = null;
		ContactList.selectedContact = null;
		ContactList.sortKeys = null;
		if (flgEmpty) {
			String msg = "Contacts collection was not synchronized. Do you wish to synchronize Contacts now?";
			String title = this.appContext.getString(R.string.home_label);
			SyncController.this.showDialog(msg, title);
		} else {
			SyncKeyStore sk = new SyncKeyStore(this.appContext);
			sk.restoreSyncState(this.appContext, "Contacts", HashUtil.key, null);
			sk.closeDatabase();
			if (AccountSession.getInstance().getServer() == null) {
				FolderSyncStore fs = FolderSyncStore.getInstance();
				fs.updateSyncKey(this.appContext, "Contacts", "0", HashUtil.key, null);
				SyncController.this.startContactsSync();
			} else if (AccountSession.getInstance().getServer().trim().equals("0")) {
				String msg = "Contacts collection was not synchronized. Do you wish to synchronize Contacts now?";
				String title = this.appContext.getString(R.string.home_label);
				SyncController.this.showDialog(msg, title);
			} else {
				if (SyncController.timer != null) {
					SyncController.timer.cancel();
					SyncController.timer = null;
				}
				this.elapsedSeconds = 0;
				SyncController.timer = new Timer();
				SyncController.timer.schedule(new ContactListRedirectTask(this), 0, this.pollIntervalMs);
			}
		}
	}

	/**
	 * Mirrors checkEmailSync for Calendar, ending in startCalendarSync, the dialog, or a
	 * CalendarRedirectTask.
	 */
	public final void checkCalendarSync() {
		boolean flgEmpty = false;
		MailDatabase2 db2 = new MailDatabase2(this.appContext);
		ScheduleManager.monthSet = true;
		int r = db2.countTableRows("DB_EAS_SYNCKEY" + HashUtil.keyHash());
		if (r == 0) {
			flgEmpty = true;
		}
		db2.close2();
		if (flgEmpty) {
			String msg = "Calendar collection was not synchronized. Do you wish to synchronize Calendar now?";
			String title = this.appContext.getString(R.string.home_label);
			SyncController.this.showDialog(msg, title);
		} else {
			SyncKeyStore sk = new SyncKeyStore(this.appContext);
			sk.restoreSyncState(this.appContext, "Calendar", HashUtil.key, null);
			sk.closeDatabase();
			if (AccountSession.getInstance().getServer() == null) {
				FolderSyncStore fs = FolderSyncStore.getInstance();
				fs.updateSyncKey(this.appContext, "Calendar", "0", HashUtil.key, null);
				SyncController.this.startCalendarSync();
			} else if (AccountSession.getInstance().getServer().trim().equals("0")) {
				String msg = "Calendar collection was not synchronized. Do you wish to synchronize Calendar now?";
				String title = this.appContext.getString(R.string.home_label);
				SyncController.this.showDialog(msg, title);
			} else {
				if (SyncController.timer != null) {
					SyncController.timer.cancel();
					SyncController.timer = null;
				}
				this.elapsedSeconds = 0;
				SyncController.timer = new Timer();
				SyncController.timer.schedule(new CalendarRedirectTask(this), 0, this.pollIntervalMs);
			}
		}
	}

	/**
	 * The first argument becomes the message and the second the title. OK hands the message text
	 * to CollectionChoiceListener, and Cancel goes to DismissDialogListener.
	 */
	private void showDialog(String failure, String action) {
		new AlertDialog.Builder(this.activity).setTitle(action).setMessage(failure)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok, new CollectionChoiceListener(this, failure))
				.setNegativeButton(android.R.string.cancel, new DismissDialogListener(this)).create().show();
	}

	/**
	 * Opens ProgressView with request code 9, which the sync paths close with finishActivity(9).
	 * It then clears flgRestoring so showSyncError can show dialogs, and runs SyncStartThread.
	 */
	final void startInboxSync() {
		Intent intent = new Intent(this.activity, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", this.activity.getString(R.string.alert_synchronizing));
		this.activity.startActivityForResult(intent, 9);
		EASSync.flgRestoring = false;
		Thread t = new SyncStartThread(this);
		t.start();
	}

	/**
	 * Same as startInboxSync but runs SyncRestartThread.
	 */
	final void startTasksSync() {
		Intent intent = new Intent(this.activity, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", this.activity.getString(R.string.alert_synchronizing));
		this.activity.startActivityForResult(intent, 9);
		EASSync.flgRestoring = false;
		Thread t = new SyncRestartThread(this);
		t.start();
	}

	/**
	 * Same as startInboxSync but runs ContactsSyncThread.
	 */
	final void startContactsSync() {
		Intent intent = new Intent(this.activity, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", this.activity.getString(R.string.alert_synchronizing));
		this.activity.startActivityForResult(intent, 9);
		EASSync.flgRestoring = false;
		Thread t = new ContactsSyncThread(this);
		t.start();
	}

	/**
	 * Uses the application context for the intent and the syncing_calendar label, then runs
	 * CalendarSyncThread.
	 */
	final void startCalendarSync() {
		Intent intent = new Intent(this.activity.getApplicationContext(), ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", this.activity.getString(R.string.syncing_calendar));
		this.activity.startActivityForResult(intent, 9);
		EASSync.flgRestoring = false;
		Thread t = new CalendarSyncThread(this);
		t.start();
	}

	/**
	 * Releases only a non-null, held lock, so calling it again after a release or before any
	 * acquire does nothing; the sync paths rely on this when they call it twice. Exceptions are
	 * printed and not rethrown.
	 */
	final void releaseWakeLock() {
		try {
			if (this.wakeLock != null && this.wakeLock.isHeld()) {
				this.wakeLock.release();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Synchronizes the Inbox folder and restarts the ping service
	final void runInboxSync() {
		try {
			PowerManager powerManager = (PowerManager) this.activity.getSystemService(Context.POWER_SERVICE);
			// The old lock is released before a new one is created, so only one lock from this
			// controller is held at a time.
			this.releaseWakeLock();
			this.wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
			this.wakeLock.acquire();
			try {
				MailBatch batch = new MailBatch();
				batch.setHint("Inbox");
				if (this.syncing) {
					this.syncing = false;
					SyncRunner.getInstance(this.activity.getApplication());
					SyncRunner.syncSettings(this.account, this.syncHandler);
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				if (PolicyHandler.policyUpdateRequired) {
					// Close the progress view activity
					this.activity.finishActivity(9);
					this.releaseWakeLock();
					bundle.putString("errMsg", "Device performed a datawipe. You must "
							+ "first remove the partnership by accessing your web account to proceed. At least "
							+ "one collection must be selected for synchronization.");
					msg.setData(bundle);
					msg.what = 5;
					// Notify client
					this.messageHandler.sendMessage(msg);
				} else {
					SyncRunner.getInstance(this.activity.getApplication());
					// Unlike EmailSyncThread, this calls syncEmail directly with the Inbox
					// MailBatch title as sync key, so the flags below are restored only after it
					// returns.
					SyncRunner.syncEmail(this.account, "Inbox", batch.getTitle(), this.syncHandler);
					// syncEnabled TRUE and HashUtil.map false re-allow sync requests for this
					// account; SyncScheduler.syncFlags is not touched here.
					SyncManager.syncEnabled.put(this.account.getId(), Boolean.TRUE);
					HashUtil.map.put(this.account.getId(), Boolean.FALSE);
					// Start ping service
					Intent intent = new Intent(this.appContext, PingService.class);
					intent.setAction("START_SYNC");
					this.appContext.startService(intent);
					// Close the progress view activity
					this.activity.finishActivity(9);
					this.releaseWakeLock();
					bundle.putString("Msg", this.activity.getString(R.string.sync_completed_msg));
					msg.setData(bundle);
					// what 6 is success with key Msg, while what 5 covers both the policy-update
					// and failure paths with key errMsg.
					msg.what = 6;
					// Notify client
					this.messageHandler.sendMessage(msg);
				}
			} catch (SyncException e) {
				// Close the progress view activity
				this.activity.finishActivity(9);
				this.releaseWakeLock();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errMsg", e.getMessage());
				msg.setData(bundle);
				msg.what = 5;
				// Notify client
				this.messageHandler.sendMessage(msg);
				// Restart ping service
				Intent intent = new Intent(this.appContext, PingService.class);
				intent.setAction("START_SYNC");
				this.appContext.startService(intent);
			}
		} catch (Exception e) {
			// Any other exception is printed, the progress view closes and what 5 is reported.
			e.printStackTrace();
			this.activity.finishActivity(9);
			this.releaseWakeLock();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			msg.setData(bundle);
			msg.what = 5;
			// Notify client
			this.messageHandler.sendMessage(msg);
		}
	}

	// Synchronizes the Tasks collection and restarts the ping service
	final void runTasksSync() {
		// Follows runInboxSync for Tasks, reporting what 7 on failure and 8 on success. Only
		// SyncException is caught, so other exceptions reach the caller.
		this.releaseWakeLock();
		this.wakeLock = null;
		this.wakeLock = ((PowerManager) this.activity.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		this.wakeLock.acquire();
		try {
			if (this.syncing) {
				this.syncing = false;
				SyncRunner.getInstance(this.activity.getApplication());
				SyncRunner.syncSettings(this.account, this.syncHandler);
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (PolicyHandler.policyUpdateRequired) {
				// Close the progress view activity
				this.activity.finishActivity(9);
				this.releaseWakeLock();
				bundle.putString("errMsg", "Device performed a datawipe. You must "
						+ "first remove the partnership by accessing your web account to proceed. At least "
						+ "one collection must be selected for synchronization.");
				msg.setData(bundle);
				msg.what = 7;
				// Notify client
				this.messageHandler.sendMessage(msg);
			} else {
				SyncRunner.getInstance(this.activity.getApplication());
				SyncRunner.syncTasks(this.account, this.syncHandler);
				SyncManager.syncEnabled.put(this.account.getId(), Boolean.TRUE);
				HashUtil.map.put(this.account.getId(), Boolean.FALSE);
				// Start ping service
				Intent intent = new Intent(this.appContext, PingService.class);
				intent.setAction("START_SYNC");
				this.appContext.startService(intent);
				// Close the progress view activity
				this.activity.finishActivity(9);
				this.releaseWakeLock();
				bundle.putString("Msg", this.activity.getString(R.string.sync_completed_msg));
				msg.setData(bundle);
				msg.what = 8;
				// Notify client
				this.messageHandler.sendMessage(msg);
			}
		} catch (SyncException e) {
			// Close the progress view activity
			this.activity.finishActivity(9);
			this.releaseWakeLock();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			msg.setData(bundle);
			msg.what = 7;
			// Notify client
			this.messageHandler.sendMessage(msg);
			// Restart ping service
			Intent intent = new Intent(this.appContext, PingService.class);
			intent.setAction("START_SYNC");
			this.appContext.startService(intent);
		}
	}

	/**
	 * Opens the progress view with request code 9 and runs EmailSyncThread, which hands the Inbox
	 * work to CommandWorker instead of syncing inline.
	 */
	final void startQueuedInboxSync() {
		EASSync.flgRestoring = false;
		Intent intent = new Intent(this.activity, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", this.activity.getString(R.string.alert_synchronizing));
		this.activity.startActivityForResult(intent, 9);
		Thread t = new EmailSyncThread(this);
		t.start();
	}

	/**
	 * Shows nothing while EASSync.flgRestoring is set. The title becomes the listener's action, so
	 * only the title DayView opens the calendar day view on OK.
	 */
	final void showSyncError(String message, String title) {
		if (!EASSync.flgRestoring) {
			new AlertDialog.Builder(this.activity).setTitle(title).setMessage(message)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new DayViewClickListener(this, title)).create().show();
		}
	}

	/**
	 * Period in milliseconds for every redirect timer; ContactListRedirectTask counts each tick as
	 * one in elapsedSeconds.
	 */
	private final short pollIntervalMs = 1000;
	/**
	 * Tick counter shared by the redirect tasks; each scheduling method resets it to 0.
	 */
	int elapsedSeconds = 0;
	// Timer/threads
	public static Timer timer = null;
	/**
	 * year, month and day are scratch values overwritten by each date derivation in
	 * DayViewClickListener and EmailSyncThread; between steps month holds a zero-based index.
	 */
	int year;
	int month;
	int day;

}
