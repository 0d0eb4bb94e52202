package com.galmeren.eas.account;

import android.content.Context;
import android.os.Handler;

import com.galmeren.eas.calendar.CalendarReminderManager;
import com.galmeren.eas.contacts.ContactSync2;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.http.RetryingRequester;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.request.RequestBuilder;
import com.galmeren.eas.response.WbxmlEncoder;

import java.util.Vector;

/**
 * Account level work of the engine: the per-account tables an account is created and removed
 * with, and the account set-up exchange with the server (Provision, policy acknowledgement and
 * the folder hierarchy).
 */
public final class SyncManager {

	private static SyncManager instance = null;

	private final PolicyHandler policyHandler = new PolicyHandler();

	private SyncManager() {
	}

	public static synchronized SyncManager getInstance() {
		if (instance == null)
			instance = new SyncManager();
		return instance;
	}

	/**
	 * Sets the account up with the server: Provision asks for the policy, PolicyHandler stores
	 * it with the account, the policy key is acknowledged, then FolderSync fetches the folders.
	 * Hotmail accounts (m.hotmail.com, which takes no Provision) are stored as they are and go
	 * straight to FolderSync.
	 */
	public final void syncAccount(Context context, Account account, Handler handler) throws SyncException {
		try {
			if (!account.getServer().equals("m.hotmail.com")) {
				RetryingRequester requester = new RetryingRequester();
				account.setPolicy("");
				Vector request = WbxmlEncoder.getInstance().encode(
						RequestBuilder.getInstance().buildProvisionRequest(account, ""));
				Vector response = requester.sendWithRetry(context, account, "Provision", request);
				if (EASSync.flgRestoring)
					return;
				policyHandler.handlePolicy(context, account, response);
				// The temporary key from the reply is acknowledged; the final key replaces it.
				if (account.getPolicy().trim().length() > 0) {
					request = WbxmlEncoder.getInstance().encode(
							RequestBuilder.getInstance().buildProvisionRequest(account, account.getPolicy()));
					response = new RetryingRequester().sendWithRetry(context, account, "Provision", request);
					if (EASSync.flgRestoring)
						return;
					policyHandler.handlePolicyAck(context, account, response);
				}
			} else {
				PolicyHandler.saveAccount(account, context);
			}
			ContactSync2.getInstance().syncFolders(context, account);
		} catch (SyncException e) {
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SyncException(e.getMessage());
		}
	}

	/**
	 * Creates the per-account tables of a new account (account, settings and schedules, sync
	 * keys, mail, contacts, calendar and tasks); tables that already exist are kept.
	 */
	public final void addAccount(Context context, String key) {
		AccountDatabase accountDatabase = new AccountDatabase(context);
		SyncKeyStore syncKeyStore = new SyncKeyStore(context);
		MailDatabase2 mailDatabase = new MailDatabase2(context);
		ContactReferenceDatabase contactDatabase = new ContactReferenceDatabase(context);
		CalendarStore calendarStore = new CalendarStore(context);
		TaskStore taskStore = new TaskStore(context);
		try {
			accountDatabase.createTables(key);
			syncKeyStore.createSyncKeyTable(key);
			mailDatabase.createAllTables(context, key);
			contactDatabase.createTable(key);
			calendarStore.createTables(key);
			taskStore.createTaskTables(key);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			accountDatabase.close();
			syncKeyStore.close();
			mailDatabase.close();
			contactDatabase.close();
			calendarStore.close();
			taskStore.close();
		}
	}

	/**
	 * Removes one account: stops its sync, drops its per-account tables and its row in the
	 * accounts list, as the full removal does for every account.
	 */
	public final void removeAccount(Context context, String key) {
		AccountDatabase accountDatabase = new AccountDatabase(context);
		SyncKeyStore syncKeyStore = new SyncKeyStore(context);
		MailDatabase2 mailDatabase = new MailDatabase2(context);
		ContactReferenceDatabase contactDatabase = new ContactReferenceDatabase(context);
		CalendarStore calendarStore = new CalendarStore(context);
		TaskStore taskStore = new TaskStore(context);
		try {
			CalendarReminderManager.getInstance(context).cancelAlarm(key);
			accountDatabase.deleteAccount(context, key);
			syncKeyStore.dropSyncKeyTable(key);
			contactDatabase.dropTable2(key);
			calendarStore.dropTables(key);
			mailDatabase.deleteAccountTables(key);
			taskStore.dropTaskTables(key);
			SyncScheduler.syncFlags.remove(key);
			com.galmeren.eas.sync.SyncManager.syncEnabled.remove(key);
			PingService.pingStates.remove(key);
			RecordDatabase recordDatabase = new RecordDatabase(context);
			try {
				recordDatabase.deleteRecords("DB_EAS_ACCOUNTSLIST", "EMAIL", key);
			} finally {
				recordDatabase.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			accountDatabase.close();
			syncKeyStore.close();
			mailDatabase.close();
			contactDatabase.close();
			calendarStore.close();
			taskStore.close();
		}
	}

	/**
	 * Removes every account and all local data (reset account, remote wipe, too many wrong
	 * PINs). Runs on the caller's thread, which is a background thread.
	 */
	public final void removeAccount(Context context) {
		new AccountRemovalThread(this, context).run();
	}
}
