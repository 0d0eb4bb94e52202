/*
 * Drives a per-account sync chain on the ping looper thread from result messages whose EMAIL extra
 * names the account. Codes 151, 154, 156 and 158 clear the pending flag and start the next enabled
 * collection, in the order contacts, calendar, tasks, or restart the ping once none is left. Codes
 * 153, 155, 157 and 159 pass a collection label and the errMsg extra to handleSyncError. A
 * SyncKeyStore and MailDatabase2 are opened for each message and closed in the finally block. Any
 * exception clears the sync state and restarts the ping for that account.
 */
package com.galmeren.eas.sync;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.database.Cursor;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.email.EmailBox;
import com.galmeren.eas.mobile.ui.activity.email.MailStore;
import com.galmeren.eas.mobile.widgets.ListWidgetProvider;
import com.galmeren.eas.util.HashUtil;

final class SyncMessageHandler extends Handler 
{
	/**
	 * Looper thread served by this handler; its owner holds the pending items, collection list,
	 * collection flags and key-mismatch flags read below.
	 */
	final PingLooperThread owner;

	SyncMessageHandler(PingLooperThread thread)
	{
		// The no-argument Handler constructor binds to the calling thread's Looper, so this must
		// be built on a thread that has already prepared one, and messages then run on that
		// thread.
		super();
		owner = thread;
	}

