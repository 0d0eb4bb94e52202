/*
 * Turns a server calendar sync reply, given as a Vector of string tokens with each tag followed by
 * its value, into calendar store changes or into a single CalendarEvent. dispatch splits the
 * tokens at <Responses> and <Commands>. Acknowledgements go to processSimple, which maps client
 * ids to server ids and clears pending temporary rows. Commands go to sync, which strips wrapper
 * tokens, runs processItems to build an event per <ServerId> and apply add, change or delete to
 * CalendarStore and reminders, then saves the new sync key. parseItem builds events the same way
 * without touching the store. All methods share instance fields as scratch state, are synchronized
 * on the one shared instance, and reset that state at the start and null it at the end.
 */
package com.galmeren.eas.calendar;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import javax.crypto.NoSuchPaddingException;

/**
 * Parser state lives in fields rather than locals, so every method that uses it is synchronized to
 * keep two parses from mixing their counters and buffers.
 */
public final class MailSyncParser {
	/**
	 * Shared instance created lazily by getInstance.
	 */
	static MailSyncParser instance = null;
	Context appContext;
	StringBuffer buffer;
	/**
	 * folderId holds the token that follows <SyncKey>, which sync saves once processing ends. The
	 * other strings are scratch values for the current token pair, attendee record and sync mode.
	 */
	String folderId = "", emptyToken = "", accountKey = "", firstValue = "", secondValue = "",
		thirdValue = "", fourthValue = "", key = "", value = "", previousKey = "",
		pendingValue = "", lastValue = "", lastName="", signValue = "", typeText = "",
		mode = "";
	/**
	 * Event being filled for the item currently scanned; a new one is created for each <ServerId>
	 * segment.
	 */
	CalendarEvent currentItem;
	/**
	 * Filled by dispatch with the parts of the input before and after the split marker.
	 */
	Vector complexItems, simpleItems;
	/**
	 * In parseItem, holds 14 entries for each recurrence exception, in a fixed order.
	 */
	Vector attachments;
	/**
	 * start, end, last and index bound the current item and the scan position. countOne to
	 * countThree count attendees of types 1 to 3. countItems counts attendee names in mode "2.5".
	 * attachCount counts <ExceptionStartTime> tags within one <Exceptions> block. markerIndex is
	 * used by sync when removing tokens.
	 */
	int total = 0, start = 0, end = 0, countItems = 0, index = 0, last = 0, type = 0,
		countOne = 0, countTwo = 0, countThree = 0, markerIndex = -1,
		 attachIndex=0,attachCount=0;

	StringBuffer textBuffer = null;

	/**
	 * Not synchronized itself; returns the single parser that all callers share.
	 */
	public static MailSyncParser getInstance() {
		if (instance == null)
			instance = new MailSyncParser();
		return instance;
	}

