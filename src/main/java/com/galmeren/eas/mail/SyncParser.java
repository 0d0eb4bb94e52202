/*
 * Turns server replies, held as flat vectors of strings in which a tag such as "<ServerId>" is
 * followed by its value, into mail and calendar records. syncMessages walks a sync reply and
 * applies each Add, Change, Delete and SoftDelete to the per-account mail tables through
 * MailStore. It puts meeting values into MailMessage setters whose names differ from their
 * content, and storeMessage reads them back from there to build and store a CalendarEvent.
 * parseItems with parseBlocks builds MailMessage arrays from ranged fetch replies, and
 * extractFields flattens the <OofState> and <AppliesTo...> sections of a reply into a list with
 * fixed positions. The static methods keep no state, while syncMessages uses the instance fields
 * of the object from getInstance as scratch space, is synchronized on it, and clears those fields
 * whenever it returns.
 */
package com.galmeren.eas.mail;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.calendar.CalendarReminderManager;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.mobile.ui.activity.email.MailStore;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobile.provider.AttachmentProvider;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.sync2.AccountSession;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.TimeZone;
import java.util.Vector;

public final class SyncParser {
	/**
	 * Static counter bumped once for each Add that syncMessages finishes reading, shared by every
	 * caller; being a short, it wraps to -32768 after 32767 increments.
	 */
	public static short processedCount = 0;
	/**
	 * Shared object created lazily by getInstance.
	 */
	private static SyncParser instance = null;
	/**
	 * Scratch state for syncMessages; it is reset per item in the Add branch and set to null by
	 * clearFields when the method ends, so no value carries over between calls.
	 */
	String itemId = "";
	String folderId = "";
	String serverId = "";
	String parentId = "";
	/**
	 * In the Change branch toAddress holds the <Read> value and ccAddress the <Status> value, both
	 * written to the READ_STATUS and FLAG columns.
	 */
	String subject = "", sender = "", toAddress = "", ccAddress = "", bccAddress = "";
	String fileName = "";
	StringBuffer categories = null;
	String body = "", bodyType = "";
	String bodyPreview = "";
	String timestamp = "";

	String readFlag = "";
	String dateText = "";
	String flagStatus = "";

	String importance = "", sensitivity = "", location = "";
	String organizer = "";
	String contactName = "", reminder = "", meetingUid = "", startTime = "";
	/**
	 * Holds the collection id read from the reply header; syncMessages copies it into every
	 * message it adds.
	 */
	String attachmentsRaw = "";
	/**
	 * Built per <Attachments> element as name, size and reference entries before it goes to
	 * setAttachmentNames.
	 */
	StringBuffer attachmentBuffer = null;
	String currentTag = null;
	/**
	 * Parallel arrays of column names and new values, passed together to MailStore.update; index 0
	 * of keys matches index 0 of values.
	 */
	String keys[] = null;
	String values[] = null;
	/**
	 * Tag names chosen from the protocol version at the start of syncMessages; they decide where a
	 * category list stops and which tags carry or clear the body.
	 */
	String stopTagA = null, stopTagB = null, stopTagC = null, stopTagD = null;
	/**
	 * The item being filled by the current Add; it is set back to null once stored.
	 */
	MailMessage message = null;