	@Override
	public final void handleMessage(Message message)
	{
		SyncKeyStore keyStore = new SyncKeyStore(SyncManager.appContext);
		MailDatabase2 db = new MailDatabase2(SyncManager.appContext);
		String email = message.getData().getString("EMAIL");

		try
		{
			switch (message.what)
			{
			// Forced restart for the account named in the message.
			case 101:
				SyncManager.clearSyncState();
				SyncManager.restartPing(message.getData().getString("EMAIL"));
				break;
			case 151:
				int itemCount = owner.owner.pendingItems.size();
				EASSync.flgAccountSettings = false;
				SyncManager.syncingEmail = false;
				// Drops the previous message list; it stays null unless the branch below reloads
				// it.
				PingService.accounts = null;
				System.gc();

				// Short-circuit: email is dereferenced only when unusedFlag is set, so a missing
				// EMAIL extra throws here only in that case, and the outer catch then restarts the
				// ping.
				if (SyncManager.unusedFlag && email.equalsIgnoreCase(HashUtil.key))
				{
					PingService.accounts = MailStore.loadMessages(SyncManager.appContext,
							EASSync.dateLabel, "tab_inbox", email, "-1");
					PingService.syncCount = MailStore.countItems(SyncManager.appContext, email);
					EmailBox.refreshList();
				}
				else
				{
					if (itemCount > 0)
					{
						// Overwritten on both paths below, so connection always ends up as a
						// pending item.
						owner.owner.connection = new MailMessage();

						// Picks the newest pending item: with 3 items lastIndex is 2; with 1 item
						// index 0 is also the last.
						if (itemCount > 1)
						{
							int lastIndex = itemCount - 1;
							owner.owner.connection = ((MailMessage) owner.owner.pendingItems
									.get(lastIndex));
						}
						else
						{
							owner.owner.connection = ((MailMessage) owner.owner.pendingItems
									.get(0));
						}

						// Settings are stored in one table per account, named from a hash of the
						// address.
						String settingsTable = "DB_EAS_SETTINGS" + HashUtil.hashOf(email);
						Cursor settingsCursor = db.queryTable(settingsTable);
						try
						{

						// Requires a first row with REMINDERS equal to 1; if that column is
						// absent, getColumnIndexOrThrow throws and the outer catch restarts the
						// ping.
						if ((settingsCursor.moveToFirst())
								&& (settingsCursor.getInt(settingsCursor
										.getColumnIndexOrThrow("REMINDERS")) == 1))
						{
							// Notifies only when the organizer is non-blank after trimming.
							if (owner.owner.connection.getOrganizer().trim().length() > 0)
							{
								PingService.notifyUser(
										owner.owner.connection, SyncManager.appContext,
										"Email", email);
							}

							// notifyAppWidgetViewDataChanged exists only from API level 11.
							if (Build.VERSION.SDK_INT >= 11)
							{
								try
								{
									AppWidgetManager widgetManager = AppWidgetManager
											.getInstance(SyncManager.appContext);
									int[] widgetIds = widgetManager.getAppWidgetIds(
											new ComponentName(SyncManager.appContext,
													ListWidgetProvider.class));

									widgetManager.notifyAppWidgetViewDataChanged(
											widgetIds, R.id.widget_inbox_list);
								}
								catch (Exception widgetException)
								{
									// A widget failure is only logged, so the sync chain below
									// still runs.
									widgetException.printStackTrace();
								}
							}
						}

						}
						finally
						{
							// Closes the cursor even when notifying throws; the exception then
							// reaches the outer catch.
							settingsCursor.close();
						}
					}
				}
				// Cleared on every result and error code except 101, before the next collection is
				// started.
				owner.owner.emailPending = false;
				// Continue with the next enabled collection, or restart the ping when all are done
				if ((SyncManager.syncEnabled.get(email) != null)
						&& (((Boolean) SyncManager.syncEnabled.get(email)).booleanValue())
						&& (owner.owner.collectionFlags[1] != false)
						&& (owner.owner.collections.contains("CONTACT")))
				{
					owner.owner.syncContacts();
				}
				else if ((SyncManager.syncEnabled.get(email) != null)
						&& (((Boolean) SyncManager.syncEnabled.get(email)).booleanValue())
						&& (owner.owner.collectionFlags[2] != false)
						&& (owner.owner.collections.contains("CALENDAR")))
				{
					owner.owner.syncCalendar();
				}
				else if ((SyncManager.syncEnabled.get(email) != null)
						&& (((Boolean) SyncManager.syncEnabled.get(email)).booleanValue())
						&& (owner.owner.collectionFlags[3] != false)
						&& (owner.owner.collections.contains("TASKS")))
				{
					owner.owner.syncTasks();
				}
				else if ((SyncManager.syncEnabled.get(email) != null)
						&& (((Boolean) SyncManager.syncEnabled.get(email)).booleanValue())
						&& ((owner.owner.keyMismatch == false
								|| owner.owner.contactsKeyMismatch == false
								|| owner.owner.calendarKeyMismatch == false || owner.owner.tasksKeyMismatch == false)))
				{
					// Reached only when no collection remains; if the account is disabled or
					// unknown, or all four mismatch flags are true, no restart happens and the
					// chain stops.
					SyncManager.clearSyncState();
					SyncManager
							.restartPing(message.getData().getString("EMAIL"));
				}

				break;
			case 153:
				owner.owner.emailPending = false;
				String inboxError = message.getData().getString("errMsg");
				// keyStore is closed in the finally block once this returns, so handleSyncError
				// must not keep it.
				owner.owner.handleSyncError(keyStore, "Inbox", inboxError, message
						.getData().getString("EMAIL"));
				break;
			case 154:
				owner.owner.emailPending = false;

				// After contacts the chain resumes at calendar; contacts is not checked again.
				if ((SyncManager.syncEnabled.get(email) != null)
						&& (((Boolean) SyncManager.syncEnabled.get(email)).booleanValue())
						&& (owner.owner.collectionFlags[2] != false)
						&& (owner.owner.collections.contains("CALENDAR")))
				{
					owner.owner.syncCalendar();
				}
				else if ((SyncManager.syncEnabled.get(email) != null)

				&& (((Boolean) SyncManager.syncEnabled.get(email)).booleanValue())
						&& (owner.owner.collectionFlags[3] != false)
						&& (owner.owner.collections.contains("TASKS")))
				{
					owner.owner.syncTasks();
				}
				else if ((SyncManager.syncEnabled.get(email) != null)
						&& (((Boolean) SyncManager.syncEnabled.get(email)).booleanValue())
						&& ((owner.owner.keyMismatch == false
								|| owner.owner.contactsKeyMismatch == false
								|| owner.owner.calendarKeyMismatch == false || owner.owner.tasksKeyMismatch == false)))
				{
					SyncManager.clearSyncState();
					SyncManager
							.restartPing(message.getData().getString("EMAIL"));
				}

				break;
			case 155:
				owner.owner.emailPending = false;
				String contactsError = message.getData().getString("errMsg");
				owner.owner.handleSyncError(keyStore, "Contacts", contactsError,
						message.getData().getString("EMAIL"));
				break;
				
			case 156:
				owner.owner.emailPending = false;

				 // After calendar only tasks can follow; the inner break leaves the switch just as
				 // the final one does.
				 if ((SyncManager.syncEnabled.get(email) != null)
						&& (((Boolean)SyncManager.syncEnabled.get(email)).booleanValue())
						&& (owner.owner.collectionFlags[3] != false)
							&& (owner.owner.collections.contains("TASKS")))
				{
					owner.owner.syncTasks();
					break;
				}
				else if ((SyncManager.syncEnabled.get(email) != null)
					&& (((Boolean)SyncManager.syncEnabled.get(email)).booleanValue())
					&& ((owner.owner.keyMismatch == false 
					|| owner.owner.contactsKeyMismatch == false
					|| owner.owner.calendarKeyMismatch == false
					|| owner.owner.tasksKeyMismatch == false)))
				{
					SyncManager.clearSyncState();
					SyncManager.restartPing(message.getData().getString("EMAIL"));
				}
	
			 break;
				
			case 157:
				owner.owner.emailPending = false;
				String calendarError = message.getData().getString("errMsg");
				owner.owner.handleSyncError(keyStore, "Calendar", calendarError,message.getData().getString("EMAIL"));
				break;
				
			case 158:
				owner.owner.emailPending = false;
				
			 // After tasks nothing else is chained; this branch can only restart the ping.
			 if ((SyncManager.syncEnabled.get(email) != null)
					&& (((Boolean)SyncManager.syncEnabled.get(email)).booleanValue())
					&& ((owner.owner.keyMismatch == false 
					|| owner.owner.contactsKeyMismatch == false
					|| owner.owner.calendarKeyMismatch == false
					|| owner.owner.tasksKeyMismatch == false)))
			{
				SyncManager.clearSyncState();
				SyncManager.restartPing(message.getData().getString("EMAIL"));
			}
				 break;
				
			case 159:
				owner.owner.emailPending = false;
				String tasksError = message.getData().getString("errMsg");
				owner.owner.handleSyncError(keyStore, "Tasks", tasksError, message.getData().getString("EMAIL"));
				break;
				
			default:
				break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			new StringBuilder("Exception in ping new handler").append(
					e.getMessage());
			// Any failure in a case, including a null cursor or a failed cast, resets the sync
			// state and restarts the ping.
			SyncManager.clearSyncState();
			SyncManager.restartPing(message.getData().getString("EMAIL"));
		}
		finally
		{
			// Runs for every message, including 101 and unknown codes, which open both stores
			// without using them.
			keyStore.close();
			db.close2();
		}
	}

}
