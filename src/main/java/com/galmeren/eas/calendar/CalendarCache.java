package com.galmeren.eas.calendar;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Vector;

/**
 * The calendar screens' cache of the events around one day, built from the DB_EAS_CALENDAR_MAIN
 * tables (recurring events expanded through EventLoader).
 *
 * A load covers the 15 days from 7 days before to 7 days after the given yyyyMMdd key, so every
 * day of the window has its own day of month and the tables below are indexed
 * [day of month][hour of day]. Each cell holds the cell entries of one hour separated by \037; a
 * cell with no entry is null. An entry's fields are separated by \035:
 * - in the event's first hour of a day: server id, start minute, kind, end minute when the event
 *   ends in that hour (else 0), title;
 * - in its later hours: server id, end minute when the event ends in that hour (else 0), kind.
 * kind is 0 for an appointment and the meeting status otherwise. Timed events fill hourlyEvents on
 * the day they start and spanEvents on the days they run on into. All-day events go to events
 * as (day of month, server id \037 title) pairs.
 *
 * The screens read the same tables under their own names: hourlyEvents = timedCells =
 * appointmentCells, spanEvents = allDayCells = reminderCells, events = allDayEvents = dayEvents =
 * reminderPairs, rangeStart/rangeEnd = pendingDateA/pendingDateB.
 */
public final class CalendarCache {

	/** All-day pairs: day of month, then "serverId\037title" */
	public static Vector events = null;
	public static Vector allDayEvents = null;
	public static Vector dayEvents = null;
	public static Vector reminderPairs = null;

	/** Timed entries on the day the event starts */
	public static String[][] hourlyEvents = new String[32][24];
	public static String[][] timedCells = hourlyEvents;
	public static String[][] appointmentCells = hourlyEvents;

	/** Timed entries on the days after the one the event starts on */
	public static String[][] spanEvents = new String[32][24];
	public static String[][] allDayCells = spanEvents;
	public static String[][] reminderCells = spanEvents;

	/** First and last day (yyyyMMdd) of the loaded window */
	public static String rangeStart = "";
	public static String rangeEnd = "";
	public static String pendingDateA = "";
	public static String pendingDateB = "";
	/** Last day of the loaded window; PingService reloads once today reaches it */
	public static String cacheEndDate = "";

	/** The occurrences of the last load; null until a load, or after a change asks for a new one */
	public static Vector loadedData = null;
	/** Account and window of the last load; "" once a sync has changed the events */
	public static String cacheKey = "";
	/** Server id of the event last opened from the day view; "" after it was deleted */
	public static String lastEventKey = "";
	/** Server id of the entry selected in the week view */
	public static String selectedKey = null;

	/** Month view: day of month -> "hour\036title" entries separated by \037 */
	public static HashMap<String, String> cache = null;
	private static int[] monthDays = null;

	/** The device's EAS time zone blob, "" until it is looked up */
	public static String cachedValue = "";

	/** Occurrences read by the running load, dropped by clearCache/update/buildCells/flush */
	private static Vector work = null;

	private CalendarCache() {
	}

	/**
	 * Loads the window around dateKey for one account.
	 */
	public static synchronized void loadEvents(Context context, String dateKey, boolean monthOnly, String accountKey) {
		Vector accounts = new Vector();
		accounts.addElement(accountKey);
		load(context, dateKey, accounts);
	}

	public static synchronized void loadWeek(Context context, String dateKey, boolean monthOnly, String accountKey) {
		loadEvents(context, dateKey, monthOnly, accountKey);
	}

	/**
	 * Called after a sync: reloads the window around dateKey for the account.
	 */
	public static synchronized void cacheEvents(Context context, String dateKey, boolean monthOnly, String accountKey) {
		loadEvents(context, dateKey, monthOnly, accountKey);
	}

	/** Loads the current week of one account (ScheduleManager.dateKey is today) */
	public static synchronized void loadCache(Context context, String accountKey) {
		ScheduleManager.buildDateKey();
		loadEvents(context, ScheduleManager.dateKey.substring(0, 8), false, accountKey);
	}

	public static synchronized void loadCache(Context context, String dateKey, Vector accounts) {
		load(context, dateKey, accounts);
	}

	/**
	 * Loads the window around dateKey for every account in accounts and rebuilds the tables.
	 */
	public static synchronized void load(Context context, String dateKey, Vector accounts) {
		rangeStart = shiftDate(dateKey, -7);
		rangeEnd = shiftDate(dateKey, 7);
		pendingDateA = rangeStart;
		pendingDateB = rangeEnd;
		cacheEndDate = rangeEnd;
		work = new Vector();
		if (accounts != null)
			for (int i = 0; i < accounts.size(); i++)
				readAccount(context, accounts.elementAt(i).toString(), rangeStart, shiftDate(rangeEnd, 1));
		fill();
		loadedData = work;
		cacheKey = dateKey + accounts;
	}