	/**
	 * Copies the meeting values of a message into a new CalendarEvent and, unless the server
	 * setting is "0" or eventType is 3, replaces any stored event with the same UID and schedules
	 * its reminders. The event is returned whether or not it was stored; any exception inside is
	 * printed and rethrown as a SyncException holding its toString text.
	 */
	public static CalendarEvent storeMessage(Context ctx, Account account, MailMessage message, int eventType,
			String id) throws SyncException {
		CalendarEvent calendarEvent = new CalendarEvent();
		SyncKeyStore syncKeyStore = new SyncKeyStore(ctx);
		CalendarStore calendarStore = new CalendarStore(ctx);
		try {
			// Collects every attendee as its address, then "~" and the quoted name when there is
			// one, then "~"; required, optional and resource attendees follow one another in this
			// single string.
			String accummulatedMails = "";
			calendarEvent.setTimeZone(message.getTimeZone());

			String[] mails = null;
			String mailList = message.getRequiredAttendees();

			// collect the addresses of all attendee lists into one string
			if (mailList != null) {
				if (mailList.equals("")) {
				} else {
					// Entries are split on commas and not trimmed, so a space after a comma stays
					// at the front of the next entry. For the entry `"Name" <addr>` the loop
					// appends "addr~Name~", and for a plain `addr` it appends "addr~".
					mails = mailList.split(",");
					for (int i = 0; i < mails.length; i++) {
						new StringBuilder().append(i).append("")
								.append(mails[i]);
						// Without '<', indexOf gives -1 and substring(0) takes the whole entry;
						// with '<' the text up to '>' is kept, and an entry holding '<' but no '>'
						// makes substring throw, which ends in a SyncException.
						if (mails[i].indexOf("<") == -1) {
							accummulatedMails = accummulatedMails + mails[i]
									.substring(mails[i].indexOf("<") + 1);
						} else {
							accummulatedMails = accummulatedMails + mails[i]
									.substring(mails[i].indexOf("<") + 1,
											mails[i].indexOf(">"));
						}
						// A display name is added only when the entry holds two distinct quote
						// marks, taking the text between the first and the last.
						if (mails[i].indexOf((int) '\"') >= 0
								&& mails[i].lastIndexOf((int) '\"') > mails[i]
										.indexOf((int) '\"')) {
							accummulatedMails = accummulatedMails
									+ "~"
									+ mails[i].substring(mails[i]
											.indexOf((int) '\"') + 1, mails[i]
											.lastIndexOf((int) '\"'));
						}
						accummulatedMails = accummulatedMails + "~";
					}
				}
			}

			// Optional attendees follow the same rules and are appended after the required ones.
			mailList = message.getOptionalAttendees();
			if (mailList != null) {
				if (mailList.equals("")) {
				} else {
					mails = mailList.split(",");
					for (int i = 0; i < mails.length; i++) {
						new StringBuilder().append(i).append("")
								.append(mails[i]);
						if (mails[i].indexOf("<") == -1) {
							accummulatedMails = accummulatedMails + mails[i]
									.substring(mails[i].indexOf("<") + 1);
						} else {
							accummulatedMails = accummulatedMails + mails[i]
									.substring(mails[i].indexOf("<") + 1,
											mails[i].indexOf(">"));
						}
						if (mails[i].indexOf((int) '\"') >= 0
								&& mails[i].lastIndexOf((int) '\"') > mails[i]
										.indexOf((int) '\"')) {
							accummulatedMails = accummulatedMails
									+ "~"
									+ mails[i].substring(mails[i]
											.indexOf((int) '\"') + 1, mails[i]
											.lastIndexOf((int) '\"'));
						}
						accummulatedMails = accummulatedMails + "~";
					}
				}
			}
			// Resource attendees are handled like the two lists before them and close the string.
			mailList = message.getResourceAttendees();
			if (mailList != null) {
				if (mailList.equals("")) {
				} else {
					mails = mailList.split(",");
					for (int i = 0; i < mails.length; i++) {
						if (mails[i].indexOf("<") == -1) {
							accummulatedMails = accummulatedMails + mails[i]
									.substring(mails[i].indexOf("<") + 1);
						} else {
							accummulatedMails = accummulatedMails + mails[i]
									.substring(mails[i].indexOf("<") + 1,
											mails[i].indexOf(">"));
						}
						if (mails[i].indexOf((int) '\"') >= 0
								&& mails[i].lastIndexOf((int) '\"') > mails[i]
										.indexOf((int) '\"')) {
							accummulatedMails = accummulatedMails
									+ "~"
									+ mails[i].substring(mails[i]
											.indexOf((int) '\"') + 1, mails[i]
											.lastIndexOf((int) '\"'));
						}
						accummulatedMails = accummulatedMails + "~";
					}
				}
			}

			calendarEvent.setAttendees(accummulatedMails);
			calendarEvent.setDescription("");
			calendarEvent.setBodyText("");
			TimeZoneHelper.getInstance(ctx);
			// The start time comes from the sender field, where syncMessages stores the
			// <StartTime> value, converted by TimeZoneHelper from its ISO form.
			calendarEvent.setStartTime(TimeZoneHelper.isoToCompact(message.getSender().trim()));
			calendarEvent.setCategories("");
			// The flags field carries the <Location> value set by syncMessages.
			calendarEvent.setLocation(message.getFlags());
			calendarEvent.setResponseStatus("");
			calendarEvent.setSubject(message.getSubject());
			// The attachment field carries the <Organizer> value. For `"Name" <addr>` the email
			// becomes "addr", since the text after '<' is cut at '>', and the name becomes "Name";
			// a value without '<' is used whole as the email.
			String organizerValue = message.getAttachment();
			if (!organizerValue.equals("")) {
				int start = organizerValue.indexOf("<");
				String address;
				if (start >= 0) {
					start++;
					address = organizerValue.substring(start);
				} else {
					address = organizerValue;
				}
				calendarEvent.setOrganizerEmail(address.indexOf(">") > 0
						? address.substring(0, address.indexOf(">")) : address);
				// The name is taken from index 1 up to the next quote, so it expects the quoted
				// name to start at the very beginning; without any quote the whole value becomes
				// the name.
				if (organizerValue.indexOf((int) '\"') >= 0) {
					calendarEvent.setOrganizerName(organizerValue.substring(1,
							organizerValue.indexOf((int) '\"', 1)));
				} else {
					calendarEvent.setOrganizerName(organizerValue);
				}
			} else {
				calendarEvent.setOrganizerEmail("");
				calendarEvent.setOrganizerName("");
			}
			calendarEvent.setRecurrenceInterval(message.getRecurrenceInterval());
			calendarEvent.setRecurrenceUntil(message.getRecurrenceUntil());
			calendarEvent.setRecurrenceOccurrences(message.getRecurrenceOccurrences());

			calendarEvent.setWeekOfMonth(message.getWeekOfMonth());
			calendarEvent.setDayOfMonth(message.getDayOfMonth());
			calendarEvent.setDayOfWeek(message.getDayOfWeek());
			calendarEvent.setRecurrenceType(message.getRecurrenceType());
			calendarEvent.setMonthOfYear(message.getMonthOfYear());
			// the reminder arrives in seconds and is stored in minutes
			int timelefttostart = 0;
			if (!message.getLabel().equals("")) {
				// For example a label of "900" gives 15 and "90" gives 1, since integer division
				// drops leftover seconds; an empty label leaves 0, and a non-numeric one throws
				// and surfaces as a SyncException.
				timelefttostart = Integer.parseInt(message.getLabel()) / 60;
			}
			calendarEvent.setReminderMinutes(String.valueOf(timelefttostart));
			calendarEvent.setBusyStatus(message.getBusyStatus());
			// The caller's id is stored as the event's folder id.
			calendarEvent.setFolderId(id);
			TimeZoneHelper.getInstance(ctx);
			// The end time comes from the folder field, which holds the <EndTime> value.
			calendarEvent.setEndTime(TimeZoneHelper.isoToCompact(message.getFolder().trim()));
			// The modification time is the moment of this call, formatted by TimeZoneHelper.
			calendarEvent.setModifiedTime(TimeZoneHelper.getInstance(ctx).formatTime(
					System.currentTimeMillis(), true));
			calendarEvent.setSensitivity("");
			calendarEvent.setAllDayEvent(message.getAllDayEvent());
			// The UID is the hex encoding of the global object id, trimmed; it is also the
			// SERVERID key used to find an older copy below.
			calendarEvent.setUid(TimeZoneHelper.getInstance(ctx).hexEncodeBlob(
					message.getGlobalObjectId()).trim());
			calendarEvent.setSensitivity(message.getSensitivity());

			// Sync state for the "Calendar" collection of this account is restored before the
			// calendar table is touched.
			syncKeyStore.restoreSyncState(ctx, "Calendar", account.getAccountId(), null);
			// When the server setting is "0" or eventType is 3, nothing is written and no reminder
			// is scheduled, but the built event is still returned.
			if (!AccountSession.getInstance().getServer().equals("0")
					&& eventType != 3) {
					// Each account has its own calendar table, named from the hash of its account
					// id.
					String identifier = "DB_EAS_CALENDAR_MAIN"
							+ HashUtil.hashOf(account.getAccountId());
					// replace an already stored copy of the event
					Cursor cursorA = calendarStore.query(
							identifier, "SERVERID",
							calendarEvent.getUid());
					if (cursorA.moveToFirst()) {
						calendarStore.delete(identifier,
								"SERVERID", calendarEvent.getUid());
					}
					cursorA.close();
					// The insert runs between initCipher and clearCipher, the same pairing
					// syncMessages uses around its store writes.
					ScheduleManager.initCipher();
					calendarStore.insert(calendarEvent, account.getAccountId());
					ScheduleManager.clearCipher();
					// Dropping the cached calendar data makes the next read load it again and see
					// the new event.
					CalendarCache.loadedData = null;
					if (!calendarEvent.getReminderMinutes().equals("")) {
						CalendarReminderManager cal = CalendarReminderManager
								.getInstance(ctx);
						// An empty recurrence type means a single occurrence, which gets one
						// reminder; otherwise scheduleEvents handles the series.
						if (calendarEvent.getRecurrenceType().equals("")) {
							cal.scheduleReminder(calendarEvent, true, account.getAccountId());
						} else {
							cal.scheduleEvents(calendarEvent, account.getAccountId());
						}
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new SyncException("" + e.toString());
		} finally {
			// Both stores are closed on success and on failure.
			syncKeyStore.close();
			calendarStore.close();
		}
		return calendarEvent;
	}

	/**
	 * Returns null for an empty vector; otherwise a new MailMessage whose body content and
	 * truncated body are taken from the tokens that follow the tags it looks up.
	 */
	public static MailMessage parseHeader(Account account, Vector messageHeaders) {
		MailMessage message = null;
		String bodyTag;
		if (!account.getProtocolVersion().equals("")) {
			bodyTag = "";
		} else {
			bodyTag = "";
		}

		if (messageHeaders.size() != 0) {
			message = new MailMessage();

			messageHeaders.elementAt(messageHeaders.indexOf("") + 1).toString();

			String body;
			// indexOf greater than zero requires the tag to be present and not the first token.
			if (messageHeaders.indexOf(bodyTag) > 0) {
				String value = messageHeaders.elementAt(
						messageHeaders.indexOf(bodyTag) + 1)
						.toString();
				try {
					if (account.getProtocolVersion().equals("")) {
						body = (value.length() > 204797952 ? value.substring(204797952)
								: value.substring(204795904)).replaceAll("\r", "");
					} else {
						body = value;
					}
				} catch (StringIndexOutOfBoundsException e) {
					// When the value is shorter than the offset used, substring throws and this
					// fallback keeps the whole token, with carriage returns removed.
					body = messageHeaders.elementAt(messageHeaders.indexOf(bodyTag) + 1).toString();
					body = body.replaceAll("\r", "");
				}
			} else {
				body = "".replaceAll("\r",
						"");
			}
			message.setBodyContent(body);
			body = messageHeaders.elementAt(messageHeaders.indexOf("") + 1)
					.toString();
			message.setBodyTruncated(body);
		}
		return message;

	}
	/**
	 * Creates the shared parser on the first call and returns that same object afterwards, so its
	 * fields are shared by every caller of syncMessages.
	 */
	public static SyncParser getInstance() {
		if (instance == null) {
			instance = new SyncParser();
		}
		return instance;
	}


	/**
	 * When the reply status is "1", takes the value after "<SyncKey>" and hands it to
	 * FolderSyncStore for the Inbox or, with the given server id, for another folder.
	 */
	public static void fetchAttachment(Context ctx, Vector messageHeaders,
			String parentId, Account account, String serverId) {
		String attachmentURl = "";
		// If the vector has no "<Status>", indexOf gives -1 and element 0 is compared instead.
		if (((String) messageHeaders.elementAt(messageHeaders
				.indexOf("<Status>") + 1))
				.toString().equals("1")) {
			// The key is read when "<SyncKey>" is present and either an "Email" token exists or
			// the protocol version is above 2.5; the version is only parsed as a double when
			// "Email" is missing.
			if (messageHeaders.indexOf("<SyncKey>") > 0
					&& (messageHeaders.indexOf("Email") > 0
							|| (messageHeaders.indexOf("Email") <= 0
									&& Double.parseDouble(account.getProtocolVersion()) > Double
											.parseDouble("2.5")))) {
				attachmentURl = ((String) messageHeaders.elementAt(messageHeaders
						.indexOf("<SyncKey>") + 1))
						.toString();
				// register the referenced item with the folder sync store
				if (!attachmentURl.startsWith("<")) {
					// The Inbox is stored under "Inbox" with no server id; every other folder is
					// stored under "SFolders" with the caller's serverId.
					if (parentId.equals("Inbox")) {
						FolderSyncStore.getInstance().updateSyncKey(ctx, "Inbox", attachmentURl,
								account.getAccountId(), null);
					} else {
						FolderSyncStore.getInstance().updateSyncKey(ctx, "SFolders", attachmentURl,
								account.getAccountId(), serverId);
					}
				}
			}
		}
	}
	/**
	 * Sets the parse fields to null once syncMessages is done so values of one call cannot reach
	 * the next; syncMessages assigns them again before it reads them.
	 */
	private void clearFields() {
		attachmentBuffer = null;
		itemId = null;
		folderId = null;
		serverId = null;
		parentId = null;
		subject = null;
		sender = null;
		toAddress = null;
		bccAddress = null;
		fileName = null;
		reminder = null;
		meetingUid = null;
		categories = null;
		body = null;
		bodyType = null;
		bodyPreview = null;
		timestamp = null;
		readFlag = null;
		dateText = null;
		flagStatus = null;
		importance = null;
		sensitivity = null;
		location = null;
		organizer = null;
		contactName = null;
		startTime = null;
		currentTag = null;
		attachmentsRaw = null;
		keys = null;
		values = null;
		if (message != null) {
			message = null;
		}
		stopTagA = null;
		stopTagB = null;
		stopTagC = null;
		stopTagD = null;
	}
	/**
	 * Parses a ranged fetch reply only when it holds two "<Status>" tokens, neither at index 0,
	 * both followed by "1", and its last token is not "<Total>"; otherwise it returns null.
	 */
	public static MailMessage[] parseItems(Vector blocks) {
		MailMessage[] mailMessages = null;
		int strlen = 0;
		String lchkStr = null;
		String chkStr = null;
		if (blocks.size() > 0) {
			strlen = blocks.indexOf("<Status>");

			// The second status is searched from the position after the first, so one "<Status>"
			// alone leaves endIndex at -1.
			int endIndex = blocks.indexOf("<Status>", strlen + 1);
			if (strlen > 0 && endIndex > 0) {
				lchkStr = blocks.elementAt(strlen + 1).toString();
				chkStr = blocks.elementAt(endIndex + 1).toString();
				if (lchkStr.equals("1")
						&& chkStr.equals("1")) {
					if (!blocks.lastElement().equals("<Total>")) {
						mailMessages = parseBlocks(blocks);
					}
				}
			}
		}
		new StringBuilder("").append(mailMessages);
		return mailMessages;
	}
	/**
	 * Builds a list with fixed positions: an empty entry, the <OofState> value, then for each
	 * <AppliesTo...> section present four entries (empty, "1" or "0", empty, reply text or ""),
	 * and finally empty, start time, empty, end time.
	 */
	public static Vector extractFields(Vector sync) {
		Vector messages = new Vector();
		String message = "";
		int vectorSize = sync.size();
		message = "";
		messages.add(message);
		// If "<OofState>" is missing, indexOf gives -1 and element 0 is taken.
		message = sync.elementAt(sync.indexOf("<OofState>") + 1).toString();
		messages.add(message);
		int indexToCalendar = sync.indexOf("<AppliesToInternal>");
		int indexToHTML = sync.indexOf("<AppliesToExternalKnown>");
		int indexToOrgName = sync.indexOf("<AppliesToExternalUnknown>");
		int indexToContent = sync.indexOf("<StartTime>");
		int indexToAttachMents = sync.indexOf("<EndTime>");
		// For ["<OofState>", "1", "<AppliesToInternal>", "<Enabled>", "1", "<ReplyMessage>",
		// "Away"] the section starts at 2, element 4 is "1" so "1" is added, element 5 is
		// "<ReplyMessage>" and "Away" is added.
		if (indexToCalendar > 0) {
			message = "";
			messages.add(message);
			if (sync.elementAt(indexToCalendar + 2).equals("1")) {
				messages.add("1");
			} else {
				messages.add("0");
			}
			message = "";
			messages.add(message);
			// When the reply message is empty, the token after it is already a <BodyType> or
			// <OofMessage> tag; the regex turns that case into "" rather than the tag text.
			if (indexToCalendar + 4 < vectorSize
					&& sync.elementAt(indexToCalendar + 3).toString()
							.equals("<ReplyMessage>")
					&& !sync.elementAt(indexToCalendar + 4).toString().matches("</?(BodyType|OofMessage)>")) {
				message = sync.elementAt(indexToCalendar + 4).toString();
				messages.add(message.replaceAll("\r", ""));
			} else {
				messages.add("");
			}
		}
		if (indexToHTML > 0) {
			message = "";
			messages.add(message);
			if (sync.elementAt(indexToHTML + 2).equals("1")) {
				messages.add("1");
			} else {
				messages.add("0");
			}
			message = "";
			messages.add(message);
			if (indexToHTML + 4 < vectorSize
					&& sync.elementAt(indexToHTML + 3).toString()
							.equals("<ReplyMessage>")
					&& !sync.elementAt(indexToHTML + 4).toString().matches("</?(BodyType|OofMessage)>")) {
				message = sync.elementAt(indexToHTML + 4).toString();
				messages.add(message.replaceAll("\r", ""));
			} else {
				messages.add("");
			}
		}
		if (indexToOrgName > 0) {
			message = "";
			messages.add(message);
			if (sync.elementAt(indexToOrgName + 2).equals("1")) {
				messages.add("1");
			} else {
				messages.add("0");
			}
			message = "";
			messages.add(message);
			// Unlike the two sections above, this one first requires a non-blank token four places
			// on and compares against its trimmed text; a blank token there adds "".
			if (indexToOrgName + 4 < vectorSize
					&& sync.elementAt(indexToOrgName + 4).toString().trim()
							.length() > 0) {
				message = sync.elementAt(indexToOrgName + 4).toString().trim();
				if (message.length() > 0) {
					if (sync.elementAt(indexToOrgName + 3).toString()
							.equals("<ReplyMessage>")
							&& !message.matches("</?(BodyType|OofMessage)>")) {
						message = sync.elementAt(indexToOrgName + 4)
								.toString();
						message = message.replaceAll("\r", "");
						messages.add(message);
					} else {
						messages.add("");

					}
				}
			} else {
				messages.add("");
			}
		}
		message = "";
		messages.add(message);
		message = "";
		// Start and end times are the tokens right after <StartTime> and <EndTime>, or "" when
		// those tags are absent.
		if (indexToContent > 0) {
			message = sync.elementAt(indexToContent + 1).toString();
		}
		messages.add(message);
		message = "";
		messages.add(message);
		message = "";
		if (indexToAttachMents > 0) {
			message = sync.elementAt(indexToAttachMents + 1).toString();
		}
		messages.add(message);
		return messages;
	}
	/**
	 * Builds one MailMessage per <LongId> in a fetch reply, sized from the <Range> value, and
	 * fills each from the tags that follow it up to "</Result>".
	 */
	private static MailMessage[] parseBlocks(Vector fetchValues) {
		MailMessage[] messages = null;
		int strlen = 0;
		int intValue = 0;
		String fetchVal = fetchValues.elementAt(
				fetchValues.indexOf("<Range>") + 1).toString()
				.trim();
		fetchVal = fetchVal.trim();
		// A range of "0-9" gives start 0 and end 9, so strlen is 10 slots; a value without '-' or
		// with non-numeric parts throws here, before the try, and the exception reaches the caller
		// of parseItems.
		String[] st = fetchVal.split("-");
		short iStartLength = Short.parseShort(st[0]);
		short iEndLength = Short.parseShort(st[1]);
		strlen = iEndLength - iStartLength + 1;
		fetchVal = fetchValues.elementAt(
				fetchValues.indexOf("<Total>") + 1).toString()
				.trim();
		// The total is parsed but not kept; a non-numeric total throws to the caller before any
		// message is built.
		Integer.parseInt(fetchVal);
		messages = new MailMessage[strlen];
		try {
			String xmlValue = "";
			int objectCnt = fetchValues.size();
			// Starts at -1 so the first <LongId> fills slot 0; tags that appear before any
			// <LongId> make the array access throw, which the catch below turns into a return of
			// the empty array.
			int messageIndex = -1;
			int xmlStart = 0;
			// The walk stops early while EASSync.flgRestoring is set, returning whatever was
			// filled so far.
			while (xmlStart < objectCnt && !EASSync.flgRestoring) {
				while (true) {
					// Breaking out of this label skips the tag handling and goes straight to the
					// range check below.
					item: {
						if (!fetchValues.elementAt(xmlStart).toString()
								.equals("<Range>")) {
							String xmlKey = fetchValues.elementAt(xmlStart).toString();
							if (xmlKey.equals("<LongId>")) {
								xmlStart++;
								messageIndex++;
								// The new message is stored before the bound check, so a <LongId>
								// past the last slot throws, and the catch returns the messages
								// already read.
								messages[messageIndex] = new MailMessage();
								if (messageIndex >= strlen) {
									break item;
								}
								try {
									((MailMessage) messages[messageIndex]).setServerId(
											fetchValues.elementAt(xmlStart).toString());
								}
								catch(Exception e)
								{
								}
							} else if (xmlKey.equals("<CollectionId>")) {
								xmlStart++;
								xmlValue = fetchValues.elementAt(xmlStart).toString();
								((MailMessage) messages[messageIndex]).setCollectionId(xmlValue);
							} else if (xmlKey.equals("<To>")) {
								xmlStart++;
								xmlValue = fetchValues.elementAt(xmlStart).toString();
								((MailMessage) messages[messageIndex]).setTo(xmlValue);
							} else if (xmlKey.toString().equals("<Cc>")) {
								xmlStart++;
								xmlValue = fetchValues.elementAt(xmlStart).toString();
								((MailMessage) messages[messageIndex]).setCc(xmlValue);
							} else if (xmlKey.toString().equals("<From>")) {
								xmlStart++;
								xmlValue = fetchValues.elementAt(xmlStart).toString();
								((MailMessage) messages[messageIndex]).setFrom(xmlValue);
							} else if (xmlKey.equals("<Subject>")) {
								xmlStart++;
								xmlValue = fetchValues.elementAt(xmlStart).toString();
								((MailMessage) messages[messageIndex]).setSubject(xmlValue);
							} else if (xmlKey.equals("<ReplyTo>")) {
								xmlStart++;
								xmlValue = fetchValues.elementAt(xmlStart).toString();
								((MailMessage) messages[messageIndex]).setReplyTo(xmlValue);
							} else if (xmlKey.toString().equals("<DisplayTo>")) {
								xmlStart++;
								xmlValue = fetchValues.elementAt(xmlStart).toString();
								((MailMessage) messages[messageIndex]).setDisplayTo(xmlValue);
							} else if (xmlKey.toString().equals("<MessageClass>")) {
								xmlStart++;
								xmlValue = fetchValues.elementAt(xmlStart).toString();
								((MailMessage) messages[messageIndex]).setMessageClass(xmlValue);
							} else if (xmlKey.equals("<Categories>")) {
								// Reads tokens until "</Categories>"; a finished entry is written
								// as count, id, name and app, with separator 29 between fields and
								// 30 after each entry, and an empty result leaves the message's
								// categories unset.
								String category_name = "";
								String category_app = "";
								String category_id = "";
								int catCount = 0;
								StringBuffer category_names = new StringBuffer();
								do {
									xmlStart++;
									xmlValue = fetchValues.elementAt(xmlStart)
											.toString();
									if (xmlValue.equals("<Category>")) {
										xmlStart++;
										category_id = fetchValues.elementAt(xmlStart)
												.toString();
										catCount++;
									} else if (xmlValue.equals("<Category>")) {
										xmlStart++;
										category_name = fetchValues.elementAt(xmlStart)
												.toString();
									} else if (xmlValue.equals("<Category>")) {
										xmlStart++;
										category_app = fetchValues.elementAt(xmlStart)
												.toString();
									}
									// a category entry is complete once all three parts were read
									if (category_id.length() > 0
											&& category_name.length() > 0
											&& category_app.length() > 0) {
										category_names.append(catCount);
										category_names.append("");
										category_names.append(category_id);
										category_names.append((char) 29);
										category_names.append(category_name);
										category_names.append((char) 29);
										category_names.append(category_app);
										category_names.append((char) 30);

										category_id = "";
										category_name = "";
										category_app = "";
									}
								} while (!xmlValue.equals("</Categories>"));
								String categoryNames = category_names.toString()
										.trim();
								if (categoryNames.length() > 0) {
									((MailMessage) messages[messageIndex]).setCategories(categoryNames);
								}
							} else if (xmlKey.equals("<Data>")) {
								xmlStart++;
								// Carriage returns are dropped from the body, leaving bare line
								// feeds.
								String bodyText = fetchValues.elementAt(xmlStart).toString()
										.replaceAll("\r", "");
								((MailMessage) messages[messageIndex]).setBody(bodyText);
							} else if (xmlKey.equals("<Read>")) {
								xmlStart++;
								xmlValue = fetchValues.elementAt(xmlStart).toString();
								((MailMessage) messages[messageIndex]).setRead(xmlValue);
							} else if (xmlKey.equals("<NativeBodyType>")) {
								xmlStart++;
								// Body type and estimated size must be integers; a non-numeric
								// value throws and ends the parse through the catch below.
								intValue = Integer.parseInt(fetchValues.elementAt(xmlStart)
										.toString());
								((MailMessage) messages[messageIndex]).setNativeBodyType(intValue);
							} else if (xmlKey.equals("<EstimatedDataSize>")) {
								xmlStart++;
								intValue = Integer.parseInt(fetchValues.elementAt(xmlStart)
										.toString());
								((MailMessage) messages[messageIndex]).setEstimatedSize(intValue);
							}
							// Moves past the value just read; the walk continues until the next
							// token is "</Result>", and reading past the last token throws from
							// elementAt, which the catch handles.
							xmlStart = xmlStart + 1;
							if (!fetchValues.elementAt(xmlStart).toString()
									.equals("</Result>")
									&& xmlStart < objectCnt) {
								continue;
							}
						}
					}

					// After a "</Result>" the walk steps on and restarts the outer loop while
					// slots remain; reaching "<Range>" or filling every slot returns the array.
					if (messageIndex < strlen
							&& !fetchValues.elementAt(xmlStart).toString()
									.equals("<Range>")) {
						xmlStart++;
						break;
					}
					return messages;
				}
			}
		} catch (Exception e1) {
		}
		// Slots never reached by a <LongId> stay null in the returned array.
		return messages;

	}


	/**
	 * Applies the items of a sync response to the mail store. Returns true only
	 * when storing a parsed message failed; the parser fields are cleared on every exit.
	 */
	public final synchronized boolean syncMessages(Context mCtx, Account account, Vector messages, String parentId,
			Handler Act, String serverId) {
		// One MailStore serves the whole call and is closed in the outer finally.
		MailStore mailStore = new MailStore(mCtx);
		try {
			String endTag;

			// the Class (2.5, and some 12.x servers) stands before the SyncKey
			if (!((String) messages.elementAt(3)).equals("<Class>")) {
				// The leading tokens are removed from the caller's vector itself, so the caller
				// sees it shortened; afterwards index 0 is expected to be "<SyncKey>".
				for (int i = 0; i < 3; i++) {
					messages.removeElementAt(0); // delete unwanted
													// values
				}
			} else {
				for (int i = 0; i < 5; i++) {
					messages.removeElementAt(0); // delete unwanted
													// values

				}
			}

			// Version 2.5 replies carry the body in <Body> and may end it early with
			// <BodyTruncated>; later versions use <Data> inside <Body> and mark truncation with
			// <Truncated>.
			if (!account.getProtocolVersion().equals("2.5")) {
				stopTagA = "<Body>";
				stopTagB = "<MessageClass>";
				stopTagC = "<Data>";
				stopTagD = "<Truncated>";
				endTag = "</Add>";
			} else {
				stopTagA = "<BodyTruncated>";
				stopTagB = "<MessageClass>";
				stopTagC = "<Body>";
				stopTagD = "<Attachments>";
				endTag = "</Add>";
			}

			try {
				// Every store write below happens while the cipher is set up; the inner finally
				// clears it again on every exit.
				ScheduleManager.initCipher();
				// The header must be <SyncKey>, key, <CollectionId>, id, <Status>; any other
				// layout returns false before anything is stored.
				if (!((String) messages.elementAt(0)).toString().equals("<SyncKey>")
						|| !((String) messages.elementAt(2)).toString().equals("<CollectionId>")) {
					return false;
				}
				attachmentsRaw = ((String) messages.elementAt(3)).toString();
				if (!((String) messages.elementAt(4)).toString().equals("<Status>")) {
					return false;
				}
				// The walk starts after the status value: at 6, at 7 when a <Commands> token sits
				// at 6, or at 8 when <MoreAvailable> sits at 6. For [<SyncKey>, k, <CollectionId>,
				// c, <Status>, 1, <Commands>, <Add>] it starts at 7, on "<Add>".
				int i = 6;
				if (((String) messages.elementAt(6)).toString().equals("<MoreAvailable>")) {
					i = 8;
				} else if (((String) messages.elementAt(6)).toString().equals("<Commands>")) {
					i = 7;
				}
				int vectorSize = messages.size();
				// Each branch advances i past the tokens it used; the for loop's i++ then moves to
				// the next command.
				for (; i < vectorSize; i++) {
					try {
						currentTag = "";
						currentTag = ((String) messages.elementAt(i)).toString();
						if (currentTag.equals("<Add>")) {
							// a new item: read its fields up to the end tag and store it
							try {
								// A fresh message is filled per Add, and the fields reused across
								// items are reset so values from the previous item are not kept.
								message = new MailMessage();
								message.setCollectionId(attachmentsRaw);
								fileName = "";
								itemId = "";
								folderId = "";
								this.serverId = "";
								this.parentId = "";
								subject = "";
								sender = "";
								toAddress = "";
								bccAddress = "";
								meetingUid = "";
								contactName = "";
								startTime = "";
								// Reads tags until endTag; breaks from inside the loop leave i on
								// a token that the for loop's i++ steps past.
								while (true) {
									if (((String) messages.elementAt(i)).toString().equals(endTag)) {
										break;
									}
									String tag = ((String) messages.elementAt(i)).toString();
									if (tag.equals("<ServerId>")) {
										i++;
										itemId = ((String) messages.elementAt(i)).toString();
										// The server id identifies the mail row for later Change
										// and Delete commands.
										message.setServerId(itemId);
									} else if (!tag.equals("<ApplicationData>")) {
										if (tag.equals("<To>")) {
											i++;
											message.setTo(((String) messages.elementAt(i)).toString());
										} else if (tag.equals("<Cc>")) {
											i++;
											message.setCc(((String) messages.elementAt(i)).toString());
										} else if (tag.equals("<From>")) {
											i++;
											// The <From> value is kept with setOrganizer.
											message.setOrganizer(((String) messages.elementAt(i)).toString());
										} else if (tag.equals("<Subject>")) {
											i++;
											// The <Subject> value is kept with setStartTime.
											message.setStartTime(((String) messages.elementAt(i)).toString());
										} else if (tag.equals("<DateReceived>")) {
											// Characters 0 to 3 give the year, 5 to 6 the month
											// (less 1, as Calendar months start at 0), 8 to 9 the
											// day, 11 to 12 the hour, 14 to 15 the minute and 17
											// to 18 the second, all in GMT.
											i++;
											String dateValue = ((String) messages.elementAt(i))
													.toString();
											Calendar sTime = Calendar.getInstance();
											sTime.setTimeZone(TimeZone
													.getTimeZone("GMT"));
											sTime.set(Calendar.YEAR, Integer
													.parseInt(dateValue.substring(0, 4)));
											sTime.set(Calendar.MONTH, Integer.parseInt(dateValue
													.substring(5, 7)) - 1);
											sTime.set(Calendar.DATE, Integer.parseInt(dateValue
													.substring(8, 10)));
											sTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(dateValue
													.substring(11, 13)));
											sTime.set(Calendar.MINUTE, Integer.parseInt(dateValue
													.substring(14, 16)));
											sTime.set(Calendar.SECOND, Integer.parseInt(dateValue
													.substring(17, 19)));
											// Milliseconds run from index 20 up to the character
											// before the last; a value without that part makes
											// substring or parseInt throw, and the Add catch
											// returns true.
											sTime.set(Calendar.MILLISECOND, Integer
													.parseInt(dateValue.substring(20,
															dateValue.length() - 1)));
											long timeInMillis = sTime.getTimeInMillis();
											message.setDateReceived(timeInMillis);
										} else if (tag.equals("<EstimatedDataSize>")) {
											i++;
											startTime = ((String) messages.elementAt(i))
													.toString();
											// The size is trimmed before parsing, so surrounding
											// spaces are accepted; other non-numeric text throws
											// and ends the Add.
											message.setEstimatedSize(Integer.parseInt(((String) messages
													.elementAt(i)).toString().trim()));
										} else if (tag.equals("<DisplayTo>")) {
											i++;
											toAddress = ((String) messages.elementAt(i))
													.toString();
											message.setDisplayTo(((String) messages.elementAt(i))
													.toString());
										} else if (tag.equals("<Importance>")) {
											i++;
											// The raw text is kept as priority and its number as
											// level; a value that is not an integer gives level 0
											// instead of ending the Add.
											message.setPriority(((String) messages.elementAt(i))
													.toString());
											try {
												message.setPriorityLevel(Integer
														.parseInt(((String) messages
																.elementAt(i)).toString()));
											} catch (NumberFormatException e) {
												message.setPriorityLevel(0);
											}
										} else if (tag.equals("<Importance>")) {
											i++;
											try {
												message.setPriority(((String) messages.elementAt(i)).toString());
												message.setPriorityLevel(Integer.parseInt(((String) messages
														.elementAt(i)).toString()));
											} catch (NumberFormatException e) {
												message.setPriorityLevel(0);
											}
										} else if (tag.equals("<MessageClass>")
												|| ((String) messages.elementAt(i)).toString().equals("<MessageClass>")) {
											i++;
											message.setMessageClass(((String) messages.elementAt(i))
													.toString());
										} else if (tag.equals("<Categories>")) {

											if (categories != null) {
												categories = null;
											}
											// A new buffer is started for each <Categories>
											// element so entries from earlier items are not kept.
											categories = new StringBuffer();
											int category_count = 0;
											String category_name = "";
											String category_id = "";
											String category_app = "";
											do {
												i++;
												if (((String) messages.elementAt(i)).toString()
														.equals("<Category>")) {
													i++;
													category_count++;
													category_name = ((String) messages
															.elementAt(i)).toString();
												} else if (((String) messages.elementAt(i))
														.toString().equals("<Category>")) {
													i++;
													category_app = ((String) messages
															.elementAt(i)).toString();
												} else if (((String) messages.elementAt(i))
														.toString().equals("<Category>")) {
													i++;
													category_id = ((String) messages
															.elementAt(i)).toString();
												} else if (((String) messages.elementAt(i))
														.toString().equals("<Category>")) {
													i++;
													category_id = ((String) messages
															.elementAt(i)).toString();
												} else if (((String) messages.elementAt(i))
														.toString().equals("<Category>")) {
													i++;
													category_app = ((String) messages
															.elementAt(i)).toString();
												}
												if (category_name.length() > 0
														&& category_id.length() > 0
														&& category_app.length() > 0) {
													categories.append(category_count);
													categories.append("");
													categories.append(category_name);
													categories.append((char) 29);
													categories.append(category_id);
													categories.append((char) 29);
													categories.append(category_app);
													categories.append((char) 30);

													category_name = "";
													category_id = "";
													category_app = "";
												}
											} while (i + 1 < vectorSize
													&& !((String) messages.elementAt(i))
															.toString().equals(stopTagA)
													&& !((String) messages.elementAt(i))
															.toString().equals(stopTagB)
													&& !((String) messages.elementAt(i))
															.toString().equals(stopTagD)
													&& !((String) messages.elementAt(i))
															.toString().equals("</Categories>")
													&& !((String) messages.elementAt(i))
															.toString().equals("</ApplicationData>")
													&& !((String) messages.elementAt(i))
															.toString().equals("</Add>")
													&& !((String) messages.elementAt(i))
															.toString().equals("</Commands>"));

											// The category string is set even when no complete
											// entry was read, in which case it is empty.
											message.setCategories(categories.toString());
											if (((String) messages.elementAt(i)).toString()
													.equals(stopTagA)
													|| ((String) messages.elementAt(i))
															.toString().equals(stopTagB)
													|| ((String) messages.elementAt(i))
															.toString().equals(stopTagD)) {
												// Stepping back one lets the outer i++ land on the
												// stop tag again, so a <Body>, <MessageClass> or
												// truncation tag right after the categories is still
												// handled.
												i--;
											}

											// finish the item when the categories ran to its end
											if (!((String) messages.elementAt(i)).toString()
													.equals("</ApplicationData>")
													&& !((String) messages.elementAt(i))
															.toString().equals("</Add>")
													&& !((String) messages.elementAt(i))
															.toString().equals("</Commands>")
													&& !((String) messages.elementAt(i))
															.toString().equals("</Collection>")) {
												// When the list ran to the last token, the item ends
												// here and is stored as read so far.
												if (i + 1 >= vectorSize) {
													break;
												}
											} else {
												// At a closing tag the item is complete; stepping
												// back lets the for loop's i++ return to that
												// closing tag.
												i--;
												break;
											}
										} else if (tag.equals("<Attachments>")) {
											// name, size and file reference of each attachment, fields
											// split by 29 and entries by 30, as EmailAttachments reads them
											attachmentBuffer = new StringBuffer();
											String attSize = "";
											String attRef = "";
											fileName = "";
											while (i + 1 < vectorSize
													&& !((String) messages.elementAt(i)).equals("</Attachments>")) {
												i++;
												String attTag = (String) messages.elementAt(i);
												if (attTag.equals("<DisplayName>") || attTag.equals("<AttName>")) {
													i++;
													fileName = (String) messages.elementAt(i);
												} else if (attTag.equals("<EstimatedDataSize>") || attTag.equals("<AttSize>")) {
													i++;
													attSize = (String) messages.elementAt(i);
												} else if (attTag.equals("<FileReference>")) {
													i++;
													attRef = (String) messages.elementAt(i);
												} else if (attTag.equals("</Attachment>")) {
													// An attachment named "a.pdf" with size "2048" and
													// reference "r1" becomes a.pdf, separator 29, 2048,
													// separator 29, r1, separator 30; fields missing
													// from an entry stay empty.
													attachmentBuffer.append(fileName).append((char) 29).append(attSize)
															.append((char) 29).append(attRef).append((char) 30);
													fileName = "";
													attSize = "";
													attRef = "";
												}
											}
											// The loop stopped on "</Attachments>", which the i++
											// below steps past.
											message.setAttachmentNames(attachmentBuffer.toString());
										} else if (tag.equals(stopTagC)) {
											// stopTagC is <Data> or, for version 2.5, <Body>; the
											// token after it is the body text with carriage
											// returns removed.
											i++;
											String bodyText = ((String) messages.elementAt(i)).toString()
													.replaceAll("\r", "");
											message.setBody(bodyText);
										} else if (tag.equals(stopTagD)) {
											// A truncation tag without a body leaves the stored
											// body empty.
											message.setBody("");
										} else if (tag.equals("<Read>")) {
											i++;
											message.setRead(((String) messages.elementAt(i))
													.toString());
											// When <Read> is the last value of the item, the item
											// ends here rather than going on to the closing tag.
											if (i + 1 >= vectorSize
													|| ((String) messages.elementAt(i + 1)).toString()
															.equals("</ApplicationData>")
													|| ((String) messages.elementAt(i + 1)).toString()
															.equals("</Add>")
													|| ((String) messages.elementAt(i + 1)).toString()
															.equals("</Commands>")
													|| ((String) messages.elementAt(i + 1)).toString()
															.equals("</Collection>")) {
												break;
											}
										} else if (!tag.equals("<MeetingRequest>") && !tag.equals("</MeetingRequest>")) {
											if (tag.equals("<ThreadTopic>")) {
												// The thread topic is skipped by moving past its
												// value.
												i++;
											} else if (tag.equals("<AllDayEvent>")) {
												i++;
												message.setAllDayEvent(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<StartTime>")) {
												i++;
												// <StartTime> goes into setSender; storeMessage
												// reads it back from getSender as the event start.
												message.setSender(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<DtStamp>")) {
												i++;
												message.setDtStamp(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<EndTime>")) {
												i++;
												// <EndTime> goes into setFolder, the field
												// storeMessage reads as the event end.
												message.setFolder(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<InstanceType>")) {
												i++;
												message.setInstanceType(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<Location>")) {
												i++;
												// <Location> goes into setFlags, read back by
												// storeMessage as the location.
												message.setFlags(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<Organizer>")) {
												i++;
												// <Organizer> goes into setAttachment, where
												// storeMessage splits it into organizer email and
												// name.
												message.setAttachment(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<RecurrenceId>")) {
												i++;
												message.setRecurrenceId(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<Reminder>")) {
												i++;
												// <Reminder> goes into setLabel; storeMessage
												// divides it by 60 into minutes.
												message.setLabel(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<ResponseRequested>")) {
												i++;
												message.setResponseRequested(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<Type>")) {
												i++;
												message.setRecurrenceType(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<Interval>")) {
												i++;
												message.setRecurrenceInterval(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<Until>")) {
												i++;
												message.setRecurrenceUntil(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<Occurrences>")) {
												i++;
												message.setRecurrenceOccurrences(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<WeekOfMonth>")) {
												i++;
												message.setWeekOfMonth(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<DayOfMonth>")) {
												i++;
												message.setDayOfMonth(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<DayOfWeek>")) {
												i++;
												message.setDayOfWeek(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<MonthOfYear>")) {
												i++;
												message.setMonthOfYear(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<Sensitivity>")) {
												i++;
												message.setSensitivity(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<BusyStatus>")) {
												i++;
												message.setBusyStatus(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<TimeZone>")) {
												i++;
												message.setTimeZone(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<GlobalObjId>")) {
												i++;
												message.setGlobalObjectId(((String) messages.elementAt(i)).toString());
											} else if (tag.equals("<NativeBodyType>")) {
												i++;
												message.setNativeBodyType(Integer.parseInt(((String) messages
														.elementAt(i)).toString()));
											}
										}
									}
									// Moves to the next tag of the item; value branches have
									// already moved past their value.
									i++;
								}

								processedCount++;
								if (Act != null) {
									// Posts an empty message with what set to 6 to the caller's
									// handler once per stored item, when a handler was given.
									Act.sendEmptyMessage(6);
								}
								// Only a parent named exactly "Inbox" after trimming marks the
								// message as an Inbox message.
								if (parentId.trim().equals("Inbox")) {
									message.setFolderName("Inbox");
								} else {
									message.setFolderName("");
								}

								message.setFolderServerId(serverId);
								new StringBuilder("").append(SyncManager.syncEnabled);
								// The message also goes to the account's pendingItems list when
								// sync is on for the account in SyncManager.syncEnabled or
								// SyncScheduler.syncFlags and that list exists.
								if (((SyncManager.syncEnabled.get(account.getAccountId()) != null
										&& ((Boolean) SyncManager.syncEnabled.get(account.getAccountId()))
												.booleanValue())
										== Boolean.TRUE.booleanValue()
										|| SyncScheduler.syncFlags.get(account.getAccountId()) != null
										&& SyncScheduler.syncFlags.get(account.getAccountId()) == Boolean.TRUE)
										&& SyncManager.getInstance(account.getAccountId()).pendingItems != null) {
									SyncManager.getInstance(account.getAccountId()).pendingItems.add(message);
								}
								// For the Inbox a message is inserted only when no row with its
								// MAILID exists yet, so a repeated Add does not duplicate it;
								// other folders insert it every time.
								if (mailStore.count(
										"DB_EAS_EMAIL" + HashUtil.hashOf(account.getAccountId()), "MAILID",
										message.getServerId()) == 0
										|| !parentId.trim().equals("Inbox")) {
									if (parentId.trim().equalsIgnoreCase("Inbox")) {
										mailStore.insertMessage("DB_EAS_EMAIL" + HashUtil.hashOf(account.getAccountId()),
												message);
									} else {
										// create the store table first when it does not exist yet
										if (!mailStore.hasTable(
												"DB_EAS_EMAIL_SFOLDERS" + HashUtil.hashOf(account.getAccountId()))) {
											// The folder table has the same columns as the insert
											// below expects; a failing create is printed and the
											// insert is still tried.
											String createStatement = "create table if not exists DB_EAS_EMAIL_SFOLDERS"
													+ HashUtil.hashOf(account.getAccountId())
													+ "(MAILID TEXT, DATE INTEGER(5), sFROM TEXT, sTO TEXT, sCC TEXT, sBCC TEXT, sSUBJECT TEXT, sBODY TEXT, READ_STATUS TEXT,BODY_MORE TEXT, MAIL_CLASS TEXT, ATT_DETAILS TEXT, TRUNCATED TEXT, MAIL_SIZE INTEGER(3), ALLDAY_EVENT TEXT, START_TIME TEXT, END_TIME TEXT, INSTANCE_TYPE TEXT, LOCATION TEXT, ORGANIZER TEXT, RESPONSE_REQUESTED TEXT, SENSITIVITY TEXT, INTD_BUSY_STATUS TEXT, TIMEZONE TEXT, GLOBAL_OBJ_ID TEXT, REMINDER TEXT, COLLECTIONID TEXT, TYPEOFSEND INTEGER(1), DSKEY TEXT, PRIORITY INTEGER(1), FROM_SEARCH TEXT, RECURSIVE_TYPE TEXT, RECURSIVE_INTERVAL TEXT, RECURSIVE_OCCUR TEXT, RECURSIVE_DAYWEEK TEXT, RECURSIVE_DAYMONTH TEXT, RECURSIVE_WEEKMONTH TEXT, RECURSIVE_MONTHYEAR TEXT, RECURSIVE_UNTIL TEXT, SIGNATURE TEXT, PLAIN_TEXT TEXT, PLAIN_CHECK INTEGER(2), FOLDER_NAME TEXT, FLAG INTEGER(2), FOLDER_ID TEXT)";
											try {
												mailStore.execute(createStatement);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
										mailStore.insertMessage("DB_EAS_EMAIL_SFOLDERS" + HashUtil.hashOf(account.getAccountId()),
												message);
									}
								}

								// The finished message is released; the next Add builds a new one.
								if (message != null) {
									message = null;
								}
							} catch (Exception e) {
								e.printStackTrace();
								// Any failure while reading or storing an Add ends the whole call
								// with true; items handled before it stay stored.
								return true;
							}
						} else if (currentTag.equals("<Change>")) {
							// a changed item: collect its values and update the stored row
							i++;
							// Cleared per Change so a read or flag value from an earlier Change is
							// not applied to this item.
							ccAddress = "";
							toAddress = "";
							while (true) {
								try {
									// The values end at the next command or at the end of the
									// commands; reading past the last token throws, and the catch
									// ends the loop.
									if (((String) messages.elementAt(i)).toString().equals("</Change>")
											|| ((String) messages.elementAt(i)).toString().equals("</Commands>")
											|| ((String) messages.elementAt(i)).toString().equals("<Add>")
											|| ((String) messages.elementAt(i)).toString().equals("<Delete>")
											|| i >= vectorSize) {
										break;
									}
									if (((String) messages.elementAt(i)).toString().equals("<ServerId>")) {
										i++;
										itemId = ((String) messages.elementAt(i)).toString();
									} else if (((String) messages.elementAt(i)).toString()
											.equals("<Read>")) {
										i++;
										// The <Read> value is held in toAddress and written to
										// READ_STATUS.
										toAddress = ((String) messages.elementAt(i)).toString();
									} else if (((String) messages.elementAt(i)).toString()
											.equals("<Status>")) {
										i++;
										// The <Status> value is held in ccAddress and written to
										// FLAG; a <Flag> tag clears it.
										ccAddress = ((String) messages.elementAt(i))
												.toString();
									} else if (((String) messages.elementAt(i)).toString()
											.equals("<Flag>")) {
										ccAddress = "";
									}
								} catch (ArrayIndexOutOfBoundsException e) {
									break;
								}
								i++;
							}
							// Stepping back lets the for loop's i++ return to the stop token, so a
							// following <Add> or <Delete> is still handled.
							i--;
							Cursor objcur = mailStore.query(
									"DB_EAS_READSTATUS" + HashUtil.hashOf(account.getAccountId()), "MAILID",
									itemId);
							// A non-empty READ_STATUS or FLAG in the read-status table makes the
							// matching server value be ignored, so only the columns without such
							// an entry are updated.
							if (objcur.getCount() > 0) { // item exists
								objcur.moveToFirst();
								if (objcur.getString(objcur.getColumnIndexOrThrow(
										"READ_STATUS")) != null
										&& (((objcur.getString(objcur
												.getColumnIndexOrThrow("READ_STATUS")))
												.trim()).length() > 0)) {
									toAddress = "";
								}
								if (objcur.getString(objcur.getColumnIndexOrThrow(
										"FLAG")) != null
										&& (((objcur.getString(objcur
												.getColumnIndexOrThrow("FLAG")))
												.trim()).length() > 0)) {
									ccAddress = "";
								}
							}
							objcur.close();
							objcur = null;
							// the row is in the table the Add above stored it in
							String table = (parentId.trim().equals("Inbox") ? "DB_EAS_EMAIL" : "DB_EAS_EMAIL_SFOLDERS")
									+ HashUtil.hashOf(account.getAccountId());
							// Both values set update two columns, one value updates its own
							// column, and none leaves the row untouched; for example Read "1"
							// alone gives keys [READ_STATUS] and values ["1"].
							if (ccAddress.trim().length() > 0
									&& toAddress.trim().length() > 0) {

								keys = new String[2];
								values = new String[2];
								keys[0] = "READ_STATUS";
								keys[1] = "FLAG";
								values[0] = toAddress;
								values[1] = ccAddress;
								mailStore.update("MAILID",
										itemId,
										table, keys, values);
							} else if (toAddress.trim().length() > 0) {
								keys = new String[1];
								values = new String[1];
								keys[0] = "READ_STATUS";
								values[0] = toAddress;
								mailStore
										.update("MAILID", itemId,
												table, keys,
												values);
							} else if (ccAddress.trim().length() > 0) {
								keys = new String[1];
								values = new String[1];
								keys[0] = "FLAG";
								values[0] = ccAddress;
								mailStore
										.update("MAILID", itemId,
												table, keys,
												values);

							}
						} else if (currentTag.equals("<Delete>") || currentTag.equals("<SoftDelete>")) {
							// a deleted item: remove it and its attachments
							i += 2;
							itemId = ((String) messages.elementAt(i)).toString();
							// The Inbox table is used only for the Inbox with an empty server id;
							// any other case deletes from the folder table.
							if (parentId.equalsIgnoreCase("Inbox") && serverId.equalsIgnoreCase(""))
							{
								mailStore.delete("DB_EAS_EMAIL" + HashUtil.hashOf(account.getAccountId()),
										"MAILID", itemId);
							}
							else
							{
								mailStore.delete(
										"DB_EAS_EMAIL_SFOLDERS" + HashUtil.hashOf(account.getAccountId()), "MAILID",
										itemId);
							}

							// The local copy of the mail is moved to "tab_personal_deleted"
							// instead of being removed.
							mailStore.updateStatus(
									"DB_EAS_LOCAL_EMAIL" + HashUtil.hashOf(account.getAccountId()), "MAILID",
									itemId, "FOLDER_NAME", "tab_personal_deleted");
							int recordCount = mailStore.count(
									"DB_EAS_EMAIL" + HashUtil.hashOf(account.getAccountId()),
									"MAILID", itemId);
							// delete again if the item is still present
							if(recordCount>0)
							{
								mailStore.delete(
										"DB_EAS_EMAIL" + HashUtil.hashOf(account.getAccountId()), "MAILID",
										itemId);
							}
							// Stored attachments of the deleted item are removed as well.
							AttachmentProvider.deleteAttachments(mCtx, itemId);
							fileName = "";
							itemId = "";
						}
					} catch (ArrayIndexOutOfBoundsException e) {
						// A token read past the end inside a Change or Delete only resets the item
						// fields; the walk goes on with the next token.
						fileName = "";
						itemId = "";
						folderId = "";
						this.serverId = "";
						this.parentId = "";
						subject = "";
						sender = "";
						toAddress = "";
						bccAddress = "";
						ccAddress = "";
						toAddress = "";
						e.printStackTrace();
					} catch (Exception e) {
						// Other failures outside an Add are printed and the walk continues, so
						// only Add failures make the method return true.
						e.printStackTrace();
					}
				}
				// Reached when every command was handled without an Add failure.
				return false;
			} catch (NullPointerException npe) {
				npe.printStackTrace();
				// A null token or field anywhere in the walk ends the call with false.
				return false;
			} finally {
				// Runs on every exit of the walk, including the early returns above, so the fields
				// are cleared and the cipher released each time.
				clearFields();
				ScheduleManager.clearCipher();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// Closed on every path, including the early returns and the true result of a failed
			// Add.
			mailStore.close();
		}
	}
}
