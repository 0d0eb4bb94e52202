/*
 * Shows one calendar day of the selected account as a grid of hour rows and event columns, and
 * turns touches and keys into navigation, event actions and sync runs. onCreate reads the date and
 * focus hour from the intent, opens a progress screen under request 9 and starts RefreshDayThread.
 * CalendarCache supplies per-day, per-hour entry strings, which buildEventGrid packs into dayGrid;
 * CalendarDayDrawView draws that grid and records hit areas in slotBounds, hourCells, columnBounds
 * and columnIds for the gesture and key handlers. Add, edit, view, week, month and
 * meeting-response screens are started for a result, and onActivityResult usually refetches the
 * day through startFetch. Many fields are scratch buffers shared by several methods, so one
 * method's intermediate values are overwritten by the next.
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
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Vector;

/**
 * Registers itself as both gesture listeners. GestureDetector(this) in onCreate also takes the
 * double-tap callbacks, because this object implements OnDoubleTapListener.
 */
public class CalendarDayView
extends Activity
implements GestureDetector.OnDoubleTapListener, GestureDetector.OnGestureListener {
    /**
     * Set to the newest instance in onCreate. The static helpers and most Intents use it, so it
     * must be set before any of them runs.
     */
    static Context activityContext;
    public static com.galmeren.eas.calendar.CalendarEvent[] cachedEvents = null;
    /**
     * Private and assigned only here, so checkLicense always passes -1 to
     * SyncRunner.buildDeviceRequest.
     */
    private static short deviceRequestType = -1;
    /**
     * Reset and then set by checkTrialStatus when the stored day count changed or the trial ran
     * out. checkLicense reads it.
     */
    static boolean purchaseCheckDue = false;
    /**
     * Set by checkTrialStatus once 13 or more whole days have passed since the stored start. It
     * makes checkLicense send dialog message 13.
     */
    static boolean trialExpired = false;
    Application application;
    /**
     * Scratch for today's yyyyMMdd key in the "show today" menu case, and the target of
     * appendDateBuffer.
     */
    String dateBuffer;
    com.galmeren.eas.account.Account account;
    /**
     * year, month and dayOfMonth are parsed from dateKey by several methods. month is made
     * zero-based before use, and updateDateKey briefly reuses dayOfMonth to hold a day-of-week
     * value.
     */
    int year;
    int month;
    int dayOfMonth;
    /**
     * Initial values for the date picker dialog (id 8). showEventPopup also uses the three picker
     * fields as scratch while parsing event times.
     */
    int pickerYear;
    int pickerMonth;
    int pickerDay;
    float screenWidth;
    /**
     * x of the right edge. A single tap within 60 px of it and in the top 100 px moves to the next
     * day.
     */
    float rightEdgeX;
    float columnWidth;
    float rowHeight;
    Paint paint;
    /**
     * The day on display, with HOUR_OF_DAY holding the selected hour row. Day navigation moves it
     * in step with dateKey.
     */
    Calendar selectedCal;
    private String rawEntry;
    private String entryLine;
    private String[] entryFields;
    private String matchedLine;
    /**
     * Holds the formatted time range for the event popup, and serves as scratch for the copied
     * entry line inside fillSlots.
     */
    String popupText;
    private String hourText;
    private float tapY;
    /**
     * Id returned by the last hit test in a tap handler. An empty string means no event rectangle
     * was hit.
     */
    private String tappedEventId;
    private String matchedEventId;
    private String[] hourSplits;
    private String[] entrySplits;
    boolean spareFlag;
    private GestureDetector gestureDetector;
    private Calendar tempCalendar;
    private long weekStartMillis;
    private SimpleDateFormat dateFormat;
    /**
     * yyyyMMdd key produced by updateDateKey and passed to CalendarCache.loadEvents to choose
     * which week is cached.
     */
    String weekStartKey;
    /**
     * Number of visible hours, kept fixed while a vertical fling moves the window.
     */
    private int visibleHourCount;
    com.galmeren.eas.calendar.CalendarEvent selectedEvent;
    private String tempText;
    float dragX;
    float dragY;
    String[] entryParts;
    int spareIndex;
    float hitX;
    float hitY;
    float hitRadius;
    /**
     * Column index within the selected hour row. updateSelectedId leaves it on the first filled
     * column, or at maxSlots when the row is empty; left and right keys step it.
     */
    private int slotCursor;
    private float tapX;
    int slotCount;
    /**
     * Ids of the all-day strip. The tap handlers read an id at an index that grows by two for each
     * column.
     */
    String[] columnIds;
    /**
     * Bounds of the all-day strip as strings. The last element is compared with a y value as the
     * strip's lower edge, and the others are x edges between columns.
     */
    String[] columnBounds;
    /**
     * isFinishing() as seen by the last onPause. onDestroy reads it.
     */
    private boolean finishingOnPause;
    private LinearLayout calendarContainer;
    /**
     * Visible hour window: startHour is the first row shown, and endHour - 1 is the last row the
     * down key can select. loadDay starts it at 8.
     */
    int startHour;
    int endHour;
    /**
     * Hour whose following hour hasNextHourEvent inspects.
     */
    int hourIndex;
    int hourHeight;
    int currentHour;
    int previousHour;
    /**
     * -1 while key focus is in the all-day strip; otherwise the hour row that holds focus.
     */
    int selectedSlot;
    PowerManager.WakeLock wakeLock;
    protected String lastEmail;
    com.a.a.a.a.d billingHelper;
    CalendarDayDrawView dayDrawView;
    /**
     * Geometry of the current draw, kept by CalendarDayDrawView: view height, bottom y of the
     * current hour row, edges of the current column, and the current cell's fields and label.
     */
    int height;
    float rowBottom;
    float columnLeft;
    float columnRight;
    float fitChars;
    float fontSpacing;
    int duration;
    boolean hasOverflow;
    String label;
    String eventInfo;
    String[] eventFields;
    PopupWindow popup;
    View bubbleView;
    /**
     * Posted 5000 ms after the event popup opens, and removed before a new popup is shown or when
     * back is pressed.
     */
    DismissDialogTask hidePopupTask = new DismissDialogTask(this);
    private String[] labelCache = null;
    private int labelIndex = 0;
    /**
     * yyyyMMdd key of the day on display. Every substring parse in this class assumes at least
     * eight digits.
     */
    String dateKey = "";
    /**
     * Title text in the form "Day  Month d  yyyy", rebuilt each time the day changes.
     */
    String dateLabel = "";
    private int spareCounter = 0;
    /**
     * Hour passed as SEL_HOUR to the add-event screen. -1 means no hour was chosen, and tap
     * handlers set it from slotBounds.
     */
    int focusHour = -1;
    private Vector entryList = new Vector();
    private int hourEntryCount = 0;
    private int tempEntryCount = 0;
    private String spareText = "";
    private Vector spareVector = new Vector();
    private int spareCount = 0;
    String entryText = "";
    String extraText = "";
    private Vector hourEntries = new Vector();
    private Vector tempEntries = new Vector();
    String[][] dayGrid = null;
    /**
     * Widest hour in the visible window: the largest count of hourly plus spanning entries in any
     * visible hour, and so the width of dayGrid.
     */
    int maxSlots = 0;
    private boolean matchFound = false;
    /**
     * Server id of the event that has key focus. The enter, centre and delete keys act on it, and
     * an empty string means nothing is selected.
     */
    String selectedServerId = "";
    /**
     * Set true whenever the grid must be rebuilt before the next draw. Key moves that stay inside
     * the current window set it false.
     */
    boolean needsRefresh = true;
    /**
     * Per hour, the top and bottom y of its row as strings, filled while drawing. Day and window
     * changes replace it so that stale rows can't match a tap.
     */
    String[][] slotBounds;
    /**
     * Per hour, '~'-separated event rectangles, each written as "left&right&top&bottom&id".
     * findEventAt parses this form.
     */
    String[] hourCells;
    String[] monthNames;
    /**
     * Match the literal codes used elsewhere: 7 for the meeting-response progress screen and 8 for
     * the date picker dialog.
     */
    private final int responseRequestCode;
    private final int dateDialogId;
    boolean firstSync;
    private ProgressDialog progressDialog;
    /**
     * True when the intent's FROM_SCREEN extra is "MONTH". It forces loadDay to reload the cache
     * and, on back, sets ScheduleManager.directPushEnabled.
     */
    private boolean fromMonthView;
    boolean loading;
    private long lastMillis;
    boolean finishing;
    private String pendingTitle;
    private String pendingText;
    private String pendingLabel;
    boolean largeDensity;
    /**
     * Chooses the confirm text and the action: 0 delete, 3 cancel meeting, 6 decline meeting.
     */
    int actionType;
    String dayEntries;
    /**
     * Position within columnIds while key focus is in the all-day strip.
     */
    private int slotOffset;
    boolean deletePending;
    private com.galmeren.eas.sync2.SyncController syncController;
    private int resumeCount;
    int trialDays;
    TextView titleView;
    com.a.a.a.a.o inventoryListener;
    com.a.a.a.a.m purchaseListener;
    com.a.a.a.a.k billingStateListener;
    /**
     * Receives message 13 (trial expired) and 14 from checkLicense.
     */
    private Handler dialogHandler;
    BroadcastReceiver screenReceiver;
    BroadcastReceiver finishReceiver;
    private DatePickerDialog.OnDateSetListener dateSetListener;
    Handler syncResultHandler;
    Handler progressHandler;

    /**
     * Each listener and handler is built with this instance, so callbacks act on this activity's
     * fields.
     */
    public CalendarDayView() {
        // Both arrays have one slot per hour of the day, 0 to 23.
        this.slotBounds = new String[24][2];
        this.hourCells = new String[24];
        this.monthNames = new String[]{"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
        this.responseRequestCode = 7;
        this.dateDialogId = 8;
        this.firstSync = false;
        this.progressDialog = null;
        this.fromMonthView = false;
        this.loading = false;
        this.lastMillis = 0L;
        this.finishing = false;
        this.pendingTitle = "";
        this.pendingText = "";
        this.pendingLabel = "";
        this.largeDensity = false;
        this.actionType = 0;
        this.dayEntries = "";
        this.slotOffset = 0;
        this.deletePending = false;
        this.syncController = null;
        this.resumeCount = 0;
        this.trialDays = -1;
        this.titleView = null;
        this.inventoryListener = new InventoryQueryListener(this);
        this.purchaseListener = new PurchaseFinishedListener(this);
        this.billingStateListener = new BillingStateListener(this);
        this.dialogHandler = new LicenseDialogHandler(this);
        this.screenReceiver = new ScreenReceiver(this);
        this.finishReceiver = new CalendarFinishReceiver(this);
        this.dateSetListener = new DateSetListener(this);
        this.syncResultHandler = new SyncResultHandler(this);
        this.progressHandler = new ProgressHandler(this);
    }

    /**
     * Helper that clears deletePending and always returns false. clearLoading and markNeedsRefresh
     * follow the same pattern for their own fields.
     */
    static boolean clearDeletePending(CalendarDayView view) {
        view.deletePending = false;
        return false;
    }

    /**
     * Fills bubbleView with the selected event's title, reminder and repeat icons, time range and
     * location, and shows it at the bottom of the day view for five seconds. It does nothing when
     * no event is selected, and any exception, including a malformed time string, is printed and
     * leaves the popup unshown.
     */
    static void showEventPopup(CalendarDayView view) {
        try {
            // Hour shown for the end time when HOUR reads 0. It stays 12 for a raw hour of 12
            // (noon) and becomes 0 for a raw hour of 00, so midnight prints as 0 and noon as 12.
            int endHour12 = 12;
            if (view.selectedEvent != null) {
                // Drops any pending hide, so the new popup gets the full five seconds.
                view.dayDrawView.getHandler().removeCallbacks(view.hidePopupTask);
                String title = view.selectedEvent.getTitle();
                // Long titles become 22 characters plus "...", 25 in all. A 30-character title is
                // shown as its first 22 characters and the ellipsis.
                if (title.length() > 25) {
                    title = title.substring(0, 22) + "...";
                }
                if (title.length() <= 0) {
                    title = "No Title";
                }
                ((TextView)view.bubbleView.findViewById(R.id.event_title)).setText(title == null && title == "" ? "" : title);
                ((ImageView)view.bubbleView.findViewById(R.id.reminder_icon)).setVisibility(view.selectedEvent.getReminder().length() > 0 ? 0 : 8);
                ((ImageView)view.bubbleView.findViewById(R.id.repeat_icon)).setVisibility(view.selectedEvent.getRecurType().length() > 0 ? 0 : 8);
                String startTime = view.selectedEvent.getStartTime();
                String endTime = view.selectedEvent.getEndTime();
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                String timeText;
                // The time line is built only when both start and end strings are present;
                // otherwise it is set to null.
                if (startTime.length() != 0 && endTime.length() != 0) {
                    view.popupText = null;
                    // Times are read by position: year from characters 0-3, month 4-5, day 6-7,
                    // hour 9-10 and minute 11-12. Character 8 is skipped as a separator.
                    view.pickerYear = Integer.parseInt(startTime.substring(0, 4));
                    view.pickerMonth = Integer.parseInt(startTime.substring(4, 6));
                    // Calendar months are zero-based, so the parsed month is lowered by one before
                    // set().
                    --view.pickerMonth;
                    view.pickerDay = Integer.parseInt(startTime.substring(6, 8));
                    int startHourValue = Integer.parseInt(startTime.substring(9, 11));
                    int startMinuteValue = Integer.parseInt(startTime.substring(11, 13));
                    start.set(view.pickerYear, view.pickerMonth, view.pickerDay, startHourValue, startMinuteValue);
                    view.pickerYear = Integer.parseInt(endTime.substring(0, 4));
                    view.pickerMonth = Integer.parseInt(endTime.substring(4, 6));
                    --view.pickerMonth;
                    view.pickerDay = Integer.parseInt(endTime.substring(6, 8));
                    int endHourValue = Integer.parseInt(endTime.substring(9, 11));
                    int endMinuteValue = Integer.parseInt(endTime.substring(11, 13));
                    end.set(view.pickerYear, view.pickerMonth, view.pickerDay, endHourValue, endMinuteValue);
                    // Field 12 is MINUTE. Minutes under 10 get a leading zero, so 5 prints as
                    // "05".
                    int startMinute = start.get(12);
                    String startMinuteText = startMinute < 10 ? "0" + startMinute : String.valueOf(startMinute);
                    int endMinute = end.get(12);
                    String endMinuteText = endMinute < 10 ? "0" + endMinute : String.valueOf(endMinute);
                    // Same day, month and year (fields 5, 2, 1): prints "h:mmAM - h:mmPM, Day,
                    // Month d". The day name comes from the end date and the day number from the
                    // start.
                    if (end.get(5) == start.get(5) && end.get(2) == start.get(2) && end.get(1) == start.get(1)) {
                        // Field 10 is HOUR (0-11) and field 9 is AM_PM. An HOUR of 0 prints as 12
                        // when the raw hour was 12; otherwise it prints as 0.
                        StringBuilder builder = new StringBuilder().append(Integer.toString(start.get(10) == 0 ? (startHourValue == 12 ? 12 : 0) : start.get(10))).append(":").append(startMinuteText).append(start.get(9) == 0 ? "AM" : "PM").append(" - ");
                        if (end.get(10) == 0) {
                            if (endHourValue != 12) {
                                endHour12 = 0;
                            }
                        } else {
                            endHour12 = end.get(10);
                        }
                        view.popupText = builder.append(Integer.toString(endHour12)).append(":").append(endMinuteText).append(end.get(9) == 0 ? "AM" : "PM").append(", ").append(com.galmeren.eas.util.TimeLabels.shortDayNames[end.get(7) - 1]).append(", ").append(view.monthNames[end.get(2)]).append(" ").append(Integer.toString(start.get(5))).append(" ").toString();
                    } else if (!view.selectedEvent.getAllDay().equals("0")) {
                        view.popupText = new StringBuilder("00:00").append(start.get(9) == 0 ? "AM" : "PM").append(", ").append(com.galmeren.eas.util.TimeLabels.shortDayNames[start.get(7) - 1]).append(", ").append(view.monthNames[start.get(2)]).append(" ").append(Integer.toString(start.get(5))).append("  - 00:00").append(end.get(9) == 0 ? "AM" : "PM").append(", ").append(com.galmeren.eas.util.TimeLabels.shortDayNames[end.get(7) - 1]).append(", ").append(view.monthNames[end.get(2)]).append(" ").append(Integer.toString(end.get(5))).append(" ").toString();
                    } else if (end.get(2) == start.get(2) && end.get(1) == start.get(1)) {
                        StringBuilder builder = new StringBuilder().append(Integer.toString(start.get(10) == 0 ? (startHourValue == 12 ? 12 : 0) : start.get(10))).append(":").append(startMinuteText).append(start.get(9) == 0 ? "AM" : "PM").append(", ").append(com.galmeren.eas.util.TimeLabels.shortDayNames[start.get(7) - 1]).append(", ").append(view.monthNames[start.get(2)]).append(" ").append(Integer.toString(start.get(5))).append("  - ");
                        if (end.get(10) == 0) {
                            if (endHourValue != 12) {
                                endHour12 = 0;
                            }
                        } else {
                            endHour12 = end.get(10);
                        }
                        view.popupText = builder.append(Integer.toString(endHour12)).append(":").append(endMinuteText).append(end.get(9) == 0 ? "AM" : "PM").append(", ").append(com.galmeren.eas.util.TimeLabels.shortDayNames[end.get(7) - 1]).append(", ").append(view.monthNames[end.get(2)]).append(" ").append(Integer.toString(end.get(5))).append(" ").toString();
                    } else {
                        view.popupText = new StringBuilder().append(Integer.toString(start.get(10) == 0 ? (startHourValue == 12 ? 12 : 0) : start.get(10))).append(":").append(startMinuteText).append(start.get(9) == 0 ? "AM" : "PM").append(", ").append(com.galmeren.eas.util.TimeLabels.shortDayNames[start.get(7) - 1]).append(", ").append(view.monthNames[start.get(2)]).append(" ").append(Integer.toString(start.get(5))).append(" ,").append(Integer.toString(start.get(1))).append(" - ").append(Integer.toString(end.get(10) == 0 ? (endHourValue == 12 ? 12 : 0) : end.get(10))).append(":").append(endMinuteText).append(end.get(9) == 0 ? "AM" : "PM").append(", ").append(com.galmeren.eas.util.TimeLabels.shortDayNames[end.get(7) - 1]).append(", ").append(view.monthNames[end.get(2)]).append(" ").append(Integer.toString(end.get(5))).append(" ,").append(Integer.toString(end.get(1))).toString();
                    }
                    new StringBuilder(" dText ").append(view.popupText);
                    timeText = view.popupText;
                } else {
                    timeText = null;
                }
                ((TextView)view.bubbleView.findViewById(R.id.time)).setText(timeText == null && timeText == "" ? "" : timeText);
                String location = view.selectedEvent.getLocation();
                // Location is shortened to 25 characters in the same way as the title; a null
                // location skips the length check.
                if (location != null && location.length() > 25) {
                    location = location.substring(0, 22) + "...";
                }
                TextView whereView = (TextView)view.bubbleView.findViewById(R.id.where);
                whereView.setVisibility(0);
                whereView.setText(location == null && location == "" ? "" : location);
                // Shown only while the activity is not finishing, since showAtLocation needs a
                // live window. Gravity 80 is BOTTOM, with an x offset of 20.
                if (!view.isFinishing()) {
                    view.popup.showAtLocation(view.dayDrawView, 80, 20, 0);
                }
                // Schedules the hide on the draw view's handler, five seconds after showing.
                view.dayDrawView.postDelayed(view.hidePopupTask, 5000L);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    static float computeRowOffset(CalendarDayView view, int n, int n2, Vector vector) {
        Float.valueOf(vector.elementAt(0).toString()).floatValue();
        float f = Float.valueOf(vector.elementAt(1).toString());
        float f2 = Float.valueOf(vector.elementAt(2).toString());
        Float.valueOf(vector.elementAt(3).toString()).floatValue();
        Float.valueOf(vector.elementAt(4).toString()).floatValue();
        Float.valueOf(vector.elementAt(5).toString()).floatValue();
        Float.valueOf(vector.elementAt(6).toString()).floatValue();
        String string = view.dayGrid[n][n2];
        if (string != null && !string.equals("null")) {
            // An entry of exactly three fields is treated separately from longer ones, whose
            // second field is compared with 30.
            String[] arrstring = string.split("\u001d");
            if (arrstring.length == 3) {
                if (n2 == 0) {
                    if (!view.hasNextHourEvent(arrstring[0])) {
                        Integer.parseInt(arrstring[1]);
                    }
                } else if (!view.hasNextHourEvent(arrstring[0])) {
                    Integer.parseInt(arrstring[1]);
                }
            } else if (n2 == 0) {
                if (Integer.parseInt(arrstring[1]) < 30) {
                    Integer.parseInt(arrstring[3]);
                    view.hasNextHourEvent(arrstring[0]);
                }
                f2 += 25.0f;
            } else if (Integer.parseInt(arrstring[1]) < 30) {
                Integer.parseInt(arrstring[3]);
                view.hasNextHourEvent(arrstring[0]);
            }
        } else {
            // Empty cell: the offset falls back to vector element 1.
            f2 = f;
        }
        return f2;
    }

    /**
     * Appends the object's string form to dateBuffer and returns the new text; a null buffer would
     * start with "null" under Java string concatenation.
     */
    static String appendDateBuffer(CalendarDayView view, Object object) {
        return view.dateBuffer = view.dateBuffer + object;
    }

    /**
     * Acts on a label chosen from the long-press dialog. The labels are compared exactly, so they
     * must match the arrays built in onLongPress. New and Edit open the add/edit screen under
     * request 1 and View opens the event view under request 3; these results trigger a refetch in
     * onActivityResult. The three delete-style labels only set actionType and ask for
     * confirmation.
     */
    static void handleChoice(CalendarDayView view, CharSequence charSequence, String string) {
        if (charSequence.equals("New")) {
            Intent intent = new Intent(activityContext, CalendarEventAddEdit.class);
            intent.putExtra("NEW_EVENT_DATE", view.dateKey);
            // SEL_POS and SEL_HOUR pass the hour last found under a tap, or -1, to the add screen.
            intent.putExtra("SEL_POS", true);
            intent.putExtra("SEL_HOUR", view.focusHour);
            view.startActivityForResult(intent, 1);
        } else if (charSequence.equals("View")) {
            Intent intent = new Intent(activityContext, CalendarDayEventView.class);
            intent.putExtra("SELECTED_SERVERID", string);
            intent.putExtra("SELECTED_DATE", view.dateKey);
            intent.putExtra("EMAIL", com.galmeren.eas.util.HashUtil.key);
            view.startActivityForResult(intent, 3);
        } else if (charSequence.equals("Edit")) {
            Intent intent = new Intent(activityContext, CalendarEventAddEdit.class);
            intent.putExtra("SERVERID", string);
            view.startActivityForResult(intent, 1);
        } else if (charSequence.equals("Delete") || charSequence.equals("Cancel Meeting") || charSequence.equals("Decline Meeting")) {
            if (charSequence.equals("Delete")) {
                view.actionType = 0;
            } else if (charSequence.equals("Cancel Meeting")) {
                view.actionType = 3;
            } else if (charSequence.equals("Decline Meeting")) {
                view.actionType = 6;
            }
            view.showDeleteDialog();
        }
    }

    static boolean clearLoading(CalendarDayView view) {
        view.loading = false;
        return false;
    }

    /**
     * Tracks the trial period in the DB_PURCHASE table. On first run it stores the current time as
     * S_DATE with NOOFDAYS 0 and marks a check due. Later it counts whole days since S_DATE and
     * sets trialExpired at 13 or more. If those days differ from the stored NOOFDAYS it sets
     * purchaseCheckDue and writes the new count. The database is always closed in finally; an
     * exception is printed and leaves the flags as far as they were set.
     */
    static void checkTrialStatus(CalendarDayView view) {
        int savedDays = 0;
        // Both flags are cleared first, so a failed read reports neither an expired trial nor a
        // due check.
        purchaseCheckDue = false;
        trialExpired = false;
        com.galmeren.eas.database.PurchaseDatabase purchaseDatabase = new com.galmeren.eas.database.PurchaseDatabase(view.getApplicationContext());
        try {
            long now = Calendar.getInstance().getTimeInMillis();
            view.getApplicationContext();
            // No row yet means first run. The table is created and seeded with the current time.
            if (purchaseDatabase.countRows("DB_PURCHASE") <= 0) {
                purchaseCheckDue = true;
                trialExpired = false;
                view.getApplicationContext();
                purchaseDatabase.createTable("DB_PURCHASE");
                view.getApplicationContext();
                purchaseDatabase.open();
                String[] columns = new String[2];
                String[] values = new String[2];
                columns[0] = "S_DATE";
                values[0] = String.valueOf(now);
                columns[1] = "NOOFDAYS";
                values[1] = "0";
                purchaseDatabase.insert("DB_PURCHASE", columns, values);
            } else {
                view.getApplicationContext();
                Cursor cursor = purchaseDatabase.queryTable("DB_PURCHASE");
                long startMillis = 0L;
                // With no first row, startMillis stays 0 and trialDays becomes the days since the
                // epoch, far past 13, so the trial counts as expired.
                if (cursor.moveToFirst()) {
                    startMillis = Long.parseLong(cursor.getString(cursor.getColumnIndex("S_DATE")));
                    savedDays = Integer.parseInt(cursor.getString(cursor.getColumnIndex("NOOFDAYS")));
                }
                cursor.close();
                // Integer division by 86,400,000 ms per day truncates: 3.5 days elapsed gives 3.
                // If the stored value was 2, a check becomes due and 3 is written.
                view.trialDays = (int)((now - startMillis) / 86400000L);
                if (view.trialDays >= 13) {
                    trialExpired = true;
                    purchaseCheckDue = true;
                } else if (view.trialDays != savedDays) {
                    purchaseCheckDue = true;
                }
                if (purchaseCheckDue || trialExpired) {
                    String[] columns = new String[1];
                    String[] values = new String[1];
                    columns[0] = "NOOFDAYS";
                    values[0] = "" + view.trialDays;
                    purchaseDatabase.update("DB_PURCHASE", columns, values);
                }
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        finally {
            purchaseDatabase.close();
        }
    }

    /**
     * Deletes selectedEvent for the given account. It queues a "Delete" change for the server,
     * removes the local row, and removes recurrence and reminder data as needed. It then runs
     * startSync, which opens the progress screen under request 2. selectedEvent must already be
     * loaded, usually by loadEvent. The store is closed in finally, and an exception is printed,
     * skipping the remaining steps.
     */
    static void deleteSelectedEvent(CalendarDayView view, String string) {
        com.galmeren.eas.database.CalendarStore calendarStore = new com.galmeren.eas.database.CalendarStore(activityContext);
        try {
            // Cipher setup comes before the store writes the change record.
            com.galmeren.eas.util.ScheduleManager.initCipher();
            calendarStore.addChange(view.selectedEvent, "Delete", true, string);
            calendarStore.deleteEvent(view.selectedEvent.getServerId(), string);
            // Recurring events also lose their recurrence rows, and the ScheduleManager start and
            // end labels are cleared.
            if (!view.selectedEvent.getRecurType().equals("")) {
                calendarStore.deleteRecurrences(view.selectedEvent.getServerId(), string);
                com.galmeren.eas.util.ScheduleManager.startLabel = "";
                com.galmeren.eas.util.ScheduleManager.endLabel = "";
            }
            // An event with a reminder has it removed. Notification id 0 is cancelled only when no
            // reminder for this account remains in FIRED state.
            if (!view.selectedEvent.getReminder().equals("")) {
                com.galmeren.eas.calendar.CalendarReminderManager.getInstance(activityContext).deleteReminder(view.selectedEvent.getServerId(), string);
                Cursor cursor = calendarStore.queryByStatus("REM_STATUS", "FIRED", string);
                if (cursor.getCount() == 0) {
                    ((NotificationManager)activityContext.getSystemService("notification")).cancel(0);
                }
                cursor.close();
            }
            // Any value other than "0" marks an all-day event. It sets deletePending and moves the
            // selection and focus to hour 0.
            if (!view.selectedEvent.getAllDay().equals("0")) {
                view.deletePending = true;
                view.selectedSlot = 0;
                view.focusHour = 0;
            }
            view.startSync();
            // Cleared after the sync thread starts.
            EASSync.flgOnPause = false;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        finally {
            calendarStore.close();
        }
    }

    /**
     * Removes selectedEvent locally after a meeting response, without starting a sync. Event
     * status "1" also deletes its row from the account's TEMP table, status "2" marks its existing
     * change as "Delete", and any other status queues a new "Delete" change. Recurrences and
     * reminders are handled as in deleteSelectedEvent.
     */
    static void removeRespondedEvent(CalendarDayView view, String string) {
        com.galmeren.eas.database.CalendarStore calendarStore = new com.galmeren.eas.database.CalendarStore(activityContext);
        try {
            if (view.selectedEvent.getEventStatus().equals("1")) {
                calendarStore.deleteRows("DB_EAS_CALENDAR_TEMP" + com.galmeren.eas.util.HashUtil.hashOf(string), "SERVERID", view.selectedEvent.getServerId());
                calendarStore.deleteEvent(view.selectedEvent.getServerId(), string);
            } else if (view.selectedEvent.getEventStatus().equals("2")) {
                calendarStore.markChange(view.selectedEvent.getServerId(), "Delete", string);
                calendarStore.deleteEvent(view.selectedEvent.getServerId(), string);
            } else {
                calendarStore.addChange(view.selectedEvent, "Delete", true, string);
                calendarStore.deleteEvent(view.selectedEvent.getServerId(), string);
            }
            if (!view.selectedEvent.getRecurType().equals("")) {
                calendarStore.deleteRecurrences(view.selectedEvent.getServerId(), string);
                com.galmeren.eas.util.ScheduleManager.startLabel = "";
                com.galmeren.eas.util.ScheduleManager.endLabel = "";
            }
            if (!view.selectedEvent.getReminder().equals("")) {
                com.galmeren.eas.calendar.CalendarReminderManager.getInstance(activityContext).deleteReminder(view.selectedEvent.getServerId(), string);
                Cursor cursor = calendarStore.queryByStatus("REM_STATUS", "FIRED", string);
                if (cursor.getCount() == 0) {
                    ((NotificationManager)activityContext.getSystemService("notification")).cancel(0);
                }
                cursor.close();
            }
            // Clears the cache's last event key, so a later lookup does not reuse the removed
            // event.
            com.galmeren.eas.calendar.CalendarCache.lastEventKey = "";
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        finally {
            calendarStore.close();
        }
    }

    /**
     * Re-reads the day from dateKey and reloads the cached week around it. selectedCal keeps its
     * hour, because set(year, month, day) leaves the time fields alone. postInvalidate can be
     * called from any thread, and the draw view rebuilds because needsRefresh is set.
     */
    static void reloadDay(CalendarDayView view) {
        view.year = Integer.parseInt(view.dateKey.substring(0, 4));
        view.month = Integer.parseInt(view.dateKey.substring(4, 6));
        --view.month;
        view.dayOfMonth = Integer.parseInt(view.dateKey.substring(6, 8));
        view.selectedCal.set(view.year, view.month, view.dayOfMonth);
        // Field 7 is DAY_OF_WEEK, 1 to 7, so subtracting 1 indexes shortDayNames from 0.
        view.dateLabel = com.galmeren.eas.util.TimeLabels.shortDayNames[view.selectedCal.get(7) - 1];
        view.dateLabel = view.dateLabel + "  " + view.monthNames[view.selectedCal.get(2)];
        view.dateLabel = view.dateLabel + " " + view.selectedCal.get(5);
        view.dateLabel = view.dateLabel + "  " + view.selectedCal.get(1);
        // updateDateKey must run first, because loadEvents reads the weekStartKey it produces.
        view.updateDateKey();
        com.galmeren.eas.calendar.CalendarCache.loadEvents(activityContext, view.weekStartKey, false, com.galmeren.eas.util.HashUtil.key);
        com.galmeren.eas.calendar.CalendarCache.clearCache();
        view.needsRefresh = true;
        view.dayDrawView.postInvalidate();
    }

    static boolean checkNextHourEvent(CalendarDayView view, String string) {
        return view.hasNextHourEvent(string);
    }

    static boolean markNeedsRefresh(CalendarDayView view) {
        view.needsRefresh = true;
        return true;
    }

    /**
     * Runs one calendar sync under a partial wake lock (type 1). On the first sync it also syncs
     * settings. If a policy update is pending, it closes the progress screen (request 2), releases
     * the lock and sends an error message with what = 0 through syncResultHandler. Otherwise it
     * queues a SyncCommand on the account's worker. The lock is not released on that path here.
     */
    static void runSync(CalendarDayView view) {
        view.wakeLock = ((PowerManager)view.getSystemService("power")).newWakeLock(1, "RemoSync Tag");
        view.wakeLock.acquire();
        try {
            // firstSync is cleared before syncing, so settings are synced once even if this call
            // later fails.
            if (view.firstSync) {
                view.firstSync = false;
                com.galmeren.eas.sync2.SyncRunner.getInstanceForKey(view.application, view.account.getEmail());
                com.galmeren.eas.sync2.SyncRunner.syncSettings(view.account, view.progressHandler);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            if (com.galmeren.eas.account.PolicyHandler.policyUpdateRequired) {
                view.finishActivity(2);
                view.wakeLock.release();
                bundle.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                message.setData(bundle);
                message.what = 0;
                view.syncResultHandler.sendMessage(message);
            } else {
                com.galmeren.eas.sync2.SyncCommand syncRequest = new com.galmeren.eas.sync2.SyncCommand();
                syncRequest.account = view.account;
                syncRequest.replyHandler = view.syncResultHandler;
                syncRequest.context = activityContext;
                syncRequest.appContext = view.getApplication();
                // Command 109 is queued on this account's queue, and the account is marked in
                // HashUtil.map.
                syncRequest.command = 109;
                syncRequest.callback = view.progressHandler;
                com.galmeren.eas.sync2.CommandWorker.getWorker(view.account.getEmail()).enqueue(syncRequest);
                com.galmeren.eas.util.HashUtil.map.put(view.account.getEmail(), Boolean.TRUE);
            }
        }
        catch (com.galmeren.eas.exception.EasException easException) {
            view.finishActivity(2);
            view.wakeLock.release();
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("errMsg", easException.getMessage());
            message.setData(bundle);
            message.what = 0;
            view.syncResultHandler.sendMessage(message);
            Intent intent = new Intent(activityContext, PingService.class);
            intent.setAction("START_SYNC");
            intent.putExtra("EMAIL", com.galmeren.eas.util.HashUtil.key);
            activityContext.startService(intent);
        }
    }

    /**
     * actionType 3 labels the progress as a cancel; anything else labels it as a decline. Start
     * and end are rebuilt from their own times in milliseconds before MeetingResponseThread starts. Request
     * 7 leads to a refetch in onActivityResult unless a policy update or restore is under way.
     */
    static void respondToMeeting(CalendarDayView view) {
        String string = view.actionType == 3 ? view.getString(R.string.dialog_cancel) : view.getString(R.string.dialog_decline);
        // The account is reloaded before the response thread starts.
        view.loadAccount();
        view.selectedEvent.setStartTime(com.galmeren.eas.calendar.TimeZoneHelper.getInstance(activityContext).formatTime(view.selectedEvent.getStartMillis(), true));
        view.selectedEvent.setEndTime(com.galmeren.eas.calendar.TimeZoneHelper.getInstance(activityContext).formatTime(view.selectedEvent.getEndMillis(), true));
        Intent intent = new Intent(activityContext, ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL", string);
        view.startActivityForResult(intent, 7);
        new MeetingResponseThread(view).start();
    }

    final void buildEventGrid() {
        try {
            int n22 = this.startHour;
            this.hourText = "";
            this.tempText = "";
            this.maxSlots = 0;
            this.entryText = "";
            new StringBuilder().append(com.galmeren.eas.calendar.CalendarCache.spanEvents).append("tempCal").append(this.selectedCal);
            for (int n2 = 0; n2 < this.slotCount; ++n2) {
                try {
                    this.hourEntryCount = 0;
                    this.tempEntryCount = 0;
                    // Both caches are indexed by day of month, then hour.
                    this.tempText = com.galmeren.eas.calendar.CalendarCache.spanEvents[this.selectedCal.get(5)][n22];
                    this.hourText = com.galmeren.eas.calendar.CalendarCache.hourlyEvents[this.selectedCal.get(5)][n22];
                    if (this.hourText != null) {
                        this.hourEntries = com.galmeren.eas.util.ScheduleManager.splitString("\u001f", this.hourText);
                        this.hourEntryCount = this.hourEntries.size();
                    }
                    if (this.tempText != null) {
                        this.tempEntries = com.galmeren.eas.util.ScheduleManager.splitString("\u001f", this.tempText);
                        this.tempEntryCount = this.tempEntries.size();
                    }
                    if (this.hourEntryCount + this.tempEntryCount > this.maxSlots) {
                        this.maxSlots = this.hourEntryCount + this.tempEntryCount;
                    }
                    // After hour 23 the count continues at hour 0.
                    if (++n22 <= 23) continue;
                    n22 = 0;
                    continue;
                }
                catch (NullPointerException nullPointerException) {
                    nullPointerException.printStackTrace();
                }
            }
            boolean bl = false;
            // Uses the counts left by the final hour of the first pass. When the window starts at
            // 0, the day has all-day entries and that spanning list starts with the text "null",
            // the placeholder is dropped: maxSlots loses one column and the second pass skips
            // element 0.
            if (this.startHour == 0 && this.dayEntries.trim().length() > 0 && this.tempEntryCount > 0 && this.tempEntries.elementAt(0).toString().equals("null")) {
                bl = true;
                --this.maxSlots;
            }
            int n3 = this.startHour;
            String string = "";
            // Rows cover all 24 hours, so the row index can be the hour itself; columns number
            // exactly maxSlots.
            this.dayGrid = new String[24][this.maxSlots];
            for (n22 = 0; n22 < this.slotCount; ++n22) {
                this.hourEntryCount = 0;
                this.tempEntryCount = 0;
                this.tempText = com.galmeren.eas.calendar.CalendarCache.spanEvents[this.selectedCal.get(5)][n3];
                this.hourText = com.galmeren.eas.calendar.CalendarCache.hourlyEvents[this.selectedCal.get(5)][n3];
                if (this.hourText != null) {
                    this.hourEntries = com.galmeren.eas.util.ScheduleManager.splitString("\u001f", this.hourText);
                    this.hourEntryCount = this.hourEntries.size();
                }
                if (this.tempText != null) {
                    this.tempEntries = com.galmeren.eas.util.ScheduleManager.splitString("\u001f", this.tempText);
                    // With the placeholder dropped, each spanning list is read one element shorter
                    // and from index 1.
                    this.tempEntryCount = bl ? this.tempEntries.size() - 1 : this.tempEntries.size();
                }
                int n4 = 0;
                while (n4 < this.hourEntryCount) {
                    this.entryText = this.hourEntries.elementAt(n4).toString();
                    this.entryParts = this.entryText.split("\u001d");
                    // A cell is written only if it is empty and the same entry is not already in
                    // the row, for example one copied down by fillSlots from an earlier hour.
                    if (this.dayGrid[n3][n4] == null && !this.isSlotTaken(n3, this.entryText)) {
                        this.dayGrid[n3][n4] = this.entryText;
                        // Starts at the next hour, in the same column. n22 tells fillSlots how
                        // many visible hours are already done, so it walks only the remaining
                        // ones.
                        this.fillSlots(n3 + 1, n4, this.entryText, this.entryParts[0], n22, false);
                    }
                    ++n4;
                }
                this.entryText = string;
                int n5 = 0;
                while (n5 < this.tempEntryCount) {
                    this.entryText = bl ? this.tempEntries.elementAt(n5 + 1).toString() : this.tempEntries.elementAt(n5).toString();
                    this.entryParts = this.entryText.split("\u001d");
                    n4 = 0;
                    // Spanning entries take the first free column. If the row is full, the entry
                    // is not placed in this hour.
                    while (n4 < this.maxSlots) {
                        if (this.dayGrid[n3][n4] == null) {
                            this.dayGrid[n3][n4] = this.entryText;
                            // true makes fillSlots copy each later hour's own line for this id
                            // instead of the original text.
                            this.fillSlots(n3 + 1, n4, this.entryText, this.entryParts[0], n22, true);
                            break;
                        }
                        ++n4;
                    }
                    ++n5;
                }
                if (++n3 <= 23) continue;
                n3 = 0;
            }
            this.hourText = "";
            this.tempText = "";
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
    }

    // Puts an event into the same column of the following hours it still spans.
    private void fillSlots(int n, int n2, String string, String string2, int n3, boolean bl) {
        this.popupText = "";
        // Walks every remaining visible hour without stopping at a gap. An event listed at 9 and
        // 11 but not 10 fills rows 9 and 11.
        while (n3 < this.slotCount) {
            boolean bl2;
            this.rawEntry = null;
            // Hours past 23 count as empty, so the write below only happens for rows inside
            // dayGrid.
            if (n <= 23) {
                this.rawEntry = com.galmeren.eas.calendar.CalendarCache.hourlyEvents[this.selectedCal.get(5)][n];
                if (this.rawEntry != null) {
                    bl2 = this.containsEntry(this.rawEntry, string2);
                } else {
                    this.rawEntry = "";
                    bl2 = false;
                }
            } else {
                this.rawEntry = "";
                bl2 = false;
            }
            if (bl2) {
                // Spanning mode: rescans that hour's list and takes the line whose first field
                // equals the id. If several lines match, the last one wins.
                if (bl) {
                    this.matchedLine = "";
                    this.rawEntry = "";
                    if (n <= 23) {
                        this.rawEntry = com.galmeren.eas.calendar.CalendarCache.hourlyEvents[this.selectedCal.get(5)][n];
                        if (this.rawEntry != null) {
                            this.entryList = com.galmeren.eas.util.ScheduleManager.splitString("\u001f", this.rawEntry);
                            int n5 = 0;
                            while (n5 < this.entryList.size()) {
                                this.entryLine = this.entryList.elementAt(n5).toString();
                                this.entryFields = this.entryLine.split("\u001d");
                                if (this.entryFields[0].equals(string2)) {
                                    this.matchedLine = this.entryLine;
                                }
                                ++n5;
                            }
                        }
                    }
                    this.rawEntry = "";
                    this.popupText = this.matchedLine;
                    // isSlotTaken only stops the same entry from being repeated in a row. The
                    // target cell is written even when another entry already occupies it.
                    if (!this.isSlotTaken(n, string)) {
                        this.dayGrid[n][n2] = this.popupText;
                    }
                } else if (!this.isSlotTaken(n, string)) {
                    this.dayGrid[n][n2] = string;
                }
            }
            ++n;
            ++n3;
        }
        this.popupText = "";
    }

    /**
     * Scans every column of row n and compares whole entry strings with equals; it does not stop
     * at the first match. The result is also stored in matchFound, which containsEntry shares.
     */
    private boolean isSlotTaken(int n, String string) {
        this.matchFound = false;
        int n2 = 0;
        while (n2 < this.maxSlots) {
            if (this.dayGrid[n][n2] != null && this.dayGrid[n][n2].equals(string)) {
                this.matchFound = true;
            }
            ++n2;
        }
        return this.matchFound;
    }

    /**
     * Reports whether the hour after hourIndex, on the selected day, lists an entry with this id.
     * It is false at hour 23 and for an empty hour.
     */
    private boolean hasNextHourEvent(String string) {
        boolean bl = false;
        this.rawEntry = "";
        if (this.hourIndex + 1 <= 23) {
            this.rawEntry = com.galmeren.eas.calendar.CalendarCache.hourlyEvents[this.selectedCal.get(5)][this.hourIndex + 1];
            if (this.rawEntry != null) {
                bl = this.containsEntry(this.rawEntry, string);
            } else {
                this.rawEntry = "";
            }
        }
        return bl;
    }

    private boolean containsEntry(String string, String string2) {
        this.matchFound = false;
        this.entryList = com.galmeren.eas.util.ScheduleManager.splitString("\u001f", string);
        int n = 0;
        while (n < this.entryList.size()) {
            this.entryLine = this.entryList.elementAt(n).toString();
            this.entryFields = this.entryLine.split("\u001d");
            if (this.entryFields[0].equals(string2)) {
                this.matchFound = true;
            }
            ++n;
        }
        this.entryLine = "";
        return this.matchFound;
    }

    /**
     * Hit-tests a point against the rectangles in hourCells, inclusive on all edges. It returns
     * the id from the last matching hour, or "" when none match. Example: a cell
     * "10&200&150&200&abc" contains the point (50, 160) and yields "abc".
     */
    private String findEventAt(float f, float f2) {
        this.matchedEventId = "";
        int n = 0;
        while (n < 24) {
            if (this.hourCells[n] != null) {
                this.hourSplits = this.hourCells[n].split("~");
                int n2 = 0;
                while (n2 < this.hourSplits.length) {
                    if (!this.hourSplits[n2].equals("null")) {
                        this.entrySplits = this.hourSplits[n2].toString().split("&");
                        if (f >= Float.parseFloat(this.entrySplits[0]) && f <= Float.parseFloat(this.entrySplits[1]) && f2 >= Float.parseFloat(this.entrySplits[2]) && f2 <= Float.parseFloat(this.entrySplits[3])) {
                            this.matchedEventId = this.entrySplits[4];
                            // The break leaves only this hour's cells. Later hours are still
                            // scanned and a later match replaces the id.
                            break;
                        }
                    }
                    ++n2;
                }
            }
            ++n;
        }
        this.hourSplits = null;
        this.entrySplits = null;
        return this.matchedEventId;
    }

    /**
     * Asks PingService to recache calendar data for the current account.
     */
    static void startCacheService(Context context) {
        Intent intent = new Intent(context, PingService.class);
        intent.setAction("CACHE_CALENDAR_DATA");
        intent.putExtra("EMAIL", com.galmeren.eas.util.HashUtil.key);
        context.startService(intent);
    }

    /**
     * Shows a plain item list. The listener receives the same labels and event id.
     */
    private void showChoiceDialog(final CharSequence[] arrcharSequence, final String string) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(arrcharSequence, new ChoiceClickListener(this, arrcharSequence, string));
        builder.create().show();
    }

    /**
     * Loads the row with the given server id from the account's main calendar table into a new
     * selectedEvent, decrypting the organizer, attendee, location and notes fields. If no row
     * matches, selectedEvent keeps its previous value. The cipher is cleared in finally, so later
     * decrypts need initCipher again.
     */
    final void loadEvent(String string, String string2) {
        com.galmeren.eas.database.CalendarStore calendarStore = new com.galmeren.eas.database.CalendarStore(activityContext);
        try {
            com.galmeren.eas.util.ScheduleManager.initCipher();
            Cursor cursor = calendarStore.queryByColumnValue("DB_EAS_CALENDAR_MAIN" + com.galmeren.eas.util.HashUtil.hashOf(string2), "SERVERID", string);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    this.selectedEvent = new com.galmeren.eas.calendar.CalendarEvent();
                    this.selectedEvent.setTitle(cursor.getString(cursor.getColumnIndexOrThrow("TITLE")));
                    this.selectedEvent.setServerId(cursor.getString(cursor.getColumnIndexOrThrow("SERVERID")));
                    this.selectedEvent.setTimeZone(cursor.getString(cursor.getColumnIndexOrThrow("TIMEZONE")));
                    this.selectedEvent.setStartTime(cursor.getString(cursor.getColumnIndexOrThrow("STARTTIME")));
                    this.selectedEvent.setUserId(cursor.getString(cursor.getColumnIndexOrThrow("USERID")));
                    this.selectedEvent.setOrganizerName(com.galmeren.eas.util.ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("ORGANIZER_NAME"))));
                    this.selectedEvent.setOrganizerEmail(com.galmeren.eas.util.ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("ORGANIZER_EMAIL"))));
                    this.selectedEvent.setEndTime(cursor.getString(cursor.getColumnIndexOrThrow("ENDTIME")));
                    this.selectedEvent.setRecurType(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_TYPE")));
                    this.selectedEvent.setRecurInterval(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INTERVAL")));
                    this.selectedEvent.setRecurOccurrence(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_OCCURRENCE")));
                    this.selectedEvent.setRecurDayOfWeek(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_OF_WEEK")));
                    this.selectedEvent.setRecurDayInMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_DAY_IN_MONTH")));
                    this.selectedEvent.setRecurInstance(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_INSTANCE")));
                    this.selectedEvent.setRecurMonth(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_MONTH")));
                    this.selectedEvent.setRecurUntil(cursor.getString(cursor.getColumnIndexOrThrow("RECUR_UNTIL")));
                    // ALL_DAY and MEETING_STATUS are stored as integers and turned into strings
                    // such as "0", which is the form other methods compare.
                    this.selectedEvent.setAllDay(Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow("ALL_DAY"))));
                    this.selectedEvent.setReminder(cursor.getString(cursor.getColumnIndexOrThrow("REMINDER")));
                    this.selectedEvent.setMeetingStatus(Integer.toString(cursor.getInt(cursor.getColumnIndexOrThrow("MEETING_STATUS"))));
                    this.selectedEvent.setAttendees(com.galmeren.eas.util.ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("ATTENDEES"))));
                    this.selectedEvent.setLocation(com.galmeren.eas.util.ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("LOCATION"))));
                    this.selectedEvent.setTimestamp(cursor.getString(cursor.getColumnIndexOrThrow("TIMESTAMP")));
                    this.selectedEvent.setNotes(com.galmeren.eas.util.ScheduleManager.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("NOTES"))));
                    this.selectedEvent.setSensitivity(cursor.getString(cursor.getColumnIndexOrThrow("SENSITIVITY")));
                    this.selectedEvent.setBusyStatus(cursor.getString(cursor.getColumnIndexOrThrow("BUSY_STATUS")));
                    this.selectedEvent.setEventStatus(cursor.getString(cursor.getColumnIndexOrThrow("EVENT_STATUS")));
                    this.selectedEvent.setEditable(cursor.getString(cursor.getColumnIndexOrThrow("EDITABLE")));
                    this.selectedEvent.setEventTone(cursor.getString(cursor.getColumnIndexOrThrow("EVENT_TONE")));
                    this.selectedEvent.setEventVib(cursor.getString(cursor.getColumnIndexOrThrow("EVENT_VIB")));
                    new StringBuilder("AAA: ").append(this.selectedEvent.getStartTime());
                    // Start and end are converted from their own times in milliseconds.
                    this.selectedEvent.setStartTime(com.galmeren.eas.calendar.TimeZoneHelper.getInstance(activityContext).formatTimeWithBase(this.selectedEvent.getStartMillis(), false, this.selectedEvent.getStartTime()));
                    this.selectedEvent.setEndTime(com.galmeren.eas.calendar.TimeZoneHelper.getInstance(activityContext).formatTimeWithBase(this.selectedEvent.getEndMillis(), false, this.selectedEvent.getEndTime()));
                }
                cursor.close();
            }
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        finally {
            calendarStore.close();
            com.galmeren.eas.util.ScheduleManager.clearCipher();
        }
    }

    /**
     * Sets the default window and parses dateKey into selectedCal at 08:00. The cached week is
     * reloaded only when the cache is empty, the view was opened from the month view, or
     * directPushEnabled was set; that flag is consumed. It is synchronized, as is updateDateKey,
     * which it calls.
     */
    final synchronized void loadDay() {
        this.startHour = 8;
        this.hourHeight = 50;
        // Orientation 1 is portrait, giving a 10-hour window of 8 to 18; other orientations get 8
        // to 16.
        this.endHour = this.getOrientation() == 1 ? this.startHour + 10 : this.startHour + 8;
        this.year = Integer.parseInt(this.dateKey.substring(0, 4));
        this.month = Integer.parseInt(this.dateKey.substring(4, 6));
        --this.month;
        this.dayOfMonth = Integer.parseInt(this.dateKey.substring(6, 8));
        this.selectedCal = Calendar.getInstance();
        this.selectedCal.set(this.year, this.month, this.dayOfMonth, 8, 0);
        this.dateLabel = com.galmeren.eas.util.TimeLabels.shortDayNames[this.selectedCal.get(7) - 1];
        this.dateLabel = this.dateLabel + "  " + this.monthNames[this.selectedCal.get(2)];
        this.dateLabel = this.dateLabel + " " + this.selectedCal.get(5);
        this.dateLabel = this.dateLabel + "  " + this.selectedCal.get(1);
        new StringBuilder("fromMonth@@@@@@@@@@").append(this.fromMonthView);
        new StringBuilder("CalendarUtil.events@@@@@@@@@@").append(com.galmeren.eas.calendar.CalendarCache.events);
        new StringBuilder(" StringUtil.isDPSH@@@@@@@@@@").append(com.galmeren.eas.util.ScheduleManager.directPushEnabled);
        try {
            this.updateDateKey();
            if (com.galmeren.eas.calendar.CalendarCache.events == null || this.fromMonthView || com.galmeren.eas.util.ScheduleManager.directPushEnabled) {
                com.galmeren.eas.util.ScheduleManager.directPushEnabled = false;
                com.galmeren.eas.calendar.CalendarCache.loadEvents(activityContext, this.weekStartKey, false, com.galmeren.eas.util.HashUtil.key);
                com.galmeren.eas.calendar.CalendarCache.clearCache();
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * True only when the account's settings row has a COLLECTION value containing "CALENDAR". A
     * missing row, a null value or any error gives false.
     */
    private static boolean isCalendarSyncEnabled() {
        boolean bl;
        com.galmeren.eas.database.AccountDatabase accountDatabase = new com.galmeren.eas.database.AccountDatabase(activityContext);
        boolean bl2 = false;
        try {
            Cursor cursor = accountDatabase.queryTable("DB_EAS_SETTINGS" + com.galmeren.eas.util.HashUtil.keyHash());
            cursor.moveToFirst();
            String string = cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION"));
            cursor.close();
            bl2 = string == null ? false : (-1 == string.indexOf("CALENDAR") ? false : true);
            bl = bl2;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            bl = false;
        }
        finally {
            accountDatabase.close();
        }
        return bl;
    }

    /**
     * Progress screen under request 9 with its button disabled, then RefreshDayThread reloads the
     * day.
     */
    final void startFetch() {
        Intent intent = new Intent(activityContext, ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.fetching_calendar_dayview_data));
        intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        this.startActivityForResult(intent, 9);
        new RefreshDayThread(this).start();
    }

    /**
     * Clears the restoring flag that onActivityResult's request-7 case checks. It then reloads the
     * account and opens the progress screen under request 2, which runSync and its error paths
     * close with finishActivity(2).
     */
    final void startSync() {
        EASSync.flgRestoring = false;
        this.loadAccount();
        Intent intent = new Intent(activityContext, ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.alert_synchronizing));
        this.startActivityForResult(intent, 2);
        new SyncThread(this).start();
    }

    /**
     * Replaces account with a new object before reading, so on a failed read the field holds a
     * partly filled account rather than the old one. The database is closed in finally.
     */
    final void loadAccount() {
        com.galmeren.eas.database.AccountDatabase accountDatabase = new com.galmeren.eas.database.AccountDatabase(this);
        if (this.account != null) {
            new StringBuilder("getAccountDetails").append(this.account.getEmail());
        }
        try {
            this.account = null;
            this.account = new com.galmeren.eas.account.Account();
            Cursor cursor = accountDatabase.queryTable("DB_EAS_ACCOUNT" + com.galmeren.eas.util.HashUtil.keyHash());
            cursor.moveToFirst();
            this.account.setServerName(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_NAME")));
            this.account.setSsl(cursor.getInt(cursor.getColumnIndexOrThrow("SSL")));
            this.account.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("USERNAME")));
            this.account.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD")));
            this.account.setDomain(cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN")));
            this.account.setServerType(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE")));
            this.account.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
            this.account.setPolicy(cursor.getString(cursor.getColumnIndexOrThrow("POLICY")));
            this.account.setIgnoreSsl(cursor.getInt(cursor.getColumnIndexOrThrow("IGNORE_SSL")));
            this.account.setPin(cursor.getString(cursor.getColumnIndexOrThrow("PIN")));
            this.account.setConfirmPin(cursor.getString(cursor.getColumnIndexOrThrow("CONFIRM_PIN")));
            this.account.setAccountType(cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
            cursor.close();
            new StringBuilder("getAccountDetails").append(this.account.getEmail());
            return;
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        finally {
            accountDatabase.close();
        }
    }

    /**
     * Opens the event view for selectedServerId under request 3; a RESULT_OK result refetches the
     * day.
     */
    private void openEventView() {
        Intent intent = new Intent(activityContext, CalendarDayEventView.class);
        intent.putExtra("SELECTED_SERVERID", this.selectedServerId);
        intent.putExtra("SELECTED_DATE", this.dateKey);
        intent.putExtra("EMAIL", com.galmeren.eas.util.HashUtil.key);
        this.startActivityForResult(intent, 3);
    }

    /**
     * Confirmation text follows actionType: 0 delete, 3 cancel, 6 decline, and any other value
     * gives an empty message. The dialog can't be dismissed with back; its buttons go to
     * DeleteConfirmListener and DeleteCancelListener.
     */
    final void showDeleteDialog() {
        String string = "";
        string = this.actionType == 0 ? this.getString(R.string.delete_event_confirm) : (this.actionType == 3 ? this.getString(R.string.cancel_event_confirm) : (this.actionType == 6 ? this.getString(R.string.decline_event_confirm) : ""));
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Day View");
        builder.setIcon(android.R.drawable.ic_dialog_alert).setMessage(string).setCancelable(false).setPositiveButton(this.getString(R.string.ok_button), new DeleteConfirmListener(this)).setNegativeButton(this.getString(R.string.cancel_button), new DeleteCancelListener(this));
        builder.create().show();
    }

    /**
     * Selects the first non-null column in the selected hour's row and stores its id. dayGrid must
     * already be built for the current window. slotCursor is left on that column, or at maxSlots
     * when the row is empty.
     */
    void updateSelectedId() {
        this.selectedServerId = "";
        this.slotCursor = 0;
        while (this.slotCursor < this.maxSlots) {
            this.entryText = this.dayGrid[this.selectedCal.get(11)][this.slotCursor];
            if (this.entryText != null) {
                this.entryParts = this.entryText.split("\u001d");
                this.selectedServerId = this.entryParts[0];
                break;
            }
            ++this.slotCursor;
        }
        this.entryParts = null;
        this.entryText = null;
        this.dayDrawView.postInvalidate();
    }

    /**
     * Rebuilds the title for selectedCal and clears the selection. If dateKey equals either end of
     * the cached range exactly, the day is refetched in FinishViewThread behind a request-9
     * progress screen; otherwise the view simply redraws.
     */
    private void refreshDayView() {
        this.dateLabel = com.galmeren.eas.util.TimeLabels.shortDayNames[this.selectedCal.get(7) - 1];
        this.dateLabel = this.dateLabel + "  ";
        this.dateLabel = this.dateLabel + this.monthNames[this.selectedCal.get(2)];
        this.dateLabel = this.dateLabel + " " + this.selectedCal.get(5);
        this.dateLabel = this.dateLabel + "  " + this.selectedCal.get(1);
        this.selectedServerId = "";
        if (!this.dateKey.equals(com.galmeren.eas.calendar.CalendarCache.rangeStart) && !this.dateKey.equals(com.galmeren.eas.calendar.CalendarCache.rangeEnd)) {
            this.dayDrawView.invalidate();
        } else {
            Intent intent = new Intent(activityContext, ProgressView.class);
            intent.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.fetching_calendar_dayview_data));
            intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
            this.startActivityForResult(intent, 9);
            new FinishViewThread(this).start();
        }
    }

    // Key (yyyyMMdd) of the middle day of the week that holds dateKey.
    final synchronized void updateDateKey() {
        // Example: for a Friday, DAY_OF_WEEK is 6, so 5 days are subtracted to reach Sunday and
        // 259,200,000 ms (3 days) are added, giving that week's Wednesday. The int product is at
        // most 6 × 86,400,000 = 518,400,000, which fits in an int.
        this.tempCalendar = Calendar.getInstance();
        this.year = Integer.parseInt(this.dateKey.substring(0, 4));
        this.month = Integer.parseInt(this.dateKey.substring(4, 6));
        --this.month;
        this.dayOfMonth = Integer.parseInt(this.dateKey.substring(6, 8));
        this.tempCalendar.set(this.year, this.month, this.dayOfMonth);
        this.weekStartMillis = this.tempCalendar.getTimeInMillis();
        this.dayOfMonth = this.tempCalendar.get(7);
        --this.dayOfMonth;
        this.weekStartMillis -= (long)(this.dayOfMonth * 86400000);
        this.weekStartMillis += 259200000L;
        this.tempCalendar.setTimeInMillis(this.weekStartMillis);
        this.dateFormat = new SimpleDateFormat("yyyyMMdd");
        this.weekStartKey = this.dateFormat.format(this.tempCalendar.getTime());
        this.dateFormat = null;
        this.tempCalendar = null;
    }

    /**
     * Acts on the trial flags left by checkTrialStatus. A stored purchase sets flgWaiting, which
     * suppresses everything else. An expired trial sends dialog message 13 once per flgMenuShown.
     * A due check while flgBusy is set sends message 14 and builds a device request, swallowing
     * any errors.
     */
    public final void checkLicense() {
        EASSync.flgDone = true;
        Context context = this.getApplicationContext();
        this.getApplicationContext();
        if (context.getSharedPreferences("LICENSE_STATUS", 0).getBoolean("PURCHASE_STATUS", false)) {
            EASSync.flgWaiting = true;
        }
        if (!EASSync.flgWaiting && (trialExpired || purchaseCheckDue)) {
            if (trialExpired) {
                if (!EASSync.flgMenuShown) {
                    EASSync.flgMenuShown = true;
                    this.dialogHandler.sendEmptyMessage(13);
                }
            } else if (!EASSync.flgWaiting && EASSync.flgBusy) {
                EASSync.flgMenuShown = true;
                this.dialogHandler.sendEmptyMessage(14);
                try {
                    com.galmeren.eas.sync2.SyncRunner.getInstance(this.getApplication());
                    com.galmeren.eas.sync2.SyncRunner.buildDeviceRequest(deviceRequestType);
                }
                catch (com.galmeren.eas.exception.EasException easException) {
                }
                catch (Exception exception) {
                }
            }
        }
    }

    /** Redraws the day from the loaded cache, rebuilding the grid */
    final void displayEvents() {
        this.needsRefresh = true;
        this.dayDrawView.postInvalidate();
    }

    /**
     * The first argument chooses which billingHelper call receives the product id and
     * purchaseListener. Exceptions are printed.
     */
    public final void launchPurchase(String string, String string2) {
        try {
            if (string == "inapp") {
                this.billingHelper.a(this, string2, this.purchaseListener, "");
            } else {
                this.billingHelper.b(this, string2, this.purchaseListener, "");
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Returns the configuration orientation. When that is undefined (0), it derives one from the
     * display size: 3 for square, 1 when narrower than tall, 2 otherwise.
     */
    public final int getOrientation() {
        Display display = this.getWindowManager().getDefaultDisplay();
        display.getOrientation();
        int n = this.getResources().getConfiguration().orientation;
        if (n == 0) {
            if (display.getWidth() == display.getHeight()) {
                n = 3;
            } else if (display.getWidth() < display.getHeight()) {
                n = 1;
            } else {
                n = 2;
            }
        }
        return n;
    }

    /**
     * The first argument is the message and the second the title; OK goes to MessageOkListener.
     */
    final void showMessageDialog(String string, String string2) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activityContext);
        builder.setTitle(string2).setIcon(android.R.drawable.ic_dialog_alert).setMessage(string).setPositiveButton(android.R.string.ok, new MessageOkListener(this));
        builder.create().show();
    }

    /**
     * dateKey and selectedCal move together. The hit arrays are replaced so that rectangles from
     * the previous day can't match taps before the next draw.
     */
    public final void nextDay() {
        this.dateKey = com.galmeren.eas.calendar.CalendarCache.shiftDate(this.dateKey, 1);
        this.selectedCal.add(5, 1);
        this.needsRefresh = true;
        this.slotBounds = new String[24][2];
        this.hourCells = new String[24];
        this.refreshDayView();
    }

    /**
     * Mirror of nextDay, one day back.
     */
    public final void previousDay() {
        this.dateKey = com.galmeren.eas.calendar.CalendarCache.shiftDate(this.dateKey, -1);
        this.selectedCal.add(5, -1);
        this.needsRefresh = true;
        this.slotBounds = new String[24][2];
        this.hourCells = new String[24];
        this.refreshDayView();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Each lifecycle entry and activity result clears flgOnPause.
        EASSync.flgOnPause = false;
        activityContext = this;
        // A pending SyncController timer is cancelled while this screen is open; onRestart and
        // onResume do the same.
        if (com.galmeren.eas.sync2.SyncController.timer != null) {
            com.galmeren.eas.sync2.SyncController.timer.cancel();
            com.galmeren.eas.sync2.SyncController.timer = null;
        }
        this.setContentView(R.layout.calendar_dayview);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindow().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // largeDensity is set on API 14 and above at 320 dpi or more.
        if (Build.VERSION.SDK_INT >= 14 && displayMetrics.densityDpi >= 320) {
            this.largeDensity = true;
        }
        // The trial check runs on a background thread only while the license menu has not been
        // shown.
        if (!EASSync.flgMenuShown) {
            EASSync.flgBusy = false;
            EASSync.flgWaiting = false;
            new Thread(new TrialCheckTask(this)).start();
        }
        this.application = this.getApplication();
        this.gestureDetector = new GestureDetector(this);
        Bundle bundle2 = this.getIntent().getExtras();
        this.calendarContainer = (LinearLayout)this.findViewById(R.id.calView);
        this.loadAccount();
        try {
            com.galmeren.eas.util.ScheduleManager.initCipher();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        if (bundle2 != null) {
            // Values of 0 or less, including hour 0, leave focusHour at -1.
            if (bundle2.getInt("DAY_VIEW_HOUR") > 0) {
                this.focusHour = bundle2.getInt("DAY_VIEW_HOUR");
            } else {
                this.focusHour = -1;
            }
            // onDestroy stores DATE_BEFORE_DESTROY on the intent, and it takes precedence over
            // DAY_VIEW_DATE when present.
            if (bundle2.getString("DATE_BEFORE_DESTROY") != null) {
                this.dateKey = bundle2.getString("DATE_BEFORE_DESTROY");
            } else {
                this.dateKey = bundle2.getString("DAY_VIEW_DATE");
            }
            this.fromMonthView = bundle2.getString("FROM_SCREEN") != null && bundle2.getString("FROM_SCREEN").equals("MONTH");
            // The popup and its view are built only when the intent carries extras.
            this.bubbleView = ((LayoutInflater)this.getApplicationContext().getSystemService("layout_inflater")).inflate(R.layout.bubble_event, null);
            this.bubbleView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
            int n = this.getResources().getDisplayMetrics().widthPixels;
            // The popup is 320 px wide on screens of 320 px or less, otherwise the screen width
            // minus 50; it is 120 px tall and not focusable.
            this.popup = new PopupWindow(this.bubbleView, n <= 320 ? 320 : n - 50, 120, false);
            this.popup.setContentView(this.bubbleView);
            this.popup.setOutsideTouchable(false);
            this.popup.setTouchInterceptor(new PopupTouchListener(this));
            Resources.Theme theme = this.getResources().newTheme();
            theme.applyStyle(android.R.style.Theme_Dialog, true);
            // Borrows the dialog theme's window background. The TypedArray is recycled after use,
            // as the API requires.
            TypedArray typedArray = theme.obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
            this.popup.setBackgroundDrawable(typedArray.getDrawable(0));
            typedArray.recycle();
        }
        Intent intent = new Intent(activityContext, ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.fetching_calendar_dayview_data));
        intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        // loading is set as RefreshDayThread starts; clearLoading resets it.
        this.startActivityForResult(intent, 9);
        this.loading = true;
        new RefreshDayThread(this).start();
        this.titleView = (TextView)this.findViewById(R.id.titleText);
        ((ImageButton)this.findViewById(R.id.previousBtn)).setOnClickListener(new PreviousDayClickListener(this));
        ((ImageButton)this.findViewById(R.id.nextBtn)).setOnClickListener(new NextDayClickListener(this));
        // The draw view is added to the calView container last.
        this.dayDrawView = new CalendarDayDrawView(this, activityContext);
        this.dayDrawView.setBackgroundColor(-1);
        this.calendarContainer.addView(this.dayDrawView);
    }

    @Override
    protected Dialog onCreateDialog(int n) {
        AlertDialog alertDialog = null;
        switch (n) {
            case 5: {
                alertDialog = com.galmeren.eas.util.ScheduleManager.licensingEnabled ? new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setSingleChoiceItems(R.array.licensing_values, 0, null).setPositiveButton(R.string.buylic_button, new SubscriptionPickListener(this)).setNegativeButton(R.string.quit_button, new LicenseQuitListener(this)).setCancelable(false).setOnKeyListener(new ConsumeKeyListener(this)).create() : new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setMessage(R.string.unlicensed_dialog_billingbody).setPositiveButton(R.string.buylic_button, new PurchaseInappClickListener(this)).setNegativeButton(R.string.quit_button, new LicenseQuitListener(this)).setCancelable(false).setOnKeyListener(new SilentKeyListener(this)).create();
                break;
            }
            case 6: {
                alertDialog = com.galmeren.eas.util.ScheduleManager.licensingEnabled ? new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setSingleChoiceItems(R.array.licensing_values, 0, null).setPositiveButton(R.string.buylic_button, new SubscriptionSelectListener(this)).setNegativeButton(R.string.buylater_button, null).setCancelable(true).create() : new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setMessage(R.string.unlicensed_dialog_billingbody).setPositiveButton(R.string.buylic_button, new InAppDialogClickListener(this)).setNegativeButton(R.string.buylater_button, null).setCancelable(true).create();
                break;
            }
            case 8: {
                this.pickerYear = Integer.parseInt(this.dateKey.substring(0, 4));
                this.pickerMonth = Integer.parseInt(this.dateKey.substring(4, 6));
                --this.pickerMonth;
                this.pickerDay = Integer.parseInt(this.dateKey.substring(6, 8));
                // Years past 2100 are clamped to 2100 before the picker is built.
                if (this.pickerYear > 2100) {
                    this.pickerYear = 2100;
                }
                alertDialog = new DatePickerDialog(activityContext, this.dateSetListener, this.pickerYear, this.pickerMonth, this.pickerDay);
                break;
            }
            case 19: {
                ProgressDialog progressDialog = new ProgressDialog(this);
                alertDialog = progressDialog;
                progressDialog.setMessage("Please wait while loading...");
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                break;
            }
            default: {
                break;
            }
        }
        return alertDialog;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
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
    public boolean onDoubleTap(MotionEvent motionEvent) {
        float f = motionEvent.getX();
        float f2 = motionEvent.getY();
        this.tappedEventId = this.findEventAt(f, f2);
        int n = 0;
        while (n < 24) {
            if (this.slotBounds[n][0] != null && f2 >= Float.parseFloat(this.slotBounds[n][0]) && f2 <= Float.parseFloat(this.slotBounds[n][1])) {
                this.focusHour = n;
                break;
            }
            ++n;
        }
        String string = this.findEventAt(f, f2);
        if (this.dayEntries.trim().length() > 0) {
            int n2 = this.columnBounds.length;
            // The strip is tested only when y is at or above the last bound.
            if (f2 <= Float.parseFloat(this.columnBounds[n2 - 1])) {
                int n3 = n2 - 1;
                int n4 = 0;
                for (int n5 = 0; n5 < n3; ++n5) {
                    // With more than two bounds, the x interval at index i selects columnIds[2i].
                    // Example: bounds {0,100,200,40} and x = 150 select columnIds[2]. With two or
                    // fewer bounds, any x past the first bound selects columnIds[0].
                    if (n3 > 2) {
                        if (f >= Float.parseFloat(this.columnBounds[n5]) && f <= Float.parseFloat(this.columnBounds[n5 + 1])) {
                            string = this.columnIds[n4];
                        }
                    } else if (f >= Float.parseFloat(this.columnBounds[n5])) {
                        string = this.columnIds[0];
                        break;
                    }
                    n4 += 2;
                }
            }
        }
        if (string.equals("")) {
            Intent intent = new Intent(activityContext, CalendarEventAddEdit.class);
            intent.putExtra("NEW_EVENT_DATE", this.dateKey);
            intent.putExtra("SEL_POS", true);
            intent.putExtra("SEL_HOUR", this.focusHour);
            this.startActivityForResult(intent, 1);
        }
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        if (motionEvent.getX() - motionEvent2.getX() > 120.0f && Math.abs(f) > 200.0f) {
            this.nextDay();
        } else if (motionEvent2.getX() - motionEvent.getX() > 120.0f && Math.abs(f) > 200.0f) {
            this.previousDay();
        } else if (motionEvent.getY() - motionEvent2.getY() > 120.0f && Math.abs(f2) > 200.0f) {
            // An upward fling shows later hours, ending at 24, and selects the last visible hour.
            // Example: the 8-18 window becomes 11-21, then 14-24, after which nothing changes.
            this.visibleHourCount = this.endHour - this.startHour;
            if (this.endHour <= 21) {
                this.endHour += 3;
                this.startHour = this.endHour - this.visibleHourCount;
                this.selectedCal.set(11, this.endHour - 1);
                this.needsRefresh = true;
                this.slotBounds = new String[24][2];
                this.hourCells = new String[24];
                this.buildEventGrid();
                this.updateSelectedId();
                this.dayDrawView.invalidate();
            } else if (this.endHour > 21 && this.endHour < 24) {
                this.endHour = 24;
                this.startHour = this.endHour - this.visibleHourCount;
                this.selectedCal.set(11, this.endHour - 1);
                this.needsRefresh = true;
                this.slotBounds = new String[24][2];
                this.hourCells = new String[24];
                this.buildEventGrid();
                this.updateSelectedId();
                this.dayDrawView.invalidate();
            }
        } else if (motionEvent2.getY() - motionEvent.getY() > 120.0f && Math.abs(f2) > 200.0f) {
            // A downward fling shows earlier hours, starting at 0, and selects the first visible
            // hour. Example: a start of 2 goes straight to 0.
            this.visibleHourCount = this.endHour - this.startHour;
            if (this.startHour >= 3) {
                this.startHour -= 3;
                this.endHour = this.startHour + this.visibleHourCount;
                this.selectedCal.set(11, this.startHour);
                this.needsRefresh = true;
                this.slotBounds = new String[24][2];
                this.hourCells = new String[24];
                this.buildEventGrid();
                this.updateSelectedId();
                this.dayDrawView.invalidate();
            } else if (this.startHour > 0 && this.startHour < 3) {
                this.startHour = 0;
                this.endHour = this.startHour + this.visibleHourCount;
                this.selectedCal.set(11, this.startHour);
                this.needsRefresh = true;
                this.slotBounds = new String[24][2];
                this.hourCells = new String[24];
                this.buildEventGrid();
                this.updateSelectedId();
                this.dayDrawView.invalidate();
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int n, int n2, Intent intent) {
        super.onActivityResult(n, n2, intent);
        try {
            EASSync.flgOnPause = false;
            if (com.galmeren.eas.account.PolicyHandler.policyUpdateRequired) {
                try {
                    this.unregisterReceiver(this.screenReceiver);
                }
                catch (Exception exception) {
                }
                this.finish();
            } else {
                switch (n) {
                    case 1: {
                        if (com.galmeren.eas.account.PolicyHandler.policyUpdateRequired) {
                            this.finish();
                            return;
                        }
                        if (n2 == -1) {
                            this.startFetch();
                        }
                        return;
                    }
                    case 3: {
                        if (com.galmeren.eas.account.PolicyHandler.policyUpdateRequired) {
                            this.finish();
                            return;
                        }
                        if (n2 == -1) {
                            this.startFetch();
                        }
                        return;
                    }
                    case 4: {
                        // Search (request 4) breaks out of the switch instead of returning, so the
                        // RESULT_OK check after the switch refetches the day.
                        break;
                    }
                    case 7: {
                        if (!com.galmeren.eas.account.PolicyHandler.policyUpdateRequired && !EASSync.flgRestoring) {
                            this.startFetch();
                        }
                        return;
                    }
                    case 11: {
                        if (n2 == -1) {
                            this.startFetch();
                            return;
                        }
                        // Closes any request-9 progress screen before finishing.
                        this.finishActivity(9);
                        if (intent != null && intent.getBundleExtra("FROM_SCREEN") != null) {
                            intent.getBundleExtra("FROM_SCREEN").equals("MONTH");
                        }
                        this.finish();
                        return;
                    }
                    case 12: {
                        if (n2 == -1) {
                            this.startFetch();
                            return;
                        }
                        this.finish();
                        return;
                    }
                    case 25: {
                        if (com.galmeren.eas.account.PolicyHandler.policyUpdateRequired) {
                            try {
                                this.unregisterReceiver(this.screenReceiver);
                            }
                            catch (Exception exception) {
                            }
                            this.finish();
                        }
                        return;
                    }
                    // 501 refetches here once, whatever the result.
                    case 501: {
                        this.startFetch();
                        return;
                    }
                    default: {
                        return;
                    }
                }
                if (n2 == -1) {
                    this.startFetch();
                }
            }
        }
        catch (Exception exception) {
        }
    }

    @Override
    protected void onDestroy() {
        // monthSet is cleared only when the last onPause saw the activity not finishing.
        if (!this.finishingOnPause) {
            com.galmeren.eas.util.ScheduleManager.monthSet = false;
        }
        // The sync runner is told to stop whenever this view is destroyed.
        com.galmeren.eas.sync2.SyncRunner.stopped = true;
        super.onDestroy();
        try {
            this.unregisterReceiver(this.screenReceiver);
        }
        catch (Exception exception) {
        }
        // Lets a recreated instance return to the same date through onCreate's DATE_BEFORE_DESTROY
        // lookup.
        this.getIntent().putExtra("DATE_BEFORE_DESTROY", this.dateKey);
        try {
            com.galmeren.eas.util.ScheduleManager.clearCipher();
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    @Override
    public boolean onKeyDown(int n, KeyEvent keyEvent) {
        int n2 = 0;
        com.galmeren.eas.sync2.SyncRunner.stopped = false;
        if (this.popup.isShowing()) {
            this.popup.dismiss();
        }
        switch (n) {
            case 4: {
                com.galmeren.eas.sync2.SyncRunner.stopped = true;
                try {
                    if (this.fromMonthView) {
                        com.galmeren.eas.util.ScheduleManager.directPushEnabled = true;
                    }
                    this.unregisterReceiver(this.screenReceiver);
                }
                catch (Exception exception) {
                }
                this.finishActivity(9);
                // When ScheduleManager.dateKey lies strictly between the cached range ends, back
                // does nothing more. Otherwise the pending popup hide is cancelled and PingService
                // is asked to recache calendar data.
                if (com.galmeren.eas.util.ScheduleManager.dateKey.compareTo(com.galmeren.eas.calendar.CalendarCache.rangeStart) > 0 && com.galmeren.eas.util.ScheduleManager.dateKey.compareTo(com.galmeren.eas.calendar.CalendarCache.rangeEnd) < 0) break;
                try {
                    if (this.hidePopupTask != null) {
                        this.dayDrawView.getHandler().removeCallbacks(this.hidePopupTask);
                    }
                }
                catch (Exception exception) {
                }
                CalendarDayView.startCacheService(activityContext);
                break;
            }
            case 19: {
                // Up key. With all-day entries, hour 0 or less puts focus in the strip
                // (selectedSlot -1). Above startHour the selection moves up one row. At the top
                // row of a window that starts after 0, the window scrolls up an hour and the grid
                // is rebuilt.
                if (this.dayEntries.trim().length() > 0) {
                    this.currentHour = this.selectedCal.get(11);
                    this.previousHour = this.currentHour;
                    if (this.previousHour <= 0) {
                        this.selectedSlot = -1;
                        this.slotOffset = 0;
                    } else {
                        this.selectedSlot = this.currentHour;
                    }
                    --this.previousHour;
                    this.needsRefresh = false;
                    if (this.currentHour > this.startHour) {
                        this.selectedCal.add(11, -1);
                        this.updateSelectedId();
                        this.dayDrawView.invalidate();
                        break;
                    }
                    if (this.currentHour == this.startHour && this.currentHour > 0) {
                        this.selectedCal.add(11, -1);
                        --this.startHour;
                        --this.endHour;
                        this.needsRefresh = true;
                        this.slotBounds = new String[24][2];
                        this.hourCells = new String[24];
                        this.buildEventGrid();
                        this.updateSelectedId();
                        this.dayDrawView.invalidate();
                        break;
                    }
                    // Only reachable at hour 0 at the top of the window: the first strip id is
                    // selected and slotOffset advances.
                    if (this.selectedSlot == -1) {
                        this.selectedServerId = this.columnIds[0];
                        ++this.slotOffset;
                        this.dayDrawView.invalidate();
                    }
                } else {
                    // Without all-day entries, up only moves within the window or scrolls it,
                    // stopping at hour 0.
                    this.currentHour = this.selectedCal.get(11);
                    this.previousHour = this.currentHour;
                    --this.previousHour;
                    this.needsRefresh = false;
                    if (this.currentHour > this.startHour) {
                        this.selectedCal.add(11, -1);
                        this.updateSelectedId();
                        this.dayDrawView.invalidate();
                        break;
                    }
                    if (this.currentHour == this.startHour && this.currentHour > 0) {
                        this.selectedCal.add(11, -1);
                        --this.startHour;
                        --this.endHour;
                        this.needsRefresh = true;
                        this.slotBounds = new String[24][2];
                        this.hourCells = new String[24];
                        this.buildEventGrid();
                        this.updateSelectedId();
                        this.dayDrawView.invalidate();
                    }
                }
                break;
            }
            case 20: {
                // Down key. From the strip it returns to the current hour row and resets
                // slotOffset. Otherwise it moves down one row, or at the last row scrolls the
                // window down one hour, stopping at 23.
                if (this.dayEntries.trim().length() > 0) {
                    if (this.selectedSlot == -1) {
                        this.currentHour = this.selectedCal.get(11);
                        this.selectedSlot = this.currentHour;
                        this.previousHour = this.currentHour;
                        ++this.previousHour;
                        this.needsRefresh = false;
                        this.updateSelectedId();
                        this.slotOffset = 0;
                        this.dayDrawView.invalidate();
                        break;
                    }
                    this.currentHour = this.selectedCal.get(11);
                    this.selectedSlot = this.currentHour;
                    this.previousHour = this.currentHour;
                    ++this.previousHour;
                    this.needsRefresh = false;
                    if (this.currentHour < this.endHour - 1) {
                        this.selectedCal.add(11, 1);
                        this.updateSelectedId();
                        this.dayDrawView.invalidate();
                        break;
                    }
                    if (this.currentHour == this.endHour - 1 && this.currentHour < 23) {
                        this.selectedCal.add(11, 1);
                        ++this.startHour;
                        ++this.endHour;
                        this.needsRefresh = true;
                        this.slotBounds = null;
                        this.hourCells = null;
                        this.slotBounds = new String[24][2];
                        this.hourCells = new String[24];
                        this.buildEventGrid();
                        this.updateSelectedId();
                        this.dayDrawView.invalidate();
                    }
                } else {
                    this.currentHour = this.selectedCal.get(11);
                    this.previousHour = this.currentHour;
                    ++this.previousHour;
                    this.needsRefresh = false;
                    if (this.currentHour < this.endHour - 1) {
                        this.selectedCal.add(11, 1);
                        this.updateSelectedId();
                        this.dayDrawView.invalidate();
                        break;
                    }
                    if (this.currentHour == this.endHour - 1 && this.currentHour < 23) {
                        this.selectedCal.add(11, 1);
                        ++this.startHour;
                        ++this.endHour;
                        this.needsRefresh = true;
                        this.slotBounds = null;
                        this.hourCells = null;
                        this.slotBounds = new String[24][2];
                        this.hourCells = new String[24];
                        this.buildEventGrid();
                        this.updateSelectedId();
                        this.dayDrawView.invalidate();
                    }
                }
                break;
            }
            case 21: {
                // Left key in the strip. slotOffset drops by one, and while it stays positive the
                // id two places back is selected and it drops once more. At 0, focus returns to
                // the current hour row.
                if (this.selectedSlot == -1) {
                    --this.slotOffset;
                    if (this.slotOffset > 0) {
                        this.selectedServerId = this.columnIds[this.slotOffset - 2];
                        --this.slotOffset;
                        this.dayDrawView.invalidate();
                        break;
                    }
                    this.currentHour = this.selectedCal.get(11);
                    this.selectedSlot = this.currentHour;
                    this.previousHour = this.currentHour;
                    ++this.previousHour;
                }
                // Within a row, left moves to the previous column if the cursor is on column 1 or
                // later. An empty cell there moves the view to the previous day. From column 0 the
                // branch below also moves a day back.
                if (this.slotCursor != 0 && this.slotCursor < this.maxSlots && this.selectedSlot != -1) {
                    this.selectedServerId = "";
                    if (this.slotCursor == this.maxSlots) {
                        this.slotCursor -= 2;
                    } else if (this.slotCursor > 0) {
                        --this.slotCursor;
                    }
                    if (this.slotCursor < this.maxSlots) {
                        this.entryText = this.dayGrid[this.selectedCal.get(11)][this.slotCursor];
                        if (this.entryText != null) {
                            this.entryParts = this.entryText.split("\u001d");
                            this.selectedServerId = this.entryParts[0];
                        } else {
                            n2 = 1;
                        }
                    }
                    if (n2 != 0) {
                        this.dateKey = com.galmeren.eas.calendar.CalendarCache.shiftDate(this.dateKey, -1);
                        this.selectedCal.add(5, -1);
                        this.needsRefresh = true;
                        this.slotBounds = new String[24][2];
                        this.hourCells = new String[24];
                        this.refreshDayView();
                        this.buildEventGrid();
                        this.updateSelectedId();
                        this.dayDrawView.invalidate();
                    }
                    this.entryParts = null;
                    this.entryText = null;
                    this.dayDrawView.invalidate();
                    break;
                }
                this.dateKey = com.galmeren.eas.calendar.CalendarCache.shiftDate(this.dateKey, -1);
                this.selectedCal.add(5, -1);
                this.needsRefresh = true;
                this.slotBounds = new String[24][2];
                this.hourCells = new String[24];
                this.dayEntries = "";
                this.refreshDayView();
                String string = "" + this.selectedCal.get(5);
                int n3 = com.galmeren.eas.calendar.CalendarCache.allDayEvents.size();
                while (n2 < n3) {
                    if (com.galmeren.eas.calendar.CalendarCache.allDayEvents.elementAt(n2).toString().equals(string)) {
                        this.dayEntries = this.dayEntries + com.galmeren.eas.calendar.CalendarCache.allDayEvents.elementAt(n2 + 1) + "\u001f";
                    }
                    n2 += 2;
                }
                this.buildEventGrid();
                this.dayDrawView.invalidate();
                this.updateSelectedId();
                this.dayDrawView.invalidate();
                break;
            }
            case 22: {
                // Right key in the strip. It moves to the next id while at least two columns exist
                // and slotOffset leaves room. Leaving the strip zeroes slotCursor and maxSlots, so
                // the column test below fails and the view moves to the next day, where
                // buildEventGrid sets maxSlots again.
                if (this.selectedSlot == -1) {
                    if (this.slotOffset <= this.columnIds.length - 2 && this.columnIds.length / 2 > 1) {
                        this.selectedServerId = this.columnIds[this.slotOffset + 1];
                        this.slotOffset += 2;
                        this.dayDrawView.invalidate();
                        break;
                    }
                    this.currentHour = this.selectedCal.get(11);
                    this.selectedSlot = this.currentHour;
                    this.previousHour = this.currentHour;
                    ++this.previousHour;
                    this.slotCursor = 0;
                    this.maxSlots = 0;
                }
                // Moves right one column while one remains. An empty cell, or no column to the
                // right, moves the view to the next day, which rebuilds dayEntries as the left key
                // does.
                if (this.slotCursor < this.maxSlots - 1) {
                    this.selectedServerId = "";
                    ++this.slotCursor;
                    if (this.slotCursor < this.maxSlots) {
                        this.entryText = this.dayGrid[this.selectedCal.get(11)][this.slotCursor];
                        if (this.entryText != null) {
                            this.entryParts = this.entryText.split("\u001d");
                            this.selectedServerId = this.entryParts[0];
                        } else {
                            n2 = 1;
                        }
                    }
                    if (n2 != 0) {
                        this.dateKey = com.galmeren.eas.calendar.CalendarCache.shiftDate(this.dateKey, 1);
                        this.selectedCal.add(5, 1);
                        this.needsRefresh = true;
                        this.slotBounds = new String[24][2];
                        this.hourCells = new String[24];
                        this.refreshDayView();
                        this.buildEventGrid();
                        this.updateSelectedId();
                        this.dayDrawView.invalidate();
                    }
                    this.entryParts = null;
                    this.entryText = null;
                    this.dayDrawView.invalidate();
                    break;
                }
                this.dateKey = com.galmeren.eas.calendar.CalendarCache.shiftDate(this.dateKey, 1);
                this.selectedCal.add(5, 1);
                this.needsRefresh = true;
                this.slotBounds = new String[24][2];
                this.hourCells = new String[24];
                this.dayEntries = "";
                this.refreshDayView();
                String string = "" + this.selectedCal.get(5);
                int n3 = com.galmeren.eas.calendar.CalendarCache.allDayEvents.size();
                int n4 = 0;
                while (n4 < n3) {
                    if (com.galmeren.eas.calendar.CalendarCache.allDayEvents.elementAt(n4).toString().equals(string)) {
                        this.dayEntries = this.dayEntries + com.galmeren.eas.calendar.CalendarCache.allDayEvents.elementAt(n4 + 1) + "\u001f";
                    }
                    n4 += 2;
                }
                this.buildEventGrid();
                this.dayDrawView.invalidate();
                this.updateSelectedId();
                this.dayDrawView.invalidate();
                break;
            }
            case 23: {
                // DPAD_CENTER (23) and ENTER (66) open the selected event when one is chosen.
                if (this.selectedServerId == null || this.selectedServerId.equals("")) break;
                this.openEventView();
                break;
            }
            case 66: {
                if (this.selectedServerId == null || this.selectedServerId.equals("")) break;
                this.openEventView();
                break;
            }
            default: {
                break;
            }
        }
        return super.onKeyDown(n, keyEvent);
    }

    @Override
    public boolean onKeyUp(int n, KeyEvent keyEvent) {
        switch (n) {
            case 67: {
                if (this.selectedServerId != null && !this.selectedServerId.equals("")) {
                    this.loadEvent(this.selectedServerId, com.galmeren.eas.util.HashUtil.key);
                    if (this.selectedEvent.getMeetingStatus().equals("0")) {
                        this.actionType = 0;
                    } else if (this.selectedEvent.getMeetingStatus().equals("1")) {
                        this.actionType = 3;
                    } else if (this.selectedEvent.getMeetingStatus().equals("3")) {
                        this.actionType = 6;
                    }
                    this.showDeleteDialog();
                    break;
                }
                break;
            }
            case 4: {
                this.dayDrawView.invalidate();
                break;
            }
            case 23: 
            case 66: {
                if (this.selectedServerId == null || this.selectedServerId.equals("")) break;
                this.openEventView();
            }
        }
        return super.onKeyUp(n, keyEvent);
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {
        int n = 0;
        com.galmeren.eas.database.AccountDatabase accountDatabase = new com.galmeren.eas.database.AccountDatabase(this);
        try {
            CharSequence[] arrcharSequence = new CharSequence[]{"New"};
            float f = motionEvent.getX();
            float f2 = motionEvent.getY();
            this.tappedEventId = this.findEventAt(f, f2);
            int n2 = 0;
            while (n2 < 24) {
                if (this.slotBounds[n2][0] != null && f2 >= Float.parseFloat(this.slotBounds[n2][0]) && f2 <= Float.parseFloat(this.slotBounds[n2][1])) {
                    this.focusHour = n2;
                    break;
                }
                ++n2;
            }
            String string = this.findEventAt(f, f2);
            if (this.dayEntries.trim().length() > 0) {
                int n3 = this.columnBounds.length;
                if (f2 <= Float.parseFloat(this.columnBounds[n3 - 1])) {
                    --n3;
                    for (n2 = 0; n2 < n3; ++n2) {
                        if (n3 > 2) {
                            if (f >= Float.parseFloat(this.columnBounds[n2]) && f <= Float.parseFloat(this.columnBounds[n2 + 1])) {
                                // n grows by 2 per column, as in onDoubleTap.
                                string = this.columnIds[n];
                            }
                        } else if (f >= Float.parseFloat(this.columnBounds[n2])) {
                            string = this.columnIds[0];
                            break;
                        }
                        n += 2;
                    }
                }
            }
            if (string.equals("")) {
                this.showChoiceDialog(arrcharSequence, string);
                return;
            }
            this.loadEvent(string, com.galmeren.eas.util.HashUtil.key);
            // this.account is reloaded in full, then ACCOUNT_TYPE is read again below.
            this.loadAccount();
            Cursor cursor = accountDatabase.queryTable("DB_EAS_ACCOUNT" + com.galmeren.eas.util.HashUtil.keyHash());
            cursor.moveToFirst();
            this.account.setAccountType(cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
            cursor.close();
            // A plain event (status "0") gets New, View, Edit and Delete. Under protocol type 14,
            // recurring events lose Edit. Status "1" offers Cancel Meeting, status "3" offers
            // Decline Meeting, and any other status shows no dialog.
            if (this.selectedEvent == null || this.selectedEvent.getMeetingStatus().equals("0")) {
                if (this.account.getProtocolType() != 14) {
                    this.showChoiceDialog(new CharSequence[]{"New", "View", "Edit", "Delete"}, string);
                } else if (this.account.getProtocolType() == 14 && this.selectedEvent.getRecurType().equalsIgnoreCase("")) {
                    this.showChoiceDialog(new CharSequence[]{"New", "View", "Edit", "Delete"}, string);
                } else if (this.account.getProtocolType() == 14 && !this.selectedEvent.getRecurType().equalsIgnoreCase("")) {
                    this.showChoiceDialog(new CharSequence[]{"New", "View", "Delete"}, string);
                }
            } else if (this.selectedEvent.getMeetingStatus().equals("1")) {
                this.actionType = 3;
                this.showChoiceDialog(new CharSequence[]{"New", "View", "Edit", "Cancel Meeting"}, string);
            } else if (this.selectedEvent.getMeetingStatus().equals("3")) {
                this.actionType = 6;
                this.showChoiceDialog(new CharSequence[]{"New", "View", "Decline Meeting"}, string);
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
            return;
        }
        finally {
            accountDatabase.close();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean bl = true;
        switch (menuItem.getItemId()) {
            case 0: {
                Intent intent = new Intent(activityContext, CalendarEventAddEdit.class);
                intent.putExtra("NEW_EVENT_DATE", this.dateKey);
                this.startActivityForResult(intent, 1);
                break;
            }
            case 5: {
                this.showDialog(8);
                break;
            }
            case 6: {
                Calendar calendar = Calendar.getInstance();
                this.year = calendar.get(1);
                this.month = calendar.get(2);
                // Calendar months are zero-based, so 1 is added. Zero-padding then builds
                // yyyyMMdd; month 3 and day 7 give "...0307".
                ++this.month;
                this.dayOfMonth = calendar.get(5);
                this.dateBuffer = "" + this.year;
                this.dateBuffer = this.month < 10 ? this.dateBuffer + "0" : this.dateBuffer;
                this.dateBuffer = this.dateBuffer + this.month;
                this.dateBuffer = this.dayOfMonth < 10 ? this.dateBuffer + "0" : this.dateBuffer;
                this.dateBuffer = this.dateBuffer + this.dayOfMonth;
                // The day is reloaded only when today differs from the date on display.
                if (!this.dateKey.equals(this.dateBuffer)) {
                    this.dateKey = this.dateBuffer;
                    Intent intent = new Intent(activityContext, ProgressView.class);
                    intent.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.fetching_calendar_dayview_data));
                    intent.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
                    this.startActivityForResult(intent, 9);
                    new FinishViewThread(this).start();
                }
                this.dateBuffer = null;
                break;
            }
            case 2: {
                SharedPreferences.Editor editor = this.getSharedPreferences("CALENDAR_VIEW", 0).edit();
                editor.putInt("VIEW", 202);
                editor.commit();
                Intent intent = new Intent(activityContext, CalendarWeekView.class);
                intent.putExtra("DAY_VIEW_DATE", this.dateKey);
                intent.putExtra("FROM_SCREEN", "DAY");
                this.startActivityForResult(intent, 11);
                break;
            }
            case 3: {
                SharedPreferences.Editor editor = this.getSharedPreferences("CALENDAR_VIEW", 0).edit();
                editor.putInt("VIEW", 203);
                editor.commit();
                Intent intent = new Intent(activityContext, CalendarMonthView.class);
                intent.putExtra("DAY_VIEW_DATE", this.dateKey);
                this.startActivityForResult(intent, 12);
                break;
            }
            case 4: {
                Intent intent = new Intent(activityContext, SearchEvent.class);
                this.startActivityForResult(intent, 4);
                break;
            }
            case 1: {
                // Refresh syncs only if the CALENDAR collection is enabled; otherwise a message
                // explains why.
                if (CalendarDayView.isCalendarSyncEnabled()) {
                    this.startSync();
                    break;
                }
                this.showMessageDialog("Collection not enabled. Check the required collection from the 'What to Sync' option.", this.getString(R.string.title_calendar_sync));
                break;
            }
            case 501: {
                Intent intent = new Intent(activityContext, UniversalDayView.class);
                // The universal view opens on ScheduleManager.dateKey, not this view's dateKey.
                intent.putExtra("DAY_VIEW_DATE", com.galmeren.eas.util.ScheduleManager.dateKey);
                this.startActivityForResult(intent, 501);
                break;
            }
            default: {
                bl = super.onOptionsItemSelected(menuItem);
            }
        }
        return bl;
    }

    @Override
    protected void onPause() {
        super.onPause();
        this.resumeCount = 0;
        try {
            this.dismissDialog(19);
        }
        catch (Exception exception) {
        }
        this.finishingOnPause = this.isFinishing();
        if (this.popup != null) {
            try {
                this.popup.dismiss();
            }
            catch (Exception exception) {}
        }
    }

    @Override
    protected void onPrepareDialog(int n, Dialog dialog) {
        super.onPrepareDialog(n, dialog);
        switch (n) {
            case 8: {
                dialog.setTitle(R.string.label_date);
                ((DatePickerDialog)dialog).updateDate(this.pickerYear, this.pickerMonth, this.pickerDay);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (com.galmeren.eas.sync2.SyncController.timer != null) {
            com.galmeren.eas.sync2.SyncController.timer.cancel();
            com.galmeren.eas.sync2.SyncController.timer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        this.registerReceiver(this.finishReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
        this.resumeCount = 0;
        if (com.galmeren.eas.sync2.SyncController.timer != null) {
            com.galmeren.eas.sync2.SyncController.timer.cancel();
            com.galmeren.eas.sync2.SyncController.timer = null;
        }
        try {
            this.dismissDialog(19);
        }
        catch (Exception exception) {
        }
        try {
            this.unregisterReceiver(this.screenReceiver);
        }
        catch (Exception exception) {
        }
        IntentFilter intentFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        // Registering the same receiver with a second filter adds that filter, so both screen
        // actions arrive.
        this.registerReceiver(this.screenReceiver, intentFilter);
        IntentFilter intentFilter2 = new IntentFilter("android.intent.action.SCREEN_OFF");
        this.registerReceiver(this.screenReceiver, intentFilter2);
        if (this.account != null) {
            new StringBuilder("emsil ").append(this.account.getEmail());
        }
        new StringBuilder("selectedAccount ").append(com.galmeren.eas.util.HashUtil.key);
        if (this.account == null || !this.account.getEmail().equalsIgnoreCase(com.galmeren.eas.util.HashUtil.key)) {
            this.lastEmail = com.galmeren.eas.util.HashUtil.key;
            com.galmeren.eas.calendar.CalendarCache.events = null;
            this.loading = true;
            new SafeRefreshThread(this).start();
            this.loadAccount();
            this.dayDrawView.invalidate();
        }
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        this.tapX = motionEvent.getX();
        this.tapY = motionEvent.getY();
        if (this.tapX < 60.0f && this.tapY < 100.0f) {
            this.previousDay();
        } else if (this.tapX > this.rightEdgeX - 60.0f && this.tapY < 100.0f) {
            this.nextDay();
        } else {
            this.tappedEventId = this.findEventAt(this.tapX, this.tapY);
            int n = 0;
            boolean bl = false;
            while (n < 24) {
                if (this.slotBounds[n][0] != null && this.tapY >= Float.parseFloat(this.slotBounds[n][0]) && this.tapY <= Float.parseFloat(this.slotBounds[n][1])) {
                    this.selectedCal.set(11, n);
                    if (!this.tappedEventId.equals("")) {
                        this.selectedServerId = this.tappedEventId;
                        Intent intent = new Intent(activityContext, CalendarDayEventView.class);
                        intent.putExtra("SELECTED_SERVERID", this.tappedEventId);
                        intent.putExtra("SELECTED_DATE", this.dateKey);
                        intent.putExtra("EMAIL", com.galmeren.eas.util.HashUtil.key);
                        this.startActivityForResult(intent, 3);
                        bl = true;
                    } else {
                        this.matchedEventId = "";
                        // Column 0's id is taken first, but updateSelectedId then replaces it with
                        // the first non-null column of the selected row.
                        if (this.maxSlots > 0) {
                            this.entryText = this.dayGrid[n][0];
                            if (this.entryText != null) {
                                this.entryParts = this.entryText.split("\u001d");
                                this.matchedEventId = this.entryParts[0];
                            }
                        }
                        this.tappedEventId = this.matchedEventId;
                        if (!this.tappedEventId.equals("")) {
                            this.selectedServerId = this.tappedEventId;
                        }
                        this.updateSelectedId();
                        bl = false;
                    }
                    this.dayDrawView.invalidate();
                    break;
                }
                ++n;
            }
            if (!bl && this.dayEntries.trim().length() > 0) {
                int n2 = this.columnBounds.length;
                if (this.tapY <= Float.parseFloat(this.columnBounds[n2 - 1])) {
                    int n3 = n2 - 1;
                    int n4 = 0;
                    for (int n5 = 0; n5 < n3; ++n5) {
                        if (n3 > 2) {
                            if (this.tapX >= Float.parseFloat(this.columnBounds[n5]) && this.tapX <= Float.parseFloat(this.columnBounds[n5 + 1])) {
                                this.selectedServerId = this.columnIds[n4];
                                Intent intent = new Intent(activityContext, CalendarDayEventView.class);
                                intent.putExtra("SELECTED_SERVERID", this.selectedServerId);
                                intent.putExtra("SELECTED_DATE", this.dateKey);
                                intent.putExtra("EMAIL", com.galmeren.eas.util.HashUtil.key);
                                this.startActivityForResult(intent, 3);
                            }
                        } else if (this.tapX >= Float.parseFloat(this.columnBounds[n5])) {
                            this.selectedServerId = this.columnIds[0];
                            Intent intent = new Intent(activityContext, CalendarDayEventView.class);
                            intent.putExtra("SELECTED_SERVERID", this.selectedServerId);
                            intent.putExtra("SELECTED_DATE", this.dateKey);
                            intent.putExtra("EMAIL", com.galmeren.eas.util.HashUtil.key);
                            this.startActivityForResult(intent, 3);
                            return true;
                        }
                        n4 += 2;
                    }
                    return true;
                }
            }
        }
        return true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            this.unregisterReceiver(this.finishReceiver);
        }
        catch (Exception exception) {
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        return this.gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public void onWindowFocusChanged(boolean bl) {
        super.onWindowFocusChanged(bl);
        if (bl) {
            this.resumeCount = 0;
        }
    }
}
