package com.galmeren.eas.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.mail.MailJobsTest;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarDayEventView;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarEventAddEdit;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarMonthView;
import com.galmeren.eas.mobile.ui.activity.calendar.UniversalDayView;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.provider.StringCipher;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Calendar;
import java.util.Scanner;

import javax.mail.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Calendar jobs (create, edit and delete on the server, day view and event view, reminder) against
 * the local server (server/eas-server).
 */
@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    static final String EMAIL = "user1@example.test";

    Context context;
    Account account;
    /** Tomorrow, yyyyMMdd: the day the tests' events fall on. */
    String day;

    /** The account as the account screen saves it (tables, sync settings row, Provision and FolderSync). */
    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        account = new Account();
        account.setServer("127.0.0.1:8080");
        account.setUsername(EMAIL);
        account.setEmail(EMAIL);
        account.setDomain("");
        StringCipher cipher = new StringCipher();
        cipher.initBackupKey();
        account.setPassword(cipher.encrypt("secret1"));
        account.setServerType("12.1");
        account.setAccountType((short) 13);
        HashUtil.key = EMAIL;
        EASSync.flgRestoring = false;
        // each test is a fresh application: the reminder manager must take this one's context
        CalendarReminderManager.instance = null;
        SyncManager.getInstance().addAccount(context, EMAIL);
        AccountDatabase db = new AccountDatabase(context);
        db.insertRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), new String[] { "COLLECTION", "DIRECT_PUSH",
                "PERIODIC_SYNC", "EMAIL_FILTERS", "SAVE_SENT_MESSAGES", "MAIL_ALERT_VIBRATE", "MAIL_ALERT_TONE",
                "EMAIL_ALERT_FILTERS", "REMINDERS", "EMAIL" }, new String[] { "EMAIL,CONTACT,CALENDAR,TASKS", "0",
                "0", "3", "1", "0", "", "", "1", EMAIL });
        db.close();
        SyncRunner.removeInstance(EMAIL);
        SyncRunner.getInstanceForKey(context, EMAIL);
        // a device of its own, so parallel runs keep their sync states apart on the server
        SyncRunner.deviceId = "CalJobs" + System.nanoTime();
        SyncRunner.syncSettings(account, null);
        // the save screen's handler (code 3) then writes the password it holds into the account row
        db = new AccountDatabase(context);
        db.updateRecord("DB_EAS_ACCOUNT" + HashUtil.keyHash(), new String[] { "PASSWORD" },
                new String[] { account.getPassword() });
        db.close();
        // the first calendar sync (MenuGrid's start), which also sets the synced range
        SyncRunner.syncCalendar(account, null);
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MONTH, -1);
        ScheduleManager.daySelection = new SimpleDateFormat("yyyyMMdd").format(c.getTime()) + "T000000Z";
        c.add(Calendar.MONTH, 1);
        c.add(Calendar.DATE, 1);
        day = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /**
     * Fills the event screen (new at 10:00 on day, or the stored event serverId) and presses Save on
     * Server; waits for the sync.
     */
    CalendarEventAddEdit saveOnServer(String serverId, String subject, String reminder) throws Exception {
        Intent intent = new Intent(context, CalendarEventAddEdit.class);
        intent.putExtra("NEW_EVENT_DATE", day);
        intent.putExtra("SEL_POS", true);
        intent.putExtra("SEL_HOUR", 10);
        intent.putExtra("SERVERID", serverId);
        CalendarEventAddEdit screen = Robolectric.buildActivity(CalendarEventAddEdit.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.txtCalEditSubject)).setText(subject);
        ((EditText) screen.findViewById(R.id.txtCalEditReminder)).setText(reminder);
        screen.findViewById(R.id.btnCalEditSaveonServer).performClick();
        // the progress screen it starts
        Robolectric.buildActivity(ProgressView.class, shadowOf(screen).getNextStartedActivity()).setup();
        for (int i = 0; i < 300 && tempRows() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        ShadowLooper.idleMainLooper();
        assertEquals("local change left unsent", 0, tempRows());
        return screen;
    }

    int tempRows() {
        return rows("DB_EAS_CALENDAR_TEMP");
    }

    /** The number of rows in the account's table of this name. */
    int rows(String table) {
        CalendarStore store = new CalendarStore(context);
        Cursor c = store.queryTempTable(table + HashUtil.keyHash());
        int n = c == null ? 0 : c.getCount();
        if (c != null) {
            c.close();
        }
        store.close();
        return n;
    }

    /** The stored event row with this title as { SERVERID, STARTTIME }, or null. */
    String[] mainRow(String subject) {
        CalendarStore store = new CalendarStore(context);
        Cursor c = store.queryByColumnValue("DB_EAS_CALENDAR_MAIN" + HashUtil.keyHash(), "TITLE", subject);
        String[] row = null;
        if (c != null && c.moveToFirst()) {
            row = new String[] { c.getString(c.getColumnIndexOrThrow("SERVERID")),
                    c.getString(c.getColumnIndexOrThrow("STARTTIME")) };
        }
        if (c != null) {
            c.close();
        }
        store.close();
        return row;
    }

    /** Whether the manifest gives the screen a dark theme. */
    public static boolean dark(Context context, Class<?> screen) throws Exception {
        android.content.res.Resources.Theme theme = context.getResources().newTheme();
        theme.applyStyle(context.getPackageManager().getActivityInfo(new android.content.ComponentName(context, screen), 0)
                .getThemeResource(), true);
        return !theme.obtainStyledAttributes(new int[] { android.R.attr.isLightTheme }).getBoolean(0, true);
    }

    /** A local yyyyMMddHHmm time as the server's UTC stamp. */
    static String utc(String local) throws Exception {
        SimpleDateFormat stamp = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
        stamp.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        return stamp.format(new SimpleDateFormat("yyyyMMddHHmm").parse(local));
    }

    /** A Monday at least eight days ahead, as yyyyMMdd. */
    static String mondayPastTomorrow() {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 8);
        while (c.get(Calendar.DAY_OF_WEEK) != Calendar.MONDAY) {
            c.add(Calendar.DATE, 1);
        }
        return new SimpleDateFormat("yyyyMMdd").format(c.getTime());
    }

    /** The days (yyyyMMdd) on which the week and day screens' window around the second Monday shows the subject. */
    java.util.List<String> daysShownAroundSecondMonday(String monday, String subject) throws Exception {
        java.util.Vector<String> accounts = new java.util.Vector<String>();
        accounts.addElement(EMAIL);
        CalendarCache.load(context, CalendarCache.shiftDate(monday, 7), accounts);
        java.util.List<String> days = new java.util.ArrayList<String>();
        for (Object shown : CalendarCache.loadedData) {
            if (subject.equals(((CalendarEvent) shown).getTitle())) {
                days.add(((CalendarEvent) shown).getStartTime().substring(0, 8));
            }
        }
        return days;
    }

    /**
     * Puts an event on the server as a CalDAV client does; lines are the VEVENT's own after its UID
     * and DTSTAMP, each ending in CRLF. Returns the HTTP status.
     */
    static int putOnServer(String uid, String lines) throws Exception {
        HttpURLConnection dav = (HttpURLConnection) new URL("http://127.0.0.1:8080/SOGo/dav/" + EMAIL
                + "/Calendar/personal/" + uid + ".ics").openConnection();
        dav.setRequestMethod("PUT");
        dav.setDoOutput(true);
        dav.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((EMAIL + ":secret1").getBytes()));
        dav.setRequestProperty("Content-Type", "text/calendar; charset=utf-8");
        dav.getOutputStream().write(("BEGIN:VCALENDAR\r\nVERSION:2.0\r\nPRODID:-//CalJobs//EN\r\nBEGIN:VEVENT\r\nUID:" + uid
                + "\r\nDTSTAMP:" + utc(new SimpleDateFormat("yyyyMMddHHmm").format(new java.util.Date())) + "\r\n" + lines
                + "END:VEVENT\r\nEND:VCALENDAR\r\n").getBytes("UTF-8"));
        return dav.getResponseCode();
    }

    /** Adds the account to the accounts list, as the launcher and the account screen keep it. */
    void listAccount() {
        com.galmeren.eas.database.RecordDatabase list = new com.galmeren.eas.database.RecordDatabase(context);
        list.execSql("CREATE TABLE IF NOT EXISTS DB_EAS_ACCOUNTSLIST (EMAIL TEXT not null, ISDEFAULT INTEGER(1))");
        list.insertRecords("DB_EAS_ACCOUNTSLIST", new String[] { "EMAIL", "ISDEFAULT" }, new String[] { EMAIL, "1" });
        list.close();
    }

    /**
     * Drops the local calendar and syncs it again from key 0, as the resync does. The sync reads its
     * key back through AccountSession, which every sync in the process shares: when another thread
     * sets it in between, the sync runs as a plain one and stores no events (seen once in CI), so an
     * empty calendar is synced again, twice at most.
     */
    void resyncFromServer() throws Exception {
        for (int i = 0; i < 3 && (i == 0 || rows("DB_EAS_CALENDAR_MAIN") == 0); i++) {
            CalendarStore store = new CalendarStore(context);
            store.dropTables(EMAIL);
            store.createTables(EMAIL);
            store.close();
            FolderSyncStore.getInstance().updateSyncKey(context, "Calendar", "0", EMAIL, null);
            SyncRunner.syncCalendar(account, null);
        }
    }

    @Test
    public void anEditedEventIsChangedOnTheServer() throws Exception {
        String subject = "Cal edit " + System.nanoTime();
        saveOnServer(null, subject, "None");
        resyncFromServer();
        saveOnServer(mainRow(subject)[0], subject + " changed", "None");
        resyncFromServer();
        String[] row = mainRow(subject + " changed");
        assertNotNull("the server does not hold the change", row);
        assertEquals(utc(day + "1000"), row[1]);
        assertEquals(null, mainRow(subject));
    }

    @Test
    public void theDayViewShowsTheSyncedEventAndOpensIt() throws Exception {
        String subject = "Cal view " + System.nanoTime();
        saveOnServer(null, subject, "None");
        resyncFromServer();
        String serverId = mainRow(subject)[0];

        ScheduleManager.scheduleSet = true;
        Intent intent = new Intent(context, CalendarDayView.class);
        intent.putExtra("DAY_VIEW_DATE", day);
        CalendarDayView view = Robolectric.buildActivity(CalendarDayView.class, intent).setup().get();
        assertNotNull("no progress screen", shadowOf(view).getNextStartedActivity());
        // what CalendarDayDrawView paints: dayGrid[hour][column] = "serverId\u001d...title..."
        java.lang.reflect.Field grid = CalendarDayView.class.getDeclaredField("dayGrid");
        grid.setAccessible(true);
        android.view.View screen = view.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888));
        String cells = "";
        for (int i = 0; i < 300 && !cells.contains(subject); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            screen.draw(canvas);
            cells = java.util.Arrays.deepToString((String[][]) grid.get(view));
        }
        assertTrue(cells, cells.contains(subject));

        Intent open = new Intent(context, CalendarDayEventView.class);
        open.putExtra("SELECTED_SERVERID", serverId);
        open.putExtra("SELECTED_DATE", day);
        open.putExtra("EMAIL", EMAIL);
        CalendarDayEventView event = Robolectric.buildActivity(CalendarDayEventView.class, open).setup().get();
        assertEquals(subject, ((TextView) event.findViewById(R.id.event_title)).getText().toString());
    }

    @Test
    public void anEventDeletedFromItsViewLeavesTheServer() throws Exception {
        String subject = "Cal delete " + System.nanoTime();
        saveOnServer(null, subject, "None");
        resyncFromServer();
        Intent open = new Intent(context, CalendarDayEventView.class);
        open.putExtra("SELECTED_SERVERID", mainRow(subject)[0]);
        open.putExtra("SELECTED_DATE", day);
        open.putExtra("EMAIL", EMAIL);
        CalendarDayEventView event = Robolectric.buildActivity(CalendarDayEventView.class, open).setup().get();
        shadowOf(event).clickMenuItem(2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(event.isFinishing());
        for (int i = 0; i < 300 && tempRows() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals("deletion left unsent", 0, tempRows());
        resyncFromServer();
        assertEquals(null, mainRow(subject));
    }

    @Test
    public void anEventWithAReminderArmsTheCalendarAlarm() throws Exception {
        String subject = "Cal reminder " + System.nanoTime();
        // the reminders and the event search results paint their rows white: their screens get the dark theme
        assertTrue(dark(context, com.galmeren.eas.mobile.ui.activity.calendar.CalendarReminderView.class));
        assertTrue(dark(context, com.galmeren.eas.mobile.ui.activity.calendar.SearchEventResult.class));
        // events other runs left on the server brought their reminders with the first sync: this one is the only one
        CalendarStore store = new CalendarStore(context);
        store.clearTable("DB_EAS_REMINDER" + HashUtil.keyHash());
        store.close();
        saveOnServer(null, subject, "15 mins");
        store = new CalendarStore(context);
        Cursor stored = store.queryByColumnValue("DB_EAS_REMINDER" + HashUtil.keyHash(), "TITLE", subject);
        assertEquals("reminder rows of " + subject, 1, stored.getCount());
        stored.close();
        store.close();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull("no alarm armed", alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals("CAL_REM", fired.getAction());
        assertEquals(EMAIL, fired.getStringExtra("EMAIL"));
        // 15 minutes before the 10:00 start
        Calendar due = Calendar.getInstance();
        due.setTime(new SimpleDateFormat("yyyyMMddHHmm").parse(day + "0945"));
        assertEquals(due.getTimeInMillis(), alarm.triggerAtTime);
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi") // a phone's screen: the cells fit a title
    public void theUniversalCalendarMenuOpensTheMonthGridThatDrawsTheEvent() throws Exception {
        // a day no other test uses, so its cell holds only this test's events
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, 45);
        day = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
        String subject = "Month " + System.nanoTime();
        saveOnServer(null, subject, "None");

        // the Universal calendar (the day view's item 501) offers the day view's items
        ScheduleManager.scheduleSet = true;
        Intent intent = new Intent(context, UniversalDayView.class);
        intent.putExtra("DAY_VIEW_DATE", day);
        UniversalDayView universal = Robolectric.buildActivity(UniversalDayView.class, intent).setup().get();
        Menu menu = new RoboMenu(universal);
        universal.onCreateOptionsMenu(menu);
        assertEquals(8, menu.size());
        for (int id : new int[] { 0, 1, 2, 3, 4, 5, 6, 501 }) {
            assertNotNull("menu item " + id, menu.findItem(id));
        }
        shadowOf(universal).getNextStartedActivity(); // its progress screen
        universal.onOptionsItemSelected(menu.findItem(3));
        Intent month = shadowOf(universal).getNextStartedActivity();
        assertEquals(CalendarMonthView.class.getName(), month.getComponent().getClassName());

        // Month: the grid draws the event's title (cut to the cell, "..") in its day's cell
        CalendarMonthView grid = Robolectric.buildActivity(CalendarMonthView.class, month).setup().get();
        android.view.View screen = grid.getWindow().getDecorView();
        final java.util.List<String> texts = new java.util.ArrayList<String>();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()),
                Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawText(String text, float x, float y, Paint paint) {
                texts.add(text);
                super.drawText(text, x, y, paint);
            }
        };
        boolean drawn = false;
        for (int i = 0; i < 300 && !drawn; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            texts.clear();
            screen.draw(canvas);
            for (String text : texts) {
                drawn |= text.equals(subject) || text.endsWith("..") && subject.startsWith(text.substring(0, text.length() - 2));
            }
        }
        assertTrue(texts.toString(), drawn);
    }

    @Test
    public void anInvitedAttendeeGetsTheMeetingRequest() throws Exception {
        String subject = "Cal invite " + System.nanoTime();
        Intent intent = new Intent(context, CalendarEventAddEdit.class);
        intent.putExtra("NEW_EVENT_DATE", day);
        CalendarEventAddEdit screen = Robolectric.buildActivity(CalendarEventAddEdit.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.txtCalEditSubject)).setText(subject);
        screen.findViewById(R.id.chckCalEditInvite).performClick();
        ((EditText) screen.findViewById(R.id.txtCalEditRequired)).setText("user2@example.test");
        screen.findViewById(R.id.btnCalEditSaveonServer).performClick();
        Robolectric.buildActivity(ProgressView.class, shadowOf(screen).getNextStartedActivity()).setup();
        for (int i = 0; i < 300 && tempRows() > 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals("local change left unsent", 0, tempRows());

        // user2's mailbox over IMAP: the request the screen sent
        String[] mail = {""};
        MailJobsTest.onServer("user2@example.test", "secret2", subject, found -> {
            for (Message m : found) {
                ByteArrayOutputStream raw = new ByteArrayOutputStream();
                m.writeTo(raw);
                mail[0] += raw;
            }
            return mail[0].contains("METHOD:REQUEST");
        });
        assertTrue(subject + " did not reach user2: " + mail[0], mail[0].contains("METHOD:REQUEST"));

        // the server's event, as its CalDAV copy (named by the server id) holds it, unfolded
        HttpURLConnection dav = (HttpURLConnection) new URL("http://127.0.0.1:8080/SOGo/dav/" + EMAIL
                + "/Calendar/personal/" + mainRow(subject)[0] + ".ics").openConnection();
        dav.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString((EMAIL + ":secret1").getBytes()));
        String ics = new Scanner(dav.getInputStream(), "UTF-8").useDelimiter("\\A").next().replace("\r\n ", "");
        assertTrue(ics, ics.contains(":mailto:user2@example.test\r\n"));
    }

    @Test
    public void aTimeZoneChangeKeepsTheReminderAtItsInstant() throws Exception {
        String subject = "Cal zone " + System.nanoTime();
        saveOnServer(null, subject, "15 mins");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        long due = alarms.peekNextScheduledAlarm().triggerAtTime;
        listAccount();
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        try {
            // the device moves to India: the system's broadcast through the program's receiver to PingService
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() != null) {
            }
            java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
            new com.galmeren.eas.mobile.service.Schedulereceiver().onReceive(context, new Intent(Intent.ACTION_TIMEZONE_CHANGED));
            Robolectric.buildService(com.galmeren.eas.mobile.service.PingService.class,
                    shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
            // the reset runs on a thread of its own: begun once the zone data is India's, ended when that thread is
            for (int i = 0; i < 600 && !ScheduleManager.scheduleText.contains("India"); i++) {
                Thread.sleep(100);
            }
            assertTrue("the reset ran", ScheduleManager.scheduleText.contains("India"));
            for (int i = 0; i < 600 && Thread.getAllStackTraces().values().stream().anyMatch(t -> java.util.Arrays.stream(t)
                    .anyMatch(f -> f.getClassName().endsWith("CalendarResetTask"))); i++) {
                Thread.sleep(100);
            }
            CalendarStore store = new CalendarStore(context);
            Cursor stored = store.queryByColumnValue("DB_EAS_REMINDER" + HashUtil.keyHash(), "TITLE", subject);
            assertEquals("the one-off event keeps its reminder", 1, stored.getCount());
            stored.close();
            store.close();
            assertEquals("the same instant", due, alarms.peekNextScheduledAlarm().triggerAtTime);
        } finally {
            java.util.TimeZone.setDefault(zone);
            // the zone data of a new process, built again on first use
            TimeZoneHelper.instance = null;
            ScheduleManager.hourList = null;
            ScheduleManager.scheduleText = "";
            ScheduleManager.startHour = 0;
            ScheduleManager.endHour = 0;
        }
    }

    @Test
    public void aWeekdaySeriesOfTenShowsAllTenWeekdays() throws Exception {
        String subject = "Cal weekdays " + System.nanoTime();
        // a Monday past tomorrow: daily on weekdays (mask 62), 10 times, so Monday to Friday of two weeks
        String monday = mondayPastTomorrow();
        // stored as the calendar sync stores a server's event (MailSyncParser's insertEvent)
        CalendarEvent event = new CalendarEvent();
        event.setTitle(subject);
        event.setServerId("weekdays" + System.nanoTime());
        event.setTimezone(CalendarCache.lookupTimeZone(context, EMAIL));
        event.setStart(utc(monday + "1000"));
        event.setEnd(utc(monday + "1100"));
        event.setRecurrence("0");
        event.setInterval("1");
        event.setDayOfWeek("62");
        event.setOccurrences("10");
        event.setAllDay("0");
        event.setMeetingStatus("0");
        CalendarStore store = new CalendarStore(context);
        store.insertEvent(event, EMAIL);
        store.close();

        // the week and day screens' window around the second Monday: the first Monday to the third
        java.util.List<String> days = daysShownAroundSecondMonday(monday, subject);
        assertEquals(days.toString(), 10, days.size());
        assertEquals("the last on the second Friday", CalendarCache.shiftDate(monday, 11), days.get(9));
    }

    @Test
    public void aServerWeekdaySeriesWithoutIntervalShowsItsTenWeekdays() throws Exception {
        String subject = "Cal server weekdays " + System.nanoTime();
        String monday = mondayPastTomorrow();
        // put on the server by a CalDAV client: daily on weekdays, 10 times; the server's ActiveSync
        // copy then carries no Interval
        assertEquals(201, putOnServer("weekdays" + System.nanoTime(), "DTSTART:" + utc(monday + "1000") + "\r\nDTEND:"
                + utc(monday + "1100") + "\r\nRRULE:FREQ=DAILY;BYDAY=MO,TU,WE,TH,FR;COUNT=10\r\nSUMMARY:" + subject + "\r\n"));
        resyncFromServer();
        assertNotNull("the sync did not store " + subject, mainRow(subject));

        java.util.List<String> days = daysShownAroundSecondMonday(monday, subject);
        assertEquals(days.toString(), 10, days.size());
    }

    @Test
    public void anEventAddedOnTheServerShowsInTheUniversalCalendarAfterRefresh() throws Exception {
        String subject = "Cal refresh " + System.nanoTime();
        listAccount();
        ScheduleManager.scheduleSet = true;
        Intent intent = new Intent(context, UniversalDayView.class);
        intent.putExtra("DAY_VIEW_DATE", day);
        UniversalDayView universal = Robolectric.buildActivity(UniversalDayView.class, intent).setup().get();
        // the server stamps changes by the second: an event put in the second of the last sync is
        // not in the next one's answer
        Thread.sleep(1100);
        assertEquals(201, putOnServer("refresh" + System.nanoTime(), "DTSTART:" + utc(day + "1000") + "\r\nDTEND:"
                + utc(day + "1100") + "\r\nSUMMARY:" + subject + "\r\n"));
        Menu menu = new RoboMenu(universal);
        universal.onCreateOptionsMenu(menu);
        shadowOf(universal).getNextStartedActivity(); // its loading progress screen
        universal.onOptionsItemSelected(menu.findItem(1));
        // the progress screen the sync reports to
        Robolectric.buildActivity(ProgressView.class, shadowOf(universal).getNextStartedActivity()).setup();
        // the refetch after the sync loads the window the view shows, then its thread ends
        boolean shown = false;
        for (int i = 0; i < 300 && (!shown || Thread.getAllStackTraces().keySet().stream()
                .anyMatch(t -> t.getClass().getName().endsWith("UniversalDayViewDataThread"))); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            for (Object loaded : new java.util.ArrayList<Object>(CalendarCache.loadedData == null
                    ? new java.util.Vector<Object>() : CalendarCache.loadedData)) {
                shown |= subject.equals(((CalendarEvent) loaded).getTitle());
            }
        }
        assertTrue("Refresh did not bring " + subject, shown);
    }

    @Test
    public void aReminderDismissedFromTheMenuLeavesTheFiredList() throws Exception {
        listAccount();
        // two reminders that went off, as the alarm leaves them, and no other
        CalendarStore store = new CalendarStore(context);
        store.clearTable("DB_EAS_REMINDER" + HashUtil.keyHash());
        for (String id : new String[] { "first", "second" }) {
            store.saveReminder(id, "Cal fired " + id, "", utc(day + "1000"), utc(day + "1100"), 15, true, EMAIL);
            store.updateReminder("DB_EAS_REMINDER" + HashUtil.keyHash(), id, 15);
        }
        store.close();
        ScheduleManager.periodicSyncEnabled = false;
        Intent intent = new Intent(context, com.galmeren.eas.mobile.ui.activity.calendar.CalendarReminderView.class);
        intent.putExtra("EMAIL", EMAIL);
        android.app.Activity screen = Robolectric.buildActivity(
                com.galmeren.eas.mobile.ui.activity.calendar.CalendarReminderView.class, intent).setup().get();
        android.widget.ListView list = (android.widget.ListView) screen.findViewById(R.id.listEventReminder);
        assertEquals(2, list.getCount());
        // the second row selected, Dismiss from the menu, Yes
        list.setSelection(1);
        ShadowLooper.idleMainLooper();
        shadowOf(screen).clickMenuItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        list = (android.widget.ListView) screen.findViewById(R.id.listEventReminder);
        assertEquals("rows left", 1, list.getCount());
        assertEquals("first", ((android.view.View) list.getAdapter().getItem(0)).getTag());
        assertEquals("fired reminders stored", 1, rows("DB_EAS_REMINDER"));
        // Back leaves the list, which ends the reminder screen's mark for the app's next start
        screen.onKeyDown(android.view.KeyEvent.KEYCODE_BACK,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
    }
}
