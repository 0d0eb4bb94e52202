/*
 * Carries one calendar event's values as strings between the parsers, the store and the screens.
 * Every String setter turns null into "", so getters never return null. Several accessor names
 * share one field, so writing through any of them changes what all of them read. Beyond the plain
 * accessors, the class parses an integer status from text and turns the stored start and end
 * strings into epoch milliseconds through toMillis, which returns 0 for any value it cannot read.
 */
package com.galmeren.eas.calendar;

import java.util.Calendar;

/**
 * One calendar event as the sync parsers, CalendarStore and the calendar screens pass it around.
 * Every value is kept as text, the way the DB_EAS_CALENDAR_* columns hold it; a new event has
 * every value empty but its status, which is that of an event parsed from the server. The
 * parsers, the store and the screens use different names for the same
 * column (getSubject and getTitle, getStartDate and getStartTime, ...): each such group of names
 * reads and writes one field. MailSyncParser fills the exception columns under short names
 * (duration, weekday, month, ...), in the order of the exception table.
 */
public class CalendarEvent {
	/** Subject (TITLE column) */
	private String title = "";
	/** Server id (SERVERID); MailSyncParser calls it the item key */
	private String serverId = "";
	/** EAS time zone blob (TIMEZONE); start and end share it */
	private String timezone = "";
	/** Start, yyyyMMdd'T'HHmmss[Z] (STARTTIME) */
	private String startTime = "";
	/** End, same format (ENDTIME) */
	private String endTime = "";
	/** UID of the event (USERID, UID in the exception table) */
	private String userId = "";
	/** ORGANIZER_NAME */
	private String organizerName = "";
	/** ORGANIZER_EMAIL */
	private String organizerEmail = "";
	/** Recurrence type 0-6, empty for a single event (RECUR_TYPE) */
	private String recurType = "";
	/** RECUR_INTERVAL */
	private String recurInterval = "";
	/** RECUR_OCCURRENCE */
	private String recurOccurrence = "";
	/** Weekday mask (RECUR_DAY_OF_WEEK) */
	private String recurDayOfWeek = "";
	/** RECUR_DAY_IN_MONTH */
	private String recurDayInMonth = "";
	/** Week of the month (RECUR_INSTANCE) */
	private String recurInstance = "";
	/** Month of the year (RECUR_MONTH) */
	private String recurMonth = "";
	/** RECUR_UNTIL */
	private String recurUntil = "";
	/** "1" for an all-day event (ALL_DAY) */
	private String allDay = "";
	/** Minutes before the start, empty for none (REMINDER) */
	private String reminder = "";
	/** MEETING_STATUS */
	private String meetingStatus = "";
	/** LOCATION */
	private String location = "";
	/** DtStamp (TIMESTAMP) */
	private String timestamp = "";
	/** Body text (NOTES) */
	private String notes = "";
	/** SENSITIVITY */
	private String sensitivity = "";
	/** BUSY_STATUS */
	private String busyStatus = "";
	/** ATTENDEES */
	private String attendees = "";
	/** EVENT_STATUS: "0" as the server holds it, "1" added and "2" changed on the phone */
	private String eventStatus = "0";
	/** EDITABLE */
	private String editable = "";
	/** Reminder ringtone uri (EVENT_TONE) */
	private String eventTone = "";
	/** "Yes" or "No" (EVENT_VIB) */
	private String eventVib = "";
	private String categories = "";
	/**
	 * Written by setResponseStatus and setResponseType, and read only through getResponseType.
	 */
	private String responseStatus = "";
	private String responseRequested = "";
	private String replyTime = "";
	private String bodyType = "";
	private String proposalsDisallowed = "";
	private String deleted = "";
	private String exceptions = "";
	private String accountId = "";
	private String folderId = "";
	private String calendarId = "";
	private String eventId = "";
	/** CLIENTID of a temp-table row */
	private String clientId = "";
	private String sender = "";
	private String priority = "";
	private String payload = "";
	private String flag = "";
	private String syncFlag = "";
	private String uploadFlag = "";
	/** EXCEP_DELETED */
	private String exceptionDeleted = "";
	/** Original start of the changed occurrence (EXCEP_DEL_SD) */
	private String exceptionDeletedStart = "";
	/** EXCEP_DTSTAMP */
	private String exceptionTimestamp = "";
	/** EXCEP_STIME */
	private String exceptionStartTime = "";
	/** EXCEP_SUB */
	private String exceptionSubject = "";
	/** EXCEP_LOC */
	private String exceptionLocation = "";
	/** EXCEP_ETIME */
	private String exceptionEndTime = "";
	/** EXCEP_BODY */
	private String exceptionBody = "";
	/** EXCEP_ALLDAY */
	private String exceptionAllDay = "";
	/** EXCEP_BUSY */
	private String exceptionBusyStatus = "";
	/** EXCEP_REMINDER */
	private String exceptionReminder = "";
	/** EXCEP_SENSITIVITY */
	private String exceptionSensitivity = "";
	/** Sync status of a temp-table row; 0 is a row not yet sent */
	private int status = 0;
	/** MAIL_STATUS of a temp-table row */
	private int mailStatus = 0;

