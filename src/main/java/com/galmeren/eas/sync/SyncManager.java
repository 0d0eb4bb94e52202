/*
 * Drives push sync, one instance per account: handlePing sends a Ping request, reads the status
 * from the tokenized response, and then pings again, restarts the ping through SyncScheduler,
 * reschedules with an alarm, or hands the changed folders to syncCollections. syncCollections maps
 * folder ids to collection names, sets collectionFlags, and queues one SyncCommand for the first
 * changed collection in the order email, contacts, calendar, tasks, or restarts the ping when none
 * applies. State is shared through static maps keyed by email address (syncEnabled, isPinging) and
 * through instance fields that handlePing must fill before the sync methods run. Key-mismatch
 * errors are written to SyncKeyStore, and the mismatch flags feed the next Ping request.
 */
package com.galmeren.eas.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.http.RetryingRequester;
import com.galmeren.eas.request.RequestBuilder;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.service.Schedulereceiver;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.response.WbxmlEncoder;
import com.galmeren.eas.sync2.AccountSession;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.util.HashUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

public final class SyncManager {
	/**
	 * Indexed 0 Inbox, 1 Contacts, 2 Calendar, 3 Tasks; cleared and refilled by syncCollections
	 * for each ping that reports changes.
	 */
	boolean[] collectionFlags;
	/**
	 * Holds one SyncManager per key given to getInstance; removeInstance sets it to null when the
	 * last entry goes, and getInstance recreates it.
	 */
	private static ConcurrentHashMap instances;
	public static Context appContext;
	/**
	 * Set by handlePing. syncContacts, syncCalendar, syncTasks and handleSyncError read it, so
	 * they need a prior handlePing call.
	 */
	private Account account;
	/**
	 * Assigned on the looper thread once it starts, so it can still be null just after the
	 * constructor returns; each SyncCommand gets it as replyHandler.
	 */
	public Handler handler;
	/**
	 * Tokens of the last Ping response, where a tag such as <Status> is followed by its text
	 * value; null until a response arrives.
	 */
	Vector pingResponse;
	public static boolean unusedFlag;
	/**
	 * Holds a Boolean per email address; each sync step runs only when the entry is present and
	 * true.
	 */
	public static ConcurrentHashMap syncEnabled;
	/**
	 * Holds a Boolean per email; handlePing goes ahead only when the entry exists and is false,
	 * and sets it true for the length of the request.
	 */
	public static ConcurrentHashMap isPinging;
	public static long lastPingTime;
	static SyncManager instance;
	MailMessage connection;
	/**
	 * Collection types from PingService.collection split on commas, such as EMAIL or CONTACT.
	 */
	Vector collections;
	public ArrayList pendingItems;
	public static boolean syncingEmail;
	public static boolean syncingContacts;
	public PingLooperThread looperThread;
	/**
	 * The four mismatch flags are passed to buildPing for each Ping request and are set when a
	 * sync reports an invalid key; only the constructor clears them.
	 */
	boolean calendarKeyMismatch;
	boolean contactsKeyMismatch;
	/**
	 * Set by loadSyncSettings when any enabled collection passes its server check; handlePing
	 * pings only while it is true, and only the constructor sets it false.
	 */
	boolean emailPending;
	boolean keyMismatch;
	boolean tasksKeyMismatch;

	static {
		syncEnabled = new ConcurrentHashMap();
		isPinging = new ConcurrentHashMap();
		lastPingTime = 0L;
		instances = new ConcurrentHashMap();
		instance = null;
		syncingEmail = false;
		syncingContacts = false;
		unusedFlag = false;
	}

	/**
	 * Each new instance starts its own looper thread, so every getInstance key gets a separate
	 * thread and handler.
	 */
	public SyncManager() {
		this.connection = null;
		this.pendingItems = new ArrayList();
		this.emailPending = false;
		this.keyMismatch = false;
		this.contactsKeyMismatch = false;
		this.calendarKeyMismatch = false;
		this.tasksKeyMismatch = false;
		this.collectionFlags = new boolean[4];
		this.looperThread = new PingLooperThread(this);
		looperThread.start();
	}

