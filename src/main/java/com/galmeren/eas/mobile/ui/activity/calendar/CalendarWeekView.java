/*
 * Shows one week of calendar events as an hour-by-day grid, and lets the user move between weeks,
 * hours and single events by swipe, tap, long press, D-pad keys, menu and date picker. Event text
 * comes from CalendarCache's per-day, per-hour cell strings. buildDayGrid and fillSlots lay a
 * day's entries into numbered slot columns, stored in dayEventGrid and weekEntries. Longer loads
 * run on helper threads while a ProgressView activity is shown for a result, and onActivityResult
 * then resets the grids and redraws. selectedCal holds the cursor day and hour, viewCal the day
 * being laid out, and startHour to endHour the visible hour window. The activity also tracks a
 * trial period, and on resume it may ask for a PIN after a pause.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.database.PurchaseDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.util.TimeLabels;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

public class CalendarWeekView extends Activity implements
		GestureDetector.OnGestureListener {
	/**
	 * Set to this activity in onCreate; being static, it is shared by every instance of the class.
	 */
	private static Context appContext;
	/**
	 * Passed to SyncRunner.buildDeviceRequest when checkLicenseStatus asks for a purchase; nothing
	 * in this class assigns it.
	 */
	private static short licenseCode = -1;
	/**
	 * Both flags are static and are reset and then set by checkTrialPeriod; checkLicenseStatus
	 * reads them to decide which prompt to send.
	 */
	static boolean purchaseCheckDue = false;
	static boolean trialExpired = false;
	private GestureDetector gestureDetector;
	String messageText;
	String weekTitle;
	WeekGridView calendarView;
	/**
	 * Filled from a yyyyMMdd string, with monthIndex 0-based for Calendar; onLongPress overwrites
	 * them and then sets all three to 0, and resetToWeekStart reads whatever they hold at that
	 * moment.
	 */
	private int dayOfMonth, monthIndex, yearValue;
	float scrollOffset;
	/**
	 * Number of visible hours, recomputed before each vertical fling so the window keeps its
	 * height when shifted.
	 */
	private int hourSpan;
	/**
	 * Captured from isFinishing() in onPause; onDestroy clears ScheduleManager.monthSet only when
	 * this is false.
	 */
	private boolean finishing;
	private LinearLayout calendarContainer;
	String[] slotFields;
	/**
	 * Kept by WeekGridView while it draws: width and left edge of the current entry slice, and
	 * the minute fields of the current entry.
	 */
	float lastTouchX, lastTouchY;
	int weekDayIndex, dayCount;
	int gridWidth, gridHeight;
	float hitLeft, hitTop, hitRight, hitBottom, textOffset;
	String eventDeclaration;
	private String entryText;
	private String[] entryFields;
	private String currentEventGridRef;
	String timeLabel;
	String allDayEventsRaw, timedEventsRaw;
	int startHour, endHour;
	com.a.a.a.a.d billingHelper;
	/**
	 * Built in onCreate only when the launching intent carries extras; until then it stays null.
	 */
	PopupWindow eventPopup = null;
	View popupView;
	/**
	 * Posted with a 5000 ms delay by showEventPopup, which removes any earlier posting first.
	 */
	PopupDismissRunnable popupDismissRunnable = new PopupDismissRunnable(this);
	/**
	 * menuSearch (4) is also used as the request code for the search screen, so onActivityResult
	 * handles it as a case.
	 */
	private final int menuNew = 1, menuMonth = 2, menuDay = 3,
			menuSearch = 4, menuSelectDate = 5;
	String selectedServerId = null;
	/**
	 * Besides these, onActivityResult sees 15 for the first load and 25 for the PIN screen;
	 * requestProgress results are ignored, while requestRefresh results clear the grids and
	 * redraw.
	 */
	private final int requestNewEvent = 0, requestMonth = 1, requestClose = 2,
			requestEventView = 16, requestProgress = 17, requestRefresh = 18;
	CalendarEvent eventRecord = null;
	/**
	 * Non-blank values replace the database start or end time in loadSelectedEvent and skip its
	 * time-zone reformatting.
	 */
	String startOverride = "", endOverride = "";
	// Per day and hour: {left, right, yyyyMMdd, top, bottom} of the drawn cell
	String[][][] hitRegions = new String[8][24][5];
	// Per day and hour: "~"-separated "left&right&top&bottom&serverId" entries
	String[][] hourCellStrings = new String[8][24];
	/**
	 * dayOffset is the selected day's column, 0 for Sunday to 6 for Saturday; key moves that push
	 * it below 0 or above 6 start a week reload. lastHour is the selected hour captured at the
	 * start of each key press.
	 */
	int dayOffset = 0, currentHour = 0, lastHour = 0, tempHour = 0;
	/**
	 * Used for the date picker and also as scratch fields while showEventPopup parses start and
	 * end strings, so opening the popup changes the picker's starting date.
	 */
	int pickerYear = 0, pickerMonth = 0, pickerDay = 0;
	final Context context = this;
	/**
	 * A single tap with y below 70 and x greater than rightEdgeX - 45 loads the next week; it
	 * starts at -1.
	 */
	float rightEdgeX = -1, dragStartX = -1;
	private Vector entryList = new Vector();
	String[][] dayEventGrid = null;
	/**
	 * Indexed [Calendar.DAY_OF_WEEK][hour][slot]; DAY_OF_WEEK runs 1 to 7, so index 0 of the first
	 * dimension is not used. All three grids are replaced with empty arrays whenever the hour
	 * window or the data changes.
	 */
	String[][][] weekEntries = new String[8][25][25];
	boolean[][][] entryFlags = new boolean[8][25][25];
	/**
	 * Largest number of timed plus all-day entries in any laid-out hour of the day last built; it
	 * is the width of dayEventGrid.
	 */
	int maxSlots = 0;
	/**
	 * Per DAY_OF_WEEK copy of maxSlots; it is the upper bound when the left and right keys step
	 * slotIndex through a day's slots.
	 */
	int[] maxSlotsPerDay = new int[8];
	/**
	 * Set while a tap or long press is being handled so a second long press is ignored; cleared in
	 * onActivityResult, clearActionInProgress and the "Show Day" and "New" choices.
	 */
	boolean actionInProgress = false;
	private boolean matchFound = false;
	String slotEntry = "";
	/**
	 * Cleared on D-pad moves; while false, onKeyDown passes keys straight to the superclass until
	 * enableKeys sets it again.
	 */
	boolean keyEnabled = true;
	private String[] labels = new String[6];
	int dayEntryCount = 0, allDayEntryCount = 0;
	private ProgressDialog progressDialog = null;
	Vector timedEntries = new Vector();
	Vector allDayEntries = new Vector();
	Calendar selectedCal = Calendar.getInstance();
	Calendar viewCal = Calendar.getInstance();
	private Calendar scratchCal1 = Calendar.getInstance();
	private Calendar scratchCal2 = Calendar.getInstance();
	private final int unusedLimit = 15;
	boolean needsRefresh = true;
	private String scrollDirection = "";
	/**
	 * -2 means no slot has been chosen since the last week load; the first left or right key press
	 * replaces it with the day's last slot or with 0.
	 */
	int slotIndex = -2;
	/**
	 * "nullnodata" marks a day change where no entry has been picked yet; otherwise it holds the
	 * first field of the chosen entry.
	 */
	String currentTitle = "";
	private String savedDate = "";
	/**
	 * rowCount is the number of hour rows buildDayGrid and fillSlots walk from startHour;
	 * selectedSlot is the hour isEntryInNextHour looks past.
	 */
	int rowCount = 11, cellHeight = 60, cellWidth = 40, selectedSlot = 0;
	private String pendingText = "";
	private String[] monthNames = { "January", "February", "March", "April",
			"May", "June", "July", "August", "September", "October",
			"November", "December" };
	/**
	 * Day-of-month numbers for Sunday to Saturday of the shown week, filled by setWeekFromDate.
	 */
	int[] weekDayDates = new int[7];
	boolean fromDayView = false;
	/**
	 * Wall-clock time of the last onPause; onResume subtracts it from the current time to get the
	 * length of the pause.
	 */
	private long pausedAtMillis = 0;
	/**
	 * Chooses which of two PIN rules onResume applies, and is reset to false once used.
	 */
	boolean resumeChecked = false;
	int pressedHour = 0;
	private boolean fromWidget = false;
	/**
	 * Whole days since the recorded trial start; it stays -1 until checkTrialPeriod has read an
	 * existing row.
	 */
	int daysSinceStart = -1;
	TextView titleView = null;
	ImageButton previousButton = null;
	ImageButton nextButton = null;
	com.a.a.a.a.o purchaseCallbackA = new PurchaseInventoryListener2(this);
	com.a.a.a.a.m purchaseCallbackB = new PurchaseStateListener2(this);
	com.a.a.a.a.k restoreCallback = new BillingSetupListener3(this);
	/**
	 * Receives message 13 or 14 from checkLicenseStatus, which may run off the UI thread.
	 */
	private Handler uiHandler = new DialogMessageHandler2(this);
	BroadcastReceiver screenReceiver = new ScreenReceiver(this);
	BroadcastReceiver wipeReceiver = new ActivityFinishReceiver(this);
	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickedListener(
			this);
	DialogInterface.OnCancelListener cancelListener = new DialogCancelListener2(
			this);

	/**
	 * Loads the row whose SERVERID equals selectedServerId from the account's calendar table,
	 * whose name is suffixed with HashUtil.keyHash(), into a fresh eventRecord. When no row
	 * matches, eventRecord keeps its previous value. Exceptions are printed, and the database is
	 * closed in every case.
	 */
	static void loadSelectedEvent(CalendarWeekView view) {
		CalendarStore db = new CalendarStore(view);
		try {
			Cursor cursor = db.queryByColumn("DB_EAS_CALENDAR_MAIN"
					+ HashUtil.keyHash(), "SERVERID", view.selectedServerId);
			if (cursor.moveToFirst()) {
				view.eventRecord = new CalendarEvent();
				view.eventRecord.setNotes(cursor.getString(cursor
						.getColumnIndexOrThrow("NOTES")));
				view.eventRecord.setTitle(cursor.getString(cursor
						.getColumnIndexOrThrow("TITLE")));
				view.eventRecord.setAllDay(""
						+ cursor.getInt(cursor.getColumnIndexOrThrow("ALL_DAY")));
				// A non-blank override is used as is. Only times read from the database go through
				// TimeZoneHelper.formatTimeWithBase.
				if (view.startOverride.trim().length() == 0) {
					view.eventRecord.setStartTime(cursor.getString(cursor
							.getColumnIndexOrThrow("STARTTIME")));
				} else {
					view.eventRecord.setStartTime(view.startOverride);
				}
				if (view.endOverride.trim().length() == 0) {
					view.eventRecord.setEndTime(cursor.getString(cursor
							.getColumnIndexOrThrow("ENDTIME")));
				} else {
					view.eventRecord.setEndTime(view.endOverride);
				}
				// This runs after the raw database strings are stored, because getStartMillis and
				// getEndMillis are computed from the times just set; only times taken from the
				// database get reformatted.
				if (view.startOverride.trim().length() == 0) {
					view.eventRecord.setStartTime(TimeZoneHelper.getInstance(
							view.context).formatTimeWithBase(
							view.eventRecord.getStartMillis(), false,
							view.eventRecord.getStartTime()));
				}
				if (view.endOverride.trim().length() == 0) {
					view.eventRecord.setEndTime(TimeZoneHelper.getInstance(
							view.context).formatTimeWithBase(
							view.eventRecord.getEndMillis(), false,
							view.eventRecord.getEndTime()));
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Fills the popup from eventRecord and shows it at the bottom of the grid. The earlier dismiss
	 * callback is removed first so an old 5 s timer cannot close the new popup early.
	 */
	static void showEventPopup(CalendarWeekView view) {
		view.calendarView.getHandler().removeCallbacks(
				view.popupDismissRunnable);
		// Titles longer than 25 characters are cut to 22 characters plus "...", which keeps them
		// at 25; for example a 30-character title shows its first 22 characters and then the dots.
		String title = view.eventRecord.getTitle();
		if (title.length() > 25) {
			title = title.substring(0, 22) + "...";
		}
		// An empty title, whether stored empty or not, is shown as "No Title".
		if (title.length() <= 0) {
			title = "No Title";
		}
		((TextView) view.popupView.findViewById(R.id.event_title))
				.setText(title == null && title == "" ? "" : title);
		((ImageView) view.popupView.findViewById(R.id.reminder_icon))
				.setVisibility(view.eventRecord.getReminder().length() > 0 ? View.VISIBLE
						: View.GONE);
		((ImageView) view.popupView.findViewById(R.id.repeat_icon))
				.setVisibility(view.eventRecord.getRecurrence().length() > 0 ? View.VISIBLE
						: View.GONE);
		// Both strings are read as yyyyMMdd, one more character, then HHmm at offsets 9 to 12;
		// when either string is empty, the time line is set to null.
		String startTime = view.eventRecord.getStartTime();
		String endTime = view.eventRecord.getEndTime();
		Calendar startCal = Calendar.getInstance();
		Calendar endCal = Calendar.getInstance();
		String timeText;
		if (startTime.length() != 0 && endTime.length() != 0) {
			view.timeLabel = null;
			view.pickerYear = Integer.parseInt(startTime.substring(0, 4));
			view.pickerMonth = Integer.parseInt(startTime.substring(4, 6));
			// Calendar months are 0-based, so the parsed month 1 to 12 is lowered by one.
			view.pickerMonth--;
			view.pickerDay = Integer.parseInt(startTime.substring(6, 8));
			int startHourValue = Integer.parseInt(startTime.substring(9, 11));
			int startMinuteValue = Integer.parseInt(startTime.substring(11, 13));
			startCal.set(view.pickerYear, view.pickerMonth, view.pickerDay,
					startHourValue, startMinuteValue);
			view.pickerYear = Integer.parseInt(endTime.substring(0, 4));
			view.pickerMonth = Integer.parseInt(endTime.substring(4, 6));
			view.pickerMonth--;
			view.pickerDay = Integer.parseInt(endTime.substring(6, 8));
			int endHourValue = Integer.parseInt(endTime.substring(9, 11));
			int endMinuteValue = Integer.parseInt(endTime.substring(11, 13));
			endCal.set(view.pickerYear, view.pickerMonth, view.pickerDay,
					endHourValue, endMinuteValue);
			int startMinute = startCal.get(Calendar.MINUTE);
			String startMinutes;
			// Minutes are zero-padded to two digits, so minute 5 becomes "05".
			if (startMinute < 10) {
				startMinutes = "0" + startMinute;
			} else {
				startMinutes = String.valueOf(startMinute);
			}
			int endMinute = endCal.get(Calendar.MINUTE);
			String endMinutes;
			if (endMinute < 10) {
				endMinutes = "0" + endMinute;
			} else {
				endMinutes = String.valueOf(endMinute);
			}
			// Four label forms are chosen in order: start and end on the same date; otherwise an
			// all-day event (flag not "0") shown with 00:00 times; otherwise the same month and
			// year; otherwise a form that also shows both years.
			if (endCal.get(Calendar.DAY_OF_MONTH) == startCal.get(Calendar.DAY_OF_MONTH)
					&& endCal.get(Calendar.MONTH) == startCal.get(Calendar.MONTH)
					&& endCal.get(Calendar.YEAR) == startCal.get(Calendar.YEAR)) {
				// Calendar.HOUR is 0 for both midnight and noon, so the parsed 24-hour value
				// decides: "12" gives 12 and "00" gives 0, while a start at "14" gives HOUR 2 with
				// PM. The day name uses DAY_OF_WEEK - 1 because the name arrays start at Sunday =
				// 0.
				view.timeLabel = new StringBuilder()
						.append(Integer.toString(startCal.get(Calendar.HOUR) == 0 ? startHourValue == 12 ? 12 : 0
								: startCal.get(Calendar.HOUR)))
						.append(":").append(startMinutes)
						.append(startCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(" - ")
						.append(Integer.toString(endCal.get(Calendar.HOUR) == 0 ? endHourValue == 12 ? 12 : 0
								: endCal.get(Calendar.HOUR)))
						.append(":").append(endMinutes)
						.append(endCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ")
						.append(TimeLabels.shortDayNames[endCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
						.append(TimeLabels.shortMonthNames[endCal.get(Calendar.MONTH)]).append(" ")
						.append(Integer.toString(startCal.get(Calendar.DAY_OF_MONTH))).append(" ")
						.toString();
			} else if (!view.eventRecord.getAllDay().equals("0")) {
				// In the all-day form, both times are written as the literal 00:00, with only the
				// AM or PM suffix and the dates taken from the calendars.
				view.timeLabel = new StringBuilder("00:00")
						.append(startCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ")
						.append(TimeLabels.shortDayNames[startCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
						.append(TimeLabels.shortMonthNames[startCal.get(Calendar.MONTH)]).append(" ")
						.append(Integer.toString(startCal.get(Calendar.DAY_OF_MONTH))).append("  - 00:00")
						.append(endCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ")
						.append(TimeLabels.shortDayNames[endCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
						.append(TimeLabels.shortMonthNames[endCal.get(Calendar.MONTH)]).append(" ")
						.append(Integer.toString(endCal.get(Calendar.DAY_OF_MONTH))).append(" ")
						.toString();
			} else if (endCal.get(Calendar.MONTH) == startCal.get(Calendar.MONTH)
					&& endCal.get(Calendar.YEAR) == startCal.get(Calendar.YEAR)) {
				// Same month and year but different days: each side shows its own time, day name,
				// month and day of month.
				view.timeLabel = new StringBuilder()
						.append(Integer.toString(startCal.get(Calendar.HOUR) == 0 ? startHourValue == 12 ? 12 : 0
								: startCal.get(Calendar.HOUR)))
						.append(":").append(startMinutes)
						.append(startCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ")
						.append(TimeLabels.shortDayNames[startCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
						.append(TimeLabels.shortMonthNames[startCal.get(Calendar.MONTH)]).append(" ")
						.append(Integer.toString(startCal.get(Calendar.DAY_OF_MONTH))).append("  - ")
						.append(Integer.toString(endCal.get(Calendar.HOUR) == 0 ? endHourValue == 12 ? 12 : 0
								: endCal.get(Calendar.HOUR)))
						.append(":").append(endMinutes)
						.append(endCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ")
						.append(TimeLabels.shortDayNames[endCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
						.append(TimeLabels.shortMonthNames[endCal.get(Calendar.MONTH)]).append(" ")
						.append(Integer.toString(endCal.get(Calendar.DAY_OF_MONTH))).append(" ")
						.toString();
			} else {
				// Month or year differs: both sides add the year after the day of month.
				view.timeLabel = new StringBuilder()
						.append(Integer.toString(startCal.get(Calendar.HOUR) == 0 ? startHourValue == 12 ? 12 : 0
								: startCal.get(Calendar.HOUR)))
						.append(":").append(startMinutes)
						.append(startCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ")
						.append(TimeLabels.shortDayNames[startCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
						.append(TimeLabels.shortMonthNames[startCal.get(Calendar.MONTH)]).append(" ")
						.append(Integer.toString(startCal.get(Calendar.DAY_OF_MONTH))).append(" ,")
						.append(Integer.toString(startCal.get(Calendar.YEAR))).append(" - ")
						.append(Integer.toString(endCal.get(Calendar.HOUR) == 0 ? endHourValue == 12 ? 12 : 0
								: endCal.get(Calendar.HOUR)))
						.append(":").append(endMinutes)
						.append(endCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM").append(", ")
						.append(TimeLabels.shortDayNames[endCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
						.append(TimeLabels.shortMonthNames[endCal.get(Calendar.MONTH)]).append(" ")
						.append(Integer.toString(endCal.get(Calendar.DAY_OF_MONTH))).append(" ,")
						.append(Integer.toString(endCal.get(Calendar.YEAR))).toString();
			}
			// The label is kept in timeLabel as well as shown, so it is available to later
			// callers.
			timeText = view.timeLabel;
		} else {
			timeText = null;
		}
		((TextView) view.popupView.findViewById(R.id.time))
				.setText(timeText == null && timeText == "" ? "" : timeText);
		// Location is shortened by the same 25 and 22 character rule as the title, and its view is
		// always made visible.
		String location = view.eventRecord.getLocation();
		if (location.length() > 25) {
			location = location.substring(0, 22) + "...";
		}
		TextView whereView = (TextView) view.popupView.findViewById(R.id.where);
		whereView.setVisibility(View.VISIBLE);
		whereView.setText(location == null && location == "" ? "" : location);
		// The popup is anchored to the bottom of the grid view with a 20 px horizontal offset; the
		// delayed callback below hides it after 5000 ms.
		view.eventPopup.showAtLocation(view.calendarView, Gravity.BOTTOM, 20, 0);
		view.calendarView.postDelayed(view.popupDismissRunnable, 5000L);
	}

	/**
	 * Returns true, while clearActionInProgress below returns false; the callers receive these
	 * fixed values.
	 */
	static boolean enableKeys(CalendarWeekView view) {
		view.keyEnabled = true;
		return true;
	}

	static boolean clearActionInProgress(CalendarWeekView view) {
		view.actionInProgress = false;
		return false;
	}

	/**
	 * Returns the fifth "&"-separated field of the entry whose rectangle contains the point, or ""
	 * when none does. The break leaves only the entry loop, so the day and hour scan goes on, and
	 * a later matching cell overwrites the result.
	 */
	private String findEventTitleAt(float x, float y) {
		String result = "";
		for (int dayIdx = 0; dayIdx < 7; dayIdx++) {
			for (int hourIdx = 0; hourIdx < 24; hourIdx++) {
				if (hourCellStrings[dayIdx][hourIdx] != null) {
					String[] entryArr = hourCellStrings[dayIdx][hourIdx]
							.split("~");
					for (int entryIdx = 0; entryIdx < entryArr.length; entryIdx++) {
						String[] fields = entryArr[entryIdx].toString().split(
								"&");
						if (x >= Float.parseFloat(fields[0])
								&& x <= Float.parseFloat(fields[1])
								&& y >= Float.parseFloat(fields[2])
								&& y <= Float.parseFloat(fields[3])) {
							result = fields[4];
							break;
						}
					}
				}
			}
		}
		return result;
	}

	/** Shows weekTitle, as setWeekFromDate built it, in the title bar */
	static void updateTitle(CalendarWeekView view) {
		if (view.titleView != null && view.weekTitle != null)
			view.titleView.setText(view.weekTitle);
	}

	/**
	 * String concatenation turns a null messageText into the text "null" before the appended
	 * value.
	 */
	static String appendMessageText(CalendarWeekView view, Object text) {
		return view.messageText = view.messageText + text;
	}

	// Places an event that spans several hours into the following rows of
	// the day grid.
	final void fillSlots(int hr, int slot, String month,
			String currentEntry, int row, boolean isAllDay) {
		// Walks the remaining rows from row to rowCount - 1, with hr starting at the hour after
		// the entry. Each hour whose timed cell still lists currentEntry by its first field gets
		// the entry in the same slot column, so a multi-hour event fills a vertical run. hr is not
		// wrapped, so hours past 23 are treated as empty.
		timeLabel = "";
		for (; row < rowCount; row++) {
			eventDeclaration = null;
			boolean isDesc;
			if (hr <= 23) {
				eventDeclaration = CalendarCache.timedCells[viewCal.get(Calendar.DAY_OF_MONTH)][hr];
				if (eventDeclaration != null) {
					isDesc = containsEntry(eventDeclaration, currentEntry);
				} else {
					eventDeclaration = "";
					isDesc = false;
				}
			} else {
				eventDeclaration = "";
				isDesc = false;
			}
			// All-day entries store that hour's own matching cell element, found by the
			// character-31 and character-29 split. Timed entries store the string passed as month,
			// which is the whole entry.
			if (isDesc) {
				if (isAllDay) {
					currentEventGridRef = "";
					eventDeclaration = "";
					if (hr <= 23) {
						eventDeclaration = CalendarCache.timedCells[viewCal.get(Calendar.DAY_OF_MONTH)][hr];
						if (eventDeclaration != null) {
							entryList = ScheduleManager.splitString(
									(char) 31 + "", eventDeclaration);
							for (int counter = 0; counter < entryList.size(); counter++) {
								entryText = entryList.elementAt(counter)
										.toString();
								entryFields = entryText.split(("" + ((char) 29)));
								if (entryFields[0].equals(currentEntry))
									currentEventGridRef = entryText;
							}
						}
					}
					eventDeclaration = "";
					timeLabel = currentEventGridRef;
					// isSlotTaken stops the same entry from being written twice into one hour's
					// columns.
					if (!isSlotTaken(hr, month)) {
						dayEventGrid[hr][slot] = timeLabel;
						weekEntries[viewCal.get(Calendar.DAY_OF_WEEK)][hr][slot] = timeLabel;
					}
				} else {
					if (!isSlotTaken(hr, month)) {
						dayEventGrid[hr][slot] = month;
						weekEntries[viewCal.get(Calendar.DAY_OF_WEEK)][hr][slot] = month;
					}
				}
			}
			hr++;
		}
		timeLabel = "";
	}

	/**
	 * Acts on the label of the chosen dialog item. "View" opens the event screen for serverId with
	 * request 16, adding start and end only when eventRecord exists. "Show Day" finishes this
	 * screen and opens the day view. "New" opens the editor at the pressed hour with request 0,
	 * whose OK result reloads the week.
	 */
	static void handleEventChoice(CalendarWeekView view, CharSequence choice,
			String serverId) {
		if (choice.equals("View")) {
			Intent intent = new Intent(view.context, CalendarDayEventView.class);
			intent.putExtra("EMAIL", HashUtil.key);
			intent.putExtra("SEARCH_SERVERID", serverId);
			if (view.eventRecord != null) {
				intent.putExtra("STARTDATE", view.eventRecord.getStartTime());
			}
			if (view.eventRecord != null) {
				intent.putExtra("ENDDATE", view.eventRecord.getEndTime());
			}
			view.startActivityForResult(intent, 16);
		} else if (choice.equals("Show Day")) {
			Intent intent = new Intent(view.context, CalendarDayView.class);
			intent.putExtra("DAY_VIEW_DATE", view.getSelectedDateString());
			view.finish();
			view.actionInProgress = false;
			view.startActivity(intent);
		} else if (choice.equals("New")) {
			Intent intent = new Intent(view.context, CalendarEventAddEdit.class);
			intent.putExtra("NEW_EVENT_DATE", view.getSelectedDateString());
			intent.putExtra("SEL_POS", true);
			intent.putExtra("SEL_HOUR", view.pressedHour);
			view.actionInProgress = false;
			view.startActivityForResult(intent, 0);
		}
	}

	// Moves viewCal to the Wednesday of its week and, unless skipped, loads
	// that week into the cache.
	static void centerOnWeek(CalendarWeekView view, boolean skipLoad) {
		// Going back DAY_OF_WEEK - 1 days reaches Sunday, and adding 259200000 ms (3 days) reaches
		// Wednesday. For a Friday, DAY_OF_WEEK is 6, so 5 days are taken off and 3 added back. The
		// largest product, 6 * 86400000, fits in an int.
		long millis = view.viewCal.getTimeInMillis()
				- (view.viewCal.get(Calendar.DAY_OF_WEEK) - 1) * 86400000
				+ 259200000L;
		view.viewCal.setTimeInMillis(millis);
		// Builds a zero-padded yyyyMMdd key from the Wednesday, so month 3 becomes "03" and day 7
		// becomes "07".
		String dateString = "" + view.viewCal.get(Calendar.YEAR);
		int month = view.viewCal.get(Calendar.MONTH) + 1;
		dateString = (month < 10 ? dateString + "0" : dateString) + month;
		int day = view.viewCal.get(Calendar.DAY_OF_MONTH);
		dateString = (day < 10 ? dateString + "0" : dateString) + day;
		// When loading is not skipped, the week is loaded for this key and HashUtil.key, and
		// buildCells is then called so the per-hour cell arrays match the new week.
		if (!skipLoad) {
			CalendarCache.loadWeek(view.getApplication(), dateString, false,
					HashUtil.key);
			CalendarCache.buildCells();
		}
	}

	/**
	 * Shows a choice dialog titled with the selected hour's label and a pm suffix for hours after
	 * 11, then the day name. startKey is the server id found under the press, or "", and is handed
	 * to the item listener.
	 */
	private void showEventChoice(final CharSequence[] items, String startKey) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				CalendarWeekView.this);
		if (selectedCal.get(Calendar.HOUR_OF_DAY) > 11) {
			builder.setTitle(TimeLabels.hourLabels[selectedCal
					.get(Calendar.HOUR_OF_DAY)]
					+ ":00pm, "
					+ TimeLabels.dayNames[selectedCal.get(Calendar.DAY_OF_WEEK) - 1]);
		} else {
			builder.setTitle(TimeLabels.hourLabels[selectedCal
					.get(Calendar.HOUR_OF_DAY)]
					+ ":00am, "
					+ TimeLabels.dayNames[selectedCal.get(Calendar.DAY_OF_WEEK) - 1]);
		}

		builder.setItems(items, new ItemSelectionListener(this, items,
				startKey));

		AlertDialog alert = builder.create();
		// Cancelling the dialog goes to cancelListener instead of an item choice.
		alert.setOnCancelListener(cancelListener);
		alert.show();
	}

	/**
	 * Checks columns 0 to maxSlots - 1 of the hour and returns true if any equals the given entry
	 * string. It also leaves the result in the shared matchFound field.
	 */
	private boolean isSlotTaken(int hour, String event) {
		int idx2 = 0;
		matchFound = false;
		for (; idx2 < maxSlots; idx2++) {
			if (dayEventGrid[hour][idx2] != null) {
				if (dayEventGrid[hour][idx2].equals(event)) {
					matchFound = true;
				}
			}

		}
		return matchFound;
	}

	// Counts the days since the trial started and flags whether the
	// purchase prompt is due or the trial has run out.
	static void checkTrialPeriod(CalendarWeekView view) {
		// On first run the table is created with the current time as S_DATE and 0 as NOOFDAYS, and
		// a purchase check is flagged without expiry. Later runs floor the elapsed milliseconds to
		// whole days. For example, 13.5 days gives 13, which marks the trial expired.
		int storedDays = 0;
		purchaseCheckDue = false;
		trialExpired = false;
		PurchaseDatabase db = new PurchaseDatabase(view.getApplicationContext());
		try {
			long now = Calendar.getInstance().getTimeInMillis();
			// A row count of zero or less means no start date has been recorded yet.
			if (db.getRowCount("DB_PURCHASE") <= 0) {
				purchaseCheckDue = true;
				trialExpired = false;
				db.createTable("DB_PURCHASE");
				db.open();
				String[] columns = new String[2];
				String[] values = new String[2];
				columns[0] = "S_DATE";
				values[0] = String.valueOf(now);
				columns[1] = "NOOFDAYS";
				values[1] = "0";
				db.insertRow("DB_PURCHASE", columns, values);
			} else {
				Cursor cursor = db.queryTable("DB_PURCHASE");
				long startDate = 0L;
				if (cursor.moveToFirst()) {
					startDate = Long.parseLong(cursor.getString(cursor
							.getColumnIndex("S_DATE")));
					storedDays = Integer.parseInt(cursor.getString(cursor
							.getColumnIndex("NOOFDAYS")));
				}
				cursor.close();
				view.daysSinceStart = (int) ((now - startDate) / 86400000L);
				if (view.daysSinceStart >= 13) {
					trialExpired = true;
					purchaseCheckDue = true;
				} else if (view.daysSinceStart != storedDays) {
					purchaseCheckDue = true;
				}
				// The new day count is written back whenever either flag is set, so the next call
				// that day compares equal.
				if (purchaseCheckDue || trialExpired) {
					String[] columns = new String[1];
					String[] values = new String[1];
					columns[0] = "NOOFDAYS";
					values[0] = "" + view.daysSinceStart;
					db.updateRows("DB_PURCHASE", columns, values);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
	}

	/**
	 * Entries in a cell are separated by character 31 and fields by character 29; only field 0 of
	 * each entry is compared. The call overwrites the shared entryList, entryText and entryFields,
	 * and leaves entryText as "".
	 */
	final boolean containsEntry(String cellString, String ServerId) {
		matchFound = false;
		entryList = ScheduleManager.splitString((char) 31 + "", cellString);
		for (int counter = 0; counter < entryList.size(); counter++) {
			entryText = entryList.elementAt(counter).toString();
			entryFields = entryText.split(("" + ((char) 29)));
			if (entryFields[0].equals(ServerId)) {
				matchFound = true;
			}
		}
		entryText = "";
		return matchFound;
	}

	/**
	 * Reports whether the hour after selectedSlot in viewCal's day still lists serverId. It
	 * returns false for hour 23 or an empty cell, and leaves eventDeclaration holding that cell or
	 * "".
	 */
	static boolean isEntryInNextHour(CalendarWeekView view, String serverId) {
		view.eventDeclaration = "";
		if (view.selectedSlot + 1 <= 23) {
			view.eventDeclaration = CalendarCache.timedCells[view.viewCal
					.get(Calendar.DAY_OF_MONTH)][view.selectedSlot + 1];
			if (view.eventDeclaration != null) {
				return view.containsEntry(view.eventDeclaration, serverId);
			}
			view.eventDeclaration = "";
		}
		return false;
	}

	static boolean markNeedsRefresh(CalendarWeekView view) {
		view.needsRefresh = true;
		return true;
	}

	/**
	 * Steps to the next non-empty slot of the selected hour, moving to the next day when the slots
	 * run out. slotIndex ends one past the chosen slot.
	 */
	private void moveNext() {
		// After a left move, slotIndex sits one below the chosen slot, so adding 2 moves past it.
		// For example, left chose slot 3 and left 2, and 2 + 2 = 4 is read next.
		if (scrollDirection.equals("left")) {
			slotIndex += 2;

			try {
				if (eventPopup.isShowing())
					eventPopup.dismiss();
			} catch (Exception e) {
			}
		}
		// Running past the day's largest slot count moves selectedCal one day forward and raises
		// dayOffset; onKeyDown reloads the next week when dayOffset goes above 6.
		if (slotIndex > maxSlotsPerDay[selectedCal.get(Calendar.DAY_OF_WEEK)]) {
			try {
				if (eventPopup.isShowing())
					eventPopup.dismiss();
			} catch (Exception e) {
			}
			slotIndex = 0;
			currentTitle = "nullnodata";
			selectedCal.add(Calendar.DATE, 1);
			dayOffset++;
		}
		// The scan stops at the first non-null entry at or after slotIndex. If none is found,
		// currentTitle keeps its value, which is "nullnodata" right after a day change.
		while (true) {
			if (slotIndex <= maxSlotsPerDay[selectedCal.get(Calendar.DAY_OF_WEEK)]) {
				String currentEntry = weekEntries[selectedCal
						.get(Calendar.DAY_OF_WEEK)][selectedCal
						.get(Calendar.HOUR_OF_DAY)][slotIndex];
				slotIndex++;
				if (currentEntry != null) {
					String[] parts = currentEntry.split("\u001d");
					if (parts[0] != null || parts[0] != "") {
						currentTitle = parts[0];
						break;
					}
				}
				continue;
			} else
				break;
		}
	}

	/**
	 * Mirror of moveNext: it steps to the previous non-empty slot and moves to the previous day
	 * when it passes slot 0, leaving slotIndex one below the chosen slot.
	 */
	private void movePrevious() {
		// After a right move, slotIndex is one above the chosen slot, so subtracting 2 moves
		// before it. For example, right chose slot 2 and left 3, and 3 - 2 = 1 is read next.
		if (scrollDirection.equals("right")) {
			try {
				if (eventPopup.isShowing())
					eventPopup.dismiss();
			} catch (Exception e) {
			}
			slotIndex -= 2;
		}
		if (slotIndex < 0) {
			try {
				if (eventPopup.isShowing())
					eventPopup.dismiss();
			} catch (Exception e) {
			}
			needsRefresh = true;
			currentTitle = "nullnodata";
			selectedCal.add(Calendar.DATE, -1);
			dayOffset--;
			// On the earlier day the scan starts from that day's largest slot count and works
			// down.
			slotIndex = maxSlotsPerDay[selectedCal.get(Calendar.DAY_OF_WEEK)];
		}
		while (true) {
			if (slotIndex >= 0) {
				String currentEntry = weekEntries[selectedCal
						.get(Calendar.DAY_OF_WEEK)][selectedCal
						.get(Calendar.HOUR_OF_DAY)][slotIndex];
				slotIndex--;
				if (currentEntry != null) {
					String[] parts = currentEntry.split("\u001d");
					if (parts[0] != null || parts[0] != "") {
						currentTitle = parts[0];
						break;
					}
				}
				continue;
			} else
				break;
		}
	}

	/**
	 * Formats selectedCal as zero-padded yyyyMMdd, the form the other calendar screens receive as
	 * DAY_VIEW_DATE or NEW_EVENT_DATE; a 0-based month 2 becomes "03".
	 */
	final String getSelectedDateString() {
		String dateResult = "";
		dateResult = (String.valueOf(selectedCal.get(Calendar.YEAR)));
		if (((selectedCal.get(Calendar.MONTH)) + 1) < 10) {
			dateResult += "0";
		}
		dateResult += String.valueOf((selectedCal.get(Calendar.MONTH)) + 1);
		if (selectedCal.get(Calendar.DATE) < 10) {
			dateResult += "0";
		}
		dateResult += String.valueOf((selectedCal.get(Calendar.DATE)));
		return dateResult;
	}

	/**
	 * slotIndex goes back to the -2 sentinel so key moves in the new week start from its edge. The
	 * progress screen uses requestProgress, whose result onActivityResult ignores.
	 */
	final void loadNextWeek() {
		slotIndex = -2;
		Intent i = new Intent(context, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		// The progress activity is started before the loader thread, which runs in the background.
		startActivityForResult(i, requestProgress);

		new NextWeekLoader(this).start();
	}

	final void loadPreviousWeek() {
		slotIndex = -2;
		Intent i = new Intent(context, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, requestProgress);

		new PreviousWeekLoader(this).start();
	}

	/**
	 * Uses requestRefresh, so when the progress screen returns, onActivityResult clears all grids
	 * and redraws with the reloaded data.
	 */
	private void reloadAfterEdit() {
		Intent i = new Intent(context, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, requestRefresh);

		new WeekRefreshThread(this).start();
	}

	// Lays the cached events of viewCal's day out into slots: first finds the
	// largest number of events in any visible hour, then fills the grid.
	static void buildDayGrid(CalendarWeekView view) {
		// Both passes walk rowCount hours from startHour and wrap 23 to 0. For example, with
		// startHour 20, hours 20 to 23 and then 0 to 6 are read.
		int hour = view.startHour;
		view.dayEventGrid = null;
		view.timedEventsRaw = "";
		view.allDayEventsRaw = "";
		view.maxSlots = 0;
		view.slotEntry = "";
		// First pass: maxSlots becomes the largest timed plus all-day count in any hour. For
		// example, counts 1, 3 and 2 give 3. maxSlotsPerDay is written only when maxSlots grows,
		// so a day with no entries keeps its earlier value.
		for (int row = 0; row < view.rowCount; row++) {
			view.dayEntryCount = 0;
			view.allDayEntryCount = 0;
			if (hour < 24) {
				view.allDayEventsRaw = CalendarCache.allDayCells[view.viewCal
						.get(Calendar.DAY_OF_MONTH)][hour];
				view.timedEventsRaw = CalendarCache.timedCells[view.viewCal
						.get(Calendar.DAY_OF_MONTH)][hour];
			}
			if (view.timedEventsRaw != null) {
				view.timedEntries = ScheduleManager.splitString((char) 31 + "",
						view.timedEventsRaw);
				view.dayEntryCount = view.timedEntries.size();
			}
			if (view.allDayEventsRaw != null) {
				view.allDayEntries = ScheduleManager.splitString((char) 31 + "",
						view.allDayEventsRaw);
				view.allDayEntryCount = view.allDayEntries.size();
			}
			if (view.dayEntryCount + view.allDayEntryCount > view.maxSlots) {
				view.maxSlots = view.dayEntryCount + view.allDayEntryCount;
				view.maxSlotsPerDay[view.viewCal.get(Calendar.DAY_OF_WEEK)] = view.maxSlots;
			}
			if (++hour > 23) {
				hour = 0;
			}
		}
		int gridHour = view.startHour;
		// Every hour row is maxSlots wide; with no entries the width is 0 and the placement loops
		// do nothing.
		view.dayEventGrid = new String[24][view.maxSlots];
		for (int row = 0; row < view.rowCount; row++) {
			view.dayEntryCount = 0;
			view.allDayEntryCount = 0;
			if (gridHour < 24) {
				view.allDayEventsRaw = CalendarCache.allDayCells[view.viewCal
						.get(Calendar.DAY_OF_MONTH)][gridHour];
				view.timedEventsRaw = CalendarCache.timedCells[view.viewCal
						.get(Calendar.DAY_OF_MONTH)][gridHour];
			}
			if (view.timedEventsRaw != null) {
				view.timedEntries = ScheduleManager.splitString((char) 31 + "",
						view.timedEventsRaw);
				view.dayEntryCount = view.timedEntries.size();
			}
			if (view.allDayEventsRaw != null) {
				view.allDayEntries = ScheduleManager.splitString((char) 31 + "",
						view.allDayEventsRaw);
				view.allDayEntryCount = view.allDayEntries.size();
			}
			for (int slot = 0; slot < view.dayEntryCount; slot++) {
				view.slotEntry = view.timedEntries.elementAt(slot).toString();
				view.slotFields = view.slotEntry.split("\u001d");
				// A timed event keeps its position in the hour's list as its column. If that column
				// is already filled it takes the first free column instead. Nothing is placed if the
				// same entry already sits in this hour.
				int col = slot;
				if (view.dayEventGrid[gridHour][col] != null) {
					for (col = 0; col < view.maxSlots
							&& view.dayEventGrid[gridHour][col] != null; col++) {
					}
				}
				if (col < view.maxSlots
						&& !view.isSlotTaken(gridHour, view.slotEntry)) {
					view.dayEventGrid[gridHour][col] = view.slotEntry;
					view.weekEntries[view.viewCal.get(Calendar.DAY_OF_WEEK)][gridHour][col] = view.slotEntry;
					// fillSlots copies the entry into following hours at the same column, so those
					// hours already see the column taken when their own turn comes.
					view.fillSlots(gridHour + 1, col, view.slotEntry,
							view.slotFields[0], row, false);
				}
			}
			view.slotEntry = "";
			// All-day entries take the first free column of the hour; when every column is filled,
			// the entry is not placed.
			for (int entryIdx = 0; entryIdx < view.allDayEntryCount; entryIdx++) {
				view.slotEntry = view.allDayEntries.elementAt(entryIdx)
						.toString();
				view.slotFields = view.slotEntry.split("\u001d");
				for (int slot = 0; slot < view.maxSlots; slot++) {
					if (view.dayEventGrid[gridHour][slot] == null) {
						view.dayEventGrid[gridHour][slot] = view.slotEntry;
						view.weekEntries[view.viewCal.get(Calendar.DAY_OF_WEEK)][gridHour][slot] = view.slotEntry;
						view.fillSlots(gridHour + 1, slot, view.slotEntry,
								view.slotFields[0], row, true);
						break;
					}
				}
			}
			gridHour++;
			if (gridHour > 23) {
				gridHour = 0;
			}
		}
		view.timedEventsRaw = "";
		view.allDayEventsRaw = "";
	}

	/**
	 * Sets EASSync.flgDone, and a stored PURCHASE_STATUS of true sets flgWaiting, which suppresses
	 * both prompts. An expired trial sends message 13 only once, guarded by flgMenuShown. A due
	 * purchase check sends message 14 only while flgBusy is set, then builds a device request; its
	 * exceptions are ignored.
	 */
	public final void checkLicenseStatus() {
		EASSync.flgDone = true;
		Context applicationContext = getApplicationContext();
		SharedPreferences pref = applicationContext.getSharedPreferences(
				"LICENSE_STATUS", 0);
		if (pref.getBoolean("PURCHASE_STATUS", false)) {
			EASSync.flgWaiting = true;
		}
		if (((trialExpired == true) || (purchaseCheckDue == true))
				&& (!EASSync.flgWaiting)) {
			if (trialExpired == true) {
				if (!EASSync.flgMenuShown) {
					EASSync.flgMenuShown = true;
					uiHandler.sendEmptyMessage(13);
				}
			} else if ((!EASSync.flgWaiting) && EASSync.flgBusy) {
				EASSync.flgMenuShown = true;
				uiHandler.sendEmptyMessage(14);
				try {
					SyncRunner.getInstance(getApplication());
					SyncRunner.buildDeviceRequest(licenseCode);
				} catch (SyncException SyncE) {

				} catch (Exception sE) {

				}
			}
		}
	}

	/**
	 * Expects a 0-based month. Walks back to Sunday (DAY_OF_WEEK 1), records seven days of month,
	 * then steps back to Saturday. If the week starts on the 29th of a 30-day month, weekDayDates
	 * is 29, 30, 1 to 5 and the title names both months.
	 */
	public final void setWeekFromDate(int month, int date, int year) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, (month), date);

		// Stepping one day at a time lets Calendar handle month and year boundaries while going
		// back.
		int weekDay = cal.get(Calendar.DAY_OF_WEEK);
		while (weekDay != 1) {
			cal.add(Calendar.DATE, -1);
			weekDay = (cal.get(Calendar.DAY_OF_WEEK));
		}
		int selectMonth = cal.get(Calendar.MONTH);
		weekTitle = monthNames[selectMonth] + " "
				+ Integer.toString((cal.get(Calendar.YEAR)));
		for (int i = 0; i < 7; i++) {
			weekDayDates[i] = cal.get(Calendar.DAY_OF_MONTH);
			cal.add(Calendar.DATE, 1);
		}
		// The loop leaves cal on the following Sunday, so one day is taken off to test the last
		// shown day's month.
		cal.add(Calendar.DATE, -1);
		if (cal.get(Calendar.MONTH) != selectMonth) {
			weekTitle += (" - " + monthNames[cal.get(Calendar.MONTH)] + " " + Integer
					.toString(cal.get(Calendar.YEAR)));
		}
	}

	/**
	 * Chooses one of two billing calls by the purchase type, with purchaseCallbackB as the
	 * listener; any exception is printed and not rethrown.
	 */
	public final void startPurchase(String purchaseType, String sku) {
		try {
			if (purchaseType == "inapp")
				billingHelper.a(this, sku, purchaseCallbackB, "");
			else
				billingHelper.b(this, sku, purchaseCallbackB, "");
		} catch (Exception jE) {
			jE.printStackTrace();
		}
	}

	/**
	 * Resets scrollDirection and scans the selected hour from slot 0 for the first non-null entry.
	 * The popup is dismissed at each empty slot, and slotIndex ends one past the chosen slot.
	 */
	public final void selectFirstEntry() {
		scrollDirection = "";
		slotIndex = 0;
		currentTitle = "nullnodata";
		while (true) {
			if (slotIndex <= maxSlotsPerDay[selectedCal.get(Calendar.DAY_OF_WEEK)]) {
				String currentEntry = weekEntries[selectedCal
						.get(Calendar.DAY_OF_WEEK)][selectedCal
						.get(Calendar.HOUR_OF_DAY)][slotIndex];
				slotIndex++;
				if (currentEntry != null) {
					String[] parts = currentEntry.split("\u001d");
					if (parts[0] != null || parts[0] != "") {
						currentTitle = parts[0];
						break;
					}
					continue;
				}
				try {
					if (eventPopup.isShowing())
						eventPopup.dismiss();
				} catch (Exception e) {
				}
				continue;
			} else
				break;
		}
	}

	/**
	 * Uses the configuration orientation, and only when it is undefined compares display width and
	 * height: equal gives square, narrower gives portrait, otherwise landscape.
	 */
	public final int getOrientation() {
		Display getOrient = getWindowManager().getDefaultDisplay();
		getOrient.getOrientation();
		int orientation = getResources().getConfiguration().orientation;
		if (orientation == Configuration.ORIENTATION_UNDEFINED) {
			if (getOrient.getWidth() == getOrient.getHeight()) {
				orientation = Configuration.ORIENTATION_SQUARE;
			} else if (getOrient.getWidth() < getOrient.getHeight()) {
				// if width is less than height it is portrait
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	/**
	 * Moves selectedCal back to Sunday and sets an 8:00 start. The window ends at 19 in portrait
	 * and 17 in landscape. Then selectedCal is set to yearValue, monthIndex and dayOfMonth at
	 * 08:00, and dayOffset becomes that day's column, 0 for Sunday.
	 */
	public final void resetToWeekStart() {
		int currentWeekDay = selectedCal.get(Calendar.DAY_OF_WEEK);
		while (currentWeekDay != 1) {
			selectedCal.add(Calendar.DATE, -1);
			currentWeekDay = selectedCal.get(Calendar.DAY_OF_WEEK);
		}
		startHour = 8;
		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT) {
			endHour = startHour + 11;
		} else {
			endHour = startHour + 9;
		}
		setWeekFromDate(selectedCal.get(Calendar.MONTH),
				selectedCal.get(Calendar.DATE), selectedCal.get(Calendar.YEAR));
		// This overwrites the Sunday just used for the title, so the selected day comes from the
		// three date fields and not from the week start.
		selectedCal.set(yearValue, monthIndex, dayOfMonth, 8, 0);
		dayOffset = selectedCal.get(Calendar.DAY_OF_WEEK) - 1;
		currentHour = selectedCal.get(Calendar.HOUR_OF_DAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			EASSync.flgOnPause = false;
			// A pending policy update ends this screen whatever request returned; otherwise the
			// code below clears actionInProgress and handles the request.
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {
				}
				this.finish();
			} else {
				actionInProgress = false;
				switch (requestCode) {
				case requestNewEvent:
					if (resultCode == RESULT_OK) {
						reloadAfterEdit();
					}
					break;
				// The month screen's OK result is passed on and FROM_SCREEN is set to "MONTH" on
				// this intent; this screen finishes in both cases.
				case requestMonth:
					if (resultCode == RESULT_OK) {
						setResult(RESULT_OK);
					}
					this.getIntent().putExtra("FROM_SCREEN", "MONTH");
					finish();
					break;
				case requestClose:
					finish();
					break;
				case menuSearch:
					if (resultCode == RESULT_OK) {
						reloadAfterEdit();
					}
					break;
				// The first load (15) and later progress screens (requestProgress) need no action
				// when they return.
				case 15:
				case requestProgress:
					break;
				case requestEventView:
					if (resultCode == RESULT_OK) {
						reloadAfterEdit();
					}
					break;
				// Fresh arrays drop every laid-out slot and hit rectangle; postInvalidate asks the
				// view to redraw.
				case requestRefresh:
					weekEntries = null;
					weekEntries = new String[8][25][25];
					entryFlags = null;
					entryFlags = new boolean[8][25][25];
					hourCellStrings = null;
					hourCellStrings = new String[8][24];
					needsRefresh = true;
					calendarView.postInvalidate();
					break;
				case 25:
					if (PolicyHandler.policyUpdateRequired) {
						try {
							unregisterReceiver(screenReceiver);
						} catch (Exception e) {
						}
						this.finish();
					}
					break;
				// Any other request code finishes this screen, whatever the result.
				default:
					if (resultCode == RESULT_OK) {
						finish();
						break;
					}
					finish();
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Setup order: window flags and layout, an optional license-check thread, the date from the
	 * intent, and the popup. The progress screen and reload thread are started before the grid
	 * view is created and added. Exceptions while reading extras are swallowed, so without extras
	 * no popup is built.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		gestureDetector = new GestureDetector(this);
		setContentView(R.layout.calendar_dayview);

		// The license check runs only while no license menu has been shown, and the busy and
		// waiting flags are cleared first.
		if (!EASSync.flgMenuShown) {
			EASSync.flgBusy = false;
			EASSync.flgWaiting = false;
			Thread thrdLicenseCheck = new Thread(new WeekLicenseCheckRunnable(
					CalendarWeekView.this));
			thrdLicenseCheck.start();
		}
		appContext = this;
		calendarContainer = (LinearLayout) findViewById(R.id.calView);
		titleView = (TextView) findViewById(R.id.titleText);
		previousButton = (ImageButton) findViewById(R.id.previousBtn);
		nextButton = (ImageButton) findViewById(R.id.nextBtn);
		try {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				// DATE_BEFORE_DESTROY, written in onDestroy, wins over DAY_VIEW_DATE; either must
				// be yyyyMMdd.
				if ((extras.getString("DATE_BEFORE_DESTROY")) != null) {
					savedDate = extras.getString("DATE_BEFORE_DESTROY");
				} else {
					savedDate = extras.getString("DAY_VIEW_DATE");
				}
				yearValue = Integer.parseInt(savedDate.substring(0, 4));
				monthIndex = Integer.parseInt(savedDate.substring(4, 6)) - 1;
				dayOfMonth = Integer.parseInt(savedDate.substring(6, 8));
				selectedCal.set(yearValue, monthIndex, dayOfMonth);
				viewCal.set(yearValue, monthIndex, dayOfMonth);

				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				popupView = inflater.inflate(R.layout.bubble_event, null);

				popupView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));

				// The popup is 50 px narrower than screens wider than 320 px and 320 px wide
				// otherwise. A 480 px screen gives 430 px; the height is fixed at 120.
				int screenWidth = getResources().getDisplayMetrics().widthPixels;
				if (screenWidth > 320) {
					screenWidth -= 50;
				} else {
					screenWidth = 320;
				}
				eventPopup = new PopupWindow(popupView, screenWidth, 120,
						false);
				eventPopup.setContentView(popupView);
				eventPopup.setOutsideTouchable(false);
				eventPopup.setTouchInterceptor(new EventOpenTouchListener2(
						this));

				// A temporary dialog theme provides windowBackground for the popup, and the
				// TypedArray is recycled after use.
				Resources.Theme theme = getResources().newTheme();
				theme.applyStyle(android.R.style.Theme_Dialog, true);
				TypedArray ta = theme
						.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
				Drawable win_bg = ta.getDrawable(0);
				eventPopup.setBackgroundDrawable(win_bg);
				ta.recycle();

				if (extras.getString("FROM_SCREEN") != null
						&& extras.getString("FROM_SCREEN").equals("DAY")) {
					fromDayView = true;
				} else {
					fromDayView = false;
				}

				if (extras.getBoolean("FROM_WIDGET")) {
					fromWidget = true;
				}
			}
		} catch (Exception err) {
		}
		// Request 15 marks the first load; onActivityResult takes no action for it.
		Intent i = new Intent(this, ProgressView.class);
		i.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.fetching_calendar_dayview_data));
		i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		startActivityForResult(i, 15);

		new WeekReloadThread(this).start();

		calendarView = new WeekGridView(this, this.getApplication());
		calendarView.setBackgroundColor(Color.WHITE);
		calendarContainer.addView(calendarView);
	}

	/**
	 * Dialog 1 is the date picker, 5 and 6 are license prompts. Dialog 5 cannot be cancelled and
	 * intercepts keys. Dialog 6 is cancellable and has a buy-later button that does nothing.
	 * ScheduleManager.licensingEnabled chooses between a list of license values and a plain
	 * message.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			dialog = new DatePickerDialog(this, dateSetListener, pickerYear,
					pickerMonth, pickerDay);
			break;
		case 5: {
			if (ScheduleManager.licensingEnabled == true) {
				dialog = new AlertDialog.Builder(CalendarWeekView.this)
						.setTitle(R.string.unlicensed_dialog_title)
						.setSingleChoiceItems(R.array.licensing_values, 0, null)
						.setPositiveButton(R.string.buylic_button,
								new WeekPurchaseChoiceListener(
										CalendarWeekView.this))
						.setNegativeButton(R.string.quit_button,
								new WeekExitDialogListener(
										CalendarWeekView.this))
						.setCancelable(false)
						.setOnKeyListener(
								new WeekKeyBlockListener(
										CalendarWeekView.this))
						.create();
			} else {
				dialog = new AlertDialog.Builder(CalendarWeekView.this)
						.setTitle(R.string.unlicensed_dialog_title)
						.setMessage(R.string.unlicensed_dialog_billingbody)
						.setPositiveButton(R.string.buylic_button,
								new WeekInAppPurchaseListener(
										CalendarWeekView.this))
						.setNegativeButton(R.string.quit_button,
								new WeekExitConfirmListener(
										CalendarWeekView.this))
						.setCancelable(false)
						.setOnKeyListener(
								new WeekExitKeyListener(
										CalendarWeekView.this))
						.create();
			}
			break;
		}

		case 6:
			if (ScheduleManager.licensingEnabled == true) {
				dialog = new AlertDialog.Builder(CalendarWeekView.this)
						.setTitle(R.string.unlicensed_dialog_title)
						.setSingleChoiceItems(R.array.licensing_values, 0, null)
						.setPositiveButton(R.string.buylic_button,
								new WeekPlanChoiceListener(
										CalendarWeekView.this))
						.setNegativeButton(R.string.buylater_button, null)
						.setCancelable(true).create();
			} else {
				dialog = new AlertDialog.Builder(CalendarWeekView.this)
						.setTitle(R.string.unlicensed_dialog_title)
						.setMessage(R.string.unlicensed_dialog_billingbody)
						.setPositiveButton(R.string.buylic_button,
								new PurchaseDialogClickListener(
										(CalendarWeekView.this)))
						.setNegativeButton(R.string.buylater_button, null)
						.setCancelable(true).create();
			}
			break;

		default:
			break;
		}
		return dialog;
	}

	/**
	 * Item ids match the menu constants that onOptionsItemSelected switches on.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, menuNew, 0, "New").setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, menuDay, 0, "Day").setIcon(android.R.drawable.ic_menu_day);
		menu.add(0, menuMonth, 0, "Month").setIcon(
				android.R.drawable.ic_menu_month);
		menu.add(0, menuSelectDate, 0, "Select Date").setIcon(
				R.drawable.ic_menu_gotodate);
		menu.add(0, menuSearch, 0, "Event Search").setIcon(
				android.R.drawable.ic_menu_search);
		return true;
	}

	/**
	 * Clears ScheduleManager.monthSet unless onPause saw the activity finishing, and unregisters
	 * the screen receiver. The selected date is stored as yyyyMMdd on this intent under the key
	 * onCreate reads first.
	 */
	@Override
	protected void onDestroy() {
		if (finishing == false)
			ScheduleManager.monthSet = false;
		super.onDestroy();
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();
		SimpleDateFormat strDateFormat = new SimpleDateFormat("yyyyMMdd");
		String str = strDateFormat.format(selectedCal.getTime());
		this.getIntent().putExtra("DATE_BEFORE_DESTROY", str);
	}

	/**
	 * Returning true keeps the gesture detector following the touch, so fling, long press and tap
	 * callbacks can fire.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * A move over 120 px combined with a speed over 200 px/s counts as a swipe. Leftward goes to
	 * the next week, rightward to the previous one. Up and down shift the hour window by 3 hours
	 * without changing its height. The method always returns false, and exceptions are swallowed.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float v1) {
		try {
			float x, y;
			x = e1.getX();
			y = e1.getY();
			if ((x - e2.getX()) > 120 && Math.abs(velocityX) > 200) {
				loadNextWeek();
			} else if ((e2.getX() - x) > 120 && Math.abs(velocityX) > 200) {
				loadPreviousWeek();
			} else if ((y - e2.getY()) > 120 && Math.abs(v1) > 200) {
				// Upward swipe shows later hours, capped at 24. For example, 8 to 19 becomes 11 to
				// 22, and the next swipe becomes 13 to 24; the selected hour becomes the last
				// visible one.
				hourSpan = endHour - startHour;
				if (endHour <= 21) {
					endHour = endHour + 3;
					startHour = endHour - hourSpan;
					selectedCal.set(Calendar.HOUR_OF_DAY, endHour - 1);
					weekEntries = null;
					weekEntries = new String[8][25][25];
					entryFlags = null;
					entryFlags = new boolean[8][25][25];
					hourCellStrings = null;
					hourCellStrings = new String[8][24];
					needsRefresh = true;
					slotIndex = 0;
					selectFirstEntry();
					calendarView.invalidate();
				} else if ((endHour > 21) && (endHour < 24)) {
					// When endHour is already 24 nothing changes.
					endHour = 24;
					startHour = endHour - hourSpan;
					selectedCal.set(Calendar.HOUR_OF_DAY, endHour - 1);
					weekEntries = null;
					weekEntries = new String[8][25][25];
					entryFlags = null;
					entryFlags = new boolean[8][25][25];
					hourCellStrings = null;
					hourCellStrings = new String[8][24];
					needsRefresh = true;
					slotIndex = 0;
					selectFirstEntry();
					calendarView.invalidate();
				}
			} else if ((e2.getY() - y) > 120 && Math.abs(v1) > 200) {
				// Downward swipe shows earlier hours, floored at 0. For example, 8 to 19 becomes 5
				// to 16, then 2 to 13, then 0 to 11; the selected hour becomes the first visible
				// one.
				hourSpan = endHour - startHour;
				if (startHour >= 3) {
					startHour = startHour - 3;
					endHour = startHour + hourSpan;
					selectedCal.set(Calendar.HOUR_OF_DAY, startHour);
					weekEntries = null;
					weekEntries = new String[8][25][25];
					entryFlags = null;
					entryFlags = new boolean[8][25][25];
					hourCellStrings = null;
					hourCellStrings = new String[8][24];
					needsRefresh = true;
					slotIndex = 0;
					selectFirstEntry();
					calendarView.invalidate();
				} else if ((startHour > 0) && (startHour < 3)) {
					startHour = 0;
					endHour = startHour + hourSpan;
					selectedCal.set(Calendar.HOUR_OF_DAY, startHour);
					weekEntries = null;
					weekEntries = new String[8][25][25];
					entryFlags = null;
					entryFlags = new boolean[8][25][25];
					hourCellStrings = null;
					hourCellStrings = new String[8][24];
					needsRefresh = true;
					slotIndex = 0;
					selectFirstEntry();
					calendarView.invalidate();
				}
			}
		} catch (Exception errr) {
		}
		return false;
	}

	/**
	 * Handles back, select and the four D-pad directions. The eventPopup.isShowing() call expects
	 * onCreate to have built the popup. Every key is then also passed to the superclass.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a previous move is still pending, keys bypass this handler.
		if (!keyEnabled) {
			return super.onKeyDown(keyCode, event);
		}
		// lastHour is the hour before any change made by this press; the up and down branches
		// compare it with the window.
		needsRefresh = false;
		lastHour = selectedCal.get(Calendar.HOUR_OF_DAY);
		if (eventPopup.isShowing()) {
			eventPopup.dismiss();
		}
		// Back unregisters the screen receiver, clears CalendarCache.selectedKey and finishes
		// child activity 9; the superclass call below then handles the back key itself.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}

			CalendarCache.selectedKey = null;
			this.finishActivity(9);
		} else if ((keyCode == KeyEvent.KEYCODE_ENTER)
				|| (keyCode == KeyEvent.KEYCODE_DPAD_CENTER)) {
			// With no selected server id, the day view opens at the selected hour; otherwise the
			// event screen opens with request 16, whose OK result reloads the week.
			if (selectedServerId == null || selectedServerId.equals("")) {
				Intent intent = new Intent(context, CalendarDayView.class);
				intent.putExtra("DAY_VIEW_DATE", getSelectedDateString());
				intent.putExtra("DAY_VIEW_HOUR",
						selectedCal.get(Calendar.HOUR_OF_DAY));
				startActivity(intent);
			} else {
				Intent intent = new Intent(context, CalendarDayEventView.class);
				intent.putExtra("SELECTED_SERVERID", selectedServerId);
				intent.putExtra("SELECTED_DATE", getSelectedDateString());
				intent.putExtra("EMAIL", HashUtil.key);
				startActivityForResult(intent, requestEventView);
			}
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			keyEnabled = false;
			// The -2 sentinel makes the first left press start from the day's last slot.
			if (slotIndex == -2) {
				slotIndex = maxSlotsPerDay[selectedCal.get(Calendar.DAY_OF_WEEK)];
			}

			movePrevious();
			// Moving before Sunday takes dayOffset below 0, and the week is reloaded on a thread
			// behind a progress screen.
			if (dayOffset < 0) {
				keyEnabled = false;
				Intent i = new Intent(context, ProgressView.class);
				i.putExtra("PROGRESSBAR_LABEL",
						getString(R.string.fetching_calendar_dayview_data));
				i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
				startActivityForResult(i, requestProgress);

				new WeekResetOffsetThread(this).start();

			} else {
				calendarView.invalidate();
			}
			// Recorded after the move so the next right press in moveNext adds 2 to step past this
			// slot.
			scrollDirection = "left";
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			keyEnabled = false;
			if (slotIndex == -2) {
				slotIndex = 0;
			}

			moveNext();
			// Moving past Saturday takes dayOffset above 6, and the week is reloaded on a thread
			// behind a progress screen.
			if (dayOffset > 6) {
				keyEnabled = false;
				Intent i = new Intent(context, ProgressView.class);
				i.putExtra("PROGRESSBAR_LABEL",
						getString(R.string.fetching_calendar_dayview_data));
				i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
				startActivityForResult(i, requestProgress);

				new WeekResetThread(this).start();

			} else {
				calendarView.invalidate();
			}
			scrollDirection = "right";
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
			// Inside the window the hour moves up by one and the first entry of that hour is
			// selected. At the top edge, with earlier hours left, a thread loads them instead.
			if (lastHour > startHour) {
				keyEnabled = false;
				selectedCal.add(Calendar.HOUR_OF_DAY, -1);
				slotIndex = 0;
				selectFirstEntry();
				calendarView.invalidate();
			} else if (lastHour >= startHour && (startHour > 0)) {
				keyEnabled = false;
				Intent i = new Intent(context, ProgressView.class);
				i.putExtra("PROGRESSBAR_LABEL",
						getString(R.string.fetching_calendar_dayview_data));
				i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
				startActivityForResult(i, requestProgress);

				new WeekPreviousThread(this).start();

			}
			scrollDirection = "up";
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
			// Inside the window the hour moves down by one. At the bottom edge, with endHour at
			// most 23, a thread loads later hours.
			if (lastHour < endHour - 1) {
				keyEnabled = false;
				selectedCal.add(Calendar.HOUR_OF_DAY, +1);
				slotIndex = 0;
				selectFirstEntry();
				calendarView.invalidate();
			} else if (lastHour >= endHour - 1 && (endHour <= 23)) {
				keyEnabled = false;
				Intent i = new Intent(context, ProgressView.class);
				i.putExtra("PROGRESSBAR_LABEL",
						getString(R.string.fetching_calendar_dayview_data));
				i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
				startActivityForResult(i, requestProgress);

				new HourAdvanceLoader(this).start();

			}
			scrollDirection = "down";
		}
		// Opened from a widget, back also finishes the first-load screen (15) and this activity.
		if (fromWidget && keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity(15);
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A cell counts as hit when the point lies inside its left, right, top and bottom values from
	 * hitRegions. With no break, the last matching cell sets the selected date and pressedHour. A
	 * server id found at the point adds "View" to the choices.
	 */
	@Override
	public void onLongPress(MotionEvent e) {
		// Ignored while another action is in progress; actionInProgress stays true until the
		// dialog choice, a cancel or a returning activity clears it.
		if (!actionInProgress) {
			actionInProgress = true;
			CharSequence[] items7 = { "View", "Show Day", "New" };
			CharSequence[] items5 = { "Show Day", "New" };
			float currentX, currentY;
			currentX = e.getX();
			currentY = e.getY();
			for (int col = 0; col < 7; col++) {
				// Hours 0 to 23 are tested.
				for (int row = 0; row < 24; row++) {

					if ((hitRegions[col][row][0] != null)
							&& (currentX >= Float
									.parseFloat(hitRegions[col][row][0]))
							&& (currentX <= Float
									.parseFloat(hitRegions[col][row][1]))
							&& (currentY >= Float
									.parseFloat(hitRegions[col][row][3]))
							&& (currentY <= Float
									.parseFloat(hitRegions[col][row][4]))) {
						yearValue = Integer.parseInt(hitRegions[col][row][2]
								.substring(0, 4));
						monthIndex = Integer.parseInt(hitRegions[col][row][2]
								.substring(4, 6)) - 1;
						dayOfMonth = Integer.parseInt(hitRegions[col][row][2]
								.substring(6, 8));
						pressedHour = row;
						selectedCal.set(yearValue, monthIndex, dayOfMonth);
						selectedCal.set(Calendar.HOUR_OF_DAY, row);
					}

				}

			}
			// The three date fields are zeroed after the scan, so resetToWeekStart called later
			// reads 0 from them.
			yearValue = 0;
			monthIndex = 0;
			dayOfMonth = 0;
			String subject = findEventTitleAt(currentX, currentY);
			if (subject.equals("")) {
				showEventChoice(items5, subject);
			} else {
				showEventChoice(items7, subject);
			}
		}
	}

	/**
	 * Dismisses any showing popup, then opens the chosen screen. The Month and Day items store a
	 * VIEW value in CALENDAR_VIEW prefs first. The Day item finishes this screen; the others wait
	 * for a result.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		if (eventPopup != null) {
			if (eventPopup.isShowing()) {
				eventPopup.dismiss();
			}
		}
		switch (item.getItemId()) {
		case menuNew: {
			Intent i;
			i = new Intent(CalendarWeekView.this, CalendarEventAddEdit.class);
			i.putExtra("NEW_EVENT_DATE", getSelectedDateString());
			startActivityForResult(i, requestNewEvent);

			break;
		}
		case menuMonth: {
			SharedPreferences.Editor editor = getSharedPreferences(
					"CALENDAR_VIEW", 0).edit();
			editor.putInt("VIEW", 203);
			editor.commit();
			final Intent i = new Intent(CalendarWeekView.this,
					CalendarMonthView.class);
			i.putExtra("DAY_VIEW_DATE", getSelectedDateString());
			startActivityForResult(i, requestMonth);
			break;
		}
		case menuDay: {
			SharedPreferences.Editor editor = getSharedPreferences(
					"CALENDAR_VIEW", 0).edit();
			editor.putInt("VIEW", 201);
			editor.commit();
			Intent i = new Intent(CalendarWeekView.this, CalendarDayView.class);
			i.putExtra("DAY_VIEW_DATE", getSelectedDateString());
			finish();
			startActivity(i);
			break;
		}
		case menuSearch: {
			Intent i;
			i = new Intent(CalendarWeekView.this, SearchEvent.class);
			startActivityForResult(i, menuSearch);
			break;
		}
		case menuSelectDate:
			pickerYear = selectedCal.get(Calendar.YEAR);
			pickerMonth = selectedCal.get(Calendar.MONTH);
			pickerDay = selectedCal.get(Calendar.DATE);
			// The picker's year is capped at 2100 before dialog 1 is shown; onPrepareDialog then
			// loads these values into it.
			if (pickerYear > 2100) {
				pickerYear = 2100;
			}
			showDialog(1);
			break;
		default:
			break;
		}
		// The result comes from onContextItemSelected, not from onOptionsItemSelected.
		return super.onContextItemSelected(item);
	}

	/**
	 * Records whether the activity is finishing, hides the popup, and sets EASSync.flgOnPause so
	 * onResume knows a pause happened. It also stores the pause time used for the PIN timeout.
	 */
	@Override
	protected void onPause() {
		super.onPause();

		finishing = isFinishing();

		if (eventPopup != null) {
			try {
				eventPopup.dismiss();
			} catch (Exception except) {

			}
		}
		EASSync.flgOnPause = true;

		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pausedAtMillis = cal.getTimeInMillis();
	}

	/**
	 * onCreateDialog builds a dialog only once, so the picker's date is updated here each time it
	 * is shown.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			dialog.setTitle(R.string.label_date);
			((DatePickerDialog) dialog).updateDate(pickerYear, pickerMonth,
					pickerDay);
			break;
		default:
			break;
		}
	}

	/**
	 * Registers the wipe receiver, then registers the screen receiver again for screen-on and
	 * screen-off. The PIN check runs only if flgOnPause is still set. onActivityResult and
	 * onCreate clear it, so returning from this app's own child screens skips the check.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		registerReceiver(wipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screenFilter);
		screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenFilter);
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			String lastLoginDB = null, serverType = null;
			int pinSetting = 0, inactiveTime = 0;
			Cursor c = null;
			AccountDatabase db = new AccountDatabase(CalendarWeekView.this);
			try {
				c = db.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
				c.moveToFirst();
				lastLoginDB = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
				pinSetting = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
				inactiveTime = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
				serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
				// Timeout in ms. A positive INACTIVE_TIME counts as minutes when SERVER_TYPE is
				// "2.5" and as seconds otherwise: 5 gives 300000 or 5000. Otherwise a REMEMBER_PIN
				// of 1, 3 or 5 gives that many minutes, so 3 gives 180000. Any other case leaves
				// 0.
				long x = 0;
				if (inactiveTime > 0)
					if ("2.5".equals(serverType))
						x = inactiveTime * 60 * 1000;
					else
						x = inactiveTime * 1000;
				else if (pinSetting == 1 || pinSetting == 3 || pinSetting == 5)
					x = pinSetting * 60 * 1000;

				c.close();
				Calendar cal = Calendar.getInstance();
				long pauseTimeMillis = cal.getTimeInMillis() - pausedAtMillis;
				// This path asks for a PIN only when the pause reached the timeout, and clears
				// resumeChecked afterwards.
				if (resumeChecked) {
					resumeChecked = false;
					if ((inactiveTime > 0 && pauseTimeMillis >= x)
							|| (inactiveTime == -1 && pauseTimeMillis >= x && (pinSetting == 1 || pinSetting == 3 || pinSetting == 5))) {
						// Before the PIN screen opens with request 25, deviceWipe is set to 3 if
						// it was -1 and passwordExpiration to 1.
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1) { EASSync.deviceWipe = 3; }
						EASSync.passwordExpiration = 1;
						Intent intent = new Intent(this, PausePinEntry.class);
						startActivityForResult(intent, 25);
					}
				} else {
					// Otherwise a PIN is asked when REMEMBER_PIN is 0, when it is 24 and
					// LAST_LOGIN differs from today's day of month, or when the pause reached a
					// positive timeout.
					if (pinSetting == 0 || (pinSetting == 24 && !lastLoginDB.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))) || ((pauseTimeMillis >= x) && (inactiveTime > 0 || pinSetting == 1 || pinSetting == 3 || pinSetting == 5))) {
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1) { EASSync.deviceWipe = 3; }
						EASSync.passwordExpiration = 1;
						Intent intent = new Intent(this, PausePinEntry.class);
						startActivityForResult(intent, 25);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				db.close();
			}
		}
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent arg0) {
	}

	/**
	 * Taps in the top 70 px change the week: x below 60 goes to the previous week, x beyond
	 * rightEdgeX - 45 to the next. Other taps hit-test the grid. An entry under the point opens
	 * the event screen; an empty cell finishes this screen and opens the day view at that hour.
	 * The method always returns true.
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		actionInProgress = true;
		try {
			actionInProgress = true;
			if (eventPopup.isShowing())
				eventPopup.dismiss();
		} catch (Exception except) {

		}
		float currentX, currentY;
		currentX = e.getX();
		currentY = e.getY();
		if ((currentX < 60) && (currentY < 70)) {
			loadPreviousWeek();
		} else if ((currentX > (rightEdgeX - 45)) && (currentY < 70)) {
			loadNextWeek();
		} else {
			// The hit test runs before any cell is matched, so currentTitle gets the server id
			// found at the tap point.
			String subject = findEventTitleAt(currentX, currentY);
			for (int col = 0; col < 7; col++) {
				// As in onLongPress, hours 0 to 23 are tested. The break ends only the hour
				// loop.
				for (int row = 0; row < 24; row++) {
					if ((hitRegions[col][row][0] != null)
							&& (currentX >= Float
									.parseFloat(hitRegions[col][row][0]))
							&& (currentX <= Float
									.parseFloat(hitRegions[col][row][1]))
							&& (currentY >= Float
									.parseFloat(hitRegions[col][row][3]))
							&& (currentY <= Float
									.parseFloat(hitRegions[col][row][4]))) {
						// The break below ends only the hour loop for this day, so the remaining
						// days are still tested.
						dayOffset = col;
						int year = Integer.parseInt(hitRegions[col][row][2]
								.substring(0, 4));
						int month = Integer.parseInt(hitRegions[col][row][2]
								.substring(4, 6)) - 1;
						int day = Integer.parseInt(hitRegions[col][row][2]
								.substring(6, 8));

						selectedCal.set(year, month, day);
						selectedCal.set(Calendar.HOUR_OF_DAY, row);
						if (!subject.equals("")) {
							currentTitle = subject;

							Intent intent = new Intent(context,
									CalendarDayEventView.class);
							intent.putExtra("SEARCH_SERVERID", subject);
							intent.putExtra("EMAIL", HashUtil.key);
							startActivityForResult(intent, requestEventView);
						} else {
							currentTitle = null;
							Intent intent = new Intent(context,
									CalendarDayView.class);
							intent.putExtra("DAY_VIEW_DATE",
									getSelectedDateString());
							intent.putExtra("DAY_VIEW_HOUR",
									selectedCal.get(Calendar.HOUR_OF_DAY));
							finish();
							startActivity(intent);
						}

						calendarView.invalidate();
						break;
					}
				}
			}
		}
		return true;
	}

	/**
	 * Undoes the wipe receiver registration made in onResume.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(wipeReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * Every touch goes through the gesture detector, which calls the listener methods above.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