	public String getTitle() {
		return title;
	}

	public void setTitle(String v) {
		// A null becomes "", as in every other String setter in this class, so callers can trim,
		// compare or concatenate any getter's result without a null check.
		title = v == null ? "" : v;
	}

	/**
	 * Subject and title are one field, so a subject set by a parser is what the title getters
	 * return.
	 */
	public String getSubject() {
		return title;
	}

	public void setSubject(String v) {
		title = v == null ? "" : v;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String v) {
		serverId = v == null ? "" : v;
	}

	/**
	 * Key and server id are one field; setting either replaces the SERVERID value.
	 */
	public String getKey() {
		return serverId;
	}

	public void setKey(String v) {
		serverId = v == null ? "" : v;
	}

	public String getTimezone() {
		return timezone;
	}

	public void setTimezone(String v) {
		timezone = v == null ? "" : v;
	}

	/**
	 * Differs from getTimezone only in the case of one letter; both read the same blob.
	 */
	public String getTimeZone() {
		return timezone;
	}

	public void setTimeZone(String v) {
		timezone = v == null ? "" : v;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String v) {
		startTime = v == null ? "" : v;
	}

	/**
	 * Returns the whole start string, time part included, not only its date.
	 */
	public String getStartDate() {
		return startTime;
	}

	public void setStartDate(String v) {
		startTime = v == null ? "" : v;
	}

	/**
	 * A third writer of the start field, beside setStartTime and setStartDate.
	 */
	public void setStart(String v) {
		startTime = v == null ? "" : v;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String v) {
		endTime = v == null ? "" : v;
	}

	/**
	 * Like getStartDate, returns the full end string with its time.
	 */
	public String getEndDate() {
		return endTime;
	}

	public void setEndDate(String v) {
		endTime = v == null ? "" : v;
	}

	public void setEnd(String v) {
		endTime = v == null ? "" : v;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String v) {
		userId = v == null ? "" : v;
	}

	/**
	 * The UID names and the user id names share one field.
	 */
	public String getUid() {
		return userId;
	}

	public void setUid(String v) {
		userId = v == null ? "" : v;
	}

	public String getOrganizerName() {
		return organizerName;
	}

	public void setOrganizerName(String v) {
		organizerName = v == null ? "" : v;
	}

	/**
	 * Returns the organizer's name; the e-mail address is kept separately in organizerEmail.
	 */
	public String getOrganizer() {
		return organizerName;
	}

	public void setOrganizer(String v) {
		organizerName = v == null ? "" : v;
	}

	public String getOrganizerEmail() {
		return organizerEmail;
	}

	public void setOrganizerEmail(String v) {
		organizerEmail = v == null ? "" : v;
	}

	public String getRecurType() {
		return recurType;
	}

	public void setRecurType(String v) {
		recurType = v == null ? "" : v;
	}

	/**
	 * getRecurType, getRecurrenceType and getRecurrence all read the one recurType field.
	 */
	public String getRecurrenceType() {
		return recurType;
	}

	public void setRecurrenceType(String v) {
		recurType = v == null ? "" : v;
	}

	public String getRecurrence() {
		return recurType;
	}

	public void setRecurrence(String v) {
		recurType = v == null ? "" : v;
	}

	public String getRecurInterval() {
		return recurInterval;
	}

	public void setRecurInterval(String v) {
		recurInterval = v == null ? "" : v;
	}

	/**
	 * Interval, recurInterval and recurrenceInterval names share one field.
	 */
	public String getInterval() {
		return recurInterval;
	}

	public void setInterval(String v) {
		recurInterval = v == null ? "" : v;
	}