	/**
	 * Returns the instance for the key, creating and storing one on first use; the map is rebuilt
	 * if removeInstance had set it to null.
	 */
	public static SyncManager getInstance(String str) {
		if (instances == null) {
			instances = new ConcurrentHashMap();
		}
		SyncManager syncManager;
		if (instances != null && !instances.containsKey(str)) {
			syncManager = new SyncManager();
			instances.put(str, syncManager);
		} else {
			syncManager = (SyncManager) instances.get(str);
		}
		return syncManager;
	}

	/**
	 * Sets a one-shot RTC_WAKEUP alarm that broadcasts to Schedulereceiver i minutes from now. For
	 * i = 10 the trigger is 10 * 60 * 1000 = 600000 ms ahead and the intent carries CALL_PING; i =
	 * 5 gives 300000 ms and no action. The email goes in both type and category, so each account
	 * gets its own PendingIntent, and a new call with the same account and action replaces the
	 * pending alarm.
	 */
	private static void scheduleAlarm(Context context, int i, String str) {
		long l = i * 60 * 1000 + Calendar.getInstance().getTimeInMillis();
		Intent service = new Intent(context, Schedulereceiver.class);
		if (i == 10) {
			service.setAction("CALL_PING");
		}
		service.setType(str);
		service.addCategory(str);
		((AlarmManager) context.getSystemService("alarm")).set(0, l,
				PendingIntent.getBroadcast(context, 0, service, 0));
	}