	/**
	 * Loads one month (monthStart is yyyyMM01) for the month view's getEventDays and getEvents.
	 */
	public static synchronized void loadMonth(Context context, String monthStart, boolean monthOnly, String accountKey) {
		Calendar calendar = toCalendar(monthStart);
		calendar.add(Calendar.MONTH, 1);
		work = new Vector();
		readAccount(context, accountKey, monthStart, format(calendar));
		cache = new HashMap<String, String>();
		Vector days = new Vector();
		for (int i = 0; i < work.size(); i++) {
			CalendarEvent event = (CalendarEvent) work.elementAt(i);
			String start = event.getStartTime();
			if (start.length() < 8 || !start.substring(0, 6).equals(monthStart.substring(0, 6)))
				continue;
			Integer day = Integer.valueOf(start.substring(6, 8));
			String hour = start.length() >= 11 && !"1".equals(event.getAllDay()) ? "" + Integer.parseInt(start.substring(9, 11)) : "";
			String entry = hour.length() > 0 ? hour + "\036" + event.getTitle() : event.getTitle();
			String key = "" + day;
			cache.put(key, cache.containsKey(key) ? cache.get(key) + "\037" + entry : entry);
			if (!days.contains(day))
				days.addElement(day);
		}
		monthDays = new int[32];
		for (int i = 0; i < days.size(); i++)
			monthDays[((Integer) days.elementAt(i)).intValue()] = ((Integer) days.elementAt(i)).intValue();
	}

	/** The days of the loaded month that have events, indexed by day of month (eventDays[15] == 15) */
	public static int[] getEventDays(String monthStart) {
		return monthDays == null ? new int[0] : monthDays;
	}

	public static HashMap<String, String> getEvents() {
		return cache;
	}

	/** Drops the month's working list; the month tables stay with the caller */
	public static synchronized void release() {
		work = null;
		monthDays = null;
	}

	/** Drops the working list of the last load; the tables stay */
	public static synchronized void clearCache() {
		work = null;
	}

	public static synchronized void update() {
		work = null;
	}

	public static synchronized void buildCells() {
		work = null;
	}

	public static synchronized void flush() {
		work = null;
	}

	/**
	 * Forgets everything loaded, so the screens load again (after an initial sync of the account).
	 */
	public static synchronized void clearCache(Context context, String accountKey) {
		refreshCache();
	}

	public static synchronized void refreshCache() {
		work = null;
		events = null;
		allDayEvents = null;
		dayEvents = null;
		reminderPairs = null;
		loadedData = null;
		cacheKey = "";
		hourlyEvents = new String[32][24];
		spanEvents = new String[32][24];
		timedCells = appointmentCells = hourlyEvents;
		allDayCells = reminderCells = spanEvents;
	}

	/**
	 * The EAS time zone blob of this device, as TimeZoneHelper encodes it; looked up once and kept
	 * in cachedValue until that is cleared.
	 */
	public static synchronized String lookupTimeZone(Context context, String accountKey) {
		if (cachedValue == null || cachedValue.equals("")) {
			ScheduleManager.buildDateKey();
			TimeZoneHelper helper = TimeZoneHelper.getInstance(context);
			helper.ensureTimeZoneData();
			helper.initTimeZone(ScheduleManager.dateKey.substring(0, 8));
			cachedValue = ScheduleManager.syncType;
		}
		return cachedValue;
	}

	public static String getCachedValue(Context context, String accountKey) {
		return lookupTimeZone(context, accountKey);
	}

	/** yyyyMMdd plus days (negative goes back) */
	public static String shiftDate(String dateKey, int days) {
		Calendar calendar = toCalendar(dateKey);
		calendar.add(Calendar.DAY_OF_MONTH, days);
		return format(calendar);
	}

	public static String addDays(String dateKey, int days) {
		return shiftDate(dateKey, days);
	}

