/*
 * Runs calendar synchronisation for one account through a single shared instance, with the request
 * and response handling done by helper classes. syncFoldersAndEvents is the entry point: it syncs
 * the folder list, restores the stored Calendar sync state, then runs initialSync when the session
 * server value is "0" or syncEvents otherwise. syncEvents pulls server changes and then calls
 * sendLocalChanges, which pushes queued Add, Update and Delete rows in one request and may call
 * syncEvents again. A status 3 reply instead recreates the tables and restarts through
 * syncFoldersAndEvents. The methods share mutable fields such as context, cursor, event and the
 * status arrays, guarded by the instance lock, and each network step checks EASSync.flgRestoring
 * to stop early.
 */
package com.galmeren.eas.calendar;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.http.RetryingRequester;
import com.galmeren.eas.request.RequestBuilder;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.email.MailStore;
import com.galmeren.eas.response.WbxmlEncoder;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.sync2.AccountSession;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;

public final class CalendarSync {

	/**
	 * Single shared instance, created on the first getInstance call.
	 */
	static CalendarSync instance = null;

	/**
	 * Context of the latest call; each sync method except loadEvent overwrites it on entry, and
	 * loadEvent reads it for the time zone fallback.
	 */
	Context context;

	// Sync timestamp
	Calendar syncTime;

	// Keys, values to be updated in mailbox.db
	String[] statusKeys;

	/**
	 * Parallel to statusKeys, so statusValues[i] is written under statusKeys[i]; both arrays are
	 * filled and set back to null within one method.
	 */
	String[] statusValues;

	// Generic cursor
	Cursor cursor;

	// Generic serverId
	String serverId;

	// Date from which events are cached after a sync
	int dayOfWeek;

	/**
	 * Scratch fields used by syncFoldersAndEvents to work out the cache start date; passCalendar
	 * and dateFormat are nulled after use, while passDate and passMillis keep their last values.
	 */
	Calendar passCalendar;

	SimpleDateFormat dateFormat;

	String passDate;

	/**
	 * Epoch milliseconds; the day offsets added to it are computed in int arithmetic, which fits
	 * because at most 6 days, or 518,400,000 ms, are subtracted.
	 */
	long passMillis;

	/**
	 * This method will be used to get the instance of CalendarSync
	 * 
	 * @return
	 */
	public static CalendarSync getInstance() {

		// Check if Sync object is null
		if (instance == null) {
			// The constructor takes no arguments, so context stays null until a sync method sets
			// it.
			instance = new CalendarSync();
		}

		return instance;
	}

	/**
	 * Calendar object
	 */
	CalendarEvent event = null;