	/**
	 * Reads the acknowledgement part of a reply and then clears the pending local rows for the
	 * account. Any exception, such as an index past the end or a non-numeric status, is printed
	 * and ends the loop early, which also skips the cleanup at the end; the store is still closed.
	 */
	private synchronized void processSimple(Vector contents, Context context,String accountKey) {
		int l = contents.size();
        firstValue = "";
        secondValue = "";
        thirdValue = "";

		// One store per call, closed in finally.
		CalendarStore calendarStore = new CalendarStore(context);

		try {
			for (int x = 0; x < l; x++) {
				// Elements are compared to tag strings by equals, so a token matches only if it is
				// exactly "<Add>".
				if (contents.elementAt(x).equals("<Add>")) {
					// Each value follows its tag, so every other element is skipped
					x++;
					// The code assumes the fixed order client id, server id, status. For
					// ["<Add>","<ClientId>","c1","<ServerId>","s1","<Status>","1"], with x at
					// "<Add>", the steps land on "c1", "s1" and "1", and x ends on the status
					// value.
					firstValue = contents.elementAt(++x).toString().trim();
					x++;
					secondValue = contents.elementAt(++x).toString().trim();
					x++;
					thirdValue = contents.elementAt(++x).toString().trim();

					// Only status "1" records the mapping. Other statuses read the values but
					// change nothing.
					if (thirdValue.equals("1")) {
						// Drops the pending temporary row for this client id, saves the
						// client-to-server mapping in the main table and gives the stored event
						// its server id.
						calendarStore.removeRecord("DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(accountKey), "CLIENTID", firstValue);

						calendarStore.saveMapping("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(accountKey), firstValue, secondValue, "0");

						calendarStore.updateServerId(firstValue,secondValue, accountKey);

						// The shared cache key and schedule labels are reset to empty after the
						// store changes.
						CalendarCache.cacheKey = "";
						ScheduleManager.startLabel = "";
						ScheduleManager.endLabel = "";
					}
				} else if (contents.elementAt(x).equals("<Change>")) {
					// A <Change> entry reads two values at the same tag-then-value steps. If the
					// second one is non-empty and not numeric, parseInt throws and the catch ends
					// the whole call.
					x++;
					secondValue = contents.elementAt(++x).toString().trim();
					x++;
					thirdValue = contents.elementAt(++x).toString().trim();

					int t2 = -1;
					if (!thirdValue.equals(""))
						t2 = Integer.parseInt(thirdValue);

					if (t2 != 8) {
						thirdValue.equals("");
					}
				}
			}

			// Runs once after every response is read, whatever the statuses were: pending Update
			// and Delete rows are removed and the main table is reset.
			calendarStore.removeRecord("DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(accountKey), "OFF_TYPE", "Update");

			calendarStore.removeRecord("DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(accountKey), "OFF_TYPE", "Delete");

			calendarStore.resetTable("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(accountKey));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			calendarStore.close();
		}
	}

	/**
	 * Splits the command tokens into items, each running from one <ServerId> to the next, and
	 * applies each item to the store. The token just before an item's <ServerId> chooses the
	 * action. Unchecked exceptions such as a bad <AttendeeType> number leave the loop, but finally
	 * still clears the fields, empties contents, closes the store and clears the cipher.
	 */
	private synchronized void processItems(Vector contents, Handler handler,Context context,String accountKey) throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {
		// Every scratch field is reset here because the shared instance keeps values from earlier
		// calls.
		total = contents.size();
		start = 0;
		end = 0;
        countItems = 0;
		index = 0;
		last = 0;
		type = 0;
        countOne = 0; countTwo = 0; countThree = 0;
        attachIndex=0; attachCount=0;
        fourthValue = "";
        key = "";
        buffer = null;
        value = "";
        previousKey = "";
        pendingValue = "";
        lastValue = "";
        lastName=""; signValue = ""; typeText = "";
        attachments = null;
        textBuffer = null;
        currentItem = null;

		CalendarStore calendarStore = new CalendarStore(context);

		try {
			// Paired with clearCipher in finally, so the cipher is set up only while items are
			// being processed.
			ScheduleManager.initCipher();
			// If there is no <ServerId> the loop never runs, but finally still empties contents.
			start = contents.indexOf("<ServerId>");
			if (start >= 0) {
				// The restore flag is checked only between items, so an item in progress is always
				// finished and applied.
				while ((end < total) && (!EASSync.flgRestoring)) {
					buffer = new StringBuffer(); // Buffer holding the item's payload

					// For
					// ["<Add>","<ServerId>","1:1","<Subject>","Lunch","<Add>","<ServerId>","1:2"],
					// start is 1, end is 6, last is 5 and the scan covers indexes 1 to 4. The last
					// item ends at contents.size(), which also ends the outer loop.
					end = contents.indexOf("<ServerId>", start + 1);
					if (end == -1)
						end = contents.size();

					last = end - 1;
					index = start;

					if (currentItem != null)
						currentItem = null;
					currentItem = new CalendarEvent();

                    currentItem.setFlag("");
                    currentItem.setClientId("");

					while (index < last) {
						key = ((String) contents.elementAt(index)).toString();
						value = ((String) contents.elementAt(index + 1)).toString().trim();
						// The token at start-1 is the command for this item, such as "<Add>" for
						// the example item. A <ServerId> at index 0 would make this read index -1
						// and throw, so sync strips the leading tokens to leave a command before
						// each item.
						previousKey = ((String) contents.elementAt(start - 1)).toString();

						if (key.equals("<ServerId>")) {
							currentItem.setKey(value);
						} else if (key.equals("<Subject>")) {
							currentItem.setSubject(value);
						} else if (key.equals("<DtStamp>")) {
							currentItem.setDtStamp(value);
						} else if (key.equals("<UID>")) {
							currentItem.setUid(value);
						} else if (key.equals("<Location>")) {
							currentItem.setLocation(value);
						} else if (key.equals("<StartTime>")) {
							currentItem.setStart(value);
						} else if (key.equals("<EndTime>")) {
							currentItem.setEnd(value);
						} else if (key.equals("<AllDayEvent>")) {
							currentItem.setAllDay(value);
						} else if (key.equals("<Type>")) {
							currentItem.setRecurrence(value);
						} else if (key.equals("<Reminder>")) {
							currentItem.setReminder(value);
						} else if (key.equals("<TimeZone>")) {
							currentItem.setTimezone(value);
						} else if (key.equals("<OrganizerName>")) {
							currentItem.setOrganizer(value);
						} else if (key.equals("<Interval>")) {
							currentItem.setInterval(value);
						} else if (key.equals("<Occurrences>")) {
							currentItem.setOccurrences(value);
						} else if (key.equals("<DayOfWeek>")) {
							currentItem.setDayOfWeek(value);
						} else if (key.equals("<DayOfMonth>")) {
							currentItem.setDayOfMonth(value);
						} else if (key.equals("<Sensitivity>")) {
							currentItem.setVisibility(value);
						} else if (key.equals("<WeekOfMonth>")) {
							currentItem.setWeekOfMonth(value);
						} else if (key.equals("<OrganizerEmail>")) {
							currentItem.setOrganizerEmail(value);
						} else if (key.equals("<MonthOfYear>")) {
							currentItem.setMonthOfYear(value);
						} else if (key.equals("<Until>")) {
							currentItem.setUntil(value);
						} else if (key.equals("<Exceptions>")) {
							// Stored exceptions for this server id are deleted first, so the block
							// replaces them. This relies on <ServerId> already having set the key,
							// which holds because each item starts at it.
							calendarStore.deleteExceptions(currentItem.getKey(),accountKey);
							attachCount = 0;
							// Within the block, the recurrence-field setters on currentItem hold
							// the exception's values: for example ExceptionStartTime goes into
							// weekday and Deleted goes into duration. These fields are cleared on
							// each <Exception> and after the block.
							while (!key.equals("</Exceptions>")) {
								index++;
								// Stops at the item's end if no closing tag appears. The loop then
								// leaves with key not equal to </Exceptions>, so the last
								// exception is not written.
								if(index > last-1)
									break;
								key = ((String) contents.elementAt(index)).toString();
								value = ((String) contents.elementAt(index + 1)).toString().trim();

								if (key.equals("<Exception>")) {
                                    // attachCount is not reset per exception, so an exception is
                                    // written on the next <Exception> once any start time has been
                                    // seen. With two exceptions, the first <Exception> writes
                                    // nothing, the second one writes the first exception, and
                                    // </Exceptions> writes the second.
                                    if(attachCount!=0)
                                        calendarStore.insertException(currentItem,accountKey);
                                    currentItem.setSecond("");
                                    currentItem.setMinute("");
                                    currentItem.setOffset("");
                                    currentItem.setMonth("");
                                    currentItem.setWeekday("");
                                    currentItem.setDuration("");
                                    currentItem.setEndHour("");
                                    currentItem.setStartHour("");
                                    currentItem.setCount("");
                                    currentItem.setYear("");
                                    currentItem.setFrequency("");


                                } else if (key.equals("<Deleted>")) {
                                    currentItem.setDuration(value);

								} else if (key.equals("<ExceptionStartTime>")) {
                                    currentItem.setWeekday(value);
                                    attachCount++;
								} else if (key.equals("<DtStamp>")) {
                                    currentItem.setMonth(value);
								} else if (key.equals("<StartTime>")) {
                                    currentItem.setDay(value);
								} else if (key.equals("<Subject>")) {
                                    currentItem.setYear(value);
								} else if (key.equals("<Location>")) {
                                    currentItem.setStartHour(value);
								} else if (key.equals("<EndTime>")) {
                                    currentItem.setEndHour(value);
								} else if (key.equals("<Body>")) {

									// In mode "2.5" the exception body comes from <Body>, cut to
									// 5120 characters. In other modes it comes from <Data>,
									// because sync removed the <Body> wrappers. Carriage returns
									// become spaces in both cases.
									if(mode.equals("2.5")){

										if(value.length()>5120)
											value = value.substring(0,5120);
										currentItem.setMinute(value.replaceAll("\r", " "));
									}
								} else if (key.equals("<Data>")) {

									if(!mode.equals("2.5"))
										currentItem.setMinute(value.replaceAll("\r", " "));
								} else if (key.equals("<AllDayEvent>")) {
                                    currentItem.setSecond(value);
								} else if (key.equals("<BusyStatus>")) {
                                    currentItem.setOffset(value);
								} else if (key.equals("<Reminder>")) {
                                    currentItem.setFrequency(value);
								} else if (key.equals("<Sensitivity>")) {
                                    currentItem.setCount(value);
								}
							} // inner while loop

							// The token after </Exceptions> is stored as sender, then the pending
							// exception is written and the holder fields are cleared before the
							// outer scan goes on.
							if (key.equals("</Exceptions>")) {
								value = ((String) contents.elementAt(index + 1)).toString().trim();
                                currentItem.setSender(value);

                                if(attachCount!=0)
                                    calendarStore.insertException(currentItem,accountKey);
                                currentItem.setSecond("");
                                currentItem.setMinute("");
                                currentItem.setOffset("");
                                currentItem.setMonth("");
                                currentItem.setWeekday("");
                                currentItem.setDuration("");
                                currentItem.setEndHour("");
                                currentItem.setStartHour("");
                                currentItem.setCount("");
                                currentItem.setYear("");
                                currentItem.setFrequency("");
							}

						} else if (key.equals("<MeetingStatus>")) {
                            currentItem.setMeetingStatus(value);
						} else if (key.equals("<BusyStatus>")) {
                            currentItem.setBusyStatus(value);
						} else if (key.equals("<Truncated>")) {
							if (value.equals("1"))
                                currentItem.setFlag("");
						} else if (key.equals("<Data>")) {

							// In modes other than "2.5" each <Data> value is appended to the note
							// in full, with carriage returns turned into spaces.
							if(!mode.equals("2.5")) {

                                currentItem.appendNote(value.replaceAll("\r", " "));
							}
						} else if (key.equals("<Body>")) {

							// In mode "2.5" the body is cut to 5120 characters before it is
							// appended.
							if(mode.equals("2.5")){

								if(value.length()>5120){
									value = value.substring(0,5120);
                                    currentItem.setFlag("");
								}

                                currentItem.appendNote(value.replaceAll("\r", " "));
							}
						} else if (key.equals("<Attendees>")) {
							pendingValue = value;

							countItems = 0;
							countThree = 0;
							countOne = 0;
							countTwo = 0;
						} else if (key.equals("<Attendee>")) {

							lastName = "";
							lastValue = "";
							signValue = "";
							typeText = "";
						} else if (key.equals("<Email>")) {
							lastName = value;
						} else if (key.equals("<Name>")) {
							// In mode "2.5" a record is written on <Name> with empty status and
							// type, for example "a@x~Ann~~~". The sender is set from the token
							// after the first <OrganizerEmail> at or after the item start. If
							// there is none, indexOf returns -1 and element 0 is read.
							lastValue = value;
							if(mode.equals("2.5")) {
							    countItems++;

							    attachIndex=contents.indexOf("<OrganizerEmail>",start);
                                currentItem.setSender(((String) contents.elementAt(attachIndex+1)).toString().trim());

							    if(currentItem.getSender().equals(""))
							        signValue = "";

							    typeText = "";
							    buffer.append(lastName);
							    buffer.append('~');
							    buffer.append(lastValue);
							    buffer.append('~');
							    if(signValue.equals(""))
							    	signValue = "";
							    buffer.append(signValue);
							    buffer.append('~');
							    if(typeText.equals(""))
							    	typeText = "";
							    buffer.append(typeText);
							    buffer.append('~');
							}
						} else if (key.equals("<AttendeeStatus>")) {
							signValue = value;
						} else if (key.equals("<AttendeeType>")) {
							// In other modes a record is written on <AttendeeType>, for example
							// "a@x~Ann~3~1~". A non-numeric type throws NumberFormatException out
							// of the method.
							type = Integer.parseInt(((String) contents.elementAt(index + 1)).toString());

							typeText = "" + type;
							buffer.append(lastName);
							buffer.append('~');
							buffer.append(lastValue);
							buffer.append('~');
							if(signValue.equals(""))
								signValue = "";
							buffer.append(signValue);
							buffer.append('~');
							if(typeText.equals(""))
								typeText = "";
							buffer.append(typeText);
							buffer.append('~');

							// Only types 1, 2 and 3 are counted; other values are written to the
							// record but not counted.
							switch (type) {
							case 1:
								countOne++;
								break;
							case 2:
								countTwo++;
								break;
							case 3:
								countThree++;
								break;
							}
						}
						index++;
					} // while

                    start = end;

					// Attendee records are joined with '~' after each of their four fields and
					// stored as one string.
					currentItem.setAttendees(buffer.toString());

					// The ternary binds first: in mode "2.5" the test is more than 29 names;
					// otherwise it is more than 9 attendees of any one type.
					if(mode.equals("2.5") ? countItems > 29 : countOne> 9 || countTwo > 9 || countThree > 9)
                        currentItem.setFlag("");

                    currentItem.setSyncFlag("");
                    currentItem.setUploadFlag("");

					// For an add, any stored event and reminder with the same server id are
					// removed before the insert, so a repeated add replaces the event. A reminder
					// is scheduled only when an alarm is set: a single reminder if there is no
					// recurrence, otherwise scheduleEvents.
					if (previousKey.equals("<Add>")) {
						// Counts added items, and the handler gets message 9 for each one.
						ScheduleManager.frequency++;
						if (handler != null)
							handler.sendEmptyMessage(9);

						calendarStore.deleteEvent(currentItem.getKey(),accountKey);
						CalendarReminderManager.getInstance(appContext).deleteReminder(
								currentItem.getKey(),accountKey);

						calendarStore.insertEvent(currentItem,accountKey);
						if(!currentItem.getAlarm().equals("")) {
                            if(currentItem.getRecurrence().equals(""))
                                CalendarReminderManager.getInstance(appContext).scheduleReminder(currentItem, true,accountKey);
                            else {
                                String recurrence = "";
                                recurrence+=currentItem.getRecurrence();
                                CalendarReminderManager.getInstance(appContext).scheduleEvents(currentItem,accountKey);
                            }
                        }
						CalendarCache.cacheKey = "";
						if(!currentItem.getRecurrence().equals("")){
							ScheduleManager.startLabel ="";
							ScheduleManager.endLabel ="";
						}

					} else if (previousKey.equals("<Change>")) {

						if (handler != null)
							handler.sendEmptyMessage(17);
						calendarStore.updateEvent(currentItem, accountKey);
						calendarStore.removeRecord("DB_EAS_CALENDAR_TEMP" + HashUtil.hashOf(accountKey), "SERVERID", currentItem.getKey());

						if(!currentItem.getAlarm().equals("")) {
                            if(currentItem.getRecurrence().equals(""))
                                CalendarReminderManager.getInstance(appContext).scheduleReminder(currentItem, false,accountKey);
                            else {
                                // For recurring events the old reminders are deleted before
                                // scheduleEvents runs again.
                                CalendarReminderManager.getInstance(appContext).deleteReminder(currentItem.getKey(),accountKey);
                                CalendarReminderManager.getInstance(appContext).scheduleEvents(currentItem,accountKey);
                            }
                        }
						CalendarCache.cacheKey = "";
						if(!currentItem.getRecurrence().equals("")){
							ScheduleManager.startLabel ="";
							ScheduleManager.endLabel ="";
						}

					} else if (previousKey.equals("<Delete>") || previousKey.equals("<SoftDelete>")) {

						if (handler != null)
							handler.sendEmptyMessage(18);
						calendarStore.deleteEvent(currentItem.getKey(),accountKey);
						calendarStore.deleteExceptions(currentItem.getKey(),accountKey);
						CalendarReminderManager.getInstance(appContext).deleteReminder(
								currentItem.getKey(),accountKey);

						// If no remaining event has REM_STATUS FIRED, notification id 0 is
						// cancelled. "notification" is the platform's notification service name.
						Cursor cursor = calendarStore.queryEvents("REM_STATUS", "FIRED" ,accountKey);
						if (cursor.getCount() == 0) {
							NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService("notification");
							mNotificationManager.cancel(0);
						}

						cursor.close();

						CalendarCache.cacheKey = "";
						ScheduleManager.startLabel ="";
						ScheduleManager.endLabel ="";
					}
				}
			}
		} finally {
			// mode is nulled here too, so each caller must set it again before the next run; sync
			// does this.
			buffer = null;
			key = null;
			value = null;
			previousKey = null;
			pendingValue = null;
			lastValue = null;
			lastName=null; signValue = null; typeText = null;
			attachments = null;
			textBuffer = null;
			mode = null;
			currentItem = null;
			// The caller's vector is emptied even when processing fails.
			if(contents != null)
				contents.removeAllElements();
			calendarStore.close();
			ScheduleManager.clearCipher();
		}
	}

	/**
	 * Builds a CalendarEvent from the tokens using the same item splitting as processItems,
	 * without store writes. It returns the event for the last item, or null when there is no
	 * <ServerId>. Here exceptions are collected into attachments, and the closing state reset runs
	 * only when the method returns normally.
	 */
	public final synchronized CalendarEvent parseItem(Vector contents,
			Account account,String accountKey) {
		total = contents.size();
		start = 0;
		end = 0;
        countItems = 0;
		index = 0;
		last = 0;
		type = 0;
        countOne = 0; countTwo = 0; countThree = 0;
        attachIndex=0; attachCount=0;
        buffer = null;
        key = null;
        value = "";
        previousKey = "";
        pendingValue = "";
        lastValue = "";
        lastName=""; signValue = ""; typeText = "";
        attachments = null;

        // mode comes from the account here, because this method is called directly rather than
        // through sync.
        mode = account.getSyncMode().trim();
        currentItem = null;

		start = contents.indexOf("<ServerId>");

		if (start >= 0) {

			while (end < total) {
					buffer = new StringBuffer(); // Buffer holding the item's payload

					end = contents.indexOf("<ServerId>", start + 1);
					if (end == -1)
						end = contents.size();

					last = end - 1;
					index = start;

					if (currentItem != null)
						currentItem = null;

					currentItem = new CalendarEvent();

                    currentItem.setFlag("");
                    currentItem.setClientId("");

					while (index < last) {
						key = contents.elementAt(index).toString();
						value = contents.elementAt(index + 1).toString().trim();
						previousKey = contents.elementAt(start - 1).toString();

						if (key.equals("<ServerId>")) {
							currentItem.setKey(value);
						} else if (key.equals("<Subject>")) {
							currentItem.setSubject(value);
						} else if (key.equals("<DtStamp>")) {
							currentItem.setDtStamp(value);
						} else if (key.equals("<UID>")) {
							currentItem.setUid(value);
						} else if (key.equals("<Location>")) {
							currentItem.setLocation(value);
						} else if (key.equals("<StartTime>")) {
							currentItem.setStart(value);
						} else if (key.equals("<EndTime>")) {
							currentItem.setEnd(value);
						} else if (key.equals("<AllDayEvent>")) {
							currentItem.setAllDay(value);
						} else if (key.equals("<Type>")) {
							currentItem.setRecurrence(value);
						} else if (key.equals("<Reminder>")) {
							currentItem.setReminder(value);
						} else if (key.equals("<TimeZone>")) {
							currentItem.setTimezone(value);
						} else if (key.equals("<OrganizerName>")) {
							currentItem.setOrganizer(value);
						} else if (key.equals("<Interval>")) {
							currentItem.setInterval(value);
						} else if (key.equals("<Occurrences>")) {
							currentItem.setOccurrences(value);
						} else if (key.equals("<DayOfWeek>")) {
							currentItem.setDayOfWeek(value);
						} else if (key.equals("<DayOfMonth>")) {
							currentItem.setDayOfMonth(value);
						} else if (key.equals("<Sensitivity>")) {
							currentItem.setVisibility(value);
						} else if (key.equals("<WeekOfMonth>")) {
							currentItem.setWeekOfMonth(value);
						} else if (key.equals("<OrganizerEmail>")) {
							currentItem.setOrganizerEmail(value);
						} else if (key.equals("<MonthOfYear>")) {
							currentItem.setMonthOfYear(value);
						} else if (key.equals("<Until>")) {
							currentItem.setUntil(value);
						} else if (key.equals("<Exceptions>")) {
							// Each <Exceptions> block starts a fresh list, so only the last block
							// in an item is kept.
							if (attachments != null)
								attachments = null;
							attachments = new Vector();
							attachCount = 0;
							// There is no bounds check here, so the input must contain
							// </Exceptions> before its end or elementAt throws.
							while (!key.equals("</Exceptions>")) {
								index++;
								key = contents.elementAt(index).toString();
								value = contents.elementAt(index + 1).toString().trim();

								if (key.equals("<Exception>")) {
									if(attachCount!=0){
										// Each entry adds 14 elements at offsets 0 to 13:
										// location, key, duration, weekday, month, day, year,
										// startHour, endHour, minute, second, offset, frequency,
										// count.
										attachments.addElement(currentItem.getLocation());
										attachments.addElement(currentItem.getKey());
										attachments.addElement(currentItem.getDuration());

										attachments.addElement(currentItem.getWeekday());
										attachments.addElement(currentItem.getMonth());
										attachments.addElement(currentItem.getDay());
										attachments.addElement(currentItem.getYear());
										attachments.addElement(currentItem.getStartHour());
										attachments.addElement(currentItem.getEndHour());
										attachments.addElement(currentItem.getMinute());
										attachments.addElement(currentItem.getSecond());
										attachments.addElement(currentItem.getOffset());
										attachments.addElement(currentItem.getFrequency());
										attachments.addElement(currentItem.getCount());
									}

                                    currentItem.setSecond("");
                                    currentItem.setMinute("");
                                    currentItem.setOffset("");
                                    currentItem.setMonth("");
                                    currentItem.setWeekday("");
                                    currentItem.setDuration("");
                                    currentItem.setEndHour("");
                                    currentItem.setStartHour("");
                                    currentItem.setCount("");
                                    currentItem.setYear("");
                                    currentItem.setFrequency("");

                                } else if (key.equals("<Deleted>")) {
                                    currentItem.setDuration(value);

								} else if (key.equals("<ExceptionStartTime>")) {
                                    currentItem.setWeekday(value);
                                    attachCount++;
								} else if (key.equals("<DtStamp>")) {
                                    currentItem.setMonth(value);
								} else if (key.equals("<StartTime>")) {
                                    currentItem.setDay(value);
								} else if (key.equals("<Subject>")) {
                                    currentItem.setYear(value);
								} else if (key.equals("<Location>")) {
                                    currentItem.setStartHour(value);
								} else if (key.equals("<EndTime>")) {
                                    currentItem.setEndHour(value);
								} else if (key.equals("<AllDayEvent>")) {
                                    currentItem.setSecond(value);
								} else if (key.equals("<BusyStatus>")) {
                                    currentItem.setOffset(value);
								} else if (key.equals("<Reminder>")) {
                                    currentItem.setFrequency(value);
								} else if (key.equals("<Sensitivity>")) {
                                    currentItem.setCount(value);
								}
							} // inner while loop

							if (key.equals("</Exceptions>")) {
								value = contents.elementAt(index + 1).toString().trim();
                                currentItem.setSender(value);

								if(attachCount!=0){
									attachments.addElement(currentItem.getLocation());
									attachments.addElement(currentItem.getKey());
									attachments.addElement(currentItem.getDuration());

									attachments.addElement(currentItem.getWeekday());
									attachments.addElement(currentItem.getMonth());
									attachments.addElement(currentItem.getDay());
									attachments.addElement(currentItem.getYear());
									attachments.addElement(currentItem.getStartHour());
									attachments.addElement(currentItem.getEndHour());
									attachments.addElement(currentItem.getMinute());
									attachments.addElement(currentItem.getSecond());
									attachments.addElement(currentItem.getOffset());
									attachments.addElement(currentItem.getFrequency());
									attachments.addElement(currentItem.getCount());
								}
                                currentItem.setSecond("");
                                currentItem.setMinute("");
                                currentItem.setOffset("");
                                currentItem.setMonth("");
                                currentItem.setWeekday("");
                                currentItem.setDuration("");
                                currentItem.setEndHour("");
                                currentItem.setStartHour("");
                                currentItem.setCount("");
                                currentItem.setYear("");
                                currentItem.setFrequency("");
							}
						} else if (key.equals("<MeetingStatus>")) {
                            currentItem.setMeetingStatus(value);
						} else if (key.equals("<BusyStatus>")) {
                            currentItem.setBusyStatus(value);
						} else if (key.equals("<Truncated>")) {
							if (value.equals("1"))
                                currentItem.setFlag("");
						} else if (key.equals("<Data>")) {

							// In modes other than "2.5" each <Data> value is cut to 5120
							// characters before it is appended. There is no <Body> branch here.
							if(!mode.equals("2.5")) {

								if(value.length()>5120){
									value = value.substring(0,5120);
                                    currentItem.setFlag("");
								}
                                currentItem.appendNote(value.replaceAll("\r", " "));

							}
						} else if (key.equals("<Attendees>")) {

							pendingValue = value;

							countItems = 0;
							countThree = 0;
							countOne = 0;
							countTwo = 0;
						} else if (key.equals("<Attendee>")) {

							lastName = "";
							lastValue = "";
							signValue = "";
							typeText = "";
						} else if (key.equals("<Email>")) {
							lastName = value;
						} else if (key.equals("<Name>")) {
							lastValue = value;

							if(mode.equals("2.5")) {
							    countItems++;

							    attachIndex=contents.indexOf("<OrganizerEmail>",start);
                                currentItem.setSender(contents.elementAt(attachIndex+1).toString().trim());

							    if(currentItem.getSender().equals(""))
							        signValue = "";
							    typeText = "";
							    buffer.append(lastName);
							    buffer.append('~');
							    buffer.append(lastValue);
							    buffer.append('~');
							    if(signValue.equals(""))
							    	signValue = "";
							    buffer.append(signValue);
							    buffer.append('~');
							    if(typeText.equals(""))
							    	typeText = "";
							    buffer.append(typeText);
							    buffer.append('~');
							}
						} else if (key.equals("<AttendeeStatus>")) {
							// Unlike the other values, the status is taken without trim.
							signValue = contents.elementAt(index + 1).toString();
						} else if (key.equals("<AttendeeType>")) {
							type = Integer.parseInt(contents.elementAt(index + 1).toString());
							typeText = "" + type;
							buffer.append(lastName);
							buffer.append('~');
							buffer.append(lastValue);
							buffer.append('~');
							if(signValue.equals(""))
								signValue = "";
							buffer.append(signValue);
							buffer.append('~');
							if(typeText.equals(""))
								typeText = "";
							buffer.append(typeText);
							buffer.append('~');

							switch (type) {
							case 1:
								countOne++;
								break;
							case 2:
								countTwo++;
								break;
							case 3:
								countThree++;
								break;
							}
						}
						index++;
					} // while

                    start = end;

					currentItem.setAttendees(buffer.toString());
					// The buffer is dropped once its text has been copied into the event.
					buffer = null;

					if(mode.equals("2.5") ? countItems > 29 : countOne> 9 || countTwo > 9 || countThree > 9)
                        currentItem.setFlag("");


					// Each stored entry spans 14 elements
					if(attachments!=null){
						for(int b=0; b<attachments.size(); b++){

							b=b+3;
                            currentItem.setWeekday(attachments.get(b).toString());
							b=b+1;
							b=b+1;

							if(attachments.get(b)!=null)
                                currentItem.setDay(attachments.get(b).toString());
							else
                                currentItem.setDay("");

							b=b+1;
                            currentItem.setYear(attachments.get(b).toString());
							b=b+1;
                            currentItem.setStartHour(attachments.get(b).toString());
							b=b+1;
							b=b+1;
                            currentItem.setMinute(attachments.get(b).toString());
							b=b+1;
                            currentItem.setSecond(attachments.get(b).toString());
							b=b+1;
                            currentItem.setOffset(attachments.get(b).toString());
							b=b+1;
                            currentItem.setFrequency(attachments.get(b).toString());
							b=b+1;
                            currentItem.setCount(attachments.get(b).toString());

							// The loop stops early on the entry whose day value equals accountKey;
							// otherwise the event keeps the values of the last entry.
							if(accountKey.equals(currentItem.getDay()))
								break;
						}
					}
			} // while loop
		}
		buffer = null;
		key = null;
		value = null;
		previousKey = null;
		pendingValue = null;
		lastValue = null;
		lastName=null; signValue = null; typeText = null;
		attachments = null;
		mode = null;

		// As in processItems, the caller's vector is emptied before returning.
		if(contents != null)
			contents.removeAllElements();
		return currentItem;
	}

	/**
	 * Prepares the command part of a reply and hands it to processItems. appContext is set first
	 * because reminders and notifications there use it. The sync key is saved only after all items
	 * are processed.
	 */
	public final synchronized void sync(final Context context,
			Vector contents, Account account, Handler handler)
			throws IOException, NoSuchAlgorithmException, NoSuchPaddingException {

		appContext = context;

		// The token after <SyncKey> is read only if the tag is not the first element.
		if(contents.indexOf("<SyncKey>") > 0)
			folderId = ((String)contents.elementAt(contents.indexOf("<SyncKey>")+1)).toString();


		int ix=0;
		//Eliminate Leading Data
		markerIndex = contents.indexOf("<Commands>");
		// Removes every element up to and including <Commands>. For
		// ["<Sync>","<SyncKey>","k","<Commands>","<Add>",...], markerIndex is 3, four elements go,
		// and "<Add>" becomes element 0. Without <Commands>, markerIndex is -1 and nothing is
		// removed.
		while(ix <= markerIndex){
			contents.removeElementAt(0);
			ix++;
		}

		// <ApplicationData> has no value of its own, so only the tag is removed.
		while(contents.contains("<ApplicationData>")){
			markerIndex = contents.indexOf("<ApplicationData>");
			contents.removeElementAt(markerIndex);
		}

		// Removes both the tag and the size value after it.
		while(contents.contains("<EstimatedDataSize>")){
			markerIndex = contents.indexOf("<EstimatedDataSize>");
			contents.removeElementAt(markerIndex);
			contents.removeElementAt(markerIndex);
		}

		mode = account.getSyncMode().trim();
		// In modes other than "2.5", both body tags are removed together with the token after
		// <Body>, which leaves the nested <Data> pair for processItems to read.
		if(!mode.equals("2.5")){
			while(contents.contains("</Body>")){
				markerIndex = contents.indexOf("</Body>");
				contents.removeElementAt(markerIndex);
			}
		}

		while(!mode.equals("2.5") && contents.contains("<Body>")){
			markerIndex = contents.indexOf("<Body>");
			contents.removeElementAt(markerIndex);
			contents.removeElementAt(markerIndex);
		}

		markerIndex=0;

		processItems(contents, handler,context, account.getAccountId());

		// The key is not saved during a restore, or when the token after <SyncKey> was itself a
		// tag.
		if((!EASSync.flgRestoring) && (!folderId.startsWith("<")))
			FolderSyncStore.getInstance().updateSyncKey(context, "Calendar", folderId,account.getAccountId(),null);

		folderId = null;

	}

	/**
	 * Splits a full reply into an acknowledgement part and a command part and processes the
	 * acknowledgements first. Every exception is caught and ignored. The caller's vector is always
	 * emptied in finally.
	 */
	public final synchronized void dispatch(Context context,
			Vector contents, Account account, Handler handler) {
		appContext = context;
		boolean complex, simple;


		simpleItems = new Vector();
		complexItems = new Vector();
		try
		{
			int l = contents.size();
			// A missing marker counts as index 0, which is the same as a marker at index 0.
			int t1 = contents.contains("<Responses>")?contents.indexOf("<Responses>"):0;
			int t2 = contents.contains("<Commands>")?contents.indexOf("<Commands>"):0;

			// If neither marker is found, the whole input is read as acknowledgements.
			simple = t1==0;
			complex = t2==0;

			if(simple & complex){
				processSimple(contents, context, account.getAccountId());
			}else{
				// The split falls at the later marker. With <Responses> at 5 and <Commands> at 20,
				// elements 0 to 19 go to simpleItems and 20 onward go to complexItems. With only
				// <Commands> at 12, the header 0 to 11 goes to processSimple.
				if(t2 > t1){
					for(int x=0;x<t2;x++)
						simpleItems.addElement(contents.elementAt(x).toString());
					for(int x=t2;x<l;x++)
						complexItems.addElement(contents.elementAt(x).toString());
				}else{
					for(int x=0;x<t1;x++)
						complexItems.addElement(contents.elementAt(x).toString());
					for(int x=t1;x<l;x++)
						simpleItems.addElement(contents.elementAt(x).toString());
				}
				l = complexItems.size();
				// processSimple runs before sync, so server ids from this reply's acknowledgements
				// are stored before its commands are applied.
				if(simpleItems.size()>0)
					processSimple(simpleItems, context, account.getAccountId());
				if(l>0)
					sync( context, complexItems, account, handler );
			}
		}catch(Exception ex){
		}finally{
			if(contents != null)
				contents.removeAllElements();

		}
	}

}
