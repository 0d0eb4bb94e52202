/*
 * Shows one month of a calendar as a six-by-seven grid and moves a selected date in response to
 * taps, long presses, flings, D-pad keys and menu items, opening the day, week, event add/edit and
 * search screens from it. The calendar field holds the selected date; buildCalendarGrid lays its
 * month into dayGrid, and the touch handlers match cellBounds entries against dayGrid to turn a
 * point back into a day. Month changes show ProgressView under request code 11 and hand the
 * loading to a helper thread. On resume it checks account settings to decide whether to ask for
 * the PIN, and static helpers track trial days and licensing flags shared through EASSync.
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
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.PurchaseDatabase;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.a.a.a.a.d;
import com.a.a.a.a.o;
import com.a.a.a.a.m;
import com.a.a.a.a.k;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class CalendarMonthView extends Activity implements
    GestureDetector.OnGestureListener,
    View.OnClickListener,
    View.OnCreateContextMenuListener
{
    /**
     * Abbreviated weekday names with Sunday at index 0, matching Calendar.DAY_OF_WEEK minus one.
     */
    static String[] shortDayNames = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
    private static String[] menuLabels = { " Add", " Today", " week", "Goto" };
    private final int viewDayMode = 1;
    private final int viewWeekMode = 2;
    private final int viewMonthMode = 3;
    private final int viewSearchMode = 4;
    private final int cellPadding = 5;
    private final int rowCount = 4;
    private final int columnCount = 5;
    private final int lastMonthIndex = 11;
    private int unusedCounter = 0;
    private int spareCounter = 0;
    int firstDayOffset;
    private int daysInMonth;
    private int cellIndex;
    private int dayCounter;
    private int firstDayRow;
    private int firstDayColumn;
    int lastDayRow;
    private int lastDayColumn;
    int selectedColumn;
    int selectedRow;
    boolean gestureBusy = false;
    private final int flagNone = 0;
    private final int flagOne = 1;
    private final int flagTwo = 2;
    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, so DAY_OF_WEEK 1 (Sunday) gives "Sunday";
     * onLongPress uses it for the dialog title.
     */
    private String[] fullDayNames = { "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday" };
    int pickerYear = 0;
    int pickerMonth = 0;
    int pickerDay = 0;
    /**
     * Indexed directly by the zero-based Calendar.MONTH value, so 0 gives "January".
     */
    String[] monthNames = { "January", "February", "March", "April", "May", "June",
        "July", "August", "September", "October", "November", "December" };
    /**
     * Static, so it is shared by every instance; loadMonthEvents replaces it with the event map
     * read from CalendarCache for the month being loaded.
     */
    static HashMap<String, String> dayEvents = null;
    private int daysPerWeek = 7;
    private int defaultDay = 1;
    private int pendingSelectDay = 0;
    private int spareDay = 0;
    /**
     * Six rows by seven columns, row-major from Sunday; buildCalendarGrid stores the day number in
     * each cell that holds a day and 0 in the blank cells before day 1 and after the last day.
     */
    int[][] dayGrid = null;
    /**
     * Holds the 42 cells of the six-by-seven grid; the touch handlers treat a cell as a hit only
     * when its day entry is above 0, so blank cells are skipped.
     */
    float[][] cellBounds = new float[42][3]; // 0=left, 1=top, 2=day
    private int todayColumn = -1;
    private int todayRow = -1;
    private String monthKey = "";
    private String dateString = "";
    /**
     * The selected date; navigation changes it in place, and getSelectedDateString,
     * buildCalendarGrid and loadMonthEvents all read their year, month and day from it.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Set once from the calendar's value when the instance is built, so these hold the date of
     * construction and do not follow later navigation.
     */
    int todayDay = calendar.get(Calendar.DAY_OF_MONTH);
    int todayMonth = calendar.get(Calendar.MONTH);
    int todayYear = calendar.get(Calendar.YEAR);
    float screenWidth = 0;
    float screenHeight = 0;
    private int[] cellValues = new int[42];
    float cellWidth = 0;
    float cellHeight = 0;
    int headerHeight = 60;
    int[] eventDays = null;
    private LinearLayout calendarContainer;
    private ProgressDialog progressDialog = null;
    /**
     * Time of the last onPause in milliseconds; onResume subtracts it from the current time to
     * measure inactivity.
     */
    private long pausedAtMillis = 0;
    boolean pinCheckPending = false;
    private boolean openedFromWidget = false;
    /**
     * Stays -1 until checkTrialPeriod finds an existing purchase row; on a first run, when the row
     * is created, it is left at -1.
     */
    int daysSinceFirstLaunch = -1;
    CalendarGridView gridView;
    TextView titleView = null;
    ImageButton previousButton = null;
    ImageButton nextButton = null;
    d billingService;
    Context activityContext;
    private static short licenseCode = -1;
    /**
     * Both trial flags are static and written by checkTrialPeriod; checkLicense reads them to
     * choose which licensing message to send.
     */
    static boolean trialUpdated = false;
    static boolean trialExpired = false;
    o billingObserver = new PurchaseInventoryListener(this);
    m purchaseCallback = new PurchaseCheckListener2(this);
    k restoreCallback = new EmptyPurchaseListener(this);

    /**
     * Clears gestureBusy so that onLongPress will show its menu again; the result is the constant
     * false.
     */
    static boolean resetGestureBusy(CalendarMonthView view) {
        view.gestureBusy = false;
        return false;
    }

    /**
     * Builds a key in yyyyMM01 form from the selected date, loads that month into CalendarCache,
     * then copies out the days with events and the event map before releasing the cache. For March
     * 2024 the zero-based month 2 becomes 3, is padded to "03", and the key is "20240301".
     * loadMonth must run before the two reads, and release comes last because both reads come from
     * the loaded cache.
     */
    static void loadMonthEvents(CalendarMonthView view) {
        String monthStart = "" + view.calendar.get(Calendar.YEAR);
        int month = view.calendar.get(Calendar.MONTH) + 1;
        // Pads single-digit months so the key is always eight characters.
        if (month < 10) monthStart += "0";
        monthStart += month;
        monthStart += "01";
        CalendarCache.loadMonth(view.activityContext, monthStart, true, HashUtil.key);
        view.eventDays = null;
        if (view.eventDays != null) view.eventDays = null;
        view.eventDays = CalendarCache.getEventDays(monthStart);
        if (dayEvents != null) dayEvents = null;
        dayEvents = CalendarCache.getEvents();
        // Called only after eventDays and dayEvents have been read.
        CalendarCache.release();
    }

    /**
     * Acts on the label picked in the long-press dialog. "Show Day" opens the day view under
     * request 2, whose result finishes this activity; "New" opens the add/edit screen under
     * request 0, whose OK result refreshes the month. Any other label does nothing. gestureBusy is
     * cleared in both branches so a later long press can open the dialog again.
     */
    static void handleDayOption(CalendarMonthView view, CharSequence option) {
        if (option.equals("Show Day")) {
            final Intent i = new Intent(view.activityContext, CalendarDayView.class);
            i.putExtra("DAY_VIEW_DATE", view.getSelectedDateString());
            i.putExtra("FROM_SCREEN", "MONTH");
            view.gestureBusy = false;
            view.startActivityForResult(i, 2);
        } else if (option.equals("New")) {
            final Intent i = new Intent(view.activityContext, CalendarEventAddEdit.class);
            i.putExtra("NEW_EVENT_DATE", view.getSelectedDateString());
            view.gestureBusy = false;
            view.startActivityForResult(i, 0);
        }
    }

    static boolean allowAccess() {
        return true;
    }

    // Records the first launch date and tracks how many days of the trial have passed
    static void checkTrialPeriod(CalendarMonthView view) {
        // Both flags are reset first, so each call reflects only what it finds now.
        int storedDays = 0;
        trialUpdated = false;
        trialExpired = false;
        final PurchaseDatabase database = new PurchaseDatabase(view.getApplicationContext());

        try {
            final long now = Calendar.getInstance().getTimeInMillis();
            // A row count of zero or less is taken as a first run: the table is created, opened,
            // and given one row holding the start time and a day count of 0, and trialUpdated is
            // set.
            if (database.getRowCount("DB_PURCHASE") <= 0) {
                trialUpdated = true;
                trialExpired = false;
                database.createTable("DB_PURCHASE");
                database.open();
                final String[] columns = new String[2];
                final String[] values = new String[2];
                columns[0] = "S_DATE";
                values[0] = String.valueOf(now);
                columns[1] = "NOOFDAYS";
                values[1] = "0";
                database.insert("DB_PURCHASE", columns, values);
            } else {
                final Cursor c = database.query("DB_PURCHASE");
                long startMillis = 0;
                // If the cursor has no row, startMillis stays 0, so the day count below is
                // measured from the epoch and is far above 13.
                if (c.moveToFirst()) {
                    startMillis = Long.parseLong(c.getString(c.getColumnIndex("S_DATE")));
                    storedDays = Integer.parseInt(c.getString(c.getColumnIndex("NOOFDAYS")));
                }
                c.close();
                // Whole days by integer division: a gap of 1,000,000,000 ms divided by 86,400,000
                // ms per day gives 11.57, stored as 11.
                view.daysSinceFirstLaunch = (int) ((now - startMillis) / 86400000L);
                // Thirteen or more days marks the trial as expired; a smaller count only marks it
                // updated when it differs from the stored NOOFDAYS.
                if (view.daysSinceFirstLaunch >= 13) {
                    trialExpired = true;
                    trialUpdated = true;
                } else if (view.daysSinceFirstLaunch != storedDays) {
                    trialUpdated = true;
                }
                if (trialUpdated || trialExpired) {
                    final String[] columns = new String[1];
                    final String[] values = new String[1];
                    columns[0] = "NOOFDAYS";
                    values[0] = "" + view.daysSinceFirstLaunch;
                    // Writes the new day count back so the next call only reports an update when
                    // the day count changes again.
                    database.update("DB_PURCHASE", columns, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs whether or not an exception was caught, so the database is closed on every
            // path.
            database.close();
        }
    }

    static void noOp() {}

    private GestureDetector gestureDetector;
    /**
     * Captured from isFinishing in onPause so that onDestroy can tell a final close from a destroy
     * without finishing.
     */
    private boolean finishing;

    @Override
    protected void onDestroy() {
        // ScheduleManager.monthSet is cleared only when the activity is destroyed without
        // finishing.
        if (!finishing) ScheduleManager.monthSet = false;

        super.onDestroy();

        try {
            unregisterReceiver(screenStateReceiver);
        } catch (Exception e) {} // in case it was already unregistered

        // Saves the selected date as yyyyMMdd in the intent; onCreate reads DATE_BEFORE_DESTROY
        // before DAY_VIEW_DATE, so an activity started again with this intent opens on the same
        // date.
        final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");

        this.getIntent().putExtra("DATE_BEFORE_DESTROY", sdf.format(calendar.getTime()));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Read here because onDestroy needs it.
        finishing = this.isFinishing();

        // Tells onResume to run the PIN check; onActivityResult clears it, so coming back from a
        // child screen does not trigger the check.
        EASSync.flgOnPause = true;

        final Calendar c = Calendar.getInstance();
        c.setTime(c.getTime());
        // Pause time used by onResume as the start of the inactivity period.
        pausedAtMillis = c.getTimeInMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on every resume and removed in onStop, so the remote-wipe receiver is only
        // registered between those two calls.
        registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
        // Unregistering first avoids a second registration when onResume runs again; one receiver
        // is then registered with two filters, for screen on and screen off.
        try {
            unregisterReceiver(screenStateReceiver);
        } catch (Exception ex) {
        }
        IntentFilter theFilter = new IntentFilter("android.intent.action.SCREEN_ON");
        this
            .registerReceiver(screenStateReceiver, theFilter);
        IntentFilter theFilter1 = new IntentFilter("android.intent.action.SCREEN_OFF");
        this
            .registerReceiver(screenStateReceiver, theFilter1);

        // Runs only after a real pause, since onActivityResult clears the flag before onResume
        // when returning from a child activity.
        if (EASSync.flgOnPause) {
            EASSync.flgOnPause = false;

            final AccountDatabase account = new AccountDatabase(this);

            try {
                // Reads the first row of the account table named with the key hash suffix; if the
                // cursor is empty, getString throws, the catch below logs it, and no PIN prompt is
                // shown.
                final Cursor c = account.query("DB_EAS_ACCOUNT" + HashUtil.keyHash());
                c.moveToFirst();
                final String lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
                final int pinInterval = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
                final int minInactive = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
                final String serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
                long maxMillisInactive = 0;

                // Derives the inactivity limit in milliseconds. INACTIVE_TIME 5 gives 300,000 ms
                // for server type "2.5" and 5,000 ms otherwise; with INACTIVE_TIME 0 or less and
                // REMEMBER_PIN 3 it gives 180,000 ms; any other REMEMBER_PIN leaves it at 0.
                if (minInactive > 0) {
                    if ("2.5".equals(serverType)) { // 2.5 stores the value in minutes, other
                        // versions in seconds
                        maxMillisInactive = minInactive * 60 * 1000;
                    } else {
                        maxMillisInactive = minInactive * 1000;
                    }
                } else if (pinInterval == 1 || pinInterval == 3 || pinInterval == 5) {
                    maxMillisInactive = pinInterval * 60 * 1000;
                }
                c.close();

                final Calendar n = Calendar.getInstance();
                final long elapsed = n.getTimeInMillis() - pausedAtMillis;

                // When a PIN check is pending, only the inactivity limit can trigger the prompt: a
                // positive INACTIVE_TIME, or INACTIVE_TIME of exactly -1 together with a
                // REMEMBER_PIN of 1, 3 or 5. The flag is cleared before the test, so it applies to
                // one resume only.
                if (pinCheckPending) {
                    pinCheckPending = false;
                    if ((minInactive > 0 && elapsed >= maxMillisInactive) || (minInactive == -1 && elapsed >= maxMillisInactive && (pinInterval == 1 || pinInterval == 3 || pinInterval == 5))) {
                        EASSync.flgPinEntry = true;
                        // deviceWipe is set to 3 only while it still holds -1, so a value set
                        // earlier is kept.
                        if (EASSync.deviceWipe == -1) EASSync.deviceWipe = 3;
                        EASSync.passwordExpiration = 1;
                        // Request 25; onActivityResult finishes this activity after the PIN screen
                        // if a policy update is still required.
                        startActivityForResult(new Intent(this, PausePinEntry.class), 25);
                    }
                } else {
                    // Otherwise a REMEMBER_PIN of 0 asks every time, 24 asks when LAST_LOGIN
                    // differs from today's day of the month (for example "14" on the 15th), and 1,
                    // 3, 5 or a positive INACTIVE_TIME ask once the time since the pause reaches
                    // the limit.
                    if (pinInterval == 0 || (pinInterval == 24 && !lastLogin.equals(String.valueOf(n
                        .get(Calendar.DATE)))) || (elapsed >= maxMillisInactive && (minInactive > 0 || pinInterval == 1 || pinInterval == 3 || pinInterval == 5))) {
                        EASSync.flgPinEntry = true;
                        if (EASSync.deviceWipe == -1) EASSync.deviceWipe = 3;
                        EASSync.passwordExpiration = 1;
                        startActivityForResult(new Intent(this, PausePinEntry.class), 25);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                account.close();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Balances the registration in onResume.
            unregisterReceiver(remoteWipeReceiver);
        } catch (Exception e) {} // in case it was already unregistered
    }

    BroadcastReceiver screenStateReceiver = new ScreenReceiver(this);
    /**
     * Receives the message codes 13 and 14 that checkLicense sends for the licensing prompts.
     */
    private Handler uiHandler = new DialogMessageHandler(this);

    /**
     * Sets EASSync.flgDone, then decides on a licensing message. A stored PURCHASE_STATUS of true
     * sets flgWaiting, and no message is sent. Otherwise it reads the flags left by the last
     * checkTrialPeriod run: an expired trial sends 13 once, guarded by flgMenuShown; an updated
     * but unexpired trial sends 14 only while flgBusy is set, then builds a device request with
     * licenseCode, ignoring any exception it throws.
     */
    public final void checkLicense() {
        EASSync.flgDone = true;

        if (getApplicationContext().getSharedPreferences("LICENSE_STATUS", 0)
            .getBoolean("PURCHASE_STATUS", false))
            EASSync.flgWaiting = true;

        if (!EASSync.flgWaiting) {
            if (trialExpired || trialUpdated) {
                if (trialExpired) {
                    if (!EASSync.flgMenuShown) {
                        EASSync.flgMenuShown = true;
                        this.uiHandler.sendEmptyMessage(13);
                    }
                } else if (!EASSync.flgWaiting) {
                    if (EASSync.flgBusy) {
                        EASSync.flgMenuShown = true;
                        this.uiHandler.sendEmptyMessage(14);

                        try {
                            SyncRunner.getInstance(getApplication());
                            SyncRunner.buildDeviceRequest(licenseCode);
                        } catch (SyncException e) {} catch (Exception re) {}
                    }
                }
            }
        }
    }

    /**
     * Registered in onResume for the "com.galmeren.eas.remotewipe" action and unregistered in
     * onStop.
     */
    BroadcastReceiver remoteWipeReceiver = new FinishMonthReceiver(
        this);

    /**
     * Fills dayGrid row by row. The cell counter starts at 0, and a cell gets a day once the
     * counter reaches firstDayOffset and days remain. For a 31-day month starting on Wednesday,
     * getFirstWeekday returns 4, so the offset is 3: cells 0 to 2 are blank, day 1 sits at row 0
     * column 3, and day 31 at cell 33, row 4 column 5. The grid keeps six rows because a month can
     * reach into the sixth row.
     */
    public final void buildCalendarGrid() {
        int cellRow = 0;
        int cellCol = 0;
        int maxRows = 6;
        // The selection follows the calendar's current day; the match below overrides the day-1
        // default and then sets this to 0 so later cells cannot move it.
        pendingSelectDay = calendar.get(Calendar.DAY_OF_MONTH);
        // DAY_OF_WEEK counts Sunday as 1, so the offset is the number of blank cells, from 0 to 6.
        this.firstDayOffset = this.getFirstWeekday() - 1;
        // Passes the zero-based month that getDaysInMonth expects.
        this.daysInMonth = this.getDaysInMonth(calendar.get(Calendar.MONTH));

        if (dayGrid != null) dayGrid = null;

        dayGrid = new int[maxRows][this.daysPerWeek];
        this.cellIndex = 0;

        this.monthKey = "" + calendar.get(Calendar.YEAR);
        if (this.monthOffset < 10) this.monthKey += "0";
        this.monthKey += calendar.get(Calendar.MONTH);
        // -1 in both means today has not been found in the grid.
        this.todayColumn = -1;
        this.todayRow = -1;
        this.dayCounter = 1;

        for (cellRow = 0; cellRow < maxRows; cellRow++) {
            for (cellCol = 0; cellCol < this.daysPerWeek; cellCol++) {
                if (this.cellIndex >= this.firstDayOffset && this.dayCounter <= this.daysInMonth) {
                    dayGrid[cellRow][cellCol] = this.dayCounter;

                    // Day 1 sets the first-day position that the D-pad handlers use to detect
                    // leaving the month at the top, and gives a default selection.
                    if (dayGrid[cellRow][cellCol] == this.defaultDay) {
                        this.firstDayRow = cellRow;
                        this.firstDayColumn = cellCol;
                        this.selectedColumn = cellCol;
                        this.selectedRow = cellRow;
                    }
                    if (this.pendingSelectDay != 0 && dayGrid[cellRow][cellCol] == this.pendingSelectDay) {
                        this.selectedColumn = cellCol;
                        this.selectedRow = cellRow;
                        this.pendingSelectDay = 0;
                    }
                    if (this.monthKey.equals(calendar.get(Calendar.YEAR) + calendar.get(Calendar.MONTH)) && this.dayCounter == calendar.get(Calendar.DAY_OF_MONTH)) {
                        this.todayColumn = cellCol;
                        this.todayRow = cellRow;
                    }
                    // Records where the last day sits; the D-pad handlers compare the selection
                    // against it to detect moving past the month's end.
                    if (dayGrid[cellRow][cellCol] == this.daysInMonth) {
                        this.lastDayRow = cellRow;
                        this.lastDayColumn = cellCol;
                    }
                    this.dayCounter += 1;
                } else {
                    dayGrid[cellRow][cellCol] = 0;
                }

                // Counts every cell, blank or filled, so it stays equal to row times seven plus
                // column.
                this.cellIndex += 1;
            }
        }
    }

    /**
     * Returns the weekday of the first of the selected month, Sunday 1 to Saturday 7. The date is
     * written as M/d/yyyy and parsed with MM/dd/yyyy, which accepts single-digit fields, then the
     * day is set to 1 before reading DAY_OF_WEEK. If parsing fails it returns 0, which makes
     * firstDayOffset -1 and puts day 1 in the first cell.
     */
    private int getFirstWeekday() {
        int firstDay = 0;
        final int day = calendar.get(Calendar.DAY_OF_MONTH);
        final int month = calendar.get(Calendar.MONTH) + 1;
        final int year = calendar.get(Calendar.YEAR);
        String dateFormat = Integer.toString(month) + "/"
            + Integer.toString(day) + "/"
            + Integer.toString(year);
        final SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
        Date myDate = null;

        try {
            myDate = sdf.parse(dateFormat);
            final Calendar c = Calendar.getInstance();
            c.setTime(myDate);
            c.set(Calendar.DATE, 1);
            firstDay = c.get(Calendar.DAY_OF_WEEK);
        } catch (final ParseException e) {
            e.printStackTrace();
        }

        return firstDay;
    }

    /**
     * Shows the progress screen under request 11, which onActivityResult ignores, and starts
     * CalendarReloadThread; the D-pad handlers call it after the calendar has already been moved
     * into the next or previous month.
     */
    private void reloadMonth() {
        final Intent j = new Intent(this.activityContext, ProgressView.class);

        j.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
        j.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        this.startActivityForResult(j, 11);
        new CalendarReloadThread(this).start();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Cleared so that the onResume that follows a child activity does not run the PIN
            // check.
            EASSync.flgOnPause = false;
            // A pending policy update takes priority over every request code: the screen receiver
            // is removed and the activity closes.
            if (PolicyHandler.policyUpdateRequired) {
                try {
                    unregisterReceiver(screenStateReceiver);
                } catch (Exception e) {} // in case it was already unregistered

                this.finish();
            } else {
                gestureBusy = false;

                switch (requestCode) {
                    case 11: // progress view
                        break;
                    case 0: // event item activity
                        if (resultCode == RESULT_OK) {
                            EASSync.flgOnPause = false;
                            refreshCalendar();
                        }
                        break;
                    // The week view's OK result is passed on to this activity's caller, and this
                    // activity closes in either case.
                    case 1: // week view activity
                        if (resultCode == RESULT_OK) setResult(RESULT_OK);
                        finish();
                        break;
                    case 2: // day view activity
                        finish();
                        break;
                    case 5:
                        if (resultCode == RESULT_OK) refreshCalendar();
                        break;
                    case 25: // pin entry
                        if (PolicyHandler.policyUpdateRequired) {
                            try {
                                unregisterReceiver(screenStateReceiver);
                            } catch (Exception e) {} // in case it was already unregistered

                            this.finish();
                        }
                        break;
                    // Both branches finish, so any unknown request code closes the activity
                    // whatever the result.
                    default:
                        if (resultCode == RESULT_OK) {
                            finish();
                        } else {
                            finish();
                        }
                        break;
                }
            }
        } catch (Exception ex) {}
    }

    /**
     * Used by the date picker that onCreateDialog builds for id 1.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new CalendarMonthViewDateSetListener(this);

    /**
     * Attached to the long-press dialog in onLongPress.
     */
    DialogInterface.OnCancelListener cancelListener = new DialogCancelListener(this);

    /**
     * Same progress and thread pattern as reloadMonth, but with CalendarRefreshThread; called
     * after an event is saved or a search returns OK.
     */
    private void refreshCalendar() {
        final Intent j = new Intent(this.activityContext, ProgressView.class);

        j.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
        j.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        this.startActivityForResult(j, 11);
        new CalendarRefreshThread(this).start();
    }

    /**
     * Formats the selected date as yyyyMMdd with zero padding, for example 5 March 2024 becomes
     * "20240305"; onCreate and the other screens parse this form by fixed substrings.
     */
    final String getSelectedDateString() {
        String dateString = String.valueOf(calendar.get(Calendar.YEAR));
        int month = calendar.get(Calendar.MONTH) + 1;
        if (month < 10) dateString += "0";
        dateString += month;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        if (day < 10) dateString += "0";
        dateString += day;

        return dateString;
    }

    /**
     * Takes a zero-based month index. February follows the Gregorian leap rule on the calendar's
     * year, not on the argument: 2024 gives 29, 1900 gives 28 because it divides by 100 but not
     * 400, and 2000 gives 29. Any value not listed, including indexes outside 0 to 11, gives 31.
     */
    public final int getDaysInMonth(int monthOffset) {
        switch (monthOffset) {
            case 3: // april no
            case 5: // june no
            case 8: // september no
            case 10: // november no
                return 30;
            case 1: // feb special
                if ((calendar.get(Calendar.YEAR) % 4 == 0 && calendar.get(Calendar.YEAR) % 100 != 0) || calendar.get(Calendar.YEAR) % 400 == 0)
                    return 29;
                else return 28;
            default:
                return 31;
        }
    }

    private int monthOffset;

    /**
     * Id 1 is the date picker seeded from the picker fields. Ids 5 and 6 are the licensing
     * dialogs: 5 cannot be cancelled and offers a quit button and a key listener, while 6 can be
     * cancelled and offers "buy later". ScheduleManager.licensingEnabled picks between a
     * single-choice list and a message body. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;

        switch (id) {
            case 1:
                dialog = new DatePickerDialog(this,
                    dateSetListener,
                    pickerYear,
                    pickerMonth,
                    pickerDay);
                break;
            case 5:
                if (ScheduleManager.licensingEnabled) {
                    dialog = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
                        .setSingleChoiceItems(R.array.licensing_values, 0, null)
                        .setPositiveButton(R.string.buylic_button, new PurchaseChoiceListener(this))
                        .setNegativeButton(R.string.quit_button, new CalendarMonthViewExitDialogListener(this))
                        .setCancelable(false)
                        .setOnKeyListener(new CalendarMonthViewIgnoreKeyListener(this))
                        .create();
                } else {
                    dialog = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
                        .setMessage(R.string.unlicensed_dialog_billingbody)
                        .setPositiveButton(R.string.buylic_button, new DefaultPurchaseListener(this))
                        .setNegativeButton(R.string.quit_button, new CalendarMonthViewExitDialogListenerB(this))
                        .setCancelable(false)
                        .setOnKeyListener(new CalendarMonthViewIgnoreKeyListenerB(this))
                        .create();
                }
                break;
            case 6:
                if (ScheduleManager.licensingEnabled) {
                    dialog = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
                        .setSingleChoiceItems(R.array.licensing_values, 0, null)
                        .setPositiveButton(R.string.buylic_button, new CalendarMonthViewSubscriptionChoiceListener(this))
                        .setNegativeButton(R.string.buylater_button, null)
                        .setCancelable(true)
                        .create();
                } else {
                    dialog = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
                        .setMessage(R.string.unlicensed_dialog_billingbody)
                        .setPositiveButton(R.string.buylic_button, new CalendarMonthViewPurchaseListener(this))
                        .setNegativeButton(R.string.buylater_button, null)
                        .setCancelable(true)
                        .create();
                }
                break;
        }
        return dialog;
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case 1:
                dialog.setTitle(R.string.label_date);
                ((DatePickerDialog) dialog).updateDate(pickerYear, pickerMonth, pickerDay);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        menu.add(0, 1, 0, "New").setIcon(android.R.drawable.ic_menu_add);
        menu.add(0, 2, 0, "Day").setIcon(android.R.drawable.ic_menu_day);
        menu.add(0, 3, 0, "Week").setIcon(android.R.drawable.ic_menu_week);
        menu.add(0, 4, 0, "Select Date").setIcon(R.drawable.ic_menu_gotodate);
        menu.add(0, 5, 0, "Event Search").setIcon(android.R.drawable.ic_menu_search);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        SharedPreferences.Editor preferencesEditor;
        switch (item.getItemId()) {
            case 1:
                intent = new Intent(this.activityContext, CalendarEventAddEdit.class);
                intent.putExtra("NEW_EVENT_DATE", getSelectedDateString());
                this.startActivityForResult(intent, 0);
                break;
            // Saves 201 as the preferred view, then replaces this activity with the day view;
            // finish runs first and no result is requested.
            case 2:
                preferencesEditor = getSharedPreferences("CALENDAR_VIEW", 0).edit();
                preferencesEditor.putInt("VIEW", 201);
                preferencesEditor.commit();
                intent = new Intent(this.activityContext, CalendarDayView.class);
                intent.putExtra("DAY_VIEW_DATE", getSelectedDateString());
                intent.putExtra("FROM_SCREEN", "MONTH");
                finish();
                startActivity(intent);
                break;
            // Saves 202 as the preferred view and opens the week view under request 1, whose
            // result closes this activity.
            case 3:
                preferencesEditor = getSharedPreferences("CALENDAR_VIEW", 0).edit();
                preferencesEditor.putInt("VIEW", 202);
                preferencesEditor.commit();
                intent = new Intent(this.activityContext, CalendarWeekView.class);
                intent.putExtra("DAY_VIEW_DATE", getSelectedDateString());
                this.startActivityForResult(intent, 1);
                break;
            case 4:
                pickerYear = calendar.get(Calendar.YEAR);
                pickerMonth = calendar.get(Calendar.MONTH);
                pickerDay = calendar.get(Calendar.DAY_OF_MONTH);
                // Caps the picker's starting year at 2100.
                if (pickerYear > 2100) pickerYear = 2100;
                showDialog(1);
                break;
            case 5:
                Intent j = new Intent(this.activityContext, SearchEvent.class);
                startActivityForResult(j, 5);
                break;
        }

        return super.onContextItemSelected(item);
    }

    /**
     * Calls billingService.a when actionType is "inapp" and billingService.b for any other value,
     * passing purchaseCallback in both cases; any exception is printed and ignored.
     */
    public final void startPurchase(String actionType, String actionText) {
        try {
            if ("inapp".equals(actionType)) {
                billingService.a(this, actionText, this.purchaseCallback, "");
            } else {
                billingService.b(this, actionText, this.purchaseCallback, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        EASSync.flgOnPause = false;
        // Set before anything else because the intents, helper threads and grid view below use
        // activityContext.
        this.activityContext = this;

        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.gestureDetector = new GestureDetector(this);
        Bundle extras = this.getIntent().getExtras();
        setContentView(R.layout.calendar_dayview);

        // The billing setup thread starts only while no licensing message has been shown, and
        // flgBusy and flgWaiting are reset first.
        if (!EASSync.flgMenuShown) {
            EASSync.flgBusy = false;
            EASSync.flgWaiting = false;
            Thread t = new Thread(new BillingSetupRunnable2(this));
            t.start();
        }

        this.calendarContainer = (LinearLayout) findViewById(R.id.calView);
        this.titleView = (TextView) findViewById(R.id.titleText);
        this.previousButton = (ImageButton) findViewById(R.id.previousBtn);
        this.nextButton = (ImageButton) findViewById(R.id.nextBtn);

        if (extras != null) {
            try {
                // Expects yyyyMMdd: "20240305" gives year 2024, month index 3 - 1 = 2 and day 5. A
                // missing or short string throws, the catch swallows it, and the calendar stays at
                // the current date.
                if (extras.getString("DATE_BEFORE_DESTROY") != null) this.dateString = extras.getString("DATE_BEFORE_DESTROY");
                else this.dateString = extras.getString("DAY_VIEW_DATE");

                // note: you must subtract 1 to get the month correct.
                // January is "0" in Java.
                calendar.set(
                    Integer.parseInt(this.dateString.substring(0, 4)),
                    Integer.parseInt(this.dateString.substring(4, 6)) - 1,
                    Integer.parseInt(this.dateString.substring(6, 8)));
                if (extras.getBoolean("FROM_WIDGET")) this.openedFromWidget = true;
            } catch (final Exception e) {}
        }

        final Intent i = new Intent(this, ProgressView.class);

        i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
        i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        startActivityForResult(i, 11);
        // The month is loaded by CalendarMonthViewRefreshThread while ProgressView is shown under
        // request 11.
        new CalendarMonthViewRefreshThread(this).start();

        this.gridView = new CalendarGridView(this, this.activityContext);
        // -1 as an ARGB color is opaque white.
        this.gridView.setBackgroundColor(-1);
        this.calendarContainer.addView(gridView);
    }

    /**
     * Touch y is shifted up by 25 before comparing, the same shift onLongPress uses. A tap with x
     * below 60 and shifted y below 70 goes to the previous month, and one within 45 px of the
     * right edge in the same band goes to the next month. Otherwise the first cell containing the
     * point and holding a positive day is found, that day is selected, and this activity is
     * replaced by the day view for it.
     */
    public boolean onSingleTapUp(MotionEvent e) {
        this.gestureBusy = true;
        if (e.getAction() == MotionEvent.ACTION_UP) {
            final int cx = (int) e.getX();
            final int cy = (int) e.getY() - 25;

            if (cx < 60 && cy < 70) {
                goToPreviousMonth();
            } else if (cx > (this.screenWidth - 45) && cy < 70) {
                goToNextMonth();
            } else {
                for (int m = 0; m < 42; m++) {
                    if (cx >= cellBounds[m][0] && cx <= cellBounds[m][0] + cellWidth
                        && cy >= cellBounds[m][1] && cy <= cellBounds[m][1] + cellHeight
                        && cellBounds[m][2] > 0) {
                        for (int n = 0; n < 6; n++) {
                            for (int p = 0; p < 7; p++) {
                                // Finds the grid position of the tapped day so the selection is
                                // set before the day view opens.
                                if (dayGrid[n][p] == cellBounds[m][2]) {
                                    int month = calendar.get(Calendar.MONTH);
                                    int year = calendar.get(Calendar.YEAR);
                                    calendar.set(year, month, dayGrid[n][p]);
                                    this.selectedRow = n;
                                    this.selectedColumn = p;
                                    this.gridView.invalidate();
                                    final Intent i = new Intent(this.activityContext, CalendarDayView.class);
                                    i.putExtra("DAY_VIEW_DATE", getSelectedDateString());
                                    i.putExtra("FROM_SCREEN", "MONTH");
                                    finish();
                                    startActivity(i);
                                    break;
                                }
                            }
                        }
                        break;
                    }
                }
                this.gridView.invalidate();
                return true;
            }
        }

        return true;
    }

    final void goToPreviousMonth() {
        final Intent i = new Intent(this.activityContext, ProgressView.class);

        i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
        i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        startActivityForResult(i, 11);
        new PreviousMonthThread(this).start();
    }

    final void goToNextMonth() {
        final Intent i = new Intent(this.activityContext, ProgressView.class);

        i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
        i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
        startActivityForResult(i, 11);
        new NextMonthThread(this).start();
    }

    /**
     * Every touch goes through the gesture detector, which calls onSingleTapUp, onLongPress or
     * onFling.
     */
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
        float distanceY) {
        return false;
    }

    /**
     * gestureBusy stops a second dialog while one is open; it is cleared by handleDayOption,
     * resetGestureBusy and onActivityResult. If the press misses every day cell, the dialog still
     * opens for the date already selected.
     */
    public void onLongPress(MotionEvent e) {
        final CharSequence cs[] = { "Show Day", "New" };
        final int cx = (int) e.getX();
        final int cy = (int) e.getY() - 25;

        if (!this.gestureBusy) {
            this.gestureBusy = true;
            for (int m = 0; m < 42; m++) {
                if (cx >= cellBounds[m][0] && cx <= cellBounds[m][0] + cellWidth
                    && cy >= cellBounds[m][1] && cy <= cellBounds[m][1] + cellHeight
                    && cellBounds[m][2] > 0) {
                    for (int n = 0; n < 6; n++) {
                        for (int p = 0; p < 7; p++) {
                            if (dayGrid[n][p] == cellBounds[m][2]) {
                                int month = calendar.get(Calendar.MONTH);
                                int year = calendar.get(Calendar.YEAR);
                                calendar.set(year, month, dayGrid[n][p]);
                                this.selectedRow = n;
                                this.selectedColumn = p;
                                this.gridView.invalidate();
                                break;
                            }
                        }
                    }
                    break;
                }
            }

            final AlertDialog.Builder alert = new AlertDialog.Builder(this);

            // Title example: DAY_OF_WEEK 3 gives "Tuesday", month index 2 gives "March", producing
            // "Tuesday, March 5".
            final int dow = calendar.get(Calendar.DAY_OF_WEEK);
            final String IDS = fullDayNames[dow - 1] + ", "
                + this.monthNames[calendar.get(Calendar.MONTH)] + " "
                + Integer.toString(calendar.get(Calendar.DAY_OF_MONTH));
            alert.setTitle(IDS);
            alert.setItems(cs, new MonthItemSelectListener(this, cs));
            final AlertDialog alertDialog = alert.create();
            alertDialog.setOnCancelListener(this.cancelListener);
            alertDialog.show();
        }
    }

    public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * A swipe counts when it moves more than 120 px and its velocity on that axis exceeds 200.
     * Horizontal moves are tested first: right to left goes to the next month and left to right to
     * the previous one; a vertical move up or down starts the matching refresh thread behind the
     * progress screen.
     */
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
        float velocityY) {
        try {
            new StringBuilder("e1.getY() - e2.getY()::").append(e1.getY() - e2.getY());
            if (e1.getX() - e2.getX() > 120.0F
                && Math.abs(velocityX) > 200.0F) {
                goToNextMonth();
            } else if (e2.getX() - e1.getX() > 120.0F
                && Math.abs(velocityX) > 200.0F) {
                goToPreviousMonth();
            } else if (e1.getY() - e2.getY() > 120.0F
                && Math.abs(velocityY) > 200.0F) {
                final Intent i = new Intent(this.activityContext, ProgressView.class);

                i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
                i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
                startActivityForResult(i, 11);
                new NextMonthRefreshThread(this).start();
            } else if (e2.getY() - e1.getY() > 120.0F
                && Math.abs(velocityY) > 200.0F) {
                final Intent i = new Intent(this.activityContext, ProgressView.class);

                i.putExtra("PROGRESSBAR_LABEL", getString(R.string.fetching_calendar_dayview_data));
                i.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
                startActivityForResult(i, 11);
                new PreviousMonthRefreshThread(this).start();
            }
        } catch (final Exception e) {}
        return false;
    }

    public void onShowPress(MotionEvent e) {}

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back removes the screen receiver and drops the static CalendarCache.cache; the activity
        // is finished here only when it was opened from the widget, otherwise the default handling
        // at the end applies.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                unregisterReceiver(screenStateReceiver);
            } catch (Exception e) {} // in case it was already unregistered

            CalendarCache.cache = null;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            final Intent i = new Intent(this.activityContext, CalendarDayView.class);

            i.putExtra("DAY_VIEW_DATE", getSelectedDateString());
            i.putExtra("FROM_SCREEN", "MONTH");
            startActivityForResult(i, 2);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            this.selectedRow += 1;
            calendar.add(Calendar.DATE, 7);
            if (this.selectedRow > this.lastDayRow) {
                this.reloadMonth();
                return super.onKeyDown(keyCode, event);
            } else if (this.selectedRow == this.lastDayRow) {
                if (this.selectedColumn > this.lastDayColumn) {
                    reloadMonth();
                    return super.onKeyDown(keyCode, event);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            this.selectedColumn -= 1;
            calendar.add(Calendar.DATE, -1);

            // Moving left from column 0 wraps to Saturday of the previous row; row -1 means the
            // step left the grid above row 0.
            if (this.selectedColumn < 0) {
                this.selectedColumn = 6;
                this.selectedRow -= 1;
            }

            if (this.selectedColumn == 6 && this.selectedRow == -1) {
                reloadMonth();
                return super.onKeyDown(keyCode, event);
            } else if (this.selectedRow == this.firstDayRow) {
                if (this.selectedColumn < this.firstDayColumn) {
                    reloadMonth();
                    return super.onKeyDown(keyCode, event);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            this.selectedColumn += 1;
            calendar.add(Calendar.DATE, 1);

            // Moving right from column 6 wraps to Sunday of the next row.
            if (selectedColumn > 6) {
                selectedColumn = 0;
                selectedRow += 1;
            }
            if (this.selectedColumn == 0 && this.selectedRow > this.lastDayRow) {
                reloadMonth();
                return super.onKeyDown(keyCode, event);
            } else if (this.selectedColumn > this.lastDayColumn) {
                if (this.selectedRow == this.lastDayRow) {
                    reloadMonth();
                    return super.onKeyDown(keyCode, event);
                }
            }
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            this.selectedRow -= 1;
            calendar.add(Calendar.DATE, -7);

            // Row 0 before the first day's column, or row -1, means the step moved into the
            // previous month.
            if (this.selectedRow == 0 && this.selectedColumn < this.firstDayColumn) {
                reloadMonth();
                return super.onKeyDown(keyCode, event);
            } else if (this.selectedRow == -1) {
                reloadMonth();
                return super.onKeyDown(keyCode, event);
            }
        }

        // Redraws so the grid shows the new selection.
        this.gridView.invalidate();

        if (this.openedFromWidget && keyCode == KeyEvent.KEYCODE_BACK) this.finish();

        return super.onKeyDown(keyCode, event);
    }

    public void onClick(View v) {}

    @Override
    public void onCreateContextMenu(ContextMenu menu,
        View v,
        ContextMenu.ContextMenuInfo menuInfo) {
        // The two items use ids 4 (viewSearchMode) and 5.
        menu.add(0, viewSearchMode, 0, "New").setIcon(android.R.drawable.ic_menu_add);
        menu.add(0, 5, 0, "Day").setIcon(android.R.drawable.ic_menu_day);
    }

}
