/*
 * Wipes every configured account and the app's shared sync state on a background thread. run()
 * first resets static fields in the ping, sync, contact, calendar and schedule classes and cancels
 * all notifications. It then walks the EMAIL column of DB_EAS_ACCOUNTSLIST and removes each entry,
 * either as an email provider account or as an EAS account with its per-account tables, alarms and
 * files. The list table is dropped last, and the stores opened at the top of run() are closed in
 * the outer finally whatever happens.
 */
package com.galmeren.eas.account;

import android.app.NotificationManager;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.CalendarReminderManager;
import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.database.ContactReferenceDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.database.SelectionStore;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.database.TaskStore;
import com.galmeren.eas.mail.SyncParser;
import com.galmeren.eas.mobile.provider.AttachmentProvider;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.Email;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.MailCleaner;
import com.galmeren.email.SecurityPolicy;
import com.galmeren.email.mail.Store;
import com.galmeren.email.provider.EmailContent;

import java.io.File;

final class AccountRemovalThread extends Thread {
	final Context context;

	final SyncManager controller;

	/**
	 * Nothing runs here; the caller must call start() for run() to execute on a new thread.
	 */
	AccountRemovalThread(SyncManager accountController, Context context1) {
		super();
		controller = accountController;
		context = context1;
	}

	@Override
	public final void run() {
		// The stores are opened once, before the try, so the outer finally can close each of them
		// even if the listing or a removal throws.
		AccountDatabase accountdatabase = new AccountDatabase(context);
		SyncKeyStore synckeystore = new SyncKeyStore(context);
		MailDatabase2 maildatabase2 = new MailDatabase2(context);
		CalendarStore calendarstore = new CalendarStore(context);
		ContactReferenceDatabase contactreferencedatabase = new ContactReferenceDatabase(context);
		TaskStore taskstore = new TaskStore(context);
		SelectionStore selectionstore = new SelectionStore(context);

		try {
			// Global counters and caches go back to their starting values (900 for the ping
			// interval, zero counts, null lists), so no cached account data stays in static state.
			PingService.pingInterval = 900;
			EASSync.dateLabel = "DATE";
			EASSync.syncRetries = 0;
			PingService.accounts = null;
			ContactLoader.contacts = null;
			SyncParser.processedCount = 0;
			PingService.accounts = null;
			ContactLoader.contacts = null;
			CalendarCache.cache = null;
			ScheduleManager.frequency = 0;
			ScheduleManager.hour = 0;
			NotificationManager notificationmanager = (NotificationManager) (NotificationManager) context.getSystemService("notification");
			notificationmanager.cancelAll();

			RecordDatabase recorddatabase = new RecordDatabase(context);

			try {
				Cursor cursor = recorddatabase.queryRecords("DB_EAS_ACCOUNTSLIST", new String[] {
					"EMAIL"
				});

				if (cursor.moveToFirst()) {
					do {
						// Each row is handled inside its own try, so a bad entry, such as a suffix
						// that is not a number, is skipped and the loop moves on to the next row.
						try {
							String s = cursor.getString(cursor.getColumnIndex("EMAIL"));

							// indexOf > 0 needs at least one character before the separator; with
							// no separator, or one at position 0, the entry goes down the EAS
							// path. Example: some text, the separator, then 1234 parses to
							// provider id 1234.
							if (s.indexOf('\037') > 0) {
								// entries with a unit separator carry the id of an email provider account
								long l = Long.parseLong(s.substring(1 + s.indexOf('\037')));
								EmailContent.Account account = EmailContent.Account.loadById(context, l);
								((NotificationManager) context.getSystemService("notification")).cancel(0x1);

								try {
									// The store is deleted and its cached instance dropped, both
									// looked up by the account's store URI, before the account row
									// is removed and mail and policies are refreshed.
									Store store = Store.getInstance(account.getStoreUri(context), context, null);
									store.delete();
									Store.removeInstance(account.getStoreUri(context));

									Uri uri = ContentUris.withAppendedId(EmailContent.Account.CONTENT_URI, account.id);
									context.getContentResolver().delete(uri, null, null);
									MailCleaner.clean(context);
									SecurityPolicy.getInstance(context).updatePolicies();
								} catch (Exception exception1) {
								}

								try {
									Email.updateComponentStates(context);
								} catch (Exception exception) {
								}
							} else {
								// An EAS account is keyed by its email alone. The same string s
								// clears its alarms, account record, sync-key, contact, calendar,
								// mail and task tables, and its entries in the three static maps.
								CalendarReminderManager.getInstance(context).cancelAlarm(s);
								accountdatabase.deleteAccount(context, s);
								synckeystore.dropSyncKeyTable(s);
								contactreferencedatabase.dropTable2(s);
								calendarstore.dropTables(s);
								maildatabase2.deleteAccountTables(s);
								taskstore.dropTaskTables(s);
								SyncScheduler.syncFlags.remove(s);
								com.galmeren.eas.sync.SyncManager.syncEnabled.remove(s);
								PingService.pingStates.remove(s);

								try {
									// listFiles returns null when the path is not an existing
									// directory, hence the null check. Every file there is
									// deleted, not only those of this account.
									File afile[] = context.getDatabasePath("Attachment.db_att").listFiles();

									if (afile != null) {
										File afile1[] = afile;
										int i = afile1.length;

										for (int j = 0; j < i; j++)
											afile1[j].delete();

									}

									AttachmentProvider.deleteAllAttachments();
								} catch (Exception exception3) {
								}

								// The per-account file in the app's data directory is named by the
								// email's hash followed by account.txt.
								try {
									(new File(context.getApplicationInfo().dataDir, HashUtil.hashOf(s) + "account.txt")).delete();
								} catch (Exception exception2) {
								}
							}
						} catch (Exception exception4) {
						}

						if (!cursor.moveToNext())
							break;

					} while (true);
				}

				if (cursor != null)
					cursor.close();

				// The list table is dropped only after every row is processed. If the query or
				// loop throws, the catch skips the drop, but the finally still closes the record
				// database.
				recorddatabase.dropTable("DB_EAS_ACCOUNTSLIST");
			} catch (Exception exception5) {
			} finally {
				recorddatabase.close();
			}

			try {
				(new File("/data/data/com.galmeren.eas.mobile.ui.activity/mimemail.txt")).delete();
			} catch (Exception exception9) {
			}
		} finally {
			accountdatabase.close();
			synckeystore.close();
			maildatabase2.close();
			calendarstore.close();
			contactreferencedatabase.close();
			taskstore.close();
			selectionstore.close();
		}
	}
}
