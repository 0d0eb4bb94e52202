/*
 * Shows one day of calendar entries in an hour grid for the accounts in the accounts table. The
 * user moves between days and hours by swipe, tap and D-pad, opens or deletes an event, and
 * reaches the other calendar screens. The day is held both as the yyyyMMdd string dateKey and as
 * the Calendar calendar, whose hour field also marks the selected hour; day navigation shifts both
 * together. buildEventGrid turns CalendarCache's per-day, per-hour cell strings for the visible
 * hours into eventGrid columns, and the touch handlers read rowBounds, hourCells and columnBounds,
 * which nextDay, previousDay and the scroll paths reset to empty arrays. Loads run on separate
 * thread classes behind a ProgressView screen opened with request 9, and onActivityResult
 * refetches for most child screens on success; many fields are scratch space that helper calls
 * overwrite.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.CalendarEvent;
import com.galmeren.eas.calendar.CalendarReminderManager;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.sync2.SyncController;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.util.TimeLabels;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Registers itself as the GestureDetector listener in onCreate; onTouchEvent forwards every touch
 * to that detector, so taps, flings and long presses on the activity arrive in the callbacks
 * below.
 */
public class UniversalDayView extends Activity implements GestureDetector.OnGestureListener {

	/**
	 * Set to this activity in onCreate and read by the static helpers, dialogs and intents; being
	 * static, it refers to whichever instance was created last.
	 */
	static Context appContext;
	public static CalendarEvent[] sharedEvents = null;
	static Vector accountEmails = null;

	private Account account;
	/**
	 * Scratch date fields: month is zero-based after parsing, and updateWeekKey leaves dayOfMonth
	 * holding a zero-based weekday (0 to 6), not a day of the month.
	 */
	int year, month, dayOfMonth;
	/**
	 * Also reused by showEventBubble to parse event times, so after a bubble is shown they hold
	 * the event's end date rather than the date picker's date.
	 */
	int pickerYear, pickerMonth, pickerDay;
	float hourHeight, screenWidth, columnWidth, labelWidth;
	Paint paint;
	Calendar calendar;
	/**
	 * Scratch strings overwritten by containsEntry, fillCell and hasEventInNextHour on every call,
	 * so none of those helpers may be nested inside another's loop over them.
	 */
	private String cellData, entryText;
	private String[] entryParts;
	private String matchedEntry;
	String timeRange;
	private String appointmentCell, reminderCell;
	private GestureDetector gestureDetector;
	private Calendar weekCalendar;
	private long weekStartMillis;
	private SimpleDateFormat dateFormat;
	/**
	 * dateKey is yyyyMMdd; every parser takes the year from characters 0-4, the month from 4-6 and
	 * the day from 6-8, so a shorter or empty key makes them throw.
	 */
	String weekStartKey, dateKey = "", dayTitle = "";
	private int visibleHours;
	CalendarEvent selectedEvent;
	String[] eventIds, columnBounds;
	private boolean wasFinishing;
	private LinearLayout container;
	float headerHeight, footerHeight;
	/**
	 * Each hourCells element lists hit rectangles joined by "~", each as
	 * "left&right&top&bottom&serverId" as findEventIdAt reads them; a literal "null" element is
	 * skipped.
	 */
	String[] cellParts, hourCells = new String[24];
	int unusedCount;
	float leftMargin, rightMargin, topMargin;
	private int eventIndex;
	private float touchX, touchY;
	private String touchedServerId;
	private String matchedServerId;
	private String[] slotEntries, slotFields;
	boolean dismissFlag;
	/**
	 * The visible hours run from startHour up to but not including endHour; onFling and the D-pad
	 * keep endHour at 24 or less and startHour at 0 or more.
	 */
	int slotCount, startHour, endHour, hourIndex, slotLength, currentHour, previousHour, selectedSlot;
	DayGridView dayGrid;
	String[] monthNames = { "January", "February", "March", "April", "May", "June", "July", "August", "September",
			"October", "November", "December" };
	/**
	 * Request code 7 is answered in onActivityResult by a refetch unless a restore is running,
	 * whatever the result code.
	 */
	private final int refreshRequestCode = 7;
	private final int dateDialogId = 8;
	PopupWindow popup;
	View bubbleView;
	private Application application;
	String dateBuffer;
	/**
	 * Dismissal task that showEventBubble posts on dayGrid 5000 ms after showing the popup and
	 * removes before each new show.
	 */
	PopupDismisser hidePopupTask = new PopupDismisser(this);

	private String[] cachedNames = null;
	private int lastIndex = 0;
	/**
	 * Hour to focus, -1 for none. onCreate takes DAY_VIEW_HOUR only when it is above 0, so hour 0
	 * from the intent also gives -1; deleting an all-day event sets it to 0 and a long press sets
	 * it to the pressed row.
	 */
	int focusHour = -1;

	/**
	 * For each hour, the {top, bottom} y coordinates as strings; a row with a null top is skipped
	 * by the tap and long-press hit tests.
	 */
	String[][] rowBounds = new String[24][2];
	private boolean loading = false;
	private ProgressDialog progressDialog = null;
	private boolean fromMonthView = false;
	/**
	 * Wall-clock millis of the last pause; onResume subtracts it from the current time to get the
	 * idle time for the PIN check.
	 */
	private long pausedAt = 0;
	boolean pinCheckPending = false;
	private String pendingKey = "", pendingTitle = "", pendingAction = "";
	int actionType = 0;
	String dayEntries = "";

	private Vector splitEntries = new Vector();

	/**
	 * While the header row is selected (selectedSlot -1), eventCursor is one more than the index
	 * of the selected id in eventIds, whose ids sit at even indices: UP selects index 0 with
	 * cursor 1, and RIGHT then selects index 2 with cursor 3.
	 */
	private int eventCursor = 0, monthDay = 0, appointmentCount = 0, reminderCount = 0;
	private String lastSelectedId = "";

	boolean reloadPending = false;
	private Vector pendingEntries = new Vector();
	private int entryCount = 0;
	String currentEntry = "", lastEntry = "";

	private Vector appointmentEntries = new Vector(), reminderEntries = new Vector();

	String[][] eventGrid = null;
	int maxEventsPerHour = 0;

	private boolean foundFlag = false;
	String selectedEventId = "";
	/**
	 * Set true when the day, orientation or visible range changes, and false by D-pad moves that
	 * stay inside the range.
	 */
	boolean needsRedraw = true;
	private SyncController syncState = null;

	private int spareCount = 0;
	private Spinner accountSpinner=null;

	/**
	 * Registered in onResume for screen-on and screen-off; every unregister call is wrapped in try
	 * because unregistering a receiver that is not registered throws.
	 */
	BroadcastReceiver screenReceiver = new ScreenReceiver(this);

	/**
	 * Registered in onResume and unregistered in onStop.
	 */
	BroadcastReceiver remoteWipeReceiver = new UniversalDayViewCloseReceiver(this);

	private DatePickerDialog.OnDateSetListener dateSetListener = new UniversalDayViewDateSetListener(this);

	/**
	 * Receives what 5 from the BACK key.
	 */
	Handler exitHandler = new UniversalDayViewErrorHandler(this);

	/**
	 * Passed as the callback of the sync command that the Refresh menu item queues.
	 */
	Handler refreshHandler = new UniversalDayViewProgressHandler(this);