	public String getRecurrenceInterval() {
		return recurInterval;
	}

	public void setRecurrenceInterval(String v) {
		recurInterval = v == null ? "" : v;
	}

	public String getRecurOccurrence() {
		return recurOccurrence;
	}

	public void setRecurOccurrence(String v) {
		recurOccurrence = v == null ? "" : v;
	}

	/**
	 * Occurrences, recurOccurrence and recurrenceOccurrences names share one field.
	 */
	public String getOccurrences() {
		return recurOccurrence;
	}

	public void setOccurrences(String v) {
		recurOccurrence = v == null ? "" : v;
	}

	public String getRecurrenceOccurrences() {
		return recurOccurrence;
	}

	public void setRecurrenceOccurrences(String v) {
		recurOccurrence = v == null ? "" : v;
	}

	public String getRecurDayOfWeek() {
		return recurDayOfWeek;
	}

	public void setRecurDayOfWeek(String v) {
		recurDayOfWeek = v == null ? "" : v;
	}

	/**
	 * The day-of-week names read and write the weekday mask in recurDayOfWeek.
	 */
	public String getDayOfWeek() {
		return recurDayOfWeek;
	}

	public void setDayOfWeek(String v) {
		recurDayOfWeek = v == null ? "" : v;
	}

	public String getRecurDayInMonth() {
		return recurDayInMonth;
	}

	public void setRecurDayInMonth(String v) {
		recurDayInMonth = v == null ? "" : v;
	}

	/**
	 * The day-of-month names read and write recurDayInMonth.
	 */
	public String getDayOfMonth() {
		return recurDayInMonth;
	}

	public void setDayOfMonth(String v) {
		recurDayInMonth = v == null ? "" : v;
	}

	public String getRecurInstance() {
		return recurInstance;
	}

	public void setRecurInstance(String v) {
		recurInstance = v == null ? "" : v;
	}

	/**
	 * Week of month is held in recurInstance.
	 */
	public String getWeekOfMonth() {
		return recurInstance;
	}

	public void setWeekOfMonth(String v) {
		recurInstance = v == null ? "" : v;
	}

	public String getRecurMonth() {
		return recurMonth;
	}

	public void setRecurMonth(String v) {
		recurMonth = v == null ? "" : v;
	}

	/**
	 * Month of year is held in recurMonth.
	 */
	public String getMonthOfYear() {
		return recurMonth;
	}

	public void setMonthOfYear(String v) {
		recurMonth = v == null ? "" : v;
	}

	public String getRecurUntil() {
		return recurUntil;
	}

	public void setRecurUntil(String v) {
		recurUntil = v == null ? "" : v;
	}

	/**
	 * Until, recurUntil and recurrenceUntil names share one field.
	 */
	public String getUntil() {
		return recurUntil;
	}

	public void setUntil(String v) {
		recurUntil = v == null ? "" : v;
	}

	public String getRecurrenceUntil() {
		return recurUntil;
	}

	public void setRecurrenceUntil(String v) {
		recurUntil = v == null ? "" : v;
	}

	public String getAllDay() {
		return allDay;
	}

	public void setAllDay(String v) {
		allDay = v == null ? "" : v;
	}

	/**
	 * Reads the same "1" or other text as getAllDay.
	 */
	public String getAllDayEvent() {
		return allDay;
	}

	public void setAllDayEvent(String v) {
		allDay = v == null ? "" : v;
	}

	public String getReminder() {
		return reminder;
	}

	public void setReminder(String v) {
		reminder = v == null ? "" : v;
	}

	/**
	 * A getter alone; the value is written through setReminder or setReminderMinutes.
	 */
	public String getAlarm() {
		return reminder;
	}

	public String getReminderMinutes() {
		return reminder;
	}

	public void setReminderMinutes(String v) {
		reminder = v == null ? "" : v;
	}

	public String getMeetingStatus() {
		return meetingStatus;
	}

	public void setMeetingStatus(String v) {
		meetingStatus = v == null ? "" : v;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String v) {
		location = v == null ? "" : v;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String v) {
		timestamp = v == null ? "" : v;
	}

	/**
	 * The DtStamp names and setModifiedTime all write the one timestamp field.
	 */
	public String getDtStamp() {
		return timestamp;
	}

	public void setDtStamp(String v) {
		timestamp = v == null ? "" : v;
	}