	/**
	 * Sync the folder information from the server.
	 * 
	 * @param context
	 * @param account
	 */
	private synchronized void syncFolders(Context context, Account account) {
		// Get context
		this.context = context;
		SyncKeyStore skst = new SyncKeyStore(this.context);
		MailDatabase2 mdb = new MailDatabase2(this.context);

		// Both stores are closed in the finally block, on the cancel path and the early returns as
		// well as after the loop.
		try {
			// If user has cancelled sync
			if (EASSync.flgRestoring) {
				// A cancellation is recorded as an ERROR value on the Calendar sync-key row before
				// returning.
				skst.updateSyncKeysByName("Calendar",
						new String[] { "ERROR" },
						new String[] { "Calendar Sync Cancelled" },
						account.getAccountKey());
				return;
			}

			Vector<String> mailConfig = null;
			// The loop repeats only after status 9, which resets the Folders key to "0" and clears
			// the account's folder table so the next request starts over; status 1 stores the
			// response and any other status ends the loop.
			do {
				// Build and send the request
				RetryingRequester rr = new RetryingRequester();
				// The reply is handled as a flat token vector in which a value follows its tag, so
				// indexOf of a tag plus one gives that tag's value.
				mailConfig = rr.sendWithRetry(
						context, account,
						"FolderSync",
						WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance()
								.buildFolderSync(this.context, account.getAccountKey())));

				// Stop if user has cancelled sync or there is no response
				if (EASSync.flgRestoring || mailConfig == null || mailConfig.size() <= 0) {
					return;
				}

				// Process response
				String status = ((String) mailConfig.elementAt(mailConfig
						.indexOf("<Status>") + 1)).toString();
				// If <Status> is absent, indexOf returns -1 and token 0 is read as the status.
				status = status.trim();
				if (status.equals("1")) {
					FolderSyncStore.getInstance()
							.processSyncResponse(this.context, mailConfig,
									account.getAccountKey());
					break;
				} else if (status.equals("9")) {
					FolderSyncStore.getInstance().updateSyncKey(this.context,
							"Folders", "0", account.getAccountKey(),
							null);
					// Table names end in a hash of the account key, which gives each account its
					// own folder table.
					mdb.clearAccountTable("DB_EAS_FOLDERS" + HashUtil.hashOf(account.getAccountKey()));
				} else {
					break;
				}

			} while (true);
		} finally {
			skst.close();
			mdb.close();
		}
	}

	/**
	 * Builds a new event from the row the shared cursor currently points at, so the caller must
	 * have moved the cursor onto a row. Any missing column makes getColumnIndexOrThrow throw
	 * IllegalArgumentException.
	 */
	private synchronized void loadEvent(String accountKey) {
		event = new CalendarEvent();
		event.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("TITLE")));
		event.setTimeZone(cursor.getString(cursor
				.getColumnIndexOrThrow("TIMEZONE")));
		// A null, empty or whitespace-only time zone falls back to the account's cached value.
		if (event.getTimeZone() == null ||
				event.getTimeZone().equals("") ||
				event.getTimeZone().trim().length() == 0) {
			event.setTimeZone(CalendarCache.getCachedValue(context, accountKey));
		}
		event.setStartTime(cursor.getString(cursor
				.getColumnIndexOrThrow("STARTTIME")));
		event.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("USERID")));
		// With encryption on, the organizer, attendee, location and notes columns are decrypted;
		// sendLocalChanges calls initCipher before it loads any event.
		if (ScheduleManager.encryptionEnabled) {
			event.setOrganizerName(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("ORGANIZER_NAME"))));
			event.setOrganizerEmail(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("ORGANIZER_EMAIL"))));
			event.setAttendees(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("ATTENDEES"))));
			event.setLocation(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("LOCATION"))));
			event.setNotes(ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("NOTES"))));
		} else {
			event.setOrganizerName(cursor.getString(cursor.getColumnIndexOrThrow("ORGANIZER_NAME")));
			event.setOrganizerEmail(cursor.getString(cursor.getColumnIndexOrThrow("ORGANIZER_EMAIL")));
			event.setAttendees(cursor.getString(cursor.getColumnIndexOrThrow("ATTENDEES")));
			event.setLocation(cursor.getString(cursor.getColumnIndexOrThrow("LOCATION")));
			event.setNotes(cursor.getString(cursor.getColumnIndexOrThrow("NOTES")));
		}
		event.setEndTime(cursor.getString(cursor.getColumnIndexOrThrow("ENDTIME")));
		event.setRecurType(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_TYPE")));
		event.setRecurInterval(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_INTERVAL")));
		event.setRecurOccurrence(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
		event.setRecurDayOfWeek(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
		event.setRecurDayInMonth(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
		event.setRecurInstance(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_INSTANCE")));
		event.setRecurMonth(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_MONTH")));
		event.setRecurUntil(cursor.getString(cursor
				.getColumnIndexOrThrow("RECUR_UNTIL")));
		// ALL_DAY and MEETING_STATUS are read as integers and kept as decimal strings, so a
		// meeting status of 1 becomes "1", the form sendLocalChanges compares against.
		event.setAllDay(Integer.toString(cursor.getInt(cursor
				.getColumnIndexOrThrow("ALL_DAY"))));
		event.setReminder(cursor.getString(cursor
				.getColumnIndexOrThrow("REMINDER")));
		event.setMeetingStatus(Integer.toString(cursor.getInt(cursor
				.getColumnIndexOrThrow("MEETING_STATUS"))));
		event.setTimestamp(cursor.getString(cursor
				.getColumnIndexOrThrow("TIMESTAMP")));
		event.setSensitivity(cursor.getString(cursor
				.getColumnIndexOrThrow("SENSITIVITY")));
		event.setBusyStatus(cursor.getString(cursor
				.getColumnIndexOrThrow("BUSY_STATUS")));
		event.setEventStatus(cursor.getString(cursor
				.getColumnIndexOrThrow("EVENT_STATUS")));
		event.setEditable(cursor.getString(cursor
				.getColumnIndexOrThrow("EDITABLE")));
		event.setMailStatus(cursor.getInt(cursor
				.getColumnIndexOrThrow("MAIL_STATUS")));
	}

	/**
	 * Sync all the calendar events from the server folder.
	 * 
	 * @param context
	 * @param account
	 * @throws SyncException
	 * @throws IOException
	 */
	private synchronized void initialSync(Context context, Account account,
			Handler handler, boolean readTables) throws SyncException,
			IOException,
			NoSuchAlgorithmException, NoSuchPaddingException {
		// Get context
		this.context = context;
		SyncKeyStore skst = new SyncKeyStore(this.context);

		// The store is closed in finally on every path, including the cancel and null-reply
		// returns.
		try {
			// If user has cancelled sync
			if (EASSync.flgRestoring) {
				skst.updateSyncKeysByName("Calendar",
						new String[] { "ERROR" },
						new String[] { "Calendar Sync Cancelled" },
						account.getAccountKey());
				return;
			}

			// Build the initial sync request
			String request = RequestBuilder.getInstance()
					.buildInitialSyncRequest(this.context, account);

			// The loop body runs at most once: a reply breaks out, and a null reply returns
			// without recording INIT_SYNC.
			Vector<String> mailConfig = null;
			do {
				// Send the request
				RetryingRequester rr = new RetryingRequester();
				mailConfig = rr.sendWithRetry(
						context, account, "Sync",
						WbxmlEncoder.getInstance().encode(request));

				// If user has cancelled sync
				if (EASSync.flgRestoring) {
					return;
				}
				// Process response
				if (mailConfig != null) {
					// indexOf > 0 requires <SyncKey> after the first token; its value is stored as
					// the Calendar key before syncEvents runs.
					if (mailConfig.indexOf("<SyncKey>") > 0) {
						// Update stored synckey
						FolderSyncStore.getInstance().updateSyncKey(context,
								"Calendar",
								((String) mailConfig.elementAt(mailConfig
										.indexOf("<SyncKey>") + 1)).toString(),
								account.getAccountKey(), null);
						this.syncEvents(context, account, handler, readTables);
					}
					break;
				} else {
					return;
				}
			} while (true);

			// The finish time is stamped only when the loop ended with a reply, and it is
			// formatted by TimeZoneHelper.
			syncTime = Calendar.getInstance();
			syncTime.setTime(syncTime.getTime());
			TimeZoneHelper tzhelper = TimeZoneHelper.getInstance(context);
			String lastSyncedTime = tzhelper.formatTime(
					syncTime.getTimeInMillis(), true);

			// INIT_SYNC receives the finish time of the initial sync.
			statusKeys = new String[1];
			statusValues = new String[1];
			statusKeys[0] = "INIT_SYNC";
			statusValues[0] = lastSyncedTime;
			skst.updateSyncKeysByName("Calendar", statusKeys, statusValues,
					account.getAccountKey());
			syncTime = null;
			statusKeys = null;
			statusValues = null;

		} finally {
			skst.close();
		}
	}

	/**
	 * Get and update calendar events from server
	 * 
	 * @param context
	 * @param account
	 * @throws SyncException
	 * @throws IOException
	 */
	private synchronized void syncEvents(Context context, Account account,
			Handler handler, boolean readTables) throws SyncException,
			IOException, NoSuchAlgorithmException, NoSuchPaddingException {
		// Get context
		this.context = context;
		SyncKeyStore skst = new SyncKeyStore(this.context);

		try {
			// If user has cancelled sync
			if (EASSync.flgRestoring) {
				skst.updateSyncKeysByName("Calendar",
						new String[] { "ERROR" },
						new String[] { "Calendar Sync Cancelled" },
						account.getAccountKey());
				return;
			}

			// Without a response the request is sent again
			do {
				// Build and send the sync request
				RetryingRequester rr = new RetryingRequester();
				// The loop leaves only through break; continue is used only when <MoreAvailable>
				// is present, and a null reply also repeats the request.
				Vector<String> mailItems = rr.sendWithRetry(context, account,
						"Sync", WbxmlEncoder.getInstance().encode(RequestBuilder.getInstance()
								.buildSyncRequest(this.context, account)));

				// If user has cancelled sync
				if (EASSync.flgRestoring) {
					break;
				}

				// Process response
				if (mailItems != null) {
					int mailItemsSize = mailItems.size();
					// Re-sync required
					if (mailItemsSize > 0 && ((String) mailItems.elementAt(mailItems
							.indexOf("<Status>") + 1)).toString().equals("3")) {
						// The account's calendar tables are dropped and recreated and the Calendar
						// key is set to "0", then the full sync restarts through
						// syncFoldersAndEvents, which reaches initialSync or syncEvents again by
						// recursion.
						if (handler != null) {
							handler.sendEmptyMessage(29);
						}
						CalendarStore store = new CalendarStore(context);
						// Failures during the reset are printed and ignored, so the restart still
						// runs.
						try {
							ScheduleManager.frequency = 0;
							store.dropTables(account.getAccountKey());
							store.createTables(account.getAccountKey());
							FolderSyncStore.getInstance().updateSyncKey(context,
									"Calendar", "0",
									account.getAccountKey(), null);
						} catch (Exception ex) {
							ex.printStackTrace();
						} finally {
							store.close();
						}
						syncFoldersAndEvents(context, account, handler, readTables);
						break;
					}
					// The collection status token sits at index 10, or 8 for protocol 12.1, with
					// index 10 also checked as a fallback. Under 12.1 with 12 tokens, elementAt(8)
					// equal to "1" takes the branch below.
					int protocolIndex = 10;
					if (account.getProtocolVersion().equals("12.1")) {
						protocolIndex = 10 - 2;
					}
					// Index 9 is always present inside this branch, because the size check needs
					// at least 10 tokens.
					if ((mailItemsSize > protocolIndex + 1)
							&& (((String) mailItems.elementAt(protocolIndex))
									.equals("1") || (mailItemsSize > 11
									&& ((String) mailItems.elementAt(10)).equals("1")))) {
						// With more items pending on the server, the batch goes to
						// MailSyncParser.sync and the loop requests the next batch without sending
						// local changes.
						if (mailItems.contains("<MoreAvailable>")) {
							MailSyncParser.getInstance().sync(context,
									mailItems, account, handler);
							continue;
						}
						// When neither <Commands> nor <Responses> sits at index 11 or 9, only the
						// new sync key is saved before local changes are sent.
						if (!(mailItemsSize > 11 && ((String) mailItems.elementAt(11)).equals("<Commands>"))
								&& !((String) mailItems.elementAt(9)).equals("<Commands>")) {
							if (!(mailItemsSize > 11 && ((String) mailItems.elementAt(11)).equals("<Responses>"))
									&& !((String) mailItems.elementAt(9)).equals("<Responses>")) {
								if (mailItems.indexOf("<SyncKey>") > 0) {
									String syncKey = ((String) mailItems
											.elementAt(mailItems.indexOf("<SyncKey>") + 1))
											.toString();
									// A value starting with "<" is the next tag, meaning the key
									// element had no text, so the stored key is kept.
									if (!syncKey.startsWith("<")) {
										// Update stored synckey
										FolderSyncStore.getInstance()
												.updateSyncKey(context, "Calendar",
														syncKey,
														account.getAccountKey(),
														null);
									}
								}
								sendLocalChanges(context, account, handler,
										readTables);
								break;
							}
							// A reply with <Responses> but no <Commands> at those positions goes
							// to dispatch, then the key is saved and local changes are sent.
							MailSyncParser.getInstance().dispatch(context,
									mailItems, account, handler);
							if (mailItems.indexOf("<SyncKey>") > 0) {
								String syncKey = ((String) mailItems
										.elementAt(mailItems.indexOf("<SyncKey>") + 1))
										.toString();
								if (!syncKey.startsWith("<")) {
									// Update stored synckey
									FolderSyncStore.getInstance()
											.updateSyncKey(context, "Calendar",
													syncKey,
													account.getAccountKey(),
													null);
								}
							}
							sendLocalChanges(context, account, handler,
									readTables);
							break;
						}
						// A reply with <Commands> goes to MailSyncParser.sync, and the sync key is
						// not updated on this path.
						MailSyncParser.getInstance().sync(context,
								mailItems, account, handler);
						sendLocalChanges(context, account, handler,
								readTables);
						break;
					}
					// When neither status position holds "1", any new key is still saved and local
					// changes are still pushed.
					if (mailItems.indexOf("<SyncKey>") > 0) {
						String syncKey = ((String) mailItems
								.elementAt(mailItems.indexOf("<SyncKey>") + 1))
								.toString();
						if (!syncKey.startsWith("<")) {
							// Update stored synckey
							FolderSyncStore.getInstance().updateSyncKey(
									context, "Calendar", syncKey,
									account.getAccountKey(), null);
						}
					}
					sendLocalChanges(context, account, handler,
							readTables);
					break;
				}
			} while (true);

			// A cancellation during the loop records an ERROR row instead of LAST_SYNC.
			if (!EASSync.flgRestoring) {
				syncTime = Calendar.getInstance();
				syncTime.setTime(syncTime.getTime());
				TimeZoneHelper tzhelper = TimeZoneHelper.getInstance(context);
				String lastSyncedTime = tzhelper.formatTime(
						syncTime.getTimeInMillis(), true);

				statusKeys = new String[2];
				statusValues = new String[2];
				// LAST_SYNC receives the finish time and ERROR is cleared to an empty string.
				statusKeys[0] = "LAST_SYNC";
				statusKeys[1] = "ERROR";
				statusValues[0] = lastSyncedTime;
				statusValues[1] = "";
				skst.updateSyncKeysByName("Calendar", statusKeys, statusValues,	account.getAccountKey());

				syncTime = null;
				statusKeys = null;
				statusValues = null;
			} else {
				skst.updateSyncKeysByName("Calendar",
						new String[] { "ERROR" },
						new String[] { "Calendar Sync Cancelled" },
						account.getAccountKey());				
			}

		} finally {
			skst.close();
		}
	}

	/**
	 * Add, modify or delete the calendar events from the local cache, to the
	 * server
	 * 
	 * @param context
	 * @param account
	 * @throws SyncException
	 * @throws IOException
	 */
	private synchronized void sendLocalChanges(final Context context, final Account account, Handler handler,
			boolean readTables) throws SyncException, IOException, NoSuchAlgorithmException,
			NoSuchPaddingException {

		// Get context
		this.context = context;
		CalendarStore store = new CalendarStore(context);

		try {
            // The cipher is set up before loadEvent may decrypt columns, and it is cleared in
            // finally.
            ScheduleManager.initCipher();
			// Build entries for all events which need to be added
			String addEvents = "";
			
			// Adds are gathered first, then updates, then deletes, all appended to one string so
			// that they go out in a single Sync request.
			cursor = store.queryByColumn("DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(account.getAccountKey()), "OFF_TYPE", "Add");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						loadEvent(account.getAccountKey());
						// For adds the event's client id comes from CLIENTID; for updates below,
						// SERVERID is put in the same field.
						event.setClientId(cursor.getString(cursor
								.getColumnIndexOrThrow("CLIENTID")));
						// Send the meeting mail for the event
						if (event.getMeetingStatus().equals("1")) {
							// When the meeting status is "1" and getStatus returns 0,
							// sendEventMail is called with code 1 here and with code 2 for
							// updates; its failures are swallowed, so the loop continues.
							if (event.getStatus() == 0) {
								sendEventMail(context, account, event, 1, event.getAttendees());
							}
						}
						// parseInt throws NumberFormatException if EVENT_STATUS is null or not
						// numeric.
						addEvents += RequestBuilder.getInstance()
								.buildEventRequest(event,
										Integer.parseInt(event.getEventStatus()), account);
					} while (cursor.moveToNext());
				}
				cursor.close();
			}

			// Sync the updated events to the server
			cursor = store.queryByColumn("DB_EAS_CALENDAR_TEMP"	+ HashUtil.hashOf(account.getAccountKey()), "OFF_TYPE", "Update");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						this.loadEvent(account.getAccountKey());
						event.setClientId(cursor.getString(cursor
								.getColumnIndexOrThrow("SERVERID")));
						// Send the meeting mail for the event
						if (event.getMeetingStatus().equals("1")) {
							if (event.getStatus() == 0) {
								sendEventMail(context, account, event, 2, event.getAttendees());
							}
						}
						addEvents += RequestBuilder.getInstance()
								.buildEventRequest(event,
										Integer.parseInt(event.getEventStatus()), account);
						} while (cursor.moveToNext());
				}
				cursor.close();
			}

			// Sync the deleted events to the server
			cursor = store.queryByColumn("DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(account.getAccountKey()), "OFF_TYPE", "Delete");
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					do {
						// Deleted rows are removed from local storage at once, before the server
						// request is sent.
						serverId = cursor.getString(cursor.getColumnIndexOrThrow("SERVERID"));
						// Delete modification from the cache
						store.deleteEvent(serverId, account.getAccountKey());
						// Send delete request to the server
						addEvents += RequestBuilder.getInstance().buildDeleteRequest(serverId);
						serverId = null;
					} while (cursor.moveToNext());
				}
				cursor.close();
			}
			
			// Request to be built and sent to the server
			if (!addEvents.equals("")) {
				// Nothing is sent when no rows were queued, since addEvents then stays empty.
				String mailItems = RequestBuilder.getInstance().buildSendMailRequest(this.context, addEvents, account);
				// Send the request
				Vector<String> mailConfig = null;
				
				if (!EASSync.flgRestoring) {
					RetryingRequester rr = new RetryingRequester();
					mailConfig = rr.sendWithRetry(
							context, account, "Sync",
							WbxmlEncoder.getInstance().encode(mailItems));

					if (!EASSync.flgRestoring) {
						if (mailConfig != null) {
							// The reply is processed only when it has <SyncKey> after index 0.
							if (mailConfig.indexOf("<SyncKey>") > 0) {
								int mailItemsSize = mailConfig.size();
								boolean reSync = false;
								// The status index works as in syncEvents and drops by one more
								// for policy type 14, so protocol 12.1 with policy 14 gives index
								// 7.
								int protocolIndex = 10;
								if (account.getProtocolVersion().equals("12.1")) {
									protocolIndex = 10 - 2;
								}
								switch (account.getPolicyType()) {
								case 14:
									protocolIndex -= 1;
									break;
								}
								if ((mailItemsSize > protocolIndex + 1)
										&& (((String) mailConfig.elementAt(protocolIndex)).equals("1")
												|| (mailItemsSize > 11 && ((String) mailConfig.elementAt(10)).equals("1")))) {
									// reSync takes effect only in the branch where <Commands> is
									// present and <Responses> is not.
									if (mailConfig.contains("<MoreAvailable>"))
										reSync = true;
									// With no <Commands> at either position, the reply is
									// dispatched and the key saved.
									if (!((String) mailConfig.elementAt(protocolIndex + 1)).equals("<Commands>")
											&& !((String) mailConfig.elementAt(9)).equals("<Commands>")) {
										MailSyncParser.getInstance()
												.dispatch(context, mailConfig,
														account, handler);
										if (mailConfig.indexOf("<SyncKey>") > 0)
											FolderSyncStore.getInstance().updateSyncKey(
															context,
															"Calendar",
															((String) mailConfig.elementAt(mailConfig.indexOf("<SyncKey>") + 1)).toString(),
															account.getAccountKey(), null);
									} else if (!((String) mailConfig.elementAt(protocolIndex + 1)).equals("<Responses>")
											&& !((String) mailConfig.elementAt(9)).equals("<Responses>")) {
										MailSyncParser.getInstance()
												.dispatch(context, mailConfig,
														account, handler);
										if (mailConfig.indexOf("<SyncKey>") > 0)
											FolderSyncStore.getInstance().updateSyncKey(
															context,
															"Calendar",	((String) mailConfig.elementAt(mailConfig.indexOf("<SyncKey>") + 1)).toString(),
															account.getAccountKey(), null);
										// The recursive syncEvents call fetches the remaining
										// items and in turn calls sendLocalChanges again.
										if (reSync) {
											syncEvents(context, account, handler, readTables);
										}
									} else {
										// Otherwise the reply goes to MailSyncParser.sync without
										// the key being saved.
										MailSyncParser.getInstance().sync(context,
												mailConfig, account, handler);
									}
								} else {
									// When neither status position holds "1", the key is saved,
									// the queued Update and Delete rows are removed, the cached
									// value and schedule labels are cleared and the main table is
									// reset.
									if (mailConfig.indexOf("<SyncKey>") > 0) {
										FolderSyncStore.getInstance().updateSyncKey(
												context, "Calendar",
												((String) mailConfig.elementAt(mailConfig.indexOf("<SyncKey>") + 1)).toString(),
												account.getAccountKey(), null);
									}
									// Delete modification from the cache
									CalendarCache.cachedValue = "";
									ScheduleManager.startLabel = "";
									ScheduleManager.endLabel = "";
									store.removeRecord("DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(account.getAccountKey()), "OFF_TYPE", "Update");
									store.removeRecord("DB_EAS_CALENDAR_TEMP" +	HashUtil.hashOf(account.getAccountKey()), "OFF_TYPE", "Delete");
									store.resetTable("DB_EAS_CALENDAR_MAIN"	+ HashUtil.hashOf(account.getAccountKey()));
								}
							}
						}
					}
				}
			}
		} finally {
			// Runs even when an exception escapes, so the store is closed and the cipher cleared.
			store.close();
			ScheduleManager.clearCipher();
		}
	}

	/**
	 * Fetch an event from the server by its client id
	 * 
	 * @param context
	 * @param account
	 * @param event
	 * @return
	 */
	public final synchronized CalendarEvent fetchEvent(Context context, Account account,
			CalendarEvent event) {
		this.context = context;
		if (!EASSync.flgRestoring) {
			// The local start, end, title and location are kept because parseItem returns a new
			// event object.
			String startTime = event.getStartTime();
			String endTime = event.getEndTime();
			String title = event.getTitle();
			String location = event.getLocation();

			RetryingRequester rr = new RetryingRequester();
			// Requests the item by the event's client id.
			Vector<String> mailConfig = rr.sendWithRetry(context, account,
					"ItemOperations", WbxmlEncoder.getInstance().encode(
					RequestBuilder.getInstance().buildItemOperationsRequest(
							this.context, account,
							event.getClientId(), true)));

			if (!EASSync.flgRestoring) {
				if (mailConfig != null) {
					// The status is the first <Status> at or after <Fetch>, so an earlier status
					// token in the reply is skipped; parseInt throws if that token is not a
					// number.
					int status = Integer.parseInt(((String) mailConfig.elementAt(mailConfig.indexOf("<Status>", mailConfig.indexOf("<Fetch>")) + 1)).toString());
					if (status == 1) {
						event = MailSyncParser.getInstance().parseItem(
								mailConfig, account, startTime);
						// Keep the local start and end time
						event.setStartTime(startTime);
						event.setEndTime(endTime);
						if (!event.getRecurType().equals("")) {
							// Keep the local title and location of recurring events
							event.setTitle(title);
							event.setLocation(location);
						}
					}
				}
			}
		}
		// On cancellation, a null reply or any status other than 1, the passed-in event is
		// returned unchanged.
		return event;
	}


	/**
	 * Initiate the calendar sync: the folders first, then the events
	 * 
	 * @param context
	 * @param account
	 * @param handler
	 * @param readTables
	 * @throws SyncException
	 */
	public final synchronized void syncFoldersAndEvents(Context context, Account account, Handler handler,
			boolean readTables) throws SyncException {
		this.context = context;
		// Handler codes 14 and later 8 are posted as the phases start; a null handler is allowed.
		if (handler != null) {
			handler.sendEmptyMessage(14);
		}
		SyncKeyStore skst = new SyncKeyStore(context);
		try {
			// Sync the calendar folders information
			syncFolders(context, account);

			// The stored Calendar sync state is restored before the choice between initial and
			// incremental sync.
			skst.restoreSyncState(context, "Calendar", account.getAccountKey(), null);

			ScheduleManager.frequency = 0;
			// Sync the individual calendar folder information
			if (!EASSync.flgRestoring) {
				if (handler != null) {
					handler.sendEmptyMessage(8);
				}

				// A server value of "0", after trimming, selects initialSync, which calls
				// syncEvents once a key arrives; any other value goes straight to syncEvents.
				if (AccountSession.getInstance().getServer().trim().equals("0")) {
					this.initialSync(context, account, handler, readTables);
					// After an initial sync the account's cache is cleared, and it is refilled
					// below under the same condition.
					if (readTables && !ScheduleManager.scheduleSet) {
						CalendarCache.clearCache(context, account.getAccountKey());
					}
				} else {
					this.syncEvents(context, account, handler, readTables);
				}

				if (readTables && !ScheduleManager.scheduleSet) {
					String accountKey = account.getAccountKey();
					this.context = context;
					
					// First day of the current week, plus three days
					passCalendar = Calendar.getInstance();
					// Calendar.SUNDAY is 1, so the subtraction lands on the Sunday of the week
					// whatever the locale. For example, Thursday is day 5: 4 days back gives
					// Sunday and 3 forward gives Wednesday, and Sunday itself also gives that
					// Wednesday.
					passMillis = passCalendar.getTimeInMillis();
					dayOfWeek = passCalendar.get(Calendar.DAY_OF_WEEK);
					dayOfWeek -= 1;
					passMillis -= (dayOfWeek * 24 * 60 * 60 * 1000);
					passMillis += (3 * 24 * 60 * 60 * 1000);
					passCalendar.setTimeInMillis(passMillis);
				    // Formats the start date as an eight-digit year, month and day string for the
				    // cache.
				    dateFormat = new SimpleDateFormat("yyyyMMdd");
					passDate = dateFormat.format(passCalendar.getTime());
					
					new StringBuilder("in CalSync passDate::").append(passDate);
					// Events from passDate onward are cached with the flag false, then the cache
					// is flushed.
					CalendarCache.cacheEvents(context, passDate, false, accountKey);
					CalendarCache.flush();
					dateFormat = null;
					passCalendar = null;
				} else {
					// When tables are not read or a schedule is set, direct push is enabled
					// instead of caching.
					ScheduleManager.directPushEnabled = true;
				}
			} else {
				skst.updateSyncKeysByName("Calendar",
						new String[] { "ERROR" },
						new String[] { "Calendar Sync Cancelled" },
						account.getAccountKey());
			}
		}
		catch (Exception ex) {
			// Any failure, including IOException from the sync steps, is rethrown as SyncException
			// carrying only the message.
			ex.printStackTrace();
			throw new SyncException(ex.getMessage());
		} finally {
			skst.close();
		}

	}

	/**
	 * Send the event mail to the server
	 * 
	 * @param context
	 * @param account
	 * @param em
	 * @param mailStatus
	 * @param attendees
	 */
	public final synchronized void sendEventMail(Context context, Account account,
			CalendarEvent em, int mailStatus, String attendees) {
		// Get context
		this.context = context;
		CalendarStore store = new CalendarStore(this.context);

		try {
			if (!EASSync.flgRestoring) {
				String request = RequestBuilder.getInstance()
						.buildEventMailRequest(this.context, account, em,
								mailStatus, attendees);
				int saveSent = MailStore.getSaveSentSetting(this.context,
						account.getAccountKey());
				// The SendMail parameters are positional: the request, an empty string and the
				// save-sent setting as text.
				Vector<String> syncParams = new Vector<String>();
				syncParams.add(request);
				syncParams.add("");
				syncParams.add(String.valueOf(saveSent));
				// Sending the message
				if (!EASSync.flgRestoring) {
					RetryingRequester rr = new RetryingRequester();
					rr.sendWithRetry(context, account, "SendMail", syncParams);
					// The event's mail status is marked once the send call returns.
					store.markMailStatus(em.getClientId(),
							account.getAccountKey());
				}
			}
		}
		catch (Exception ex) {
			// Failures are printed and swallowed, so callers such as sendLocalChanges carry on
			// with the next event.
			ex.printStackTrace();
			return;
		} finally {
			store.close();
		}
	}

}