	private static Calendar toCalendar(String dateKey) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(Integer.parseInt(dateKey.substring(0, 4)), Integer.parseInt(dateKey.substring(4, 6)) - 1,
				Integer.parseInt(dateKey.substring(6, 8)));
		return calendar;
	}

	private static String format(Calendar calendar) {
		return new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
	}

	/**
	 * Adds to work every occurrence of the account's events that overlaps [from, to) (yyyyMMdd).
	 */
	private static void readAccount(Context context, String accountKey, String from, String to) {
		CalendarStore store = new CalendarStore(context);
		Cursor cursor = null;
		try {
			cursor = store.fetchAllEvents("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(accountKey));
			if (cursor.moveToFirst()) {
				do {
					try {
					CalendarEvent event = new CalendarEvent();
					event.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("TITLE")));
					event.setServerId(cursor.getString(cursor.getColumnIndexOrThrow("SERVERID")));
					event.setTimezone(cursor.getString(cursor.getColumnIndexOrThrow("TIMEZONE")));
					event.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("STARTTIME")));
					event.setEndTime(cursor.getString(cursor.getColumnIndexOrThrow("ENDTIME")));
					event.setRecurType(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_TYPE")));
					event.setRecurInterval(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INTERVAL")));
					event.setRecurOccurrence(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
					event.setRecurDayOfWeek(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
					event.setRecurDayInMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
					event.setRecurInstance(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
					event.setRecurMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_MONTH")));
					event.setRecurUntil(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_UNTIL")));
					event.setAllDay(cursor.getString(cursor.getColumnIndexOrThrow("ALL_DAY")));
					event.setMeetingStatus(cursor.getString(cursor.getColumnIndexOrThrow("MEETING_STATUS")));
					if (event.getRecurType().trim().length() == 0) {
						if (overlaps(event, from, to))
							work.addElement(event);
					} else {
						CalendarEvent[] occurrences = new EventLoader(context).queryEvents(event, from + "T000000Z", to + "T000000Z");
						if (occurrences != null)
							for (int i = 0; i < occurrences.length; i++)
								if (occurrences[i] != null && overlaps(occurrences[i], from, to)) {
									occurrences[i].setTitle(event.getTitle());
									occurrences[i].setAllDay(event.getAllDay());
									occurrences[i].setMeetingStatus(event.getMeetingStatus());
									work.addElement(occurrences[i]);
								}
					}
					} catch (Exception e) {
						// a row that cannot be read or expanded is left out; the rest are still read
						e.printStackTrace();
					}
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			// a missing table (account without calendar) leaves the account out
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			store.close();
		}
	}

	private static boolean overlaps(CalendarEvent event, String from, String to) {
		String start = event.getStartTime();
		String end = event.getEndTime();
		if (start.length() < 8)
			return false;
		if (end.length() < 8)
			end = start;
		return start.substring(0, 8).compareTo(to) < 0 && end.compareTo(from) > 0;
	}

	/**
	 * Builds the tables from work.
	 */
	private static void fill() {
		hourlyEvents = new String[32][24];
		spanEvents = new String[32][24];
		timedCells = appointmentCells = hourlyEvents;
		allDayCells = reminderCells = spanEvents;
		Vector pairs = new Vector();
		for (int i = 0; i < work.size(); i++) {
			CalendarEvent event = (CalendarEvent) work.elementAt(i);
			String id = event.getServerId();
			String kind = event.getMeetingStatus().trim().length() == 0 ? "0" : event.getMeetingStatus().trim();
			try {
				Integer.parseInt(kind);
			} catch (NumberFormatException e) {
				kind = "0";
			}
			Calendar start = toCalendar(event.getStartTime());
			setTime(start, event.getStartTime());
			Calendar end = toCalendar(event.getEndTime().length() >= 8 ? event.getEndTime() : event.getStartTime());
			setTime(end, event.getEndTime().length() >= 8 ? event.getEndTime() : event.getStartTime());
			if ("1".equals(event.getAllDay().trim())) {
				// one pair for each day of the window the event covers
				Calendar day = toCalendar(event.getStartTime());
				do {
					String key = format(day);
					if (key.compareTo(rangeStart) >= 0 && key.compareTo(rangeEnd) <= 0) {
						pairs.addElement("" + day.get(Calendar.DAY_OF_MONTH));
						pairs.addElement(id + "\037" + event.getTitle());
					}
					day.add(Calendar.DAY_OF_MONTH, 1);
				} while (day.before(end));
				continue;
			}
			// the last minute the event covers decides its last hour
			Calendar last = (Calendar) end.clone();
			if (last.after(start))
				last.add(Calendar.MINUTE, -1);
			Calendar hour = (Calendar) start.clone();
			hour.set(Calendar.MINUTE, 0);
			hour.set(Calendar.SECOND, 0);
			boolean first = true;
			String startDay = format(start);
			String lastDay = "";
			while (!hour.after(last)) {
				String key = format(hour);
				if (key.compareTo(rangeEnd) > 0)
					break;
				boolean endsHere = end.get(Calendar.HOUR_OF_DAY) == hour.get(Calendar.HOUR_OF_DAY)
						&& format(end).equals(key);
				String endMinute = endsHere ? "" + end.get(Calendar.MINUTE) : "0";
				if (key.compareTo(rangeStart) >= 0) {
					String[][] table = key.equals(startDay) ? hourlyEvents : spanEvents;
					String entry;
					if (first || !key.equals(lastDay))
						entry = id + "\035" + (first ? start.get(Calendar.MINUTE) : 0) + "\035" + kind + "\035"
								+ endMinute + "\035" + event.getTitle();
					else
						entry = id + "\035" + endMinute + "\035" + kind;
					int d = hour.get(Calendar.DAY_OF_MONTH);
					int h = hour.get(Calendar.HOUR_OF_DAY);
					table[d][h] = table[d][h] == null ? entry : table[d][h] + "\037" + entry;
					lastDay = key;
				}
				first = false;
				hour.add(Calendar.HOUR_OF_DAY, 1);
			}
		}
		events = allDayEvents = dayEvents = reminderPairs = pairs;
	}

	/** Sets HH:mm:ss from characters 9-14 of a yyyyMMdd'T'HHmmss time, when present */
	private static void setTime(Calendar calendar, String time) {
		try {
			if (time.length() >= 15) {
				calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time.substring(9, 11)));
				calendar.set(Calendar.MINUTE, Integer.parseInt(time.substring(11, 13)));
				calendar.set(Calendar.SECOND, Integer.parseInt(time.substring(13, 15)));
			}
		} catch (NumberFormatException e) {
		}
	}
}