	/**
	 * Reads the comma-separated COLLECTION setting for the account and sets emailPending when any
	 * enabled collection has a server value other than "0"; TASKS counts only for account types
	 * other than 14 and 15. Any exception is printed and swallowed, leaving emailPending as it
	 * was, and the finally block closes both stores either way.
	 */
	private void loadSyncSettings(Context context, Account account) {
		AccountDatabase accountDatabase = new AccountDatabase(context);
		SyncKeyStore syncKeyStore = new SyncKeyStore(context);
		try {
			Cursor cursor = accountDatabase.queryTable((new StringBuilder("DB_EAS_SETTINGS"))
					.append(HashUtil.hashOf(account.getEmail())).toString());
			cursor.moveToFirst();
			String str = cursor
					.getString(cursor.getColumnIndexOrThrow("COLLECTION"));
			cursor.close();
			// For "EMAIL,CALENDAR" only flag and flag2 become true; matching ignores case, and
			// unknown entries are skipped.
			String as[] = str.split(",");
			boolean flag = false;
			boolean flag1 = false;
			boolean flag2 = false;
			boolean flag3 = false;
			for (int i = 0; i < as.length; i++) {
				if (as[i].equalsIgnoreCase("EMAIL")) {
					flag = true;
				} else if (as[i].equalsIgnoreCase("CONTACT")) {
					flag1 = true;
				} else if (as[i].equalsIgnoreCase("CALENDAR")) {
					flag2 = true;
				} else if (as[i].equalsIgnoreCase("TASKS")
						&& 14 != account.getType() && 15 != account.getType()) {
					flag3 = true;
				}
			}

			// Each getServer check follows that collection's restoreSyncState call, so each
			// restore and its check must stay paired in this order.
			syncKeyStore.restoreSyncState(context, "Inbox", account.getEmail(), null);
			if (!AccountSession.getInstance().getServer().equals("0") && flag) {
				emailPending = true;
			}
			syncKeyStore.restoreSyncState(context, "Contacts", account.getEmail(), null);
			if (!AccountSession.getInstance().getServer().equals("0") && flag1) {
				emailPending = true;
			}
			syncKeyStore.restoreSyncState(context, "Calendar", account.getEmail(), null);
			if (!AccountSession.getInstance().getServer().equals("0") && flag2) {
				emailPending = true;
			}
			if (14 != account.getType() && 15 != account.getType()) {
				syncKeyStore.restoreSyncState(context, "Tasks", account.getEmail(), null);
				if (!AccountSession.getInstance().getServer().equals("0")
						&& flag3) {
					emailPending = true;
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
			return;
		} finally {
			accountDatabase.close();
			syncKeyStore.close();
		}
	}

	/**
	 * Called for ping status 2 with the response tokens. It reads the changed folder ids and marks
	 * which of the four collections changed. It then starts one sync, trying email, contacts,
	 * calendar and tasks in that order, or restarts the ping when no collection is both enabled
	 * and changed.
	 */
	private void syncCollections(Context context, Account account,
			Vector vector) throws SyncException {
		SyncKeyStore syncKeyStore;
		MailDatabase2 mailDatabase2;
		int i;
		syncKeyStore = new SyncKeyStore(context);
		mailDatabase2 = new MailDatabase2(context);
		try {
			String as[] = new String[1];
			String as1[] = new String[1];
			// collections is rebuilt from the configured list on every call, and the sync methods
			// below read it.
			String as2[] = PingService.collection.split(",");
			collections = new Vector();
			for (i = 0; i < as2.length; i++)
				collections.addElement(as2[i]);

			(new StringBuilder()).append(account.getEmail()).append("vColl: ")
					.append(collections);
			MailBatch MailBatch = new MailBatch();
			MailBatch.setHint("Inbox");
			// collection ids follow each <Folder> tag in the ping response
			i = vector.indexOf("<Folder>");
			Vector vector1 = new Vector();
			// For tokens [<Ping>, <Status>, 2, <Folders>, <Folder>, 7, <Folder>, 9] the loop finds
			// index 4, then searches from 5 and finds 6, so it collects 7 and 9; indexOf returns
			// -1 after the last match, which ends the loop.
			for (; i > 0; i++, i = vector.indexOf("<Folder>", i)) {
				vector1.addElement(vector.elementAt(i + 1));
			}

			collectionFlags[0] = false;
			collectionFlags[1] = false;
			collectionFlags[2] = false;
			collectionFlags[3] = false;
			i = vector1.size();
			Cursor cursor = null;
			String s = "";
			for (int j = 0; j < i; j++) {
				try {
					// Looks up the folder id in the account's DB_EAS_SYNCKEY table to get its
					// COLLECTION_NAME.
					cursor = mailDatabase2.queryByColumn((new StringBuilder()).append("DB_EAS_SYNCKEY").append(HashUtil.hashOf(account.getEmail())).toString(), "COLLECTION_ID", ((String) vector1.elementAt(j)).toString());
					if (cursor.moveToFirst())
						s = cursor.getString(cursor.getColumnIndex("COLLECTION_NAME"));
				} finally {
					cursor.close();
				}
				if (s.trim().equalsIgnoreCase("Inbox")) {
					collectionFlags[0] = true;
				} else if (s.trim().equalsIgnoreCase("Contacts")) {
					collectionFlags[1] = true;
				} else if (s.trim().equalsIgnoreCase("Calendar")) {
					collectionFlags[2] = true;
				} else if (s.trim().equalsIgnoreCase("Tasks")
						&& 14 != account.getType()
						&& 15 != account.getType()) {
					collectionFlags[3] = true;
				}
			}

			// Email takes priority: when Inbox changed, only the email sync is queued, and other
			// changed collections are not started here.
			if (collectionFlags[0] && collections.contains("EMAIL")) {
				pendingItems = null;
				pendingItems = new ArrayList();
				EASSync.flgAccountSettings = true;
				syncingEmail = true;
				EASSync.flgRestoring = false;
				(new StringBuilder("Sync Email")).append(syncEnabled.get(account.getEmail()));
				if (syncEnabled.get(account.getEmail()) != null
						&& ((Boolean) syncEnabled.get(account.getEmail())).booleanValue()) {
					try {
						// Command 151 with the Inbox folder hint goes to the account's
						// CommandWorker; this.account is the account handlePing stored.
						SyncCommand MdsRequest = new SyncCommand();
						MdsRequest.account = account;
						MdsRequest.replyHandler = handler;
						MdsRequest.appContext = context;
						MdsRequest.context = context;
						MdsRequest.command = 151;
						MdsRequest.folderId = MailBatch.getHint();
						MdsRequest.syncKey = MailBatch.getTitle();
						CommandWorker.getWorker(this.account.getEmail())
								.enqueue(MdsRequest);
					} catch (Exception exception) {
						exception.printStackTrace();
						syncingEmail = false;
						// Only the key-mismatch message is recorded, as an ERROR sync key for
						// Inbox; every failure, a mismatch included, reaches the caller as a
						// SyncException.
						if (exception.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
							keyMismatch = true;
							as[0] = "ERROR";
							as1[0] = exception.getMessage();
							syncKeyStore.updateSyncKeysByName("Inbox", as, as1, account.getEmail());
						}
						throw new SyncException(exception.getMessage());
					}
				}
			} else {
				(new StringBuilder("Sync Contacts")).append(syncEnabled.get(account.getEmail()));
				if (syncEnabled.get(account.getEmail()) != null
						&& ((Boolean) syncEnabled.get(account.getEmail())).booleanValue() && collectionFlags[1]
						&& collections.contains("CONTACT")) {
					syncContacts();
				} else {
					(new StringBuilder("")).append(syncEnabled.get(account.getEmail()));
					if (syncEnabled.get(account.getEmail()) != null
							&& ((Boolean) syncEnabled.get(account.getEmail())).booleanValue()
							&& collectionFlags[2]
							&& collections.contains("CALENDAR")) {
						syncCalendar();
					} else {
						(new StringBuilder("Sync tasks")).append(syncEnabled.get(account.getEmail()));
						if (syncEnabled.get(account.getEmail()) != null
								&& ((Boolean) syncEnabled.get(account.getEmail())).booleanValue()
								&& collectionFlags[3]
								&& collections.contains("TASKS")) {
							syncTasks();
						} else {
							// Clearing collections here means the sync methods cannot run until
							// syncCollections fills it again.
							pendingItems = null;
							collections = null;
							// The ping restarts only when sync is enabled and at least one of the
							// four mismatch flags is still false.
							if (syncEnabled.get(account.getEmail()) != null
									&& ((Boolean) syncEnabled.get(account.getEmail())).booleanValue()
									&& (!keyMismatch || !contactsKeyMismatch
											|| !calendarKeyMismatch || !tasksKeyMismatch)) {
								restartPing(account.getEmail());
							}
						}
					}
				}
			}
		} finally {
			syncKeyStore.close();
			mailDatabase2.close();
		}
	}

	/**
	 * Queues the contacts sync (command 154) when syncCollections marked Contacts as changed and
	 * CONTACT is configured; it needs collections, account and handler already set. A key mismatch
	 * sets contactsKeyMismatch and stores an ERROR key for Contacts. Any other failure is rethrown
	 * as SyncException and leaves flgAccountSettings true.
	 */
	final void syncContacts() throws SyncException {

		SyncKeyStore syncKeyStore;
		MailDatabase2 mailDatabase2;
		syncKeyStore = new SyncKeyStore(appContext);
		mailDatabase2 = new MailDatabase2(appContext);
		try {
			String as[] = new String[1];
			String as1[] = new String[1];
			if (collectionFlags[1] && collections.contains("CONTACT")) {
				EASSync.flgAccountSettings = true;
				EASSync.flgRestoring = false;
				if (syncEnabled.get(account.getEmail()) != null
						&& ((Boolean) syncEnabled.get(account.getEmail())).booleanValue()) {
					// syncingContacts is true only while the command is being enqueued; the
					// finally below clears it on every path.
					syncingContacts = true;
					try {
						SyncCommand MdsRequest = new SyncCommand();
						MdsRequest.account = account;
						MdsRequest.replyHandler = handler;
						MdsRequest.appContext = appContext;
						MdsRequest.context = appContext;
						MdsRequest.command = 154;
						CommandWorker.getWorker(account.getEmail())
								.enqueue(MdsRequest);
					} catch (Exception exception) {
						syncingContacts = false;
						if (!exception.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
							throw new SyncException(exception.getMessage());
						}
						contactsKeyMismatch = true;
						as[0] = "ERROR";
						as1[0] = exception.getMessage();
						syncKeyStore.updateSyncKeysByName("Contacts", as, as1, account.getEmail());
					} finally {
						syncingContacts = false;
					}
				}
				syncingContacts = false;
				EASSync.flgAccountSettings = false;
			}
		} finally {
			syncKeyStore.close();
			mailDatabase2.close();
		}
	}

	// No email or contacts sync runs any more: before the ping restarts, and when an account is removed
	public static void clearSyncState() {
		syncingEmail = false;
		syncingContacts = false;
	}

	/**
	 * With a null or empty email, restarts sync for every listed account; otherwise it restarts
	 * the one account and first cancels its CALL_PING alarm. Each path sets the account's
	 * syncFlags entry to false, cancels its scheduler alarm and runs a sync at once. Any exception
	 * in the all-accounts path ends the method silently.
	 */
	public static void restartPing(String str) {
		// Falls back to the application object when handlePing has not yet set appContext.
		if (appContext == null) {
			appContext = EASSync.application;
		}
		if (str == null || str.length() == 0) {
			RecordDatabase recordDatabase = new RecordDatabase(appContext);
			String as[] = new String[1];
			as[0] = "EMAIL";
			try {
				Cursor cursor = recordDatabase.queryRecords("DB_EAS_ACCOUNTSLIST", as);
				if (cursor.moveToFirst()) {
					do {
						// skip entries containing the unit separator character (0x1F)
						if (cursor.getString(cursor.getColumnIndex("EMAIL")).indexOf(31) < 0) {
							SyncScheduler.syncFlags.put(
									cursor.getString(cursor.getColumnIndex("EMAIL")),
									Boolean.valueOf(false));
							SyncScheduler.getInstance(appContext,
									cursor.getString(cursor.getColumnIndex("EMAIL")))
									.cancelAlarm(
											cursor.getString(cursor.getColumnIndex("EMAIL")));

							SyncScheduler.getInstance(appContext,
									cursor.getString(cursor.getColumnIndex("EMAIL")))
									.runSyncNow(
											cursor.getString(cursor.getColumnIndex("EMAIL")));

						}
					} while (cursor.moveToNext());
				}
				if (cursor != null) {
					cursor.close();
				}
			} catch (Exception exception) {
				return;
			} finally {
				recordDatabase.close();
			}
		} else {
			cancelPingAlarm(str);
			SyncScheduler.syncFlags.put(str, Boolean.valueOf(false));
			SyncScheduler.getInstance(appContext, str).cancelAlarm(str);
			SyncScheduler.getInstance(appContext, str).runSyncNow(str);
		}
	}

	/**
	 * Same flow as syncContacts, with command 156 and the Calendar flags, but no running flag is
	 * set.
	 */
	final void syncCalendar() throws SyncException {

		SyncKeyStore syncKeyStore;
		MailDatabase2 mailDatabase2;
		syncKeyStore = new SyncKeyStore(appContext);
		mailDatabase2 = new MailDatabase2(appContext);
		try {
			String as[] = new String[1];
			String as1[] = new String[1];
			if (collectionFlags[2] && collections.contains("CALENDAR")) {
				EASSync.flgAccountSettings = true;
				EASSync.flgRestoring = false;
				if (syncEnabled.get(account.getEmail()) != null
						&& ((Boolean) syncEnabled.get(account.getEmail())).booleanValue()) {
					try {
						SyncCommand MdsRequest = new SyncCommand();
						MdsRequest.account = account;
						MdsRequest.replyHandler = handler;
						MdsRequest.appContext = appContext;
						MdsRequest.context = appContext;
						MdsRequest.command = 156;
						CommandWorker.getWorker(account.getEmail())
								.enqueue(MdsRequest);
					} catch (Exception exception) {
						if (!exception.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
							throw new SyncException(exception.getMessage());
						}
						calendarKeyMismatch = true;
						as[0] = "ERROR";
						as1[0] = exception.getMessage();
						syncKeyStore.updateSyncKeysByName("Calendar", as, as1, account.getEmail());
					}
				}
				EASSync.flgAccountSettings = false;
			}
		} finally {
			syncKeyStore.close();
			mailDatabase2.close();
		}
	}

	/**
	 * Drops the instance for the key; the thread that instance started is not stopped here.
	 */
	public static void removeInstance(String s) {
		if (instances != null && s != null) {
			instances.remove(s);
			// Setting the map to null when it is empty makes getInstance build a fresh one.
			if (instances.size() == 0)
				instances = null;
		}
	}

	/**
	 * Same flow as syncCalendar, with command 158, the Tasks flag and tasksKeyMismatch.
	 */
	final void syncTasks() throws SyncException {

		SyncKeyStore syncKeyStore;
		MailDatabase2 mailDatabase2;
		syncKeyStore = new SyncKeyStore(appContext);
		mailDatabase2 = new MailDatabase2(appContext);
		try {
			String as[] = new String[1];
			String as1[] = new String[1];
			if (collectionFlags[3] && collections.contains("TASKS")) {
				EASSync.flgAccountSettings = true;
				EASSync.flgRestoring = false;
				if (syncEnabled.get(account.getEmail()) != null
						&& ((Boolean) syncEnabled.get(account.getEmail())).booleanValue()) {
					try {
						SyncCommand MdsRequest = new SyncCommand();
						MdsRequest.account = account;
						MdsRequest.replyHandler = handler;
						MdsRequest.appContext = appContext;
						MdsRequest.context = appContext;
						MdsRequest.command = 158;
						CommandWorker.getWorker(account.getEmail())
								.enqueue(MdsRequest);
					} catch (Exception exception) {
						if (!exception.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
							throw new SyncException(exception.getMessage());
						}
						tasksKeyMismatch = true;
						as[0] = "ERROR";
						as1[0] = exception.getMessage();
						syncKeyStore.updateSyncKeysByName("Tasks", as, as1, account.getEmail());
					}
				}
				EASSync.flgAccountSettings = false;
			}
		} finally {
			syncKeyStore.close();
			mailDatabase2.close();
		}
	}

	/**
	 * Cancels only the alarm that scheduleAlarm set with i = 10, since only that intent has the
	 * CALL_PING action. Intent matching compares action, type, categories and component, so the
	 * 5-minute alarm is left alone.
	 */
	private synchronized static void cancelPingAlarm(String s) {
		Intent intent = new Intent(appContext, Schedulereceiver.class);
		intent.setAction("CALL_PING");
		intent.setType(s);
		intent.addCategory(s);
		PendingIntent pendingintent = PendingIntent.getBroadcast(appContext, 0,
				intent, 0);
		((AlarmManager) appContext.getSystemService("alarm"))
				.cancel(pendingintent);
	}

	/**
	 * Sends one Ping per pass of the loop for the account and acts on its status; only status 5
	 * loops again, and every other outcome returns or throws. context goes to the HTTP request,
	 * and context1 to settings, alarms and sync.
	 */
	public final void handlePing(Context context, Account account,
			Context context1) throws SyncException {
		while (true) {
			(new StringBuilder("handlePing: isPinging: "))
					.append(isPinging.get(account.getEmail()))
					.append("Account type: ")
					.append(EASSync.flgAccountSettings);
			// With no entry, or while a ping is marked running, nothing is sent.
			if (isPinging.get(account.getEmail()) == null
					|| ((Boolean) isPinging.get(account.getEmail()))
					.booleanValue())
				return;
			appContext = context1;
			this.account = account;
			loadSyncSettings(context1, account);
			if (!com.galmeren.eas.sync2.SyncRunner.isNetworkConnected()) {
				EASSync.flgAllowed = true;
				throw new SyncException("Network not available, Try again later");
			}
			// pingStates must hold the Boolean.TRUE instance itself, since != compares references;
			// emailPending and PingService.hasSyncKey must also be set.
			if (PingService.pingStates.get(account.getEmail()) == null
					|| PingService.pingStates.get(account.getEmail()) != Boolean.TRUE
					|| !emailPending || !PingService.hasSyncKey)
				return;
			new MailBatch().setHint("Inbox");
			// isPinging stays true while the request runs, so a second handlePing for the account
			// returns at once; the 10-minute CALL_PING alarm is set before sending.
			isPinging.put(account.getEmail(), Boolean.TRUE);
			scheduleAlarm(context1, 10, account.getEmail());
			lastPingTime = System.currentTimeMillis();
			pingResponse = null;
			(new StringBuilder("EASSync.lastPingCompleted: "))
					.append(EASSync.flgAllowed);
			// flgAllowed is false while the request is in flight and is set true once a response
			// returns.
			EASSync.flgAllowed = false;
			RetryingRequester retryingRequester = new RetryingRequester();
			WbxmlEncoder.getInstance();
			pingResponse = retryingRequester
					.sendWithRetry(
							context,
							account,
							"Ping",
							WbxmlEncoder
									.encode(RequestBuilder
											.getInstance()
											.buildPing(
													context1,
													this.keyMismatch,
													this.contactsKeyMismatch,
													this.calendarKeyMismatch,
													this.tasksKeyMismatch,
													account)));

			// Cleared after the response, so a later call or the status 5 loop passes the check at
			// the top.
			isPinging.put(account.getEmail(), Boolean.FALSE);
			// syncEnabled is set true after each ping, which lets the sync methods run when the
			// response lists changes.
			syncEnabled.put(account.getEmail(), Boolean.TRUE);
			EASSync.flgAllowed = true;
			(new StringBuilder("DIRECT_PUSH://////////.... ")).append(syncEnabled);
			if (PingService.pingStates.get(account.getEmail()) == null
					|| PingService.pingStates.get(account.getEmail()) != Boolean.TRUE
					|| syncEnabled.get(account.getEmail()) == null
					|| !((Boolean) syncEnabled.get(account.getEmail()))
					.booleanValue() || pingResponse == null)
				return;
			int i = 1;
			try {
				// If <Status> is missing, indexOf gives -1 and element 0 is read; any parse
				// failure, or an empty response, falls back to status 1.
				i = Integer.parseInt(((String) pingResponse.elementAt(pingResponse.indexOf("<Status>") + 1))
						.toString());
			} catch (Exception exception) {
				i = 1;
			}
			// Statuses outside 1 to 8 return without scheduling anything; 3, 4, 6, 7 and 8 prepare
			// the account through SyncRunner and set a 5-minute alarm.
			switch (i) {
				default:
					return;
				case 1: // '\001'
					PingService.retryCount = 0;
					// The ping restarts only when HashUtil.map has no entry for the account or
					// holds the Boolean.FALSE instance itself (a reference comparison).
					if (HashUtil.map.get(account.getEmail()) == null
							|| HashUtil.map.get(account.getEmail()) == Boolean.FALSE)
						restartPing(account.getEmail());
					return;
				case 2: // '\002'
					PingService.retryCount = 0;
					(new StringBuilder(" case 2 ")).append(pingResponse);
					syncCollections(context1, account, pingResponse);
					return;
				case 3: // '\003'
					PingService.retryCount = 0;
					com.galmeren.eas.sync2.SyncRunner.getInstanceForKey(context1,
							account.getEmail());
					com.galmeren.eas.sync2.SyncRunner.prepareAccount(account);
					scheduleAlarm(context1, 5, account.getEmail());
					return;
				case 4: // '\004'
					PingService.retryCount = 0;
					com.galmeren.eas.sync2.SyncRunner.getInstanceForKey(context1,
							account.getEmail());
					com.galmeren.eas.sync2.SyncRunner.prepareAccount(account);
					scheduleAlarm(context1, 5, account.getEmail());
					return;
				case 5: // '\005'
					PingService.retryCount = 0;
					// take the interval from the response and ping again
					PingService.pingInterval = Integer.parseInt((String) pingResponse
							.elementAt(pingResponse.indexOf("<HeartbeatInterval>") + 1));
					// continue re-enters the loop, which reloads settings and checks every
					// condition again before the next Ping; a missing or non-numeric heartbeat
					// value throws NumberFormatException out of handlePing.
					continue;
				case 6: // '\006'
				case 7: // '\007'
					PingService.retryCount = 0;
					com.galmeren.eas.sync2.SyncRunner.getInstanceForKey(context1,
							account.getEmail());
					com.galmeren.eas.sync2.SyncRunner.prepareAccount(account);
					scheduleAlarm(context1, 5, account.getEmail());
					return;
				case 8: // '\b'
					PingService.retryCount = 0;
					com.galmeren.eas.sync2.SyncRunner.getInstanceForKey(context1,
							account.getEmail());
					com.galmeren.eas.sync2.SyncRunner.prepareAccount(account);
					scheduleAlarm(context1, 5, account.getEmail());
					return;
			}
		}
	}

	/**
	 * Records a sync failure for a collection and always restarts the ping at the end. A key
	 * mismatch sets keyMismatch and stores an ERROR key for collName. "Device Provisioning
	 * required" enqueues command 101: a key-mismatch failure of that enqueue sets
	 * tasksKeyMismatch, and any other failure stores the ERROR key. Other messages store nothing.
	 */
	public final void handleSyncError(SyncKeyStore syncKeyStore,
			String collName, String errMsg, String email) {
		String as[] = new String[1];
		String as1[] = new String[1];
		as[0] = "ERROR";
		as1[0] = errMsg;
		if ("Synchronization key mismatch or invalid synchronization key"
				.equals(errMsg)) {
			keyMismatch = true;
			syncKeyStore.updateSyncKeysByName(collName, as, as1, email);
		} else if ("Device Provisioning required".equals(errMsg)) {
			try {
				String as2[];
				String as3[];
				as2 = new String[1];
				as3 = new String[1];
				try {

					SyncCommand MdsRequest = new SyncCommand();
					MdsRequest.account = account;
					MdsRequest.replyHandler = handler;
					MdsRequest.appContext = appContext;
					MdsRequest.context = appContext;
					MdsRequest.command = 101;
					CommandWorker.getWorker(account.getEmail()).enqueue(MdsRequest);

				}
				catch (Exception exception1) {
					if (exception1.getMessage().equals("Synchronization key mismatch or invalid synchronization key"))
					{
						tasksKeyMismatch = true;
						as2[0] = "ERROR";
						as3[0] = exception1.getMessage();
					} else
					{
						throw new SyncException(exception1.getMessage());
					}
				}
			} catch (SyncException syncexception) {
				syncexception.printStackTrace();
				syncKeyStore.updateSyncKeysByName(collName, as, as1, email);
			}
		}
		restartPing(email);
	}

}