	public void setModifiedTime(String v) {
		timestamp = v == null ? "" : v;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String v) {
		notes = v == null ? "" : v;
	}

	/**
	 * Body, description and notes are one field; setBodyText is a fourth writer of it.
	 */
	public String getBody() {
		return notes;
	}

	public void setBody(String v) {
		notes = v == null ? "" : v;
	}

	public String getDescription() {
		return notes;
	}

	public void setDescription(String v) {
		notes = v == null ? "" : v;
	}

	public void setBodyText(String v) {
		notes = v == null ? "" : v;
	}

	public String getSensitivity() {
		return sensitivity;
	}

	public void setSensitivity(String v) {
		sensitivity = v == null ? "" : v;
	}

	/**
	 * Visibility is the sensitivity field under another name.
	 */
	public String getVisibility() {
		return sensitivity;
	}

	public void setVisibility(String v) {
		sensitivity = v == null ? "" : v;
	}

	public String getBusyStatus() {
		return busyStatus;
	}

	public void setBusyStatus(String v) {
		busyStatus = v == null ? "" : v;
	}

	public String getAttendees() {
		return attendees;
	}

	public void setAttendees(String v) {
		attendees = v == null ? "" : v;
	}

	public String getEventStatus() {
		return eventStatus;
	}

	/**
	 * Null is stored as "", not as the "0" a new event starts with.
	 */
	public void setEventStatus(String v) {
		eventStatus = v == null ? "" : v;
	}

	/**
	 * The label is the event status, so setLabel changes the "0", "1" or "2" sync state the store
	 * writes.
	 */
	public String getLabel() {
		return eventStatus;
	}

	public void setLabel(String v) {
		eventStatus = v == null ? "" : v;
	}

	public String getEditable() {
		return editable;
	}

	public void setEditable(String v) {
		editable = v == null ? "" : v;
	}

	public String getEventTone() {
		return eventTone;
	}

	public void setEventTone(String v) {
		eventTone = v == null ? "" : v;
	}

	public String getTone() {
		return eventTone;
	}

	public void setTone(String v) {
		eventTone = v == null ? "" : v;
	}

	/**
	 * getEventTone, getTone and getToneUri all return the same ringtone uri.
	 */
	public String getToneUri() {
		return eventTone;
	}

	public String getEventVib() {
		return eventVib;
	}

	public void setEventVib(String v) {
		eventVib = v == null ? "" : v;
	}

	/**
	 * Four getter names and three setter names share the eventVib field.
	 */
	public String getEventVibrate() {
		return eventVib;
	}

	public void setEventVibrate(String v) {
		eventVib = v == null ? "" : v;
	}

	public String getVibrate() {
		return eventVib;
	}

	public void setVibrate(String v) {
		eventVib = v == null ? "" : v;
	}

	public String getVibrateSetting() {
		return eventVib;
	}

	public String getCategories() {
		return categories;
	}

	public void setCategories(String v) {
		categories = v == null ? "" : v;
	}

	public void setResponseStatus(String v) {
		responseStatus = v == null ? "" : v;
	}

	public String getResponseType() {
		return responseStatus;
	}

	public void setResponseType(String v) {
		responseStatus = v == null ? "" : v;
	}

	public String getResponseRequested() {
		return responseRequested;
	}

	public void setResponseRequested(String v) {
		responseRequested = v == null ? "" : v;
	}

	public String getReplyTime() {
		return replyTime;
	}

	public void setReplyTime(String v) {
		replyTime = v == null ? "" : v;
	}

	public String getBodyType() {
		return bodyType;
	}

	public void setBodyType(String v) {
		bodyType = v == null ? "" : v;
	}

	public String getProposalsDisallowed() {
		return proposalsDisallowed;
	}

	public void setProposalsDisallowed(String v) {
		proposalsDisallowed = v == null ? "" : v;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String v) {
		deleted = v == null ? "" : v;
	}

	public String getExceptions() {
		return exceptions;
	}

	public void setExceptions(String v) {
		exceptions = v == null ? "" : v;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String v) {
		accountId = v == null ? "" : v;
	}

	public String getFolderId() {
		return folderId;
	}

	public void setFolderId(String v) {
		folderId = v == null ? "" : v;
	}

	public String getCalendarId() {
		return calendarId;
	}

	public void setCalendarId(String v) {
		calendarId = v == null ? "" : v;
	}

	public String getEventId() {
		return eventId;
	}