	/**
	 * Result of the Refresh sync, as the day view's SyncResultHandler: closes its progress screen
	 * (request 2); what 0 shows errMsg, the queue's 109 fetches the day again.
	 */
	Handler syncResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			finishActivity(2);
			// Any what other than 0 counts as success and refetches the day.
			if (msg.what == 0) {
				new AlertDialog.Builder(appContext).setTitle(getString(R.string.title_calendar_sync))
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(msg.getData().getString("errMsg"))
						.setPositiveButton(android.R.string.ok, new UniversalDayViewExitListener(UniversalDayView.this))
						.create()
						.show();
			} else {
				startFetch();
			}
		}
	};

	/* Shows the bubble popup with title, time and location of the selected event */
	static void showEventBubble(UniversalDayView dayView) {
		try {
			if (dayView.selectedEvent != null) {
				// Removing the pending dismissal first keeps an earlier bubble's 5 s timer from
				// closing this one early.
				dayView.dayGrid.getHandler().removeCallbacks(dayView.hidePopupTask);
				String title = dayView.selectedEvent.getTitle();
				// Titles over 25 characters become the first 22 plus "...", exactly 25; a
				// 30-character title loses its last 8 characters.
				if (title.length() > 25) {
					title = title.substring(0, 22) + "...";
				}
				// An empty title shows "No Title"; a null title throws on length(), and the catch
				// below leaves the bubble unshown.
				if (title.length() <= 0) {
					title = "No Title";
				}
				((TextView) dayView.bubbleView.findViewById(R.id.event_title))
						.setText(title == null && title == "" ? "" : title);
				((ImageView) dayView.bubbleView.findViewById(R.id.reminder_icon))
						.setVisibility(dayView.selectedEvent.getReminder().length() > 0 ? View.VISIBLE : View.GONE);
				((ImageView) dayView.bubbleView.findViewById(R.id.repeat_icon))
						.setVisibility(dayView.selectedEvent.getRecurType().length() > 0 ? View.VISIBLE : View.GONE);

				String startTime = dayView.selectedEvent.getStartTime();
				String endTime = dayView.selectedEvent.getEndTime();
				Calendar startCal = Calendar.getInstance();
				Calendar endCal = Calendar.getInstance();
				String timeText;
				// Both times are read at fixed positions: year 0-4, month 4-6, day 6-8, hour 9-11,
				// minute 11-13, with the character at 8 skipped; hour 14 minute 5 is read as "14"
				// and "05".
				if (startTime.length() != 0 && endTime.length() != 0) {
					// timeRange is rebuilt for every bubble and stays null when parsing below
					// throws.
					dayView.timeRange = null;
					dayView.pickerYear = Integer.parseInt(startTime.substring(0, 4));
					dayView.pickerMonth = Integer.parseInt(startTime.substring(4, 6));
					// Calendar months are zero-based, so the parsed month is decremented before
					// set.
					dayView.pickerMonth--;
					dayView.pickerDay = Integer.parseInt(startTime.substring(6, 8));
					int startHourValue = Integer.parseInt(startTime.substring(9, 11));
					int startMinuteValue = Integer.parseInt(startTime.substring(11, 13));
					startCal.set(dayView.pickerYear, dayView.pickerMonth, dayView.pickerDay, startHourValue,
							startMinuteValue);
					dayView.pickerYear = Integer.parseInt(endTime.substring(0, 4));
					dayView.pickerMonth = Integer.parseInt(endTime.substring(4, 6));
					dayView.pickerMonth--;
					dayView.pickerDay = Integer.parseInt(endTime.substring(6, 8));
					int endHourValue = Integer.parseInt(endTime.substring(9, 11));
					int endMinuteValue = Integer.parseInt(endTime.substring(11, 13));
					endCal.set(dayView.pickerYear, dayView.pickerMonth, dayView.pickerDay, endHourValue,
							endMinuteValue);

					int startMinute = startCal.get(Calendar.MINUTE);
					String startMinuteText;
					// Minutes under 10 get a leading zero, so 5 becomes "05".
					if (startMinute < 10) {
						startMinuteText = "0" + startMinute;
					} else {
						startMinuteText = String.valueOf(startMinute);
					}
					int endMinute = endCal.get(Calendar.MINUTE);
					String endMinuteText;
					if (endMinute < 10) {
						endMinuteText = "0" + endMinute;
					} else {
						endMinuteText = String.valueOf(endMinute);
					}

					// 12-hour clock values, noon shown as 12
					int startHour12 = startCal.get(Calendar.HOUR) == 0 ? (startHourValue == 12 ? 12 : 0)
							: startCal.get(Calendar.HOUR);
					int endHour12 = endCal.get(Calendar.HOUR) == 0 ? (endHourValue == 12 ? 12 : 0)
							: endCal.get(Calendar.HOUR);
					// AM_PM value 0 is AM, anything else PM.
					String startAmPm = startCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM";
					String endAmPm = endCal.get(Calendar.AM_PM) == 0 ? "AM" : "PM";

					// Same-day events put one date after both times, e.g. 9:05 to 10:30 gives
					// "9:05AM - 10:30AM, <day>, <month> <d> ". Otherwise a non-zero all-day flag
					// shows "00:00" at both ends with each date, the same month and year shows
					// both dates without years, and anything else adds each year.
					if (endCal.get(Calendar.DAY_OF_MONTH) == startCal.get(Calendar.DAY_OF_MONTH)
							&& endCal.get(Calendar.MONTH) == startCal.get(Calendar.MONTH)
							&& endCal.get(Calendar.YEAR) == startCal.get(Calendar.YEAR)) {
						dayView.timeRange = new StringBuilder().append(Integer.toString(startHour12)).append(":")
								.append(startMinuteText).append(startAmPm).append(" - ")
								.append(Integer.toString(endHour12)).append(":").append(endMinuteText)
								.append(endAmPm).append(", ")
								.append(TimeLabels.dayNames[endCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(dayView.monthNames[endCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(startCal.get(Calendar.DAY_OF_MONTH))).append(" ")
								.toString();
					} else if (!dayView.selectedEvent.getAllDay().equals("0")) {
						dayView.timeRange = new StringBuilder("00:00").append(startAmPm).append(", ")
								.append(TimeLabels.dayNames[startCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(dayView.monthNames[startCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(startCal.get(Calendar.DAY_OF_MONTH)))
								.append("  - 00:00").append(endAmPm).append(", ")
								.append(TimeLabels.dayNames[endCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(dayView.monthNames[endCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(endCal.get(Calendar.DAY_OF_MONTH))).append(" ")
								.toString();
					} else if (endCal.get(Calendar.MONTH) == startCal.get(Calendar.MONTH)
							&& endCal.get(Calendar.YEAR) == startCal.get(Calendar.YEAR)) {
						dayView.timeRange = new StringBuilder().append(Integer.toString(startHour12)).append(":")
								.append(startMinuteText).append(startAmPm).append(", ")
								.append(TimeLabels.dayNames[startCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(dayView.monthNames[startCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(startCal.get(Calendar.DAY_OF_MONTH))).append("  - ")
								.append(Integer.toString(endHour12)).append(":").append(endMinuteText)
								.append(endAmPm).append(", ")
								.append(TimeLabels.dayNames[endCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(dayView.monthNames[endCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(endCal.get(Calendar.DAY_OF_MONTH))).append(" ")
								.toString();
					} else {
						dayView.timeRange = new StringBuilder().append(Integer.toString(startHour12)).append(":")
								.append(startMinuteText).append(startAmPm).append(", ")
								.append(TimeLabels.dayNames[startCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(dayView.monthNames[startCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(startCal.get(Calendar.DAY_OF_MONTH))).append(" ,")
								.append(Integer.toString(startCal.get(Calendar.YEAR))).append(" - ")
								.append(Integer.toString(endHour12)).append(":").append(endMinuteText)
								.append(endAmPm).append(", ")
								.append(TimeLabels.dayNames[endCal.get(Calendar.DAY_OF_WEEK) - 1]).append(", ")
								.append(dayView.monthNames[endCal.get(Calendar.MONTH)]).append(" ")
								.append(Integer.toString(endCal.get(Calendar.DAY_OF_MONTH))).append(" ,")
								.append(Integer.toString(endCal.get(Calendar.YEAR))).toString();
					}
					timeText = dayView.timeRange;
				} else {
					timeText = null;
				}
				((TextView) dayView.bubbleView.findViewById(R.id.time))
						.setText(timeText == null && timeText == "" ? "" : timeText);

				String location = dayView.selectedEvent.getLocation();
				// Location follows the same 25-character rule but, unlike the title, may be null.
				if (location != null && location.length() > 25) {
					location = location.substring(0, 22) + "...";
				}
				TextView whereView = (TextView) dayView.bubbleView.findViewById(R.id.where);
				whereView.setVisibility(View.VISIBLE);
				whereView.setText(location == null && location == "" ? "" : location);
				if (!dayView.isFinishing()) {
					dayView.popup.showAtLocation(dayView.dayGrid, Gravity.BOTTOM, 20, 0);
				}
				// The popup hides itself 5000 ms later unless another bubble removes this callback
				// first.
				dayView.dayGrid.postDelayed(dayView.hidePopupTask, 5000L);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/* Returns the bottom coordinate for the grid cell at the given hour and slot */
	static float slotBottom(UniversalDayView dayView, int hour, int slot, Vector bounds) {
		// bounds needs at least seven numeric strings; each is parsed, so a non-number throws, but
		// only element 1 (top) and element 2 (bottom) feed the result.
		Float.valueOf(bounds.elementAt(0).toString()).floatValue();
		float top = Float.valueOf(bounds.elementAt(1).toString());
		float bottom = Float.valueOf(bounds.elementAt(2).toString());
		Float.valueOf(bounds.elementAt(3).toString()).floatValue();
		Float.valueOf(bounds.elementAt(4).toString()).floatValue();
		Float.valueOf(bounds.elementAt(5).toString()).floatValue();
		Float.valueOf(bounds.elementAt(6).toString()).floatValue();
		String entry = dayView.eventGrid[hour][slot];
		if (entry != null && !entry.equals("null")) {
			String[] parts = entry.split("\u001D");
			if (parts.length == 3) {
				if (slot == 0) {
					if (!dayView.hasEventInNextHour(parts[0])) {
						Integer.parseInt(parts[1]);
					}
				} else if (!dayView.hasEventInNextHour(parts[0])) {
					Integer.parseInt(parts[1]);
				}
			} else if (slot == 0) {
				if (Integer.parseInt(parts[1]) < 30) {
					Integer.parseInt(parts[3]);
					dayView.hasEventInNextHour(parts[0]);
				}
				bottom += 25.0F;
			} else if (Integer.parseInt(parts[1]) < 30) {
				Integer.parseInt(parts[3]);
				dayView.hasEventInNextHour(parts[0]);
			}
		} else {
			bottom = top;
		}
		return bottom;
	}

	/**
	 * Hit-tests a point against every rectangle recorded in hourCells and returns that rectangle's
	 * server id, or "" when none contains it. The break leaves only the inner loop, so when
	 * rectangles in two hours both contain the point, the later hour's id wins.
	 */
	private String findEventIdAt(float pX, float pY) {
		matchedServerId = "";
		for (int i = 0; i < 24; i++) {
			if (hourCells[i] != null) {
				slotEntries = hourCells[i].split("~");

				for (int j = 0; j < slotEntries.length; j++) {
					if (!slotEntries[j].equals("null")) {
						slotFields = slotEntries[j].toString().split("&");

						if (pX >= Float.parseFloat(slotFields[0]) && pX <= Float.parseFloat(slotFields[1])
								&& pY >= Float.parseFloat(slotFields[2]) && pY <= Float.parseFloat(slotFields[3])) {
							matchedServerId = slotFields[4];
							break;
						}
					}
				}
			}
		}

		// The scratch arrays are cleared so the next call starts from nothing.
		slotEntries = null;
		slotFields = null;
		return matchedServerId;
	}

	/**
	 * Carries an event placed at startSlot into later hours. For each row from dayRow to slotCount
	 * - 1 it checks the next hour, and when that hour's appointment cell for the shown day has an
	 * entry whose first field is userId, it fills the same column unless entryId is already in
	 * that hour. Appointments store entryId; reminders store the matching entry from that hour,
	 * the last one if several match. Hours past 23 count as empty, and an hour without the event
	 * does not stop the scan: starting at hour 9 from row 1 with slotCount 10 checks hours 10 to
	 * 18.
	 */
	private void fillCell(int targetHour, int startSlot, String entryId, String userId, int dayRow, boolean isReminder) {
		timeRange = "";
		for (; dayRow < slotCount; dayRow++) {
			cellData = null;
			boolean userMatch;

			if (targetHour <= 23) {
				cellData = CalendarCache.appointmentCells[calendar.get(Calendar.DAY_OF_MONTH)][targetHour];
				if (cellData != null) {
					userMatch = containsEntry(cellData, userId);
				} else {
					cellData = "";
					userMatch = false;
				}
			} else {
				cellData = "";
				userMatch = false;
			}

			if (userMatch) {
				if (isReminder) {
					matchedEntry = "";
					cellData = "";

					if (targetHour <= 23) {
						cellData = CalendarCache.appointmentCells[calendar.get(Calendar.DAY_OF_MONTH)][targetHour];

						if (cellData != null) {
							splitEntries = ScheduleManager.splitString("\u001F", cellData);
							for (int k = 0; k < splitEntries.size(); k++) {
								entryText = splitEntries.elementAt(k).toString();
								entryParts = entryText.split("\u001D");
								if (entryParts[0].equals(userId)) {
									matchedEntry = entryText;
								}
							}
						}
					}

					cellData = "";
					timeRange = matchedEntry;

					if (!isSlotTaken(targetHour, entryId)) {
						eventGrid[targetHour][startSlot] = timeRange;
					}
				} else {
					if (!isSlotTaken(targetHour, entryId)) {
						eventGrid[targetHour][startSlot] = entryId;
					}
				}
			}

			targetHour++;
		}

		// timeRange serves only as scratch here and is left empty.
		timeRange = "";
	}

	/* Opens the chosen action of the long-press dialog */
	static void onActionChosen(UniversalDayView dayView, CharSequence choice, String serverId) {
		// Only "View" with a non-empty id acts; the event screen uses request 3, whose RESULT_OK
		// refetches the day.
		if (choice.equals("View") && serverId != null && !serverId.equals("")) {
			Intent intent = new Intent(appContext, CalendarDayEventView.class);
			intent.putExtra("SELECTED_SERVERID", serverId);
			intent.putExtra("SELECTED_DATE", dayView.dateKey);
			intent.putExtra("UNIV", true);
			intent.putExtra("EMAIL", HashUtil.key);
			dayView.startActivityForResult(intent, 3);
		}
	}

	/**
	 * Shows the choices as a list; the choice listener receives the same items and the selected
	 * id.
	 */
	private void showActionDialog(final CharSequence[] pItems,
			final String pSelectedId) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setItems(pItems, new UniversalDayViewChoiceListener(this,
				pItems, pSelectedId));
		dialogBuilder.create().show();
	}

	/**
	 * Compares whole entry strings against each column of the hour up to maxEventsPerHour, so
	 * eventGrid must have at least that many columns; a null cell never matches.
	 */
	private boolean isSlotTaken(int targetHour, String entryId) {
		foundFlag = false;
		for (int i = 0; i < maxEventsPerHour; i++) {
			if (eventGrid[targetHour][i] != null) {
				if (eventGrid[targetHour][i].equals(entryId)) {
					foundFlag = true;
				}
			}
		}

		return foundFlag;
	}

	/**
	 * Checks the hour after the hourIndex field, not a parameter, so callers must set hourIndex
	 * first; at hourIndex 23 or above there is no next hour and the result is false.
	 */
	final boolean hasEventInNextHour(String userId) {
		boolean conflict = false;
		cellData = "";
		if (hourIndex + 1 <= 23) {
			cellData = CalendarCache.appointmentCells[calendar.get(Calendar.DAY_OF_MONTH)][hourIndex + 1];
			if (cellData != null) {
				conflict = containsEntry(cellData, userId);
			} else
				cellData = "";
		}

		return conflict;
	}

	private boolean containsEntry(String dataCell, String userId) {
		foundFlag = false;
		splitEntries = ScheduleManager.splitString("\u001F", dataCell);

		for (int k = 0; k < splitEntries.size(); k++) {
			entryText = splitEntries.elementAt(k).toString();
			entryParts = entryText.split("\u001D");
			if (entryParts[0].equals(userId)) {
				foundFlag = true;
			}
		}

		entryText = "";
		return foundFlag;

	}

	/* Sets up the visible hours, the day title and the account list, then loads the week's data */
	final synchronized void loadDay() {
		// The window opens at 8: portrait shows 10 hours (8 to 18), any other orientation 8 hours
		// (8 to 16); getOrientation's square value 3 takes the 8-hour path.
		startHour = 8;

		slotLength = 30;

		if (getOrientation() == Configuration.ORIENTATION_PORTRAIT)
			endHour = startHour + 10;
		else
			endHour = startHour + 8;

		year = Integer.parseInt(dateKey.substring(0, 4));
		month = Integer.parseInt(dateKey.substring(4, 6));
		month = month - 1; // zero-based months
		dayOfMonth = Integer.parseInt(dateKey.substring(6, 8));

		calendar = Calendar.getInstance();
		// calendar starts at 8:00, so the selected hour is the first visible one.
		calendar.set(year, month, dayOfMonth, 8, 0);

		// The title reads "<short day>  <Month> <d>  <year>", with two spaces before the month and
		// before the year.
		dayTitle = TimeLabels.shortDayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		dayTitle += ("  " + monthNames[calendar.get(Calendar.MONTH)]);
		dayTitle += (" " + calendar.get(Calendar.DAY_OF_MONTH));
		dayTitle += ("  " + calendar.get(Calendar.YEAR));

		// Same account query as loadAccountEmails; a failure is ignored and leaves the list empty.
		accountEmails = null;
		accountEmails = new Vector();
		RecordDatabase recordDatabase = new RecordDatabase(
				getApplicationContext());

		String[] fieldNamesToRetrieve = { "EMAIL", "ISDEFAULT" };

		try {
			Cursor cursor = recordDatabase.queryRecords(
					"DB_EAS_ACCOUNTSLIST", fieldNamesToRetrieve);
			if (cursor.moveToFirst()) {
				do {
					if (cursor.getString(cursor.getColumnIndex("EMAIL")).indexOf(31) < 0) {
						accountEmails.addElement(cursor.getString(cursor
								.getColumnIndex("EMAIL")));
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
		} finally {
			recordDatabase.close();
		}

		try {
			// weekStartKey must be current before loadCache, which receives it.
			updateWeekKey();

			// The cache reloads when nothing is loaded (onCreate clears loadedData), when opened
			// from the month view, or after directPushEnabled was set; the flag is cleared first
			// so one reload consumes it. Exceptions leave the previous cache in place.
			if (CalendarCache.loadedData == null || fromMonthView
					|| ScheduleManager.directPushEnabled) {
				ScheduleManager.directPushEnabled = false;
				CalendarCache.loadCache(appContext, weekStartKey, accountEmails);
				CalendarCache.clearCache();
			}
		} catch (Exception e) {
		}
	}

	/* Deletes the selected event for the given account */
	static void deleteSelectedEvent(UniversalDayView dayView, String userName) {
		// Logs the Delete with the full event, removes its row, then removes recurrences for a
		// recurring event and the reminder for a reminded one. Any failure is printed and skips
		// the remaining steps; the store is closed in finally.
		CalendarStore calendarStore = new CalendarStore(appContext);
		try {
			ScheduleManager.initCipher();
			calendarStore.logChange(dayView.selectedEvent, "Delete", true, userName);
			calendarStore.deleteEvent(dayView.selectedEvent.getServerId(), userName);
			if (!dayView.selectedEvent.getRecurType().equals("")) {
				calendarStore.deleteRecurrences(dayView.selectedEvent.getServerId(), userName);
				ScheduleManager.startLabel = "";
				ScheduleManager.endLabel = "";
			}
			if (!dayView.selectedEvent.getReminder().equals("")) {
				CalendarReminderManager.getInstance(appContext).deleteReminder(dayView.selectedEvent.getServerId(), userName);
				// Notification id 0 is cancelled only when no stored row still has REM_STATUS
				// FIRED.
				Cursor cursor = calendarStore.queryWhere("REM_STATUS", "FIRED", userName);
				if (cursor.getCount() == 0) {
					((NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(0);
				}
				cursor.close();
			}
			// Removing an all-day event sets reloadPending and moves the selection to hour 0.
			if (!dayView.selectedEvent.getAllDay().equals("0")) {
				dayView.reloadPending = true;
				dayView.selectedSlot = 0;
				dayView.focusHour = 0;
			}
			EASSync.flgOnPause = false;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			calendarStore.close();
		}
	}

	/**
	 * True only when the settings table's COLLECTION value contains "CALENDAR"; a null value, a
	 * missing row or any exception gives false.
	 */
	private static boolean isCalendarSyncEnabled() {
		boolean isCalSyncEnabled = false;
		AccountDatabase db = new AccountDatabase(appContext);
		try {
			Cursor cursor = db.queryTable("DB_EAS_SETTINGS"
					+ HashUtil.keyHash());
			cursor.moveToFirst();
			String selectedCollection = cursor.getString(cursor
					.getColumnIndexOrThrow("COLLECTION"));
			cursor.close();

			if (selectedCollection == null) {
				return isCalSyncEnabled;
			}

			if (selectedCollection.indexOf("CALENDAR") == -1) {
				return isCalSyncEnabled;
			}

			isCalSyncEnabled = true;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return isCalSyncEnabled;
	}

	/**
	 * Rebuilds accountEmails as loadDay does, without touching the cache; a failed query leaves
	 * the list empty.
	 */
	final void loadAccountEmails() {
		accountEmails = null;
		accountEmails = new Vector();
		RecordDatabase recordDatabase = new RecordDatabase(
				getApplicationContext());

		String[] fieldNamesToRetrieve = { "EMAIL", "ISDEFAULT" };

		try {
			Cursor cursor = recordDatabase.queryRecords(
					"DB_EAS_ACCOUNTSLIST", fieldNamesToRetrieve);
			if (cursor.moveToFirst()) {
				do {
					if (cursor.getString(cursor.getColumnIndex("EMAIL")).indexOf(31) < 0) {
						accountEmails.addElement(cursor.getString(cursor
								.getColumnIndex("EMAIL")));
					}
				} while (cursor.moveToNext());
			}

			cursor.close();
		} catch (Exception e) {
		} finally {
			recordDatabase.close();
		}
	}

	/* Reloads the view for the date in dateKey */
	static void reloadForDate(UniversalDayView dayView) {
		// Parses dateKey into calendar while keeping its hour, rebuilds the title and week key,
		// then reloads the cache unconditionally, fetching the account list first when it is
		// empty.
		dayView.year = Integer.parseInt(dayView.dateKey.substring(0, 4));
		dayView.month = Integer.parseInt(dayView.dateKey.substring(4, 6));
		dayView.month--;
		dayView.dayOfMonth = Integer.parseInt(dayView.dateKey.substring(6, 8));
		dayView.calendar.set(dayView.year, dayView.month, dayView.dayOfMonth);
		dayView.dayTitle = TimeLabels.shortDayNames[dayView.calendar.get(Calendar.DAY_OF_WEEK) - 1];
		dayView.dayTitle = dayView.dayTitle + "  " + dayView.monthNames[dayView.calendar.get(Calendar.MONTH)];
		dayView.dayTitle = dayView.dayTitle + " " + dayView.calendar.get(Calendar.DAY_OF_MONTH);
		dayView.dayTitle = dayView.dayTitle + "  " + dayView.calendar.get(Calendar.YEAR);
		dayView.updateWeekKey();
		if (accountEmails == null || accountEmails.size() == 0) {
			dayView.loadAccountEmails();
		}
		CalendarCache.loadCache(appContext, dayView.weekStartKey, accountEmails);
		CalendarCache.clearCache();
		dayView.needsRedraw = true;
		// postInvalidate, unlike invalidate, may be called from a non-UI thread.
		dayView.dayGrid.postInvalidate();
	}

	/**
	 * Opens the progress screen (request 9) before starting the data thread; being synchronized,
	 * it shares this activity's monitor with loadDay and updateWeekKey.
	 */
	private synchronized void startFetch() {
		Intent progIntent = new Intent(appContext, ProgressView.class);
		progIntent.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.fetching_calendar_dayview_data));
		progIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		this.startActivityForResult(progIntent, 9);
		UniversalDayViewDataThread dataThread = new UniversalDayViewDataThread(
				this);
		dataThread.start();
	}

	/**
	 * Opens the selected event in CalendarDayEventView with request 3, passing the shown date and
	 * HashUtil.key as EMAIL; does nothing without a selection.
	 */
	private void openEventView() {
		if (selectedEventId != null && !selectedEventId.equals("")) {
			Intent intent = new Intent(appContext, CalendarDayEventView.class);
			intent.putExtra("SELECTED_SERVERID", selectedEventId);
			intent.putExtra("SELECTED_DATE", dateKey);

			intent.putExtra("UNIV", true);
			intent.putExtra("EMAIL", HashUtil.key);
			startActivityForResult(intent, 3);
		}
	}

	void updateSelectedId() {
		selectedEventId = "";
		eventIndex = 0;
		while (eventIndex < maxEventsPerHour) {
			currentEntry = eventGrid[calendar.get(Calendar.HOUR_OF_DAY)][eventIndex];
			if (currentEntry != null) {
				cellParts = currentEntry.split("\u001D");
				selectedEventId = cellParts[0];
				break;
			}
			eventIndex++;
		}

		cellParts = null;
		currentEntry = null;

		dayGrid.postInvalidate();
	}

	private void refreshDayView() {
		// The title comes from calendar, not dateKey, so callers shift calendar first.
		dayTitle = TimeLabels.shortDayNames[calendar.get(Calendar.DAY_OF_WEEK) - 1];
		dayTitle += ("  ");
		dayTitle += (monthNames[calendar.get(Calendar.MONTH)]);
		dayTitle += (" " + calendar.get(Calendar.DAY_OF_MONTH));
		dayTitle += ("  " + calendar.get(Calendar.YEAR));
		selectedEventId = "";

		// When dateKey equals one of CalendarCache's two pending dates, the day reloads on a
		// thread behind the progress screen; otherwise the existing cache is only redrawn.
		if (dateKey.equals(CalendarCache.pendingDateA)
				|| dateKey.equals(CalendarCache.pendingDateB)) {

			Intent progIntent = new Intent(appContext, ProgressView.class);
			progIntent.putExtra("PROGRESSBAR_LABEL",
					getString(R.string.fetching_calendar_dayview_data));
			progIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
			this.startActivityForResult(progIntent, 9);
			UniversalDayViewRefreshThread refreshThread = new UniversalDayViewRefreshThread(
					this);
			refreshThread.start();
		} else
			dayGrid.invalidate();
	}

	/*
	 * Moves the day view to the next day.
	 */
	private void nextDay() {
		// dateKey and calendar move together, and the touch arrays are emptied so rectangles from
		// the old day cannot match.
		dateKey = CalendarCache.shiftDate(dateKey, 1);

		calendar.add(Calendar.DATE, 1);

		needsRedraw = true;
		rowBounds = new String[24][2];
		hourCells = new String[24];

		refreshDayView();
	}

	/*
	 * Moves the day view to the previous day.
	 */
	private void previousDay() {
		dateKey = CalendarCache.shiftDate(dateKey, -1);

		calendar.add(Calendar.DATE, -1);
		needsRedraw = true;
		rowBounds = new String[24][2];
		hourCells = new String[24];

		refreshDayView();

	}

	/**
	 * Two passes over the visible rows, starting at startHour and wrapping from 23 to 0. The first
	 * finds maxEventsPerHour, the largest appointments-plus-reminders count of any row; the second
	 * allocates eventGrid[24][max] and places entries. Example: hour 9 with two appointments and
	 * one reminder and hour 10 with one appointment give 3 columns.
	 */
	final void buildEventGrid() {
		try {
			int rowCounter = startHour;

			appointmentCell = "";
			reminderCell = "";
			maxEventsPerHour = 0;
			currentEntry = "";

			for (int row = 0; row < slotCount; row++) {
				appointmentCount = 0;
				reminderCount = 0;

				reminderCell = CalendarCache.reminderCells[calendar.get(Calendar.DAY_OF_MONTH)][rowCounter];
				appointmentCell = CalendarCache.appointmentCells[calendar.get(Calendar.DAY_OF_MONTH)][rowCounter];

				if (appointmentCell != null) {
					appointmentEntries = ScheduleManager.splitString("\u001F",
							appointmentCell);
					appointmentCount = appointmentEntries.size();
				}

				if (reminderCell != null) {
					reminderEntries = ScheduleManager.splitString("\u001F",
							reminderCell);
					reminderCount = reminderEntries.size();
				}

				if ((appointmentCount + reminderCount) > maxEventsPerHour)
					maxEventsPerHour = appointmentCount + reminderCount;

				rowCounter++;
				if (rowCounter > 23)
					rowCounter = 0;

			}

			// reminderCount and reminderEntries still hold the last row of the first pass here.
			// With startHour 0, non-blank dayEntries and that row's first reminder being the
			// literal "null", one column is dropped and every row skips its first reminder.
			boolean reminderDisplayFlag = false;
			if (startHour == 0 && dayEntries.trim().length() > 0
					&& reminderCount > 0) {
				if (reminderEntries.elementAt(0).toString().equals("null")) {
					reminderDisplayFlag = true;
					maxEventsPerHour--;
				}
			}

			rowCounter = startHour;

			eventGrid = new String[24][maxEventsPerHour];

			// Load into "grid" a "mapping" of location eventGrid[hour][slot] =
			// eventID
			for (int row = 0; row < slotCount; row++) {
				appointmentCount = 0;
				reminderCount = 0;

				reminderCell = CalendarCache.reminderCells[calendar.get(Calendar.DAY_OF_MONTH)][rowCounter];
				appointmentCell = CalendarCache.appointmentCells[calendar.get(Calendar.DAY_OF_MONTH)][rowCounter];

				if (appointmentCell != null) {
					appointmentEntries = ScheduleManager.splitString("\u001F",
							appointmentCell);
					appointmentCount = appointmentEntries.size();
				}

				if (reminderCell != null) {
					reminderEntries = ScheduleManager.splitString("\u001F",
							reminderCell);
					if (reminderDisplayFlag) {
						reminderCount = reminderEntries.size() - 1;
					} else
						reminderCount = reminderEntries.size();
				}

				// first handle appointments, then reminders
				for (int i = 0; i < appointmentCount; i++) {
					currentEntry = appointmentEntries.elementAt(i).toString();
					cellParts = currentEntry.split("\u001D");

					// An appointment keeps column i, its position in the cell, unless an earlier
					// event was carried into that column or its id is already in the row; once
					// placed, fillCell continues it into later hours.
					if (eventGrid[rowCounter][i] == null) {
						if (!isSlotTaken(rowCounter, currentEntry)) {
							eventGrid[rowCounter][i] = currentEntry;

							fillCell(rowCounter + 1, i, currentEntry,
									cellParts[0], row, false);
						}
					}
				}

				currentEntry = "";

				for (int i = 0; i < reminderCount; i++) {
					if (reminderDisplayFlag) {
						currentEntry = reminderEntries.elementAt(i + 1)
								.toString();
					} else {
						currentEntry = reminderEntries.elementAt(i).toString();
					}

					cellParts = currentEntry.split("\u001D");

					// A reminder takes the first free column; if every column is full it is not
					// placed.
					for (int j = 0; j < maxEventsPerHour; j++) {
						if (eventGrid[rowCounter][j] == null) {
							eventGrid[rowCounter][j] = currentEntry;

							fillCell(rowCounter + 1, j, currentEntry,
									cellParts[0], row, true);

							break;
						}
					}
				}

				rowCounter++;
				if (rowCounter > 23)
					rowCounter = 0;
			}

			appointmentCell = "";
			reminderCell = "";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * Computes weekStartKey: the date three days after the start of the week
	 * that contains dateKey.
	 */
	final synchronized void updateWeekKey() {
		weekCalendar = Calendar.getInstance();
		year = Integer.parseInt(dateKey.substring(0, 4));
		month = Integer.parseInt(dateKey.substring(4, 6));
		month = month - 1; // zero-based months
		dayOfMonth = Integer.parseInt(dateKey.substring(6, 8));

		weekCalendar.set(year, month, dayOfMonth);
		weekStartMillis = weekCalendar.getTimeInMillis();

		// dayOfMonth is reused here for the weekday, overwriting the parsed day.
		dayOfMonth = weekCalendar.get(Calendar.DAY_OF_WEEK);
		dayOfMonth = dayOfMonth - 1; // convert to zero-based days

		// DAY_OF_WEEK runs from 1 (Sunday) to 7, so stepping back (value - 1) days reaches Sunday
		// and the 72 hours below land on Wednesday: a Saturday steps back 6 days, then forward 3.
		// The product is int; 6 x 86400000 = 518400000 stays below the int limit.
		weekStartMillis -= ((dayOfMonth) * 86400000);

		weekStartMillis += 259200000L; // add 72 hours (i.e., 3 days for
										// midpoint of week)
		weekCalendar.setTimeInMillis(weekStartMillis);

		dateFormat = new SimpleDateFormat("yyyyMMdd");

		weekStartKey = dateFormat.format(weekCalendar.getTime());
		dateFormat = null;
		weekCalendar = null;
	}

	/**
	 * @return Orientation constant for the device, but it never returns 0
	 *         (Configuration.ORIENTATION_UNDEFINED)
	 */
	public final int getOrientation() {
		Display display = getWindowManager().getDefaultDisplay();
		display.getOrientation();

		Configuration configuration = getResources().getConfiguration();
		int orientation = configuration.orientation;

		// With no reported orientation, equal sides give 3, the value of
		// Configuration.ORIENTATION_SQUARE; a narrower display gives portrait, otherwise
		// landscape.
		if (orientation == Configuration.ORIENTATION_UNDEFINED) {
			// derive the orientation from the display size
			if (display.getWidth() == display.getHeight())
				orientation = 3;
			else if (display.getWidth() < display.getHeight())
				orientation = Configuration.ORIENTATION_PORTRAIT;
			else
				orientation = Configuration.ORIENTATION_LANDSCAPE;
		}

		return orientation;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// onActivityResult runs before onResume, so clearing flgOnPause here keeps a return
			// from a child screen from triggering onResume's PIN check.
			EASSync.flgOnPause = false;
			// A pending policy update closes this screen whatever the request.
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {}

				finish();
			} else {
				// Requests 1 (new event), 3 (event view) and 501 refetch on RESULT_OK; 7 refetches
				// unless a restore is running; 11 (week) and 12 (month) refetch on OK and
				// otherwise close this screen; 25 (PIN entry) closes it only on a policy update.
				switch (requestCode) {
				case 1:
					if (PolicyHandler.policyUpdateRequired) {
						finish();
						return;
					}
					if (resultCode == Activity.RESULT_OK) {
						startFetch();
					}
					return;

				case 3:
					if (PolicyHandler.policyUpdateRequired) {
						finish();
						return;
					}
					if (resultCode == Activity.RESULT_OK)
						startFetch();
					return;

				case 4:
					// Request 4 (search) is the only case that leaves the switch and reaches the
					// refetch below.
					break;

				case 7:
					if (!PolicyHandler.policyUpdateRequired
							&& !EASSync.flgRestoring)
						startFetch();
					return;

				case 11:
					if (resultCode == RESULT_OK) {
						startFetch();
						return;
					}
					this.finishActivity(9);
					if (data != null) {
						if (data.getBundleExtra("FROM_SCREEN") != null) {
							data.getBundleExtra("FROM_SCREEN").equals("MONTH");
						}
					}
					finish();
					return;

				case 12:
					if (resultCode == RESULT_OK) {
						startFetch();
						return;
					}
					finish();
					return;

				case 25:
					if (PolicyHandler.policyUpdateRequired) {
						try {
							unregisterReceiver(screenReceiver);
						} catch (Exception e) {}

						finish();
					}
					return;

				case 501:
					if (resultCode == RESULT_OK) {
						startFetch();
					}
					return;

				default:
					return;
				}

				if (resultCode == RESULT_OK) {
					startFetch();
				}
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Redraw screen on orientation change
		needsRedraw = true;
		// startHour and endHour keep the range loadDay chose; only a redraw happens here.
		dayGrid.invalidate();
		new StringBuilder("newConfig: ").append(newConfig.orientation);
		super.onConfigurationChanged(newConfig);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;
		// Set first because the intents and dialogs below use it as their context.
		appContext = this;
		// Clearing loadedData makes the next loadDay reload the cache.
		CalendarCache.loadedData = null;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.calendar_dayview);
		application = this.getApplication();
		gestureDetector = new GestureDetector(this);

		Bundle extras = getIntent().getExtras();

		Intent progIntent = new Intent(appContext, ProgressView.class);
		progIntent.putExtra("PROGRESSBAR_LABEL",
				getString(R.string.fetching_calendar_dayview_data));
		progIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		this.startActivityForResult(progIntent, 9);

		container = (LinearLayout) findViewById(R.id.calView);

		AccountDatabase db = new AccountDatabase(this);
		// The current account's row from DB_EAS_ACCOUNT plus the key hash fills account, which the
		// Refresh sync later uses; a failure is printed and leaves its fields unset.
		try {
			account = null;
			account = new Account();
			Cursor cursor = db.queryTable("DB_EAS_ACCOUNT"
					+ HashUtil.keyHash());
			cursor.moveToFirst();

			account.setServerName(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(cursor.getInt(cursor
					.getColumnIndexOrThrow("SSL")));
			account.setUserName(cursor.getString(cursor
					.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(cursor.getString(cursor
					.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(cursor.getString(cursor
					.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setEmail(cursor.getString(cursor
					.getColumnIndexOrThrow("EMAIL")));
			account.setPolicy(cursor.getString(cursor
					.getColumnIndexOrThrow("POLICY")));
			account.setIgnoreSsl(cursor.getInt(cursor
					.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setPin(cursor.getString(cursor
					.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(cursor.getString(cursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));
			account.setAccountType(cursor.getShort(cursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));

			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}

		try {
			ScheduleManager.initCipher();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		if (extras != null) {
			if (extras.getInt("DAY_VIEW_HOUR") > 0)
				focusHour = extras.getInt("DAY_VIEW_HOUR");
			else
				focusHour = -1;

			// DATE_BEFORE_DESTROY, written into this intent by onDestroy, wins over DAY_VIEW_DATE.
			if (extras.getString("DATE_BEFORE_DESTROY") != null) {
				dateKey = extras.getString("DATE_BEFORE_DESTROY");
			} else {
				dateKey = extras.getString("DAY_VIEW_DATE");
			}

			if (extras.getString("FROM_SCREEN") != null) {
				if (extras.getString("FROM_SCREEN").equals("MONTH"))
					fromMonthView = true;
				else {
					fromMonthView = false;
				}
			} else {
				fromMonthView = false;
			}

			LayoutInflater layoutInflater = (LayoutInflater) getApplicationContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// The bubble popup is built only when the intent has extras; without them popup stays
			// null and dateKey stays "".
			bubbleView = layoutInflater.inflate(R.layout.bubble_event, null);

			bubbleView.setLayoutParams(new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT));
			// Width is at least 320 px and wider screens lose 50, so 480 gives 430; height is
			// fixed at 120.
			int popWidth = this.getResources().getDisplayMetrics().widthPixels;
			if (popWidth <= 320)
				popWidth = 320;
			else
				popWidth -= 50;
			popup = new PopupWindow(bubbleView, popWidth, 120, false);
			popup.setContentView(bubbleView);

			popup.setOutsideTouchable(false);
			popup.setTouchInterceptor(new UniversalDayViewTouchListener(this));

			// The popup borrows the window background of the platform dialog theme.
			Resources.Theme theme = this.getResources().newTheme();
			theme.applyStyle(android.R.style.Theme_Dialog, true);
			TypedArray ta = theme
					.obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			Drawable windowBg = ta.getDrawable(0);
			popup.setBackgroundDrawable(windowBg);
			ta.recycle();

		}

		UniversalDayViewLoadThread loadThread = new UniversalDayViewLoadThread(
				this);
		loadThread.start();

		dayGrid = new DayGridView(this, appContext);

		dayGrid.setBackgroundColor(Color.WHITE);

		container.addView(dayGrid);
	}

	@Override
	protected Dialog onCreateDialog(int dialogNo) {
		Dialog dialog = null;
		switch (dialogNo) {

		case dateDialogId:
			// onCreateDialog runs only the first time this dialog id is shown, so onPrepareDialog
			// sets the date again on every later show; years above 2100 are clamped to 2100 in
			// both.
			pickerYear = Integer.parseInt(dateKey.substring(0, 4));
			pickerMonth = Integer.parseInt(dateKey.substring(4, 6));
			pickerMonth = pickerMonth - 1; // zero-based months
			pickerDay = Integer.parseInt(dateKey.substring(6, 8));

			if (pickerYear > 2100)
				pickerYear = 2100;
			dialog = new DatePickerDialog(appContext, this.dateSetListener,
					pickerYear, pickerMonth, pickerDay);
			break;
		}

		return dialog;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 6 and 501 are the cases onOptionsItemSelected handles.
		menu.add(0, 0, 0, R.string.caldayview_addnew).setIcon(android.R.drawable.ic_menu_add);
		menu.add(0, 1, 0, R.string.menu_refresh).setIcon(R.drawable.ic_menu_refresh);
		menu.add(0, 2, 0, R.string.caldayview_week).setIcon(android.R.drawable.ic_menu_week);
		menu.add(0, 3, 0, R.string.caldayview_month).setIcon(android.R.drawable.ic_menu_month);
		menu.add(0, 4, 0, R.string.caldayview_search).setIcon(android.R.drawable.ic_menu_search);
		menu.add(0, 5, 0, R.string.caldayview_gotodate).setIcon(R.drawable.ic_menu_gotodate);
		menu.add(0, 6, 0, R.string.caldayview_show_today).setIcon(android.R.drawable.ic_menu_day);
		menu.add(0, 501, 0, "Universal Calendar").setIcon(android.R.drawable.ic_menu_day);
		return true;
	}

	@Override
	protected void onDestroy() {

		// wasFinishing comes from onPause; monthSet is reset only when the activity was not
		// finishing.
		if (!wasFinishing) {
			ScheduleManager.monthSet = false;
		}

		SyncRunner.stopped = true;
		super.onDestroy();

		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}

		// Stores the shown date in the launching intent so onCreate reopens that date when the
		// same intent is used again.
		this.getIntent().putExtra("DATE_BEFORE_DESTROY", dateKey);

		try {
			ScheduleManager.clearCipher();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// Horizontal swipes are tested first and need more than 120 px of travel and 200 px/s; a
		// diagonal that passes both tests changes the day, not the hours.
		if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 200) {
			// right to left swipe
			nextDay();
		} else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 200) {
			// left to right swipe
			previousDay();
		} else if ((e1.getY() - e2.getY()) > 120 && (Math.abs(velocityY) > 200)) {
			// bottom to top swipe
			visibleHours = endHour - startHour;

			// Upward swipes slide the window 3 hours later at the same width, capped at endHour
			// 24: 8-18 goes to 11-21, then 14-24, then stays. The selected hour becomes the last
			// visible one.
			if (endHour <= 21) {
				endHour += 3;
				startHour = endHour - visibleHours;

				calendar.set(Calendar.HOUR_OF_DAY, endHour - 1);
				needsRedraw = true;
				rowBounds = new String[24][2];
				hourCells = new String[24];

				buildEventGrid();
				updateSelectedId();
				dayGrid.invalidate();
			} else if (endHour > 21 && endHour < 24) {
				endHour = 24;
				startHour = endHour - visibleHours;

				calendar.set(Calendar.HOUR_OF_DAY, endHour - 1);
				needsRedraw = true;
				rowBounds = new String[24][2];
				hourCells = new String[24];

				buildEventGrid();
				updateSelectedId();
				dayGrid.invalidate();

			}
		} else if ((e2.getY() - e1.getY()) > 120 && (Math.abs(velocityY) > 200)) {
			// top to bottom swipe
			visibleHours = endHour - startHour;

			// Downward swipes slide 3 hours earlier, floored at 0: 8-18 goes to 5-15, 2-12, then
			// 0-10. The selected hour becomes the first visible one.
			if (startHour >= 3) {
				startHour -= 3;
				endHour = startHour + visibleHours;

				calendar.set(Calendar.HOUR_OF_DAY, startHour);
				needsRedraw = true;
				rowBounds = new String[24][2];
				hourCells = new String[24];
				buildEventGrid();
				updateSelectedId();
				dayGrid.invalidate();
			} else if (startHour <= 3 && startHour > 0) {
				startHour = 0;
				endHour = startHour + visibleHours;

				calendar.set(Calendar.HOUR_OF_DAY, startHour);
				needsRedraw = true;
				rowBounds = new String[24][2];
				hourCells = new String[24];

				buildEventGrid();
				updateSelectedId();
				dayGrid.invalidate();
			}
		}

		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key clears SyncRunner.stopped and hides the bubble.
		SyncRunner.stopped = false;
		if (popup.isShowing()) {
			popup.dismiss();
		}

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			SyncRunner.stopped = true;
			try {
				// Returning to the month view sets directPushEnabled, so the next loadDay reloads
				// the cache.
				if (fromMonthView) {
					ScheduleManager.directPushEnabled = true;
				}
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
			finishActivity(9);
			// The exit message (what 5) is skipped when ScheduleManager.dateKey sorts strictly
			// between the two pending dates as strings.
			if (ScheduleManager.dateKey.compareTo(CalendarCache.pendingDateA) > 0
					&& ScheduleManager.dateKey.compareTo(CalendarCache.pendingDateB) < 0) {
				break;
			}
			Message message = new Message();
			message.what = 5;
			exitHandler.sendMessage(message);
			break;
		}

		case KeyEvent.KEYCODE_DPAD_UP: {
			// Inside the window UP moves the selection up one hour; at the window top above hour 0
			// the window scrolls up one hour and the grid is rebuilt; at hour 0 with header
			// entries the header row takes the focus with its first id.
			currentHour = calendar.get(Calendar.HOUR_OF_DAY);
			previousHour = currentHour;

			if (dayEntries.trim().length() > 0) {
				if (previousHour <= 0) {
					selectedSlot = -1;
					eventCursor = 0;
				} else
					selectedSlot = currentHour;
			}

			previousHour--;
			needsRedraw = false;

			if (currentHour > startHour) {
				calendar.add(Calendar.HOUR_OF_DAY, -1);

				updateSelectedId();
				dayGrid.invalidate();

			} else if (currentHour == startHour && currentHour > 0) {
				calendar.add(Calendar.HOUR_OF_DAY, -1);
				startHour--;
				endHour--;

				needsRedraw = true;
				rowBounds = new String[24][2];
				hourCells = new String[24];

				buildEventGrid();
				updateSelectedId();
				dayGrid.invalidate();

			} else if (dayEntries.trim().length() > 0 && selectedSlot == -1) {
				selectedEventId = eventIds[0];
				eventCursor++;
				dayGrid.invalidate();
			}

			break;
		}

		case KeyEvent.KEYCODE_DPAD_DOWN: {

			// From the header row DOWN returns the focus to the current hour without moving.
			// Otherwise it moves one hour down, scrolling the window by one at the last visible
			// hour below 23: at 17 in 8-18 the focus goes to 18 and the window becomes 9-19.
			if (dayEntries.trim().length() > 0) {
				if (selectedSlot == -1) {
					currentHour = calendar.get(Calendar.HOUR_OF_DAY);
					selectedSlot = currentHour;
					previousHour = currentHour;
					previousHour++;
					needsRedraw = false;

					updateSelectedId();
					eventCursor = 0;
					dayGrid.invalidate();
				} else {
					currentHour = calendar.get(Calendar.HOUR_OF_DAY);
					selectedSlot = currentHour;
					previousHour = currentHour;
					previousHour++;
					needsRedraw = false;

					if (currentHour < endHour - 1) {
						calendar.add(Calendar.HOUR_OF_DAY, 1);
						updateSelectedId();
						dayGrid.invalidate();
					} else if (currentHour == endHour - 1 && currentHour < 23) {
						calendar.add(Calendar.HOUR_OF_DAY, 1);
						startHour++;
						endHour++;

						needsRedraw = true;
						rowBounds = null;
						hourCells = null;
						rowBounds = new String[24][2];
						hourCells = new String[24];

						buildEventGrid();
						updateSelectedId();
						dayGrid.invalidate();

					}
				}
			} else {

				// check for upper boundary

				currentHour = calendar.get(Calendar.HOUR_OF_DAY);
				previousHour = currentHour;
				previousHour++;
				needsRedraw = false;

				if (currentHour < endHour - 1) {
					calendar.add(Calendar.HOUR_OF_DAY, 1);
					updateSelectedId();
					dayGrid.invalidate();
				} else if (currentHour == endHour - 1 && currentHour < 23) {
					calendar.add(Calendar.HOUR_OF_DAY, 1);
					startHour++;
					endHour++;

					needsRedraw = true;
					rowBounds = null;
					hourCells = null;
					rowBounds = new String[24][2];
					hourCells = new String[24];

					buildEventGrid();
					updateSelectedId();
					dayGrid.invalidate();

				}
			}
			break;
		}

		case KeyEvent.KEYCODE_DPAD_LEFT: {

			// In the header, cursor 1 drops to 0 and leaves the header for the current hour;
			// cursor 3 selects eventIds[0] and becomes 1.
			if (selectedSlot == -1) { // just previous row
				eventCursor--;
				if (eventCursor <= 0) { // not in view, this date
					currentHour = calendar.get(Calendar.HOUR_OF_DAY);
					selectedSlot = currentHour;
					previousHour = currentHour;
					previousHour++;
				} else {
					selectedEventId = eventIds[eventCursor - 2];
					eventCursor--;
					dayGrid.invalidate();
					break;
				}
			}

			boolean found = false;
			new StringBuilder("curEvent: ").append(eventIndex);
			new StringBuilder("(totalSize-1: ").append(maxEventsPerHour - 1);

			// Within an hour LEFT steps one column back; an empty column, or starting at column 0,
			// moves to the previous day.
			if (eventIndex != 0 && eventIndex < maxEventsPerHour
					&& selectedSlot != -1) {
				selectedEventId = "";
				if (eventIndex == maxEventsPerHour) {
					eventIndex = eventIndex - 2;
				} else {
					if (eventIndex > 0)
						eventIndex--;
				}

				if (eventIndex < maxEventsPerHour) {
					currentEntry = eventGrid[calendar
							.get(Calendar.HOUR_OF_DAY)][eventIndex];
					if (currentEntry != null) {
						cellParts = currentEntry.split("\u001D");
						selectedEventId = cellParts[0];
					} else
						found = true;
				}

				if (found) {
					dateKey = CalendarCache.shiftDate(dateKey, -1);
					// Set time on calendar to previous day
					calendar.add(Calendar.DATE, -1);
					needsRedraw = true;
					rowBounds = new String[24][2];
					hourCells = new String[24];

					refreshDayView();
					buildEventGrid();
					updateSelectedId();
					dayGrid.invalidate();
				}
				cellParts = null;
				currentEntry = null;
				dayGrid.invalidate();

			} else {
				dateKey = CalendarCache.shiftDate(dateKey, -1);
				// Set time on calendar to previous day
				calendar.add(Calendar.DATE, -1);
				needsRedraw = true;
				rowBounds = new String[24][2];
				hourCells = new String[24];
				dayEntries = "";

				refreshDayView();

				// Rebuilds dayEntries from reminderPairs, whose even elements are day-of-month
				// strings and whose odd elements are the entries, keeping those for the new day.
				String day_str = "" + calendar.get(Calendar.DAY_OF_MONTH);
				int maxReminders = CalendarCache.reminderPairs.size();
				for (int i = 0; i < maxReminders; i = i + 2) {
					if (CalendarCache.reminderPairs.elementAt(i).toString().equals(day_str)) {
						dayEntries += CalendarCache.reminderPairs
								.elementAt(i + 1) + "\u001F";
					}
				}

				buildEventGrid();
				dayGrid.invalidate();
				updateSelectedId();
				dayGrid.invalidate();
			}

			break;
		}

		case KeyEvent.KEYCODE_DPAD_RIGHT: {

			// In the header, with more than one pair and the cursor at most length - 2, the id two
			// places on is selected. Leaving the header zeroes eventIndex and maxEventsPerHour, so
			// the column test below fails and the key moves to the next day.
			if (selectedSlot == -1) { // move to next row
				if (eventCursor <= (eventIds.length - 2)
						&& (eventIds.length / 2) > 1) {

					selectedEventId = eventIds[eventCursor + 1];
					eventCursor = eventCursor + 2;
					dayGrid.invalidate();
					break;
				} else {
					currentHour = calendar.get(Calendar.HOUR_OF_DAY);
					selectedSlot = currentHour;
					previousHour = currentHour;
					previousHour++;

					eventIndex = 0;
					maxEventsPerHour = 0;
				}
			}

			boolean eventFound = false;
			new StringBuilder("curEvent: ").append(eventIndex);
			new StringBuilder("(totalSize-1: ").append(maxEventsPerHour - 1);

			// RIGHT steps one column on; an empty column or the last column moves to the next day,
			// rebuilding dayEntries as LEFT does.
			if (eventIndex < maxEventsPerHour - 1) {
				selectedEventId = "";
				eventIndex = eventIndex + 1;

				if (eventIndex < maxEventsPerHour) {
					currentEntry = eventGrid[calendar
							.get(Calendar.HOUR_OF_DAY)][eventIndex];
					if (currentEntry != null) {
						cellParts = currentEntry.split("\u001D");
						selectedEventId = cellParts[0];
					} else
						eventFound = true;
				}

				if (eventFound) {
					dateKey = CalendarCache.shiftDate(dateKey, 1);
					// Set time on calendar to next day
					calendar.add(Calendar.DATE, 1);
					needsRedraw = true;
					rowBounds = new String[24][2];
					hourCells = new String[24];

					refreshDayView();
					buildEventGrid();
					updateSelectedId();
					dayGrid.invalidate();

				}
				cellParts = null;
				currentEntry = null;
				dayGrid.invalidate();
			} else {
				dateKey = CalendarCache.shiftDate(dateKey, 1);
				// Set time on calendar to next day
				calendar.add(Calendar.DATE, 1);
				needsRedraw = true;
				rowBounds = new String[24][2];
				hourCells = new String[24];

				dayEntries = "";

				refreshDayView();

				String day_str = "" + calendar.get(Calendar.DAY_OF_MONTH);
				int maxReminders = CalendarCache.reminderPairs.size();
				for (int i = 0; i < maxReminders; i = i + 2) {
					if (CalendarCache.reminderPairs.elementAt(i).toString().equals(day_str)) {
						dayEntries += CalendarCache.reminderPairs
								.elementAt(i + 1) + "\u001F";
					}
				}

				buildEventGrid();
				dayGrid.invalidate();
				updateSelectedId();
				dayGrid.invalidate();
			}
			break;
		}

		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER: {
			if (selectedEventId != null && !selectedEventId.equals("")) {
				openEventView();
			}
			break;
		}

		default:
			break;
		}

		return super.onKeyDown(keyCode, event);

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			dayGrid.invalidate();
			break;

		case KeyEvent.KEYCODE_DPAD_CENTER:
		case KeyEvent.KEYCODE_ENTER:
			break;

		// DEL loads the selected event for HashUtil.key and picks actionType from its meeting
		// status: 0 gives 0 (delete), 1 gives 3 (cancel), 3 gives 6 (decline). Any other status
		// keeps the previous actionType and its message.
		case KeyEvent.KEYCODE_DEL:
			if(selectedEventId != null && !selectedEventId.equals("")){
				loadEvent(selectedEventId,HashUtil.key);
				if(selectedEvent.getMeetingStatus().equals("0")){
					actionType = 0;
				}
				else if(selectedEvent.getMeetingStatus().equals("1")){
					actionType = 3;
				}
				else if(selectedEvent.getMeetingStatus().equals("3")){
					actionType = 6;
				}
				String confTitle ="";
				if(actionType == 0)
					confTitle = getString(R.string.delete_event_confirm);
				else if(actionType == 3)
					confTitle = getString(R.string.cancel_event_confirm);
				else if(actionType == 6)
					confTitle = getString(R.string.decline_event_confirm);
				
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setTitle("Day View");
		        alertDialogBuilder
		            .setIcon(android.R.drawable.ic_dialog_alert)
		            .setMessage(confTitle)
		            .setCancelable(false)
		            .setPositiveButton(getString(R.string.ok_button),new UniversalDayViewConfirmListener(this))
		            .setNegativeButton(getString(R.string.cancel_button),new UniversalDayViewCancelListener(this));
		 
		        AlertDialog alertDialog = alertDialogBuilder.create();
		        alertDialog.show();
			} break;
		default:
			break;

		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onLongPress(MotionEvent e) {
		int hdrStart = 0; // index of the all-day event matching the touched column
		AccountDatabase db = new AccountDatabase(this);
		try {
			CharSequence[] items = { "New" };

			// Unlike onSingleTapUp, touchY is not shifted by 30 here, and these locals hide the
			// touchX and touchY fields.
			float touchX = e.getX();
			float touchY = e.getY();

			// FIRST check for events
			touchedServerId = findEventIdAt(touchX, touchY);

			// second, check for time slot
			// figure out the hour that the event was clicked on
			for (int i = 0; i < 24; i++) {
				// focusHour becomes the first row whose stored bounds contain the point.
				if (rowBounds[i][0] != null) {
					if (touchY >= Float.parseFloat(rowBounds[i][0])
							&& touchY <= Float.parseFloat(rowBounds[i][1])) {
						focusHour = i;
						break;
					}
				}
			}

			String selectedGuid = findEventIdAt(touchX, touchY);

			// columnBounds holds x edges with the header row's bottom y last. Above that y, with
			// more than two edges column i maps to eventIds[2*i]; otherwise any touch right of the
			// first edge picks eventIds[0].
			if (dayEntries.trim().length() > 0) {
				// to find "allday" event if any
				int last = columnBounds.length;
				if (touchY <= Float.parseFloat(columnBounds[last - 1])) {
					last = last - 1; // last entry is the row's bottom edge
					for (int i = 0; i < last; i++) {
						if (last > 2) {
							if (touchX >= Float.parseFloat(columnBounds[i])
									&& touchX <= Float
											.parseFloat(columnBounds[i + 1])) {
								selectedGuid = eventIds[hdrStart];
							}
						}
						else {
							if (touchX >= Float.parseFloat(columnBounds[i])) {
								selectedGuid = eventIds[0];
								break;
							}
						}

						hdrStart += 2;
					}
				}
			}

			if (!selectedGuid.equals("")) {
				loadEvent(selectedGuid,HashUtil.key);
				// Only the account type is read from the account row here.
				account = new Account();
				Cursor cursor = db.queryTable("DB_EAS_ACCOUNT"
						+ HashUtil.keyHash());
				cursor.moveToFirst();
				account.setAccountType(cursor.getShort(cursor
						.getColumnIndexOrThrow("ACCOUNT_TYPE")));
				cursor.close();
				// Every branch offers only View; meeting statuses 1 and 3 also set actionType, and
				// a loaded event with any other non-zero status gets no dialog.
				if(selectedEvent != null && !selectedEvent.getMeetingStatus().equals("0")){
					if(selectedEvent.getMeetingStatus().equals("1")){
						actionType = 3;
						CharSequence actionString[] = { "View"};
						showActionDialog(actionString, selectedGuid);
					}else if(selectedEvent.getMeetingStatus().equals("3")){
						actionType = 6;
						CharSequence actionString[] = { "View"};
						showActionDialog(actionString, selectedGuid);
					}					
				}else if(account.getAccountType() != 14 ){
					CharSequence actionString[] = { "View"};
					showActionDialog(actionString, selectedGuid);
				}else if(account.getAccountType() == 14 
						&& selectedEvent.getRecurType().equalsIgnoreCase("")){
					CharSequence actionString[] = { "View"};
					showActionDialog(actionString, selectedGuid);
				}else if(account.getAccountType() == 14 
						&& !selectedEvent.getRecurType().equalsIgnoreCase("")){
					
					CharSequence actionString[] = { "View"};
					showActionDialog(actionString, selectedGuid);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			db.close();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean rval = true;
		switch (item.getItemId()) {
		
		case 0:
			//Create Event
			Intent addIntent = new Intent(appContext, CalendarEventAddEdit.class);
			addIntent.putExtra("NEW_EVENT_DATE", dateKey);
			// A RESULT_OK from the add screen (request 1) refetches the day.
			startActivityForResult(addIntent, 1);
			break;
			
		case 1:
			// Refresh warns and stops when calendar is not among the synced collections.
			if(!isCalendarSyncEnabled()){
				String title = getString(R.string.title_calendar_sync);
				AlertDialog.Builder altBx = new AlertDialog.Builder(appContext);
				altBx.setTitle(title)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setMessage("Collection not enabled. Check the required collection from the 'What to Sync' option.")
				.setPositiveButton(android.R.string.ok, new UniversalDayViewExitListener(this))
				.create()
				.show();
			} else {
				// Queues the account's calendar sync (command 109), as the day view's Refresh does
				EASSync.flgRestoring = false;
				// The progress screen uses request 2, which syncResultHandler closes; the command
				// goes to the worker for the account's email.
				Intent syncIntent = new Intent(appContext, ProgressView.class);
				syncIntent.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
				startActivityForResult(syncIntent, 2);
				SyncCommand syncRequest = new SyncCommand();
				syncRequest.account = account;
				syncRequest.replyHandler = syncResultHandler;
				syncRequest.context = appContext;
				syncRequest.appContext = application;
				syncRequest.command = 109;
				syncRequest.callback = refreshHandler;
				CommandWorker.getWorker(account.getEmail()).enqueue(syncRequest);
			}
			break;
			
		case 2: // Week View
				Intent srIntent = new Intent(appContext, CalendarWeekView.class);
				srIntent.putExtra("DAY_VIEW_DATE", dateKey);
				srIntent.putExtra("FROM_SCREEN", "DAY");
				// A week view result other than RESULT_OK (request 11) closes this screen.
				startActivityForResult(srIntent, 11);
				break;

		case 3:// Month View
			Intent mothintent = new Intent(appContext, CalendarMonthView.class);
			mothintent.putExtra("DAY_VIEW_DATE", dateKey);
			startActivityForResult(mothintent, 12);
			break;

		case 4:
			Intent searchIntent = new Intent(appContext, SearchEvent.class);
			startActivityForResult(searchIntent, 4);
			break;

		case 5: // choose date
			this.showDialog(dateDialogId);
			break;

		case 6: // today
			Calendar todayCalendar = Calendar.getInstance(); 

			year = todayCalendar.get(Calendar.YEAR);
			month = todayCalendar.get(Calendar.MONTH);
			month++;

			dayOfMonth = todayCalendar.get(Calendar.DAY_OF_MONTH);
			// Builds today's yyyyMMdd with zero padding: month 3 and day 7 give the year followed
			// by "0307".
			dateBuffer = "" + year;
			if(month<10)
				dateBuffer+="0";
			dateBuffer += month;
			if(dayOfMonth<10)
				dateBuffer+="0";
			dateBuffer += dayOfMonth;
			
			// A reload runs only when today differs from the shown day.
			if(!dateKey.equals(dateBuffer)){
				dateKey = dateBuffer;
					Intent progIntent = new Intent(appContext, ProgressView.class);
					progIntent.putExtra("PROGRESSBAR_LABEL",
							getString(R.string.fetching_calendar_dayview_data));
					progIntent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
					this.startActivityForResult(progIntent, 9);
					UniversalDayViewReloadThread reloadThread = new UniversalDayViewReloadThread(
							this);
					reloadThread.start();
	
			}
			
			dateBuffer = null;
			break;

		case 501:
			Intent searchEvent = new Intent(appContext, UniversalCalendar.class);
			searchEvent.putExtra("SEARCH_TEXT", "");
			startActivityForResult(searchEvent, 501);
			break;

		default:
			rval = super.onOptionsItemSelected(item);
		}

		return rval;
	}

	@Override
	protected void onPause() {
		super.onPause();

		// onDestroy reads this to decide whether to reset monthSet.
		wasFinishing = isFinishing();

		if (popup != null) {
			try {
				popup.dismiss();
			} catch (Exception e) {
			}
		}

		// flgOnPause and pausedAt feed the PIN check in onResume.
		EASSync.flgOnPause = true;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(calendar.getTime());
		pausedAt = calendar.getTimeInMillis();
	}

	@Override
	protected void onPrepareDialog(int dialogNo, Dialog dialog) {
		super.onPrepareDialog(dialogNo,  dialog);

		switch (dialogNo) {

		case (dateDialogId):
			dialog.setTitle(R.string.label_date);
			pickerYear = Integer.parseInt(dateKey.substring(0, 4));
			pickerMonth = Integer.parseInt(dateKey.substring(4, 6));
			pickerMonth = pickerMonth - 1; // zero-based months
			pickerDay = Integer.parseInt(dateKey.substring(6, 8));
			if (pickerYear > 2100)
				pickerYear = 2100;
			((DatePickerDialog) dialog).updateDate(pickerYear, pickerMonth,
					pickerDay);
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();		

		// Registered here and unregistered in onStop.
		registerReceiver(remoteWipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));

		try {
			// Unregistering first keeps repeated resumes from stacking registrations; the same
			// receiver is then registered once per screen action.
			unregisterReceiver(screenReceiver);
		} catch (Exception ex) {
		}
		IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);        
        registerReceiver(screenReceiver, screenFilter);
        
        screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);        
        registerReceiver(screenReceiver, screenFilter);

		// Runs only when flgOnPause survived, i.e. no onActivityResult ran since the pause.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			AccountDatabase db = new AccountDatabase(appContext);

			try {
				Cursor cursor;

				cursor = db.queryTable("DB_EAS_ACCOUNT"
						+ HashUtil.keyHash());
				cursor.moveToFirst();

				String lastLogin = cursor
						.getString(cursor
								.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = cursor
						.getInt(cursor
								.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = cursor
						.getInt(cursor
								.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = cursor.getString(cursor
						.getColumnIndexOrThrow("SERVER_TYPE"));

				// timeLimit is in ms: a positive INACTIVE_TIME counts as minutes for server type
				// "2.5" and as seconds otherwise, so 5 gives 300000 or 5000; otherwise
				// REMEMBER_PIN 1, 3 or 5 counts as minutes. The product is int, so a minute value
				// above 35791 wraps.
				long timeLimit = 0;
				if (inactiveTime > 0) {
					if ("2.5".equals(serverType))
						timeLimit = inactiveTime * 60 * 1000;
					else
						timeLimit = inactiveTime * 1000;
				} else {
					if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)
						timeLimit = rememberPin * 60 * 1000;
				}

				cursor.close();
				cursor = null;

				Calendar calendar = Calendar.getInstance(); 

				long pingTime = calendar.getTimeInMillis();
				pingTime = pingTime - pausedAt;

				// With pinCheckPending set, only idle time counts: a positive INACTIVE_TIME, or
				// INACTIVE_TIME -1 with REMEMBER_PIN 1, 3 or 5, once the limit is reached.
				if (pinCheckPending) {
					pinCheckPending = false;

					if ((inactiveTime > 0 && pingTime >= timeLimit)
							|| (inactiveTime == -1 && pingTime >= timeLimit && (rememberPin == 1
									|| rememberPin == 3 || rememberPin == 5))) {
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1)
							EASSync.deviceWipe = 3;

						EASSync.passwordExpiration = 1;

						Intent pinIntent = new Intent(appContext,
								PausePinEntry.class);
						startActivityForResult(pinIntent,
								25);
					}
				} else {
					// Otherwise REMEMBER_PIN 0 always asks, 24 asks when LAST_LOGIN differs from
					// today's day of month, and the idle rules apply too; PIN entry uses request
					// 25.
					if (rememberPin == 0
							|| (rememberPin == 24 && !lastLogin
									.equals(String.valueOf(calendar
											.get(Calendar.DATE))))
							|| (pingTime >= timeLimit && (inactiveTime > 0 || rememberPin == 1
									|| rememberPin == 3 || rememberPin == 5))) {
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1)
							EASSync.deviceWipe = 3;

						EASSync.passwordExpiration = 1;

						Intent pinIntent = new Intent(appContext,
								PausePinEntry.class);
						startActivityForResult(pinIntent,
								25);
					}
				}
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
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		touchX = e.getX();
		touchY = e.getY();
		new StringBuilder().append((screenWidth - 45)).append("touchX ")
				.append(touchX);
		new StringBuilder("touchY ").append(touchY);

		boolean popped = false;

		// first check if arrow buttons were clicked
		if (touchX < 60 && touchY < 195 && touchY > 50) {
			previousDay();
		} else if (touchX > (screenWidth - 45) && touchY < 195 && touchY > 50) {
			nextDay();
		} else {
			// shift for header
			touchY += 30;

			// FIRST check for events
			touchedServerId = findEventIdAt(touchX, touchY);

			// second, check for time slot
			// figure out the hour that the event was clicked on
			for (int i = 0; i < 24; i++) {
				if (rowBounds[i][0] != null) {
					if (touchY >= Float.parseFloat(rowBounds[i][0])
							&& touchY <= Float.parseFloat(rowBounds[i][1])) {
						// The tapped hour becomes the selected hour; a tapped event opens in the
						// event screen (request 3), while an empty spot selects the hour's first
						// column entry.
						calendar.set(Calendar.HOUR_OF_DAY, i);

						// what to do if event/time clicked
						if (!touchedServerId.equals("")) {
							selectedEventId = touchedServerId;
							popped = true;

							Intent intent = new Intent(appContext,
									CalendarDayEventView.class);
							intent.putExtra("SELECTED_SERVERID", touchedServerId);
							intent.putExtra("SELECTED_DATE", dateKey);

							intent.putExtra("UNIV", true);
							intent.putExtra("EMAIL", HashUtil.key);
							startActivityForResult(intent, 3);
						} else {
							// let's choose first row, if any
							matchedServerId = "";
							if (maxEventsPerHour > 0) {
								currentEntry = eventGrid[i][0];
								if (currentEntry != null) {
									cellParts = currentEntry.split("\u001D");
									matchedServerId = cellParts[0];
								}
							}

							touchedServerId = matchedServerId;
							if (!touchedServerId.equals("")) {
								selectedEventId = touchedServerId;
							}

							updateSelectedId();
						}

						dayGrid.invalidate();
						break;
					}
				}
			}

			// Header taps use onLongPress's column mapping but open the event directly.
			if (!popped && dayEntries.trim().length() > 0) {
				// to find "allday" event if any
				int hdrStart = 0; // index of the all-day event matching the touched column
				int last = columnBounds.length;
				if (touchY <= Float.parseFloat(columnBounds[last - 1])) {
					last = last - 1; // last entry is the row's bottom edge
					for (int i = 0; i < last; i++) {
						if (last > 2) {
							if (touchX >= Float.parseFloat(columnBounds[i])
									&& touchX <= Float
											.parseFloat(columnBounds[i + 1])) {
								selectedEventId = eventIds[hdrStart];

								if (selectedEventId != null
										&& !selectedEventId.equals("")) {
									Intent intent = new Intent(appContext,
											CalendarDayEventView.class);
									intent.putExtra("SELECTED_SERVERID",
											selectedEventId);
									intent.putExtra("SELECTED_DATE", dateKey);

									intent.putExtra("UNIV", true);
									intent.putExtra("EMAIL", HashUtil.key);
									startActivityForResult(intent, 3);
								}
							}
						}
						else {
							if (touchX >= Float.parseFloat(columnBounds[i])) {
								selectedEventId = eventIds[0];
								if (selectedEventId != null
										&& !selectedEventId.equals("")) {
									Intent intent = new Intent(appContext,
											CalendarDayEventView.class);
									intent.putExtra("SELECTED_SERVERID",
											selectedEventId);
									intent.putExtra("SELECTED_DATE", dateKey);

									intent.putExtra("UNIV", true);
									intent.putExtra("EMAIL", HashUtil.key);
									startActivityForResult(intent, 3);
								}
								return true;
							}
						}

						hdrStart += 2;
					}
				}
			}
		}

		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(remoteWipeReceiver);
		} catch (Exception e) {
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
	
	/**
	 * Reads one event by server id from the main calendar table for userName's hash into
	 * selectedEvent, decrypting organizer, attendees, location and notes. When no row matches,
	 * selectedEvent keeps its previous value. The finally clears the cipher even on success, so
	 * callers that need it afterwards must initialise it again, as deleteSelectedEvent does.
	 */
	void loadEvent(String eventId, String userName){
		CalendarStore calendarStore = new CalendarStore(appContext);
		Cursor cursor = null;
		String tableName;
		
		try{
			ScheduleManager.initCipher();
			tableName = "DB_EAS_CALENDAR_MAIN"
					+ HashUtil.hashOf(userName);
			cursor = calendarStore.queryByServerId(tableName, "SERVERID", eventId);

			if (cursor != null) {
				if (cursor.moveToFirst()) {
					selectedEvent = new CalendarEvent();

					selectedEvent.setTitle(cursor.getString(cursor
							.getColumnIndexOrThrow("TITLE")));
					selectedEvent.setServerId(cursor.getString(cursor
							.getColumnIndexOrThrow("SERVERID")));
					selectedEvent.setTimeZone(cursor.getString(cursor
							.getColumnIndexOrThrow("TIMEZONE")));
					selectedEvent.setStartTime(cursor.getString(cursor
							.getColumnIndexOrThrow("STARTTIME")));
					selectedEvent.setUserId(cursor.getString(cursor
							.getColumnIndexOrThrow("USERID")));
					selectedEvent.setOrganizerName(ScheduleManager.decrypt(cursor
							.getString(cursor
									.getColumnIndexOrThrow("ORGANIZER_NAME"))));
					selectedEvent.setOrganizerEmail(ScheduleManager.decrypt(cursor
							.getString(cursor
									.getColumnIndexOrThrow("ORGANIZER_EMAIL"))));

					selectedEvent.setEndTime(cursor.getString(cursor
							.getColumnIndexOrThrow("ENDTIME")));
					selectedEvent.setRecurType(cursor
							.getString(cursor
									.getColumnIndexOrThrow("RECUR_TYPE")));
					selectedEvent
							.setRecurInterval(cursor.getString(cursor
									.getColumnIndexOrThrow("RECUR_INTERVAL")));
					selectedEvent
							.setRecurOccurrence(cursor.getString(cursor
									.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
					selectedEvent
							.setRecurDayOfWeek(cursor.getString(cursor
									.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
					selectedEvent
							.setRecurDayInMonth(cursor.getString(cursor
									.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
					selectedEvent
							.setRecurInstance(cursor.getString(cursor
									.getColumnIndexOrThrow("RECUR_INSTANCE")));
					selectedEvent
							.setRecurMonth(cursor.getString(cursor
									.getColumnIndexOrThrow("RECUR_MONTH")));
					selectedEvent
							.setRecurUntil(cursor.getString(cursor
									.getColumnIndexOrThrow("RECUR_UNTIL")));

					// ALL_DAY and MEETING_STATUS become integer strings such as "0", which the
					// handlers above compare with equals.
					selectedEvent.setAllDay(Integer.toString(cursor.getInt(cursor
							.getColumnIndexOrThrow("ALL_DAY"))));
					selectedEvent.setReminder(cursor.getString(cursor
							.getColumnIndexOrThrow("REMINDER")));
					selectedEvent.setMeetingStatus(Integer.toString(cursor.getInt(cursor
							.getColumnIndexOrThrow("MEETING_STATUS"))));
					selectedEvent.setAttendees(ScheduleManager.decrypt(cursor
							.getString(cursor
									.getColumnIndexOrThrow("ATTENDEES"))));

					selectedEvent.setLocation(ScheduleManager.decrypt(cursor
							.getString(cursor
									.getColumnIndexOrThrow("LOCATION"))));
					selectedEvent.setTimestamp(cursor.getString(cursor
							.getColumnIndexOrThrow("TIMESTAMP")));
					selectedEvent.setNotes(ScheduleManager.decrypt(cursor
							.getString(cursor
									.getColumnIndexOrThrow("NOTES"))));

					selectedEvent.setSensitivity(cursor.getString(cursor
							.getColumnIndexOrThrow("SENSITIVITY")));
					selectedEvent.setBusyStatus(cursor.getString(cursor
							.getColumnIndexOrThrow("BUSY_STATUS")));
					selectedEvent.setEventStatus(cursor.getString(cursor
							.getColumnIndexOrThrow("EVENT_STATUS")));
					selectedEvent.setEditable(cursor.getString(cursor
							.getColumnIndexOrThrow("EDITABLE")));
					selectedEvent.setEventTone(cursor.getString(cursor
							.getColumnIndexOrThrow("EVENT_TONE")));
					selectedEvent.setEventVibrate(cursor.getString(cursor
							.getColumnIndexOrThrow("EVENT_VIB")));
					new StringBuilder("AAA: ").append(selectedEvent.getStartTime());
					// Start and end times are converted from their own times in milliseconds.
					selectedEvent.setStartTime(TimeZoneHelper.getInstance(appContext)
							.formatTimeWithBase(selectedEvent.getStartMillis(), false,
									selectedEvent.getStartTime()));  
					selectedEvent.setEndTime(TimeZoneHelper.getInstance(appContext)
							.formatTimeWithBase(selectedEvent.getEndMillis(), false,
									selectedEvent.getEndTime()));					
				}

				cursor.close();
				cursor = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			calendarStore.close();
			ScheduleManager.clearCipher();
		}
	}
}