	public void setEventId(String v) {
		eventId = v == null ? "" : v;
	}

	public String getClientId() {
		return clientId;
	}

	public void setClientId(String v) {
		clientId = v == null ? "" : v;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String v) {
		sender = v == null ? "" : v;
	}

	public String getSenderAddress() {
		return sender;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String v) {
		priority = v == null ? "" : v;
	}

	public void setFlag(String v) {
		flag = v == null ? "" : v;
	}

	public void setSyncFlag(String v) {
		syncFlag = v == null ? "" : v;
	}

	public void setUploadFlag(String v) {
		uploadFlag = v == null ? "" : v;
	}

	public String getExceptionDeleted() {
		return exceptionDeleted;
	}

	public void setExceptionDeleted(String v) {
		exceptionDeleted = v == null ? "" : v;
	}

	/**
	 * Duration is a short name for the EXCEP_DELETED field, so setDuration overwrites what
	 * getExceptionDeleted returns.
	 */
	public String getDuration() {
		return exceptionDeleted;
	}

	public void setDuration(String v) {
		exceptionDeleted = v == null ? "" : v;
	}

	public String getExceptionDeletedStart() {
		return exceptionDeletedStart;
	}

	public void setExceptionDeletedStart(String v) {
		exceptionDeletedStart = v == null ? "" : v;
	}

	public String getExceptionDeletedStartDate() {
		return exceptionDeletedStart;
	}

	/**
	 * Weekday is a short name for EXCEP_DEL_SD, the original start of the changed occurrence.
	 */
	public String getWeekday() {
		return exceptionDeletedStart;
	}

	public void setWeekday(String v) {
		exceptionDeletedStart = v == null ? "" : v;
	}

	public void setExceptionTimestamp(String v) {
		exceptionTimestamp = v == null ? "" : v;
	}

	public String getExceptionDtStamp() {
		return exceptionTimestamp;
	}

	/**
	 * Month is a short name for EXCEP_DTSTAMP, the exception's timestamp.
	 */
	public String getMonth() {
		return exceptionTimestamp;
	}

	public void setMonth(String v) {
		exceptionTimestamp = v == null ? "" : v;
	}

	public String getExceptionStartTime() {
		return exceptionStartTime;
	}

	public void setExceptionStartTime(String v) {
		exceptionStartTime = v == null ? "" : v;
	}

	/**
	 * Day is a short name for EXCEP_STIME, the exception's start time.
	 */
	public String getDay() {
		return exceptionStartTime;
	}

	public void setDay(String v) {
		exceptionStartTime = v == null ? "" : v;
	}

	public String getExceptionSubject() {
		return exceptionSubject;
	}

	public void setExceptionSubject(String v) {
		exceptionSubject = v == null ? "" : v;
	}

	/**
	 * Year is a short name for EXCEP_SUB, the exception's subject text.
	 */
	public String getYear() {
		return exceptionSubject;
	}

	public void setYear(String v) {
		exceptionSubject = v == null ? "" : v;
	}

	public String getExceptionLocation() {
		return exceptionLocation;
	}

	public void setExceptionLocation(String v) {
		exceptionLocation = v == null ? "" : v;
	}

	/**
	 * Start hour is a short name for EXCEP_LOC, the exception's location.
	 */
	public String getStartHour() {
		return exceptionLocation;
	}

	public void setStartHour(String v) {
		exceptionLocation = v == null ? "" : v;
	}

	public String getExceptionEndTime() {
		return exceptionEndTime;
	}

	public void setExceptionEndTime(String v) {
		exceptionEndTime = v == null ? "" : v;
	}

	/**
	 * End hour is a short name for EXCEP_ETIME, the exception's end time.
	 */
	public String getEndHour() {
		return exceptionEndTime;
	}

	public void setEndHour(String v) {
		exceptionEndTime = v == null ? "" : v;
	}

	public String getExceptionBody() {
		return exceptionBody;
	}

	public void setExceptionBody(String v) {
		exceptionBody = v == null ? "" : v;
	}

	/**
	 * Minute is a short name for EXCEP_BODY, the exception's body text.
	 */
	public String getMinute() {
		return exceptionBody;
	}

	public void setMinute(String v) {
		exceptionBody = v == null ? "" : v;
	}

	public String getExceptionAllDay() {
		return exceptionAllDay;
	}

	public void setExceptionAllDay(String v) {
		exceptionAllDay = v == null ? "" : v;
	}

	/**
	 * Second is a short name for EXCEP_ALLDAY.
	 */
	public String getSecond() {
		return exceptionAllDay;
	}

	public void setSecond(String v) {
		exceptionAllDay = v == null ? "" : v;
	}

	public String getExceptionBusyStatus() {
		return exceptionBusyStatus;
	}

	public void setExceptionBusyStatus(String v) {
		exceptionBusyStatus = v == null ? "" : v;
	}

	/**
	 * Offset is a short name for EXCEP_BUSY.
	 */
	public String getOffset() {
		return exceptionBusyStatus;
	}

	public void setOffset(String v) {
		exceptionBusyStatus = v == null ? "" : v;
	}

	public String getExceptionReminder() {
		return exceptionReminder;
	}

	public void setExceptionReminder(String v) {
		exceptionReminder = v == null ? "" : v;
	}

	/**
	 * Frequency is a short name for EXCEP_REMINDER.
	 */
	public String getFrequency() {
		return exceptionReminder;
	}

	public void setFrequency(String v) {
		exceptionReminder = v == null ? "" : v;
	}

	public String getExceptionSensitivity() {
		return exceptionSensitivity;
	}

	public void setExceptionSensitivity(String v) {
		exceptionSensitivity = v == null ? "" : v;
	}

	/**
	 * Count is a short name for EXCEP_SENSITIVITY.
	 */
	public String getCount() {
		return exceptionSensitivity;
	}

	public void setCount(String v) {
		exceptionSensitivity = v == null ? "" : v;
	}

	/** Appends a body chunk to the notes */
	public void appendNote(String v) {
		// A null chunk is skipped. Chunks are joined with no separator, so appending "ab" and then
		// "cd" to empty notes gives "abcd".
		if (v != null)
			notes = notes + v;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int v) {
		status = v;
	}

	/** A status given as text; anything that is not a number counts as 0 */
	public void setStatus(String v) {
		try {
			// Surrounding spaces are trimmed, so " 2 " gives 2 while "2a" fails to parse. A null v
			// throws at trim() and also lands in the catch.
			status = Integer.parseInt(v.trim());
		} catch (Exception e) {
			// The fallback is the same 0 as a row not yet sent, so bad text cannot be told apart
			// from that state.
			status = 0;
		}
	}

	public void setMailStatus(int v) {
		mailStatus = v;
	}

	/** The start time in milliseconds, 0 when it cannot be read */
	public long getStartMillis() {
		// Only the start string is read; the timezone blob is not consulted, so the value is taken
		// as device-local time.
		return toMillis(startTime);
	}

	/** The end time in milliseconds, 0 when it cannot be read */
	public long getEndMillis() {
		// Same rules as getStartMillis, applied to the end string.
		return toMillis(endTime);
	}

	/**
	 * Reads yyyyMMdd at 0-7 and HHmmss at 9-14, or a bare yyyyMMdd as midnight, in the device
	 * zone, as TimeZoneHelper.parseMillis does (a trailing Z is not read).
	 */
	static long toMillis(String s) {
		try {
			// A fresh calendar in the device's default zone and locale.
			Calendar calendar = Calendar.getInstance();
			// clear() zeroes every field, including MILLISECOND, which the set call below does not
			// touch. Without it, the result would carry the current instant's milliseconds.
			calendar.clear();
			int hour = 0, minute = 0, second = 0;
			// Fifteen characters is yyyyMMdd, the 'T' at index 8 and HHmmss. A string of 8 to 14
			// characters keeps 00:00:00.
			if (s.length() >= 15) {
				hour = Integer.parseInt(s.substring(9, 11));
				minute = Integer.parseInt(s.substring(11, 13));
				second = Integer.parseInt(s.substring(13, 15));
			}
			// Calendar months count from 0, so "03" becomes 2 (March). A string shorter than 8
			// characters throws in substring here. Calendar.getInstance() is lenient by default,
			// so a day of "32" rolls into the next month instead of failing.
			calendar.set(Integer.parseInt(s.substring(0, 4)), Integer.parseInt(s.substring(4, 6)) - 1,
					Integer.parseInt(s.substring(6, 8)), hour, minute, second);
			return calendar.getTimeInMillis();
		} catch (Exception e) {
			// Null, short or non-digit input ends here, and callers get 0, the same value as the
			// epoch itself.
			return 0L;
		}
	}
}
