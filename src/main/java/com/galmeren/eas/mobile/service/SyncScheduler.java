/*
 * Decides, for each mail account, when the next push session or periodic sync should run, and arms
 * Android alarms for it. runScheduledSync or runSyncNow loads the account's schedule rows into the
 * shared periodicSchedules array. scheduleForAccount then compares the push and periodic windows
 * with the current day and hour, and either turns push on, dispatches a sync through
 * CommandWorker, or arms the next receiver alarm. Per-account state passes between runs in the
 * static maps syncFlags, PingService.pingStates and SyncManager.syncEnabled. Sync failures are
 * told apart by exception message and lead to a retry, a settings resync or a fresh scheduling
 * pass.
 */
package com.galmeren.eas.mobile.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.PowerManager;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.PolicyValues;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.email.EmailBox;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

/**
 * There is one instance per account ID, kept in instances. Most fields are scratch state that each
 * scheduling pass overwrites, so passes for the same account on different threads would share
 * them. Of the methods here, only runSyncNow and cancelAlarm are synchronized.
 */
public final class SyncScheduler {
    /**
     * Holds whichever instance getInstance last created or fetched, for any account.
     * removeInstance does not clear it.
     */
    private static SyncScheduler uniqueInstance = null;
    /**
     * Maps account ID to its SyncScheduler. removeInstance sets the map to null once the last
     * entry is removed, and getInstance recreates it on the next call.
     */
    public static ConcurrentHashMap instances = new ConcurrentHashMap();
    Handler handler;
    /**
     * context and appContext are static and are set together from the last non-null context passed
     * to getInstance, so every instance uses the most recent one.
     */
    static Context context;
    static Context appContext;
    /**
     * Rows from the account's periodic-sync table, filled by loadPeriodicSchedules. The field is
     * static, so a load for one account replaces the array for all instances.
     * findDirectPushSchedule and findScheduleSyncSchedule read whatever was loaded last.
     */
    public static PolicyValues[] periodicSchedules = null;

    Calendar targetTime;

    /**
     * Per-address Boolean gate that the sync methods read before enqueuing work. Values are tested
     * by identity against Boolean.TRUE. This works because autoboxing true yields the cached
     * Boolean.TRUE; a value built with new Boolean(true) would not pass the test.
     */
    public static ConcurrentHashMap syncFlags = new ConcurrentHashMap();
    /**
     * When true, scheduleForAccount skips the sync it would otherwise run after arming a periodic
     * alarm. It also skips the last Inbox sync at the end hour.
     */
    public static boolean customClicked = false;
    PolicyValues dpSchedule;
    PolicyValues calendarSchedule;

    Calendar nowCalendar;
    Calendar alarmTime;
    /**
     * Indexed by Date.getDay(), where 0 is Sunday. The day lists from daysFromMask are searched
     * for these same strings.
     */
    private final String[] dayNames = {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"};
    private MailMessage currentMail = null;
    int scheduleCount = 0;
    int startHour = 0;
    int endHour = 0;
    int savedHour = 0;
    int pendingCount = 0;
    public ArrayList pendingItems = new ArrayList();
    int dayOfWeek;
    int hourOfDay;
    private LooperThread syncThread;
    /**
     * Day names for the push and periodic schedules. They are refreshed only when the schedule's
     * start hour is not -1; otherwise the list from an earlier pass stays.
     */
    Vector dpDays = new Vector();
    Vector shDays = new Vector();
    ScheduleManager syncUtils = new ScheduleManager();
    Account account = new Account();
    String collection;
    Date dt;
    /**
     * Copies of the DIRECT_PUSH and PERIODIC_SYNC settings columns, taken at the start of each
     * scheduleForAccount pass, where 1 means on.
     */
    private int directPushFlag = 0;
    private int periodicFlag = 0;
    /**
     * runSyncForAccount and syncInboxAccount reset this to 0 once their reads and dispatch finish
     * without an exception.
     */
    int retryCount = 0;

    /**
     * Package-private, so callers go through getInstance. Each instance starts its own
     * LooperThread and passes itself to it.
     */
    SyncScheduler() {
        syncThread = new LooperThread(this);
        syncThread.start();
    }

    /**
     * Returns the scheduler for accountID, creating and registering one on first use. A null
     * contextobj leaves the stored contexts unchanged. Example: a first call for one address
     * builds and stores a new instance; a second call for the same address returns that same
     * object.
     */
    public static SyncScheduler getInstance(Context contextobj, String accountID) {
        if (instances == null)
            instances = new ConcurrentHashMap();
        if (contextobj != null) {
            context = contextobj;
            appContext = contextobj;
        }
        if (instances != null && !instances.containsKey(accountID)) {
            uniqueInstance = new SyncScheduler();
            instances.put(accountID, uniqueInstance);
        } else {
            uniqueInstance = (SyncScheduler) instances.get(accountID);
        }
        return uniqueInstance;
    }

    /**
     * Returns the next whole-hour alarm for a 60, 120 or 240 minute frequency, counted from the
     * current hour. Only the hour and minute are set, so seconds and milliseconds keep their
     * current values. Example: at 14:37 with minpass 120 the hour becomes 16, giving today 16:00.
     * At 22:10 with 240 the hour is 26, which the lenient Calendar carries to 02:00 the next day.
     * Any other minpass keeps the current hour, giving a time before now that setAlarmAt will not
     * arm.
     */
    private Calendar nextAlarmTime(int minpass) {
        Calendar now = Calendar.getInstance();
        Calendar nextalarm = Calendar.getInstance();

        dt = new Date();
        int hour = dt.getHours();
        int dd = now.get(Calendar.DATE);
        int mm = now.get(Calendar.MONTH);

        nextalarm.set(Calendar.YEAR, now.get(Calendar.YEAR));
        nextalarm.set(Calendar.MONTH, now.get(Calendar.MONTH));
        nextalarm.set(Calendar.DATE, now.get(Calendar.DATE));

        // At hour 23 the next alarm is always tomorrow. roll changes one field without carrying
        // into larger ones, so the month and the year are advanced by hand on the month's last day
        // before the date is moved to the next day.
        if (hour == 23) {
            // The alarm hour on the next day: 23 plus 1, 2 or 4 hours wraps to 0, 1 or 3. An
            // unlisted minpass gives midnight.
            int tomorrow = 0;

            if (minpass == 60) {
                tomorrow = 0;
            } else if (minpass == 120) {
                tomorrow = 1;
            } else if (minpass == 240) {
                tomorrow = 3;
            }
            // roll over to the next month on its last day
            if (mm == 0 || mm == 2 || mm == 4 || mm == 6 || mm == 7 || mm == 9 || mm == 11) {
                if (dd == 31) {
                    nextalarm.roll(Calendar.MONTH, 1);
                }
            } else if (mm == 1) {
                if (dd == now.getActualMaximum(Calendar.DATE)) {
                    nextalarm.roll(Calendar.MONTH, 1);
                }
            } else if (mm == 3 || mm == 5 || mm == 8 || mm == 10) {
                if (dd == 30) {
                    nextalarm.roll(Calendar.MONTH, 1);
                }
            }
            if (mm == 11 && dd == 31) {
                nextalarm.roll(Calendar.YEAR, 1);
            }
            // Example: on 31 December the month has rolled to January, the year has rolled up, and
            // the date becomes 1, giving 1 January of the next year at the chosen hour. On other
            // days the date is dd + 1, so 14 becomes 15 in the same month.
            nextalarm.set(Calendar.DATE, dd == now.getActualMaximum(Calendar.DATE) ? 1 : dd + 1);
            nextalarm.set(Calendar.HOUR_OF_DAY, tomorrow);
            nextalarm.set(Calendar.MINUTE, 0);
        } else {
            if (minpass == 60) {
                hour = hour + 1;
            } else if (minpass == 120) {
                hour = hour + 2;
            } else if (minpass == 240) {
                hour = hour + 4;
            }
            nextalarm.set(Calendar.HOUR_OF_DAY, hour);
            nextalarm.set(Calendar.MINUTE, 0);
        }
        return nextalarm;
    }

    /**
     * Returns today's next quarter-hour or half-hour boundary for a 15 or 30 minute frequency,
     * keeping the current hour and seconds. The minute argument is the caller's reading of the
     * clock; this method does not read the minute itself. Example: minute 7 with minpass 15 gives
     * :15. Minute 52 sets MINUTE to 60, which the lenient Calendar turns into :00 of the next
     * hour. Any other minpass leaves the current minute, so the result is about now.
     */
    private Calendar alignTime(int minpass, int minute) {
        Calendar now = Calendar.getInstance();
        Calendar nextalarm = Calendar.getInstance();

        dt = new Date();
        hourOfDay = dt.getHours();

        nextalarm.set(Calendar.YEAR, now.get(Calendar.YEAR));
        nextalarm.set(Calendar.MONTH, now.get(Calendar.MONTH));
        nextalarm.set(Calendar.DATE, now.get(Calendar.DATE));

        nextalarm.set(Calendar.HOUR_OF_DAY, hourOfDay);
        if (minpass == 15) {
            if (minute < 15) {
                nextalarm.set(Calendar.MINUTE, 15);
            } else if (minute < 30) {
                nextalarm.set(Calendar.MINUTE, 30);
            } else if (minute < 45) {
                nextalarm.set(Calendar.MINUTE, 45);
            } else if (minute < 60) {
                nextalarm.set(Calendar.MINUTE, 60);
            }
        } else if (minpass == 30) {
            if (minute < 30) {
                nextalarm.set(Calendar.MINUTE, 30);
            } else if (minute < 60) {
                nextalarm.set(Calendar.MINUTE, 60);
            }
        }

        return nextalarm;
    }

    /**
     * Arms a one-off receiver alarm at one of two hours. future is today at the second hour and
     * past is today at the first; both keep the current minutes, so comparisons with now work on
     * whole hours. Example with (9, 18): at 07:30 and at 12:00 the second hour is still ahead and
     * is not the current hour, so the alarm is today 18:00. At 20:00 both hours have passed and 18
     * is not before 9, so the alarm is tomorrow 09:00.
     */
    private void scheduleBetween(int receiverStartHr, int receiverEndHr, String accountID) {
        Calendar current = Calendar.getInstance();
        Calendar future = Calendar.getInstance();
        future.set(Calendar.HOUR_OF_DAY, receiverEndHr);

        Calendar past = Calendar.getInstance();
        past.set(Calendar.HOUR_OF_DAY, receiverStartHr);

        int curHour = current.get(Calendar.HOUR_OF_DAY);

        if (current.before(future)) {
            // Reached only while the second hour is still ahead. The second hour is used unless it
            // is the current hour; in that case the first hour is tried instead, and nothing is
            // armed if that also equals the current hour.
            if (future.before(past) && curHour != receiverEndHr) {
                setDailyAlarm(receiverEndHr, accountID);
            } else if (current.before(future) && curHour != receiverEndHr) {
                setDailyAlarm(receiverEndHr, accountID);
            } else {
                if (curHour != receiverStartHr) {
                    setDailyAlarm(receiverStartHr, accountID);
                }
            }
        } else {
            new StringBuilder("current dp***********").append(current.before(past));
            if (current.before(past)) {
                if (curHour != receiverStartHr) {
                    setDailyAlarm(receiverStartHr, accountID);
                }
            } else {
                // Both hours have passed today, so the one that comes earlier on the clock gets
                // tomorrow's alarm.
                if (future.before(past)) {
                    setNextDayAlarm(receiverEndHr, accountID);
                } else {
                    setNextDayAlarm(receiverStartHr, accountID);
                }
            }
        }
    }

    /**
     * Arms the account's receiver alarm at the exact time in alarmCal, seconds included. The
     * PendingIntent uses request code 0 with the account as both type and category. So a new alarm
     * replaces any earlier one for the same account, and alarms for different accounts stay apart.
     * Afterwards alarmTime holds the current time.
     */
    private void setAlarmAt(Calendar alarmCal, String accountID) {
        Intent intervalIntent = new Intent(appContext, Schedulereceiver.class);
        intervalIntent.setType(accountID);
        intervalIntent.addCategory(accountID);
        PendingIntent alarmInterval = PendingIntent.getBroadcast(appContext, 0, intervalIntent, 0);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        long c = alarmCal.getTimeInMillis();
        alarmTime = Calendar.getInstance();
        new StringBuilder("set time :").append(c >= alarmTime.getTimeInMillis());
        // A target before now arms nothing, and any earlier alarm for the account is left as it
        // was.
        if (c >= alarmTime.getTimeInMillis()) {
            alarmManager.set(AlarmManager.RTC_WAKEUP, c, alarmInterval);
        }
        new StringBuilder("set time to reciver:").append(alarmCal);
    }

    /**
     * Arms the receiver for today at hour:00, keeping the current seconds. A time already past
     * arms nothing. Example: called at 10:20 with hour 9 it does nothing; with hour 18 it arms
     * today 18:00. Afterwards alarmTime holds the target time whether or not it was armed.
     */
    private void setDailyAlarm(int hour, String accountID) {
        nowCalendar = Calendar.getInstance();
        alarmTime = Calendar.getInstance();
        alarmTime.set(Calendar.YEAR, nowCalendar.get(Calendar.YEAR));
        alarmTime.set(Calendar.MONTH, nowCalendar.get(Calendar.MONTH));
        alarmTime.set(Calendar.DATE, nowCalendar.get(Calendar.DATE));
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, 0);
        new StringBuilder("setDBtimetoReceiver:").append(alarmTime);
        Intent intent = new Intent(appContext, Schedulereceiver.class);
        intent.setType(accountID);
        intent.addCategory(accountID);
        PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        long c = alarmTime.getTimeInMillis();
        // alarmTime briefly holds now for the past check and is set back to the target below.
        alarmTime = Calendar.getInstance();
        new StringBuilder("set time :").append(c).append(" : ").append(alarmTime.getTimeInMillis())
                .append(c >= alarmTime.getTimeInMillis());
        if (c >= alarmTime.getTimeInMillis()) {
            am.set(AlarmManager.RTC_WAKEUP, c, sender);
        }

        alarmTime.setTimeInMillis(c);
        new StringBuilder("After the DP is set: ").append(alarmTime.getTime().toString());
    }

    /**
     * Refreshes the account's settings through SyncRunner, then repeats the sync that failed.
     * minPassLength -1 selects syncInboxAccount; any other value goes to runSyncForAccount with
     * that frequency. A SyncException from the refresh clears flgAccountSettings and the account's
     * syncFlags entry; with that entry false, the repeated sync reads the account but enqueues
     * nothing. If PolicyHandler.policyUpdateRequired is set, the repeat is skipped and the flag is
     * cleared.
     */
    private void syncAccountWithRetry(Account account, final int minPassLength) {
        try {
            SyncRunner.getInstanceForKey(SyncScheduler.context, account.getEmail());
            SyncRunner.syncSettings(account, null);
        } catch (SyncException e) {
            EASSync.flgAccountSettings = false;
            syncFlags.put(account.getEmail(), false);
        }

        if (!PolicyHandler.policyUpdateRequired) {
            if (minPassLength != -1) {
                runSyncForAccount(minPassLength, account.getEmail());
            } else {
                syncInboxAccount(account.getEmail());
            }
        } else {
            PolicyHandler.policyUpdateRequired = false;
        }
    }

    /**
     * Arms the receiver for tomorrow at hour:00. add on DATE carries into month and year, so no
     * manual roll is needed as in nextAlarmTime. Seconds keep their current value. Example: at
     * 21:40 on 30 April with hour 9, the alarm is 1 May 09:00.
     */
    private void setNextDayAlarm(int hour, String accountID) {
        alarmTime = Calendar.getInstance();
        alarmTime.add(Calendar.DATE, 1);
        alarmTime.set(Calendar.HOUR_OF_DAY, hour);
        alarmTime.set(Calendar.MINUTE, 0);
        Intent intent = new Intent(appContext, Schedulereceiver.class);
        intent.setType(accountID);
        intent.addCategory(accountID);
        PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        new StringBuilder("syncalarmTOnextday:").append(alarmTime);
        long s = alarmTime.getTimeInMillis();
        alarmTime = Calendar.getInstance();
        new StringBuilder("set time :").append(s >= alarmTime.getTimeInMillis());
        if (s >= alarmTime.getTimeInMillis()) {
            am.set(AlarmManager.RTC_WAKEUP, s, sender);
        }
    }

    /**
     * Makes the same choice as scheduleBetween with the roles swapped: here the first argument is
     * the hour tested first. Callers pass the push start hour, then the periodic start hour.
     * Example with (9, 18): at 07:30 the alarm is today 09:00. At 12:00, 9 has passed and 18 is
     * ahead, so the alarm is today 18:00. At 20:00 both have passed and 9 is earlier, so the alarm
     * is tomorrow 09:00.
     */
    private void scheduleRange(int hour, int minut, String pushAccount) {
        Calendar current = Calendar.getInstance();
        Calendar future = Calendar.getInstance();
        future.set(Calendar.HOUR_OF_DAY, hour);

        Calendar past = Calendar.getInstance();
        past.set(Calendar.HOUR_OF_DAY, minut);
        new StringBuilder("......").append(future.before(past));
        int PSTART = current.get(Calendar.HOUR_OF_DAY);

        if (current.before(future)) {
            if (future.before(past) && PSTART != hour) {
                setDailyAlarm(hour, pushAccount);
            } else if (current.before(future) && PSTART != hour) {
                setDailyAlarm(hour, pushAccount);
            } else {
                if (PSTART != minut) {
                    setDailyAlarm(minut, pushAccount);
                }
            }
        } else {
            new StringBuilder("current***").append(current.before(past));
            if (current.before(past)) {
                if (PSTART != minut) {
                    setDailyAlarm(minut, pushAccount);
                }
            } else {
                if (future.before(past)) {
                    setNextDayAlarm(hour, pushAccount);
                } else {
                    setNextDayAlarm(minut, pushAccount);
                }
            }
        }
    }

    /**
     * Loads the account row and its COLLECTION setting. Then, for a frequency of 15, 30, 60, 120
     * or 240 and a TRUE syncFlags entry, it dispatches one sync for the first collection type
     * found in the order EMAIL, CONTACT, CALENDAR, TASKS. Email goes to the account's
     * CommandWorker as command 151 for Inbox; the other types call syncContacts, syncCalendar or
     * syncTasks. Loaded values go into the account field, which those three methods and later
     * passes read.
     */
    private void runSyncForAccount(int SH_minpass, final String emailAddress) {
        MailBatch mb = new MailBatch();
        mb.setHint("Inbox");
        // Resetting pendingItems here means notifyNewEmails sees only items added after this call.
        SyncManager.getInstance(emailAddress).pendingItems = new ArrayList();
        String[] tagNames = new String[1];
        String[] tagValues = new String[1];
        AccountDatabase adb = new AccountDatabase(appContext);
        SyncKeyStore ekb = new SyncKeyStore(appContext);
        Cursor curAccount1 = null;
        Cursor curSetting2 = null;
        try {
            // Each account has its own tables, named by prefix plus HashUtil.hashOf(address). If the
            // table is empty, the reads below throw, and the outer catch handles that exception by
            // its message like any other.
            curAccount1 = adb.query("DB_EAS_ACCOUNT" + HashUtil.hashOf(emailAddress));
            curAccount1.moveToFirst();
            account.setServerName(curAccount1.getString(curAccount1.getColumnIndexOrThrow("SERVER_NAME")));
            account.setSsl(curAccount1.getInt(curAccount1.getColumnIndexOrThrow("SSL")));
            account.setUsername(curAccount1.getString(curAccount1.getColumnIndexOrThrow("USERNAME")));
            account.setPassword(curAccount1.getString(curAccount1.getColumnIndexOrThrow("PASSWORD")));
            account.setDomain(curAccount1.getString(curAccount1.getColumnIndexOrThrow("DOMAIN")));
            account.setServerType(curAccount1.getString(curAccount1.getColumnIndexOrThrow("SERVER_TYPE")));
            account.setPolicy(curAccount1.getString(curAccount1.getColumnIndexOrThrow("POLICY")));
            account.setIgnoreSsl(curAccount1.getInt(curAccount1.getColumnIndexOrThrow("IGNORE_SSL")));
            account.setEmail(curAccount1.getString(curAccount1.getColumnIndexOrThrow("EMAIL")));
            account.setPin(curAccount1.getString(curAccount1.getColumnIndexOrThrow("PIN")));
            account.setConfirmPin(curAccount1.getString(curAccount1.getColumnIndexOrThrow("CONFIRM_PIN")));
            account.setAccountType(curAccount1.getShort(curAccount1.getColumnIndexOrThrow("ACCOUNT_TYPE")));
            // CONTACT_NATIVE is read in its own try because getColumnIndexOrThrow throws
            // IllegalArgumentException when the column is absent. In that case the account keeps
            // its earlier value.
            try {
                account.setContactNative(curAccount1.getInt(curAccount1.getColumnIndexOrThrow("CONTACT_NATIVE")));
            } catch (IllegalArgumentException e) {
            }
            curAccount1.close();

            curSetting2 = adb.query("DB_EAS_SETTINGS" + HashUtil.hashOf(emailAddress));
            curSetting2.moveToFirst();
            collection = curSetting2.getString(curSetting2.getColumnIndexOrThrow("COLLECTION"));
            curSetting2.close();

            new StringBuilder("Syncronise SCHEDULE_SYNC..............").append(syncFlags);
            new StringBuilder("EASSync.Manualsyncruning..").append(HashUtil.map.get(emailAddress)).append(collection);
            if (SH_minpass == 15 || SH_minpass == 30 || SH_minpass == 60 || SH_minpass == 120 || SH_minpass == 240) {
                if (syncFlags.get(emailAddress) != null && syncFlags.get(emailAddress) == Boolean.TRUE) {

                    EASSync.flgAccountSettings = true;
                    EASSync.flgRestoring = false;
                    if (collection.contains("EMAIL")) {
                        try {
                            SyncCommand sc = new SyncCommand();
                            sc.account = account;
                            sc.replyHandler = handler;
                            sc.context = appContext;
                            sc.appContext = context;
                            sc.command = 151;
                            sc.folderId = "Inbox";
                            sc.syncKey = mb.getTitle();
                            sc.callback = null;

                            CommandWorker worker = CommandWorker.getWorker(account.getEmail());
                            worker.enqueue(sc);
                        } catch (Exception e) {
                            // A key-mismatch failure while enqueuing is recorded as an ERROR tag
                            // on the Inbox entry in SyncKeyStore and handled no further. Any other
                            // message is rethrown as SyncException and reaches the outer catch.
                            if (e.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
                                tagNames[0] = "ERROR";
                                tagValues[0] = e.getMessage();
                                ekb.updateSyncKeysByName("Inbox", tagNames, tagValues, emailAddress);
                            } else {
                                throw new SyncException(e.getMessage());
                            }
                        }
                    } else if (collection.contains("CONTACT")) {
                        syncContacts();
                    } else if (collection.contains("CALENDAR")) {
                        syncCalendar();
                    } else if (collection.contains("TASKS")) {
                        syncTasks();
                    }
                }
            }

            // Reached only when every read and the dispatch finished without an exception, so the
            // network retry budget starts over.
            retryCount = 0;
        } catch (Exception ex) {
            new StringBuilder("ERROR: ").append(ex.getMessage());
            // Outcomes depend on the exact message text. A provisioning or invalid-request error
            // clears the stored policy and resyncs settings through syncAccountWithRetry, which
            // can call this method again; this method then runs once more itself. Any message not
            // listed cancels the alarm and runs the scheduling pass again through
            // cancelAndReschedule.
            if (ex.getMessage().equals("Device Provisioning required") || ex.getMessage().equals("Invalid request")) {
                account.setPolicy("");
                syncAccountWithRetry(account, SH_minpass);
                runSyncForAccount(SH_minpass, emailAddress);
                return;
            } else if (ex.getMessage().equals("Network not available, Try again later")) {
                // retryCount is an instance field shared by all sync methods and is compared
                // against 3. Once the limit is reached, this method clears ScheduleManager.scheduleChanged
                // instead of retrying.
                if (retryCount < 3) {
                    retryCount++;
                    runSyncForAccount(SH_minpass, emailAddress);
                } else {
                    ScheduleManager.scheduleChanged = false;
                }
                return;
            } else {
                cancelAndReschedule(emailAddress);
                return;
            }
        } finally {
            // The cursors are closed again here so that a read which throws part way still
            // releases them. adb and ekb are closed on every path.
            if (curAccount1 != null) {
                curAccount1.close();
            }
            if (curSetting2 != null) {
                curSetting2.close();
            }
            adb.close();
            ekb.close();
        }
    }

    // Schedules the receiver five minutes from now.
    private static void scheduleDelayedAlarm(Context ctx, String accountKey) {
        // Uses the caller's context rather than appContext, and needs no past-time check because
        // the target is always ahead. The intent has the same shape as the other receiver alarms,
        // so it replaces any pending alarm for the account.
        long triggerTime = System.currentTimeMillis() + 5 * 60 * 1000;
        Intent intent = new Intent(ctx, Schedulereceiver.class);
        intent.setType(accountKey);
        intent.addCategory(accountKey);
        PendingIntent sender = PendingIntent.getBroadcast(ctx, 0, intent, 0);

        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, triggerTime, sender);
    }

    // True when direct push covers 0-23 on every day and schedule sync covers 23-0 hourly on every day.
    private static boolean hasFullDirectPush(String emailAddress) {
        // Reloads periodicSchedules for this address first, replacing the shared array as a side
        // effect. Each loop stops at the first row of its label that passes the test and skips
        // rows of that label that fail, so one qualifying row of each kind is enough.
        boolean useDirectPush = false;
        boolean useScheduleSyncOnly = false;
        periodicSchedules = loadPeriodicSchedules(emailAddress);
        if (periodicSchedules != null) {
            for (int index = 0; index < periodicSchedules.length; index++) {
                if (periodicSchedules[index].getLabel().equals("DirectPush")) {
                    int tmpStart = periodicSchedules[index].getPolicyType();
                    int tmpEnd = periodicSchedules[index].getPolicyValue();
                    // The fields tested here are filled from the START_TIME, END_TIME, SYNC_DAYS
                    // and DAY_SELECTION columns by loadPeriodicSchedules.
                    String sync_label = periodicSchedules[index].signature;

                    if (tmpStart == 0 && tmpEnd == 23 && 127 == periodicSchedules[index].getWipeThreshold()
                            && sync_label.equals("Every")) {
                        useDirectPush = true;
                        break;
                    }
                }
            }
        }

        int periodicVectorLength = periodicSchedules != null ? periodicSchedules.length : 0;
        if (periodicSchedules != null) {
            for (int index = 0; index < periodicVectorLength; index++) {
                if (periodicSchedules[index].getLabel().equals("ScheduleSync")) {

                    int tmpStart;
                    int tmpEnd;
                    int tmpFrequency;

                    tmpStart = periodicSchedules[index].getPolicyType();
                    tmpEnd = periodicSchedules[index].getPolicyValue();
                    tmpFrequency = periodicSchedules[index].getMinPassLength();
                    String sync_label2 = periodicSchedules[index].signature;

                    if (tmpStart == 23 && tmpEnd == 0 && tmpFrequency == 60
                            && 127 == periodicSchedules[index].getWipeThreshold() && sync_label2.equals("Every")) {
                        useScheduleSyncOnly = true;
                        break;
                    }
                }
            }
        }
        if (useDirectPush && useScheduleSyncOnly) {
            return true;
        }
        return false;
    }

    /**
     * Called when hasFullDirectPush is true. It marks push as active for the account and arms a
     * CALL_PING broadcast one minute from now. All three flags are first set false, then
     * pingStates and syncEnabled are set true again. syncFlags stays false, so the periodic sync
     * methods enqueue nothing while push is on.
     */
    private void setDpAlarmNow(String accountKey) {
        syncFlags.put(accountKey, false);
        PingService.pingStates.put(accountKey, false);
        SyncManager.syncEnabled.put(accountKey, false);
        dpSchedule = new PolicyValues();
        dpSchedule = findDirectPushSchedule();

        alarmTime = Calendar.getInstance();
        nowCalendar = Calendar.getInstance();
        int dpStartHour = dpSchedule.getPolicyType();

        new StringBuilder("current time to set..").append(nowCalendar);
        Vector ph = new Vector();
        if (dpStartHour != -1) {
            ph = ScheduleManager.hourRange(dpSchedule.getPolicyType(), dpSchedule.getPolicyValue());
            dpDays = syncUtils.daysFromMask(dpSchedule.getWipeThreshold());
        }

        dt = new Date();
        dayOfWeek = dt.getDay();
        hourOfDay = dt.getHours();
        new StringBuilder("hours").append(ph);
        new StringBuilder("dpDays").append(dpDays);
        new StringBuilder("dayTime").append(hourOfDay);
        try {
            PingService.pingStates.put(accountKey, true);
            SyncManager.syncEnabled.put(accountKey, true);
            syncFlags.put(accountKey, false);
            setAlarmOneMinute(accountKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * This is the only place in this class that turns syncFlags on. It does so only while
     * ScheduleManager.scheduleChanged is set and HashUtil.map holds null or FALSE for the account;
     * otherwise the flag is left as it was. The sync methods do nothing unless the flag is TRUE.
     */
    private void markReceiverSync(String accountKey) {
        dt = new Date();
        new StringBuilder("EASSync.Manualsyncruning....").append(HashUtil.map.get(accountKey));
        new StringBuilder("receiverSyncSchedule").append(ScheduleManager.scheduleChanged);
        if (ScheduleManager.scheduleChanged
                && (HashUtil.map.get(accountKey) == null || HashUtil.map.get(accountKey) == Boolean.FALSE)) {
            syncFlags.put(accountKey, true);
        }
    }

    /**
     * Arms a CALL_PING broadcast to Schedulereceiver one minute after the time already in
     * alarmTime, so callers must set alarmTime first; setDpAlarmNow and scheduleForAccount set it
     * to now. There is no past check. The extra action makes this PendingIntent differ from the
     * plain receiver alarms, so it neither replaces them nor is removed by cancelAlarm.
     */
    private void setAlarmOneMinute(String accountKey) {
        nowCalendar = Calendar.getInstance();

        new StringBuilder("setDBtimetoReceiver:").append(alarmTime);
        Intent intent = new Intent(appContext, Schedulereceiver.class);
        intent.setAction("CALL_PING");
        intent.setType(accountKey);
        intent.addCategory(accountKey);
        PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        long c = alarmTime.getTimeInMillis() + (60 * 1000);
        am.set(AlarmManager.RTC_WAKEUP, c, sender);

        alarmTime.setTimeInMillis(c);
        new StringBuilder("After the DP is set: ").append(alarmTime.getTime().toString());
    }

    /**
     * Returns the first DirectPush row in periodicSchedules as that same object, not a copy, and
     * records its start and end hours in startHour and endHour. With no such row, or nothing
     * loaded, it returns a fresh PolicyValues. Callers compare the returned start hour with -1 to
     * tell whether a schedule exists.
     */
    private PolicyValues findDirectPushSchedule() {
        PolicyValues dpSchedule = new PolicyValues();
        if (periodicSchedules != null) {
            scheduleCount = periodicSchedules.length;
            for (int index = 0; index < scheduleCount; index++) {
                if (periodicSchedules[index].getLabel().equals("DirectPush")) {
                    dpSchedule = new PolicyValues();
                    startHour = periodicSchedules[index].getPolicyType();
                    endHour = periodicSchedules[index].getPolicyValue();
                    return periodicSchedules[index];
                }
            }
            return dpSchedule;
        } else
            return dpSchedule;
    }

    /**
     * Runs the same search for the first ScheduleSync row; unlike the push search, it records no
     * hours.
     */
    private PolicyValues findScheduleSyncSchedule() {
        PolicyValues shSchedule = new PolicyValues();
        if (periodicSchedules != null) {
            scheduleCount = periodicSchedules.length;
            for (int index = 0; index < scheduleCount; index++) {
                if (periodicSchedules[index].getLabel().equals("ScheduleSync")) {
                    return periodicSchedules[index];
                }
            }
            return shSchedule;
        } else
            return shSchedule;
    }

    /**
     * Cancels the account's pending receiver alarm, then runs a full scheduling pass through
     * runSyncNow. That pass can lead back into the sync methods and so into this method again.
     */
    private void cancelAndReschedule(String emailAddress) {
        cancelAlarm(emailAddress);
        runSyncNow(emailAddress);
    }

    /**
     * Works like runSyncForAccount but without the frequency check: with a TRUE syncFlags entry it
     * dispatches one sync for the account's collection. It reads fewer columns, so IGNORE_SSL, PIN
     * and CONFIRM_PIN keep whatever the account field held before. collection is a local here, so
     * the field of that name is left unchanged. Email enqueue failures go to handleSyncError
     * instead of being rethrown.
     */
    private void syncInboxAccount(String emailAddress) {

        MailBatch mb = new MailBatch();
        mb.setHint("Inbox");
        SyncManager.getInstance(emailAddress).pendingItems = new ArrayList();
        AccountDatabase adb = new AccountDatabase(appContext);
        SyncKeyStore ekb = new SyncKeyStore(appContext);
        Cursor curAccount1 = null;
        Cursor curSetting2 = null;
        try {
            curAccount1 = adb.query("DB_EAS_ACCOUNT" + HashUtil.hashOf(emailAddress));
            curAccount1.moveToFirst();
            account.setServerName(curAccount1.getString(curAccount1.getColumnIndexOrThrow("SERVER_NAME")));
            account.setSsl(curAccount1.getInt(curAccount1.getColumnIndexOrThrow("SSL")));
            account.setUsername(curAccount1.getString(curAccount1.getColumnIndexOrThrow("USERNAME")));
            account.setPassword(curAccount1.getString(curAccount1.getColumnIndexOrThrow("PASSWORD")));
            account.setDomain(curAccount1.getString(curAccount1.getColumnIndexOrThrow("DOMAIN")));
            account.setServerType(curAccount1.getString(curAccount1.getColumnIndexOrThrow("SERVER_TYPE")));
            account.setPolicy(curAccount1.getString(curAccount1.getColumnIndexOrThrow("POLICY")));
            account.setEmail(curAccount1.getString(curAccount1.getColumnIndexOrThrow("EMAIL")));
            account.setAccountType(curAccount1.getShort(curAccount1.getColumnIndexOrThrow("ACCOUNT_TYPE")));
            try {
                account.setContactNative(curAccount1.getInt(curAccount1.getColumnIndexOrThrow("CONTACT_NATIVE")));
            } catch (IllegalArgumentException e) {
            }
            curAccount1.close();

            curSetting2 = adb.query("DB_EAS_SETTINGS" + HashUtil.hashOf(emailAddress));
            curSetting2.moveToFirst();
            String collection = curSetting2.getString(curSetting2.getColumnIndexOrThrow("COLLECTION"));
            curSetting2.close();
            if (syncFlags.get(emailAddress) != null && syncFlags.get(emailAddress) == Boolean.TRUE) {
                EASSync.flgAccountSettings = true;
                EASSync.flgRestoring = false;
                if (syncFlags.get(emailAddress) != null && syncFlags.get(emailAddress) == Boolean.TRUE) {
                    EASSync.flgAccountSettings = true;
                    EASSync.flgRestoring = false;
                    if (collection.contains("EMAIL")) {
                        try {
                            SyncCommand sc = new SyncCommand();
                            sc.account = account;
                            sc.replyHandler = handler;
                            sc.context = appContext;
                            sc.appContext = context;
                            sc.command = 151;
                            sc.folderId = "Inbox";
                            sc.syncKey = mb.getTitle();
                            sc.callback = null;

                            CommandWorker worker = CommandWorker.getWorker(account.getEmail());
                            worker.enqueue(sc);

                        } catch (Exception e) {
                            handleSyncError(ekb, "Inbox", e.getMessage(), account.getEmail());
                        }
                    } else if (collection.contains("CONTACT")) {
                        syncContacts();
                    } else if (collection.contains("CALENDAR")) {
                        syncCalendar();
                    } else if (collection.contains("TASKS")) {
                        syncTasks();
                    }
                }
            }
            retryCount = 0;
        } catch (Exception ex) {
            // On the provisioning path, syncAccountWithRetry gets -1, so its repeat comes back
            // through this method rather than runSyncForAccount.
            if (ex.getMessage().equals("Device Provisioning required") || ex.getMessage().equals("Invalid request")) {
                account.setPolicy("");
                syncAccountWithRetry(account, -1);
                syncInboxAccount(emailAddress);
            } else if (ex.getMessage().equals("Network not available, Try again later")) {
                if (retryCount < 3) {
                    retryCount++;
                    syncInboxAccount(emailAddress);
                } else {
                    // Here the network retry limit leads to cancel-and-reschedule, whereas
                    // runSyncForAccount clears ScheduleManager.scheduleChanged instead.
                    cancelAndReschedule(emailAddress);
                }
                return;

            } else {
                cancelAndReschedule(emailAddress);
                return;
            }

        } finally {
            if (curAccount1 != null) {
                curAccount1.close();
            }
            if (curSetting2 != null) {
                curSetting2.close();
            }
            adb.close();
            ekb.close();
        }
    }

    /**
     * Push-only scheduling for when scheduleForAccount found push not running now. On a push day
     * inside the window, before the end hour, it marks push active and arms the receiver at
     * today's end hour, or at tomorrow's start hour when start equals end. Before today's start
     * hour it either starts PingService at once or re-arms five minutes out. On other days, or
     * once the window has passed, it turns push off and arms tomorrow's start through
     * setNextDayDp.
     */
    private void scheduleWithWakeLock(String accountKey) {
        dpSchedule = new PolicyValues();
        syncFlags.put(accountKey, false);
        dpSchedule = findDirectPushSchedule();
        alarmTime = Calendar.getInstance();
        nowCalendar = Calendar.getInstance();
        int dpStartHour = 0;
        int dpEndHour = 0;
        dpStartHour = dpSchedule.getPolicyType();
        dpEndHour = dpSchedule.getPolicyValue();
        Vector ph = new Vector();
        if (dpStartHour != -1) {
            ph = ScheduleManager.hourRange(dpSchedule.getPolicyType(), dpSchedule.getPolicyValue());
            dpDays = syncUtils.daysFromMask(dpSchedule.getWipeThreshold());
        }
        dt = new Date();
        dayOfWeek = dt.getDay();
        hourOfDay = dt.getHours();
        String dayName = dayNames[dt.getDay()];

        if (dpDays.size() > 0 && dpDays.contains(dayName) && dpStartHour != -1) {
            if ((ph.contains(hourOfDay) && hourOfDay != dpEndHour)) {

                try {
                    PingService.pingStates.put(accountKey, true);
                    SyncManager.syncEnabled.put(accountKey, true);
                    if (dpStartHour != dpEndHour) {
                        Intent intent = new Intent(appContext, Schedulereceiver.class);
                        intent.setType(accountKey);
                        intent.addCategory(accountKey);
                        PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, intent, 0);
                        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                        // Only the hour is changed, so the alarm keeps the current minutes and
                        // seconds, and it is armed without a past check.
                        alarmTime.set(Calendar.HOUR_OF_DAY, dpEndHour);
                        am.set(AlarmManager.RTC_WAKEUP, alarmTime.getTimeInMillis(), sender);
                    } else {
                        alarmTime = Calendar.getInstance();
                        alarmTime.add(Calendar.DATE, 1);
                        alarmTime.set(Calendar.HOUR_OF_DAY, dpStartHour);
                        Intent intent = new Intent(appContext, Schedulereceiver.class);
                        intent.setType(accountKey);
                        intent.addCategory(accountKey);
                        PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, intent, 0);
                        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                        long s = alarmTime.getTimeInMillis();
                        alarmTime = Calendar.getInstance();
                        new StringBuilder("set time :").append(s >= alarmTime.getTimeInMillis());
                        if (s >= alarmTime.getTimeInMillis()) {
                            am.set(AlarmManager.RTC_WAKEUP, s, sender);
                        }
                        new StringBuilder("Setdptonextday..").append(alarmTime).append("dp ::").append(SyncManager.syncEnabled);
                    }
                    new StringBuilder("dpstart final@@@@...").append(alarmTime);
                } catch (Exception e) {

                }
            } else {

                syncFlags.put(accountKey, false);
                PingService.pingStates.put(accountKey, false);
                SyncManager.syncEnabled.put(accountKey, false);

                Calendar current = Calendar.getInstance();
                Calendar future = Calendar.getInstance();
                future.set(Calendar.HOUR_OF_DAY, dpStartHour);

                new StringBuilder("future").append(current.before(future));
                // future keeps the current minutes, so this holds when the current hour is before
                // the start hour. Example: start 9 at 07:45 compares against 09:45 and holds.
                if (current.before(future) && hourOfDay != dpEndHour) {

                    syncFlags.put(accountKey, false);
                    PingService.pingStates.put(accountKey, false);
                    SyncManager.syncEnabled.put(accountKey, false);
                    alarmTime = Calendar.getInstance();
                    alarmTime.set(Calendar.HOUR_OF_DAY, dpStartHour);
                    alarmTime.set(Calendar.MINUTE, 0);
                    Intent intent = new Intent(appContext, Schedulereceiver.class);
                    intent.setType(accountKey);
                    PendingIntent.getBroadcast(appContext, 0, intent, 0);
                    appContext.getSystemService(Context.ALARM_SERVICE);
                    long c = alarmTime.getTimeInMillis();
                    alarmTime = Calendar.getInstance();
                    new StringBuilder("set time :").append(c >= alarmTime.getTimeInMillis());
                    if (c >= alarmTime.getTimeInMillis()) {
                        // keep the CPU awake while the push service is started
                        PowerManager powerManager = (PowerManager) appContext.getSystemService(Context.POWER_SERVICE);
                        PowerManager.WakeLock wakeLock =
                                powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync SSTAG");
                        long exply_trigger = System.currentTimeMillis() + 5 * 60 * 1000;
                        wakeLock.acquire(exply_trigger);
                        try {
                            // If push is already enabled, or HashUtil.map holds TRUE for the
                            // account, the receiver is re-armed five minutes out instead of
                            // starting PingService.
                            if (SyncManager.syncEnabled.get(accountKey) != null
                                    && SyncManager.syncEnabled.get(accountKey) == Boolean.TRUE) {
                                scheduleDelayedAlarm(appContext, accountKey);
                            } else {
                                if (HashUtil.map.get(accountKey) == null
                                        || HashUtil.map.get(accountKey) == Boolean.FALSE) {
                                    Intent service = new Intent();
                                    service.setClass(appContext, PingService.class);
                                    service.putExtra("EMAIL", accountKey);
                                    EASSync.flgAllowed = true;
                                    service.setAction("CALL_PING");
                                    appContext.startService(service);
                                } else {
                                    scheduleDelayedAlarm(appContext, accountKey);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            wakeLock.release();
                        }
                    }
                    new StringBuilder("setdptoToday..").append(alarmTime).append("dp ::").append(SyncManager.syncEnabled);
                } else {
                    setNextDayDp(dpStartHour, accountKey);
                }
            }
        } else {
            setNextDayDp(dpStartHour, accountKey);
        }
    }

    /**
     * Reads every row of the account's periodic-sync table into a new array sized by the row
     * count; an empty table gives a zero-length array. If the query fails the result is null. If a
     * column read fails part way, the array is returned with the later slots still null. The
     * method is static and uses the static appContext, so it needs no instance.
     */
    private static PolicyValues[] loadPeriodicSchedules(String accountID) {

        PolicyValues periodicSchedules[] = null;
        AccountDatabase apdb = new AccountDatabase(appContext);
        Cursor curPeriodicSync = null;
        try {
            curPeriodicSync = apdb.query("DB_EAS_PERIODIC_SYNC" + HashUtil.hashOf(accountID));
            int psCount = curPeriodicSync.getCount();
            periodicSchedules = new PolicyValues[psCount];

            if (curPeriodicSync.moveToFirst()) {
                int sCount = 0;
                do {
                    // Column-to-field mapping that the rest of the class relies on: KEY to
                    // frequencyValue; SYNC_TYPE to the label compared with DirectPush and
                    // ScheduleSync; START_TIME and END_TIME to policy type and value; SYNC_DAYS to
                    // the wipe threshold; FREQUENCY to the minimum pass length; ISACTIVE to
                    // frequencyType; DAY_SELECTION to signature.
                    periodicSchedules[sCount] = new PolicyValues();
                    periodicSchedules[sCount].frequencyValue = curPeriodicSync.getInt(curPeriodicSync.getColumnIndexOrThrow("KEY"));
                    periodicSchedules[sCount].setLabel(curPeriodicSync.getString(curPeriodicSync.getColumnIndexOrThrow("SYNC_TYPE")));
                    periodicSchedules[sCount].setPolicyType(curPeriodicSync.getInt(curPeriodicSync.getColumnIndexOrThrow("START_TIME")));
                    periodicSchedules[sCount].setPolicyValue(curPeriodicSync.getInt(curPeriodicSync.getColumnIndexOrThrow("END_TIME")));
                    periodicSchedules[sCount].setWipeThreshold(curPeriodicSync.getInt(curPeriodicSync.getColumnIndexOrThrow("SYNC_DAYS")));
                    periodicSchedules[sCount].setMinPassLength(curPeriodicSync.getInt(curPeriodicSync.getColumnIndexOrThrow("FREQUENCY")));
                    periodicSchedules[sCount].frequencyType = curPeriodicSync.getInt(curPeriodicSync.getColumnIndexOrThrow("ISACTIVE"));
                    periodicSchedules[sCount].signature = curPeriodicSync.getString(curPeriodicSync.getColumnIndexOrThrow("DAY_SELECTION"));
                    sCount++;
                } while (curPeriodicSync.moveToNext());
            }

            curPeriodicSync.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (curPeriodicSync != null) {
                curPeriodicSync.close();
            }
            apdb.close();
        }
        return periodicSchedules;
    }

    /**
     * Maps a failure message from an Inbox dispatch to an action. A key mismatch with a non-empty
     * item name records an ERROR tag for that item; because that message matches none of the later
     * tests, it then also cancels the alarm and reschedules. Provisioning or invalid-request
     * errors clear the policy and resync. Network errors retry syncInboxAccount up to three times,
     * sharing retryCount with the other methods, then cancel and reschedule.
     */
    public final void handleSyncError(SyncKeyStore ekb, String itemName, String itemStatus, String emailAddress) {
        String[] tagNames = new String[1];
        String[] tagValues = new String[1];
        if (itemName.length() > 0 && itemStatus.equals("Synchronization key mismatch or invalid synchronization key")) {
            tagNames[0] = "ERROR";
            tagValues[0] = itemStatus;
            ekb.updateSyncKeysByName(itemName, tagNames, tagValues, emailAddress);
        }
        if (itemStatus.equals("Device Provisioning required") || itemStatus.equals("Invalid request")) {
            account.setPolicy("");
            account.setPolicy("");
            syncAccountWithRetry(account, -1);
            syncInboxAccount(emailAddress);
        } else if (itemStatus.equals("Network not available, Try again later")) {
            if (retryCount < 3) {
                retryCount++;
                syncInboxAccount(emailAddress);
            } else {
                cancelAndReschedule(emailAddress);
            }
        } else {
            cancelAndReschedule(emailAddress);
        }
    }

    /**
     * Enqueues command 154 for the address in the account field when its syncFlags entry is TRUE.
     * The account must already be loaded by runSyncForAccount or syncInboxAccount.
     * flgAccountSettings is set before the dispatch and cleared after it, but a rethrown
     * SyncException skips the clearing.
     */
    final void syncContacts() throws SyncException {

        SyncKeyStore ekb = new SyncKeyStore(context);
        MailDatabase2 mdb = new MailDatabase2(context);

        try {
            String[] tagNames = new String[1];
            String[] tagValues = new String[1];
            EASSync.flgAccountSettings = true;
            EASSync.flgRestoring = false;
            try {
                if (syncFlags.get(account.getEmail()) != null && syncFlags.get(account.getEmail()) == Boolean.TRUE) {

                    SyncCommand sc = new SyncCommand();
                    sc.account = account;
                    sc.replyHandler = handler;
                    sc.context = context;
                    sc.appContext = context;
                    sc.command = 154;

                    CommandWorker worker = CommandWorker.getWorker(account.getEmail());
                    worker.enqueue(sc);
                }

            } catch (Exception e) {
                // A key mismatch is recorded as an ERROR tag on the Contacts entry and handled no
                // further. Other messages go back to the calling method's catch, which acts on
                // their text.
                if (e.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
                    tagNames[0] = "ERROR";
                    tagValues[0] = e.getMessage();
                    ekb.updateSyncKeysByName("Contacts", tagNames, tagValues, account.getEmail());
                } else {
                    throw new SyncException(e.getMessage());
                }
            }
            EASSync.flgAccountSettings = false;
        } finally {
            ekb.close();
            mdb.close();
        }
    }

    /**
     * Turns push and scheduled sync off for the account and arms the receiver for tomorrow at
     * dpStartHour. Unlike setNextDayAlarm it does not set the minute, so the alarm keeps the
     * current minute and seconds. Example: at 19:25 with start 8, the alarm is tomorrow 08:25.
     */
    private void setNextDayDp(int dpStartHour, String accountKey) {
        PingService.pingStates.put(accountKey, false);
        SyncManager.syncEnabled.put(accountKey, false);
        syncFlags.put(accountKey, false);

        alarmTime = Calendar.getInstance();
        alarmTime.add(Calendar.DATE, 1);
        alarmTime.set(Calendar.HOUR_OF_DAY, dpStartHour);
        Intent intent = new Intent(appContext, Schedulereceiver.class);
        intent.setType(accountKey);
        intent.addCategory(accountKey);
        PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        long s = alarmTime.getTimeInMillis();
        alarmTime = Calendar.getInstance();
        new StringBuilder("set time :").append(s >= alarmTime.getTimeInMillis());
        if (s >= alarmTime.getTimeInMillis()) {
            am.set(AlarmManager.RTC_WAKEUP, s, sender);
        }
        new StringBuilder("Setdptonextday..").append(alarmTime).append("dp ::").append(SyncManager.syncEnabled);
    }

    /**
     * Works the same as syncContacts, with command 156 and the Calendar entry for mismatches. It
     * clears flgAccountSettings afterwards but does not set it first.
     */
    final void syncCalendar() throws SyncException {

        SyncKeyStore ekb = new SyncKeyStore(context);
        MailDatabase2 mdb = new MailDatabase2(context);
        try {
            String[] tagNames = new String[1];
            String[] tagValues = new String[1];
            try {
                if (syncFlags.get(account.getEmail()) != null && syncFlags.get(account.getEmail()) == Boolean.TRUE) {

                    SyncCommand sc = new SyncCommand();
                    sc.account = account;
                    sc.replyHandler = handler;
                    sc.context = context;
                    sc.appContext = context;
                    sc.command = 156;

                    CommandWorker worker = CommandWorker.getWorker(account.getEmail());
                    worker.enqueue(sc);
                }
            } catch (Exception e) {

                if (e.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
                    tagNames[0] = "ERROR";
                    tagValues[0] = e.getMessage();
                    ekb.updateSyncKeysByName("Calendar", tagNames, tagValues, account.getEmail());
                } else {
                    throw new SyncException(e.getMessage());
                }
            }
            EASSync.flgAccountSettings = false;
        } finally {
            ekb.close();
            mdb.close();
        }
    }

    /**
     * Drops the scheduler for accountID; alarms already armed for that account stay with
     * AlarmManager. When the map empties it is set to null, and getInstance creates a new one on
     * the next call.
     */
    public static void removeInstance(String accountID) {
        if (instances != null && accountID != null) {
            instances.remove(accountID);
            if (instances.size() == 0)
                instances = null;
        }
    }

    /**
     * Works the same as syncContacts, with command 158 and the Tasks entry for mismatches. It
     * leaves flgAccountSettings untouched.
     */
    final void syncTasks() throws SyncException {

        SyncKeyStore ekb = new SyncKeyStore(context);
        MailDatabase2 mdb = new MailDatabase2(context);
        try {
            String[] tagNames = new String[1];
            String[] tagValues = new String[1];
            try {
                if (syncFlags.get(account.getEmail()) != null && syncFlags.get(account.getEmail()) == Boolean.TRUE) {

                    SyncCommand sc = new SyncCommand();
                    sc.account = account;
                    sc.replyHandler = handler;
                    sc.context = context;
                    sc.appContext = context;
                    sc.command = 158;

                    CommandWorker worker = CommandWorker.getWorker(account.getEmail());
                    worker.enqueue(sc);
                }
            } catch (Exception e) {

                if (e.getMessage().equals("Synchronization key mismatch or invalid synchronization key")) {
                    tagNames[0] = "ERROR";
                    tagValues[0] = e.getMessage();
                    ekb.updateSyncKeysByName("Tasks", tagNames, tagValues, account.getEmail());
                } else {
                    throw new SyncException(e.getMessage());
                }
            }

        } finally {
            ekb.close();
            mdb.close();
        }
    }

    /**
     * The central decision for one account, using the periodicSchedules the caller has already
     * loaded. It reads the DIRECT_PUSH and PERIODIC_SYNC settings and takes one of three paths:
     * both on, periodic only, or push only. With both off, nothing is armed. Each path ends by
     * turning push on, running a periodic sync, or arming the next receiver alarm. Exceptions are
     * printed and swallowed, so a pass that throws simply stops where it was.
     */
    private void scheduleForAccount(String accountKey) {

        int dpStartHour = 0;
        int dpEndHour = 0;

        AccountDatabase apdb = new AccountDatabase(appContext);
        try {

            Cursor curSetting = apdb.query("DB_EAS_SETTINGS" + HashUtil.hashOf(accountKey));
            curSetting.moveToFirst();
            directPushFlag = curSetting.getInt(curSetting.getColumnIndexOrThrow("DIRECT_PUSH"));
            periodicFlag = curSetting.getInt(curSetting.getColumnIndexOrThrow("PERIODIC_SYNC"));
            curSetting.close();
            new StringBuilder("iDP: ").append(directPushFlag);
            new StringBuilder("iSH: ").append(periodicFlag);
            if (directPushFlag == 1 && periodicFlag == 1) {
                // With both switches on, a whole-week push schedule takes over at once. Otherwise
                // the push and periodic windows are compared with the current day and hour.
                boolean AllowedDirectPush = hasFullDirectPush(accountKey);
                new StringBuilder("receiver::::: ").append(ScheduleManager.scheduleChanged);
                if (AllowedDirectPush) {
                    setDpAlarmNow(accountKey);
                } else {
                    syncFlags.put(accountKey, false);
                    PingService.pingStates.put(accountKey, false);
                    SyncManager.syncEnabled.put(accountKey, false);
                    dpSchedule = new PolicyValues();
                    dpSchedule = findDirectPushSchedule();

                    alarmTime = Calendar.getInstance();
                    nowCalendar = Calendar.getInstance();
                    int dpStartHour1 = 0;
                    int dpEndHour1 = 0;
                    int shStartHour = 0;
                    int shEndHour = 0;
                    dpStartHour1 = dpSchedule.getPolicyType();
                    dpEndHour1 = dpSchedule.getPolicyValue();
                    new StringBuilder("dp start time..").append(dpSchedule.getPolicyType());
                    new StringBuilder("dp end time..").append(dpSchedule.getPolicyValue());
                    new StringBuilder("sync days end time..").append(dpSchedule.getWipeThreshold());
                    Vector ph = new Vector();
                    if (dpStartHour1 != -1) {
                        ph = ScheduleManager.hourRange(dpSchedule.getPolicyType(), dpSchedule.getPolicyValue());
                        dpDays = syncUtils.daysFromMask(dpSchedule.getWipeThreshold());
                    }

                    dt = new Date();
                    dayOfWeek = dt.getDay();
                    hourOfDay = dt.getHours();
                    int minute = dt.getMinutes();
                    String dayName = dayNames[dt.getDay()];

                    new StringBuilder("hours").append(ph);
                    new StringBuilder("dpDays").append(dpDays);
                    new StringBuilder("dayTime").append(hourOfDay);

                    PolicyValues shSchedule = new PolicyValues();
                    shSchedule = findScheduleSyncSchedule();

                    shStartHour = shSchedule.getPolicyType();
                    shEndHour = shSchedule.getPolicyValue();

                    Vector shHours = new Vector();
                    if (shStartHour != -1) {
                        shHours = ScheduleManager.hourRange(shSchedule.getPolicyType(), shSchedule.getPolicyValue());
                        shDays = syncUtils.daysFromMask(shSchedule.getWipeThreshold());
                    }

                    new StringBuilder("sh hours").append(shHours);
                    new StringBuilder("sh shDays").append(shDays);

                    // sync is true when the current hour is in the push hours and is either the
                    // start hour or before the end hour. Example for push 8 to 18: hours 8 and 17
                    // give true, hour 18 gives false.
                    if (dpDays.size() > 0 && dpDays.contains(dayName) && dpStartHour1 != -1) {
                        boolean sync = false;
                        if (ph.contains(hourOfDay) && hourOfDay == dpStartHour1)
                            sync = true;
                        else if (ph.contains(hourOfDay) && hourOfDay < dpEndHour1)
                            sync = true;
                        if ((ph.contains(hourOfDay) && sync)) {
                            try {
                                PingService.pingStates.put(accountKey, true);
                                SyncManager.syncEnabled.put(accountKey, true);
                                syncFlags.put(accountKey, false);
                                // Any pending receiver alarm is cancelled before push starts. If
                                // today's end hour is still ahead, a CALL_PING broadcast follows
                                // in one minute; otherwise the next receiver alarm is tomorrow at
                                // the push start.
                                cancelAlarm(accountKey);
                                Calendar today = Calendar.getInstance();
                                Calendar future = Calendar.getInstance();
                                future.set(Calendar.HOUR_OF_DAY, dpEndHour1);
                                if (today.before(future)) {
                                    setAlarmOneMinute(accountKey);
                                } else {
                                    setNextDayAlarm(dpStartHour1, accountKey);
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            PingService.pingStates.put(accountKey, false);
                            SyncManager.syncEnabled.put(accountKey, false);
                            // A push day but outside the push window, so the periodic schedule is
                            // tried for today. If that does not apply either, scheduleRange picks
                            // the alarm hour from the push and periodic start hours.
                            if (shDays.size() > 0 && shDays.contains(dayName) && shStartHour != -1) {

                                if (shHours.contains(hourOfDay) && hourOfDay != shEndHour) {
                                    // markReceiverSync may set the syncFlags gate, and
                                    // runSyncForAccount enqueues work only if it did.
                                    markReceiverSync(accountKey);
                                    PingService.pingStates.put(accountKey, false);
                                    SyncManager.syncEnabled.put(accountKey, false);

                                    // The periodic frequency sets the next alarm: 15 or 30 align
                                    // to the next quarter or half hour, and 60, 120 or 240 to a
                                    // whole hour. Any other value leaves targetTime as an earlier
                                    // pass set it.
                                    int min = shSchedule.getMinPassLength();
                                    if (min == 15 || min == 30) {
                                        targetTime = alignTime(min, minute);
                                    } else if (min == 60 || min == 120 || min == 240) {
                                        targetTime = nextAlarmTime(min);
                                    }

                                    if (hourOfDay != shEndHour) {
                                        // The alarm is armed before the sync runs, so the next
                                        // wake-up is in place before any sync work starts. The
                                        // push check reads the entry for account.getEmail(), the
                                        // address last loaded into the account field, not
                                        // accountKey.
                                        setAlarmAt(targetTime, accountKey);
                                        // a custom sync takes precedence over the scheduled one
                                        if ((SyncManager.syncEnabled.get(account.getEmail()) != null
                                                && ((Boolean) SyncManager.syncEnabled.get(account.getEmail())).booleanValue()) == false
                                                && !customClicked)
                                            runSyncForAccount(min, accountKey);
                                    }
                                } else {
                                    scheduleRange(dpStartHour1, shStartHour, accountKey);
                                }
                            } else {
                                scheduleRange(dpStartHour1, shStartHour, accountKey);
                            }
                        }

                    } else if (shDays.size() > 0 && shDays.contains(dayName) && shStartHour != -1) {

                        // A periodic day with no push window today. Inside the periodic hours the
                        // sync runs as above; otherwise scheduleBetween arms the next alarm from
                        // the two start hours.
                        PingService.pingStates.put(accountKey, false);
                        SyncManager.syncEnabled.put(accountKey, false);
                        if (shHours.contains(hourOfDay) && hourOfDay != shEndHour) {
                            markReceiverSync(accountKey);
                            PingService.pingStates.put(accountKey, false);
                            SyncManager.syncEnabled.put(accountKey, false);

                            int min = shSchedule.getMinPassLength();
                            if (min == 15 || min == 30) {
                                targetTime = alignTime(min, minute);
                            } else if (min == 60 || min == 120 || min == 240) {
                                targetTime = nextAlarmTime(min);
                            }

                            if (hourOfDay != shEndHour) {
                                setAlarmAt(targetTime, accountKey);
                                if ((SyncManager.syncEnabled.get(account.getEmail()) != null
                                        && ((Boolean) SyncManager.syncEnabled.get(account.getEmail())).booleanValue()) == false
                                        && !customClicked)
                                    runSyncForAccount(min, accountKey);
                            }
                        } else {
                            if (dpDays.size() > 0 && dpDays.contains(dayName) && dpStartHour1 != -1) {
                                if (ph.contains(hourOfDay) && hourOfDay < dpEndHour1) {
                                    try {
                                        PingService.pingStates.put(accountKey, true);
                                        syncFlags.put(accountKey, false);
                                        cancelAlarm(accountKey);
                                        setDailyAlarm(dpEndHour1, accountKey);
                                    } catch (Exception e) {

                                    }
                                } else {
                                    scheduleBetween(dpStartHour1, shStartHour, accountKey);
                                }
                            } else {
                                scheduleBetween(dpStartHour1, shStartHour, accountKey);
                            }
                        }

                    } else {
                        // neither is active today: wake up at whichever start hour comes next
                        dpSchedule = new PolicyValues();
                        dpSchedule = findDirectPushSchedule();

                        int tmpStart = dpSchedule.getPolicyType();

                        calendarSchedule = new PolicyValues();
                        calendarSchedule = findScheduleSyncSchedule();

                        int tmpShStart1 = calendarSchedule.getPolicyType();

                        Calendar current1 = Calendar.getInstance();

                        Calendar future1 = Calendar.getInstance();
                        future1.set(Calendar.HOUR_OF_DAY, tmpShStart1);

                        Calendar past1 = Calendar.getInstance();
                        past1.set(Calendar.HOUR_OF_DAY, tmpStart);

                        int shStart = current1.get(Calendar.HOUR_OF_DAY);
                        new StringBuilder("dptime first.....").append(past1.before(future1));

                        // Example with push start 9 and periodic start 14: at 07:xx the alarm is
                        // today 09:00. At 11:xx the push start has passed and the periodic start
                        // is ahead, so today 14:00. At 15:xx both have passed, so tomorrow 09:00.
                        if (past1.before(future1)) {
                            if (current1.before(past1) && shStart != tmpStart) {
                                setDailyAlarm(tmpStart, accountKey);
                            } else {
                                if (current1.before(future1) && shStart != tmpShStart1) {
                                    setDailyAlarm(tmpShStart1, accountKey);
                                } else {
                                    setNextDayAlarm(tmpStart, accountKey);
                                }
                            }
                        } else {
                            if (current1.before(future1) && shStart != tmpShStart1) {
                                setDailyAlarm(tmpShStart1, accountKey);
                            } else {
                                if (current1.before(past1) && shStart != tmpStart) {
                                    setDailyAlarm(tmpStart, accountKey);
                                } else {
                                    setNextDayAlarm(tmpShStart1, accountKey);
                                }
                            }
                        }
                    }
                }
            }
            // Periodic-only path: push is kept off, and the periodic window alone decides between
            // running a sync now and arming the next start.
            if (periodicFlag == 1 && directPushFlag == 0) {
                PingService.pingStates.put(accountKey, false);
                SyncManager.syncEnabled.put(accountKey, false);

                PolicyValues shSchedule = new PolicyValues();
                shSchedule = findScheduleSyncSchedule();
                int shStartHour2 = 0;
                int shEndHour2 = 0;

                dt = new Date();
                dayOfWeek = dt.getDay();
                hourOfDay = dt.getHours();
                int minute = dt.getMinutes();

                shStartHour2 = shSchedule.getPolicyType();
                shEndHour2 = shSchedule.getPolicyValue();

                Vector shHours = new Vector();
                if (shStartHour2 != -1) {
                    shHours = ScheduleManager.hourRange(shSchedule.getPolicyType(), shSchedule.getPolicyValue());
                    shDays = syncUtils.daysFromMask(shSchedule.getWipeThreshold());
                }
                String dayName = dayNames[dt.getDay()];

                new StringBuilder("sh dayTime").append(hourOfDay);
                new StringBuilder("sh hours").append(shHours);
                new StringBuilder("sh shDays").append(shDays);

                if (shDays.size() > 0 && shDays.contains(dayName) && shStartHour2 != -1) {

                    // There is no end-hour test at this point; an end hour that is in shHours is
                    // handled by the else branch below.
                    if (shHours.contains(hourOfDay)) {
                        new StringBuilder("EASSync.Manualsyncruning..").append(HashUtil.map.get(accountKey));
                        markReceiverSync(accountKey);
                        PingService.pingStates.put(accountKey, false);
                        SyncManager.syncEnabled.put(accountKey, false);

                        int min = shSchedule.getMinPassLength();
                        if (min == 15 || min == 30) {
                            targetTime = alignTime(min, minute);
                        } else if (min == 60 || min == 120 || min == 240) {
                            targetTime = nextAlarmTime(min);
                        }

                        if (hourOfDay != shEndHour2) {
                            setAlarmAt(targetTime, accountKey);
                            new StringBuilder("PingHandler.DIRECT_PUSH schedule:").append(SyncManager.syncEnabled)
                                    .append("CUSTOM_CLICKED::").append(customClicked);
                            if ((SyncManager.syncEnabled.get(account.getEmail()) != null
                                    && ((Boolean) SyncManager.syncEnabled.get(account.getEmail())).booleanValue()) == false
                                    && !customClicked)
                                runSyncForAccount(min, accountKey);

                        } else {
                            // end hour reached: only arm the alarm for the next day
                            setNextDayAlarm(shStartHour2, accountKey);
                            // The last Inbox sync runs only when the pass happens exactly at
                            // minute 0 of the end hour, which is where whole-hour alarms land; at
                            // any other minute only tomorrow's alarm is armed.
                            if (hourOfDay == shEndHour2 && minute == 0 && !customClicked)
                                syncInboxAccount(accountKey);
                        }

                    } else {

                        // Outside today's periodic hours: if today's start hour is still ahead,
                        // the receiver is armed today at start:00; otherwise tomorrow at the start
                        // hour.
                        Calendar today = Calendar.getInstance();
                        Calendar future = Calendar.getInstance();
                        future.set(Calendar.HOUR_OF_DAY, shStartHour2);
                        new StringBuilder("future").append(today.before(future));
                        if (today.before(future)) {

                            calendarSchedule = new PolicyValues();
                            calendarSchedule = findScheduleSyncSchedule();
                            int tmpStart = calendarSchedule.getPolicyType();
                            alarmTime = Calendar.getInstance();
                            alarmTime.set(Calendar.HOUR_OF_DAY, tmpStart);
                            alarmTime.set(Calendar.MINUTE, 0);
                            Intent intent = new Intent(appContext, Schedulereceiver.class);
                            intent.setType(accountKey);
                            intent.addCategory(accountKey);
                            PendingIntent sender = PendingIntent.getBroadcast(appContext, 0, intent, 0);
                            AlarmManager am = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
                            new StringBuilder("calendar schedule:").append(alarmTime);
                            long c1 = alarmTime.getTimeInMillis();
                            alarmTime = Calendar.getInstance();
                            new StringBuilder("set time :").append(c1 >= alarmTime.getTimeInMillis());
                            if (c1 >= alarmTime.getTimeInMillis()) {
                                am.set(AlarmManager.RTC_WAKEUP, c1, sender);
                            }
                        } else {
                            setNextDayAlarm(shStartHour2, accountKey);
                        }
                    }
                } else {
                    setNextDayAlarm(shStartHour2, accountKey);
                }
            }
            // Push-only path: a whole-week push schedule starts at once. Otherwise the push window
            // decides, and outside it scheduleWithWakeLock handles the wait.
            if (directPushFlag == 1 && periodicFlag == 0) {
                boolean AllowedDirectPush = hasFullDirectPush(accountKey);
                new StringBuilder("receiver::::: ").append(ScheduleManager.scheduleChanged);
                if (AllowedDirectPush) {
                    setDpAlarmNow(accountKey);
                } else {

                    syncFlags.put(accountKey, false);
                    PingService.pingStates.put(accountKey, false);
                    SyncManager.syncEnabled.put(accountKey, false);
                    dpSchedule = new PolicyValues();
                    dpSchedule = findDirectPushSchedule();

                    alarmTime = Calendar.getInstance();
                    nowCalendar = Calendar.getInstance();
                    dpStartHour = dpSchedule.getPolicyType();
                    dpEndHour = dpSchedule.getPolicyValue();

                    new StringBuilder("current time to set..").append(nowCalendar);
                    Vector ph = new Vector();
                    if (dpStartHour != -1) {
                        ph = ScheduleManager.hourRange(dpSchedule.getPolicyType(), dpSchedule.getPolicyValue());
                        dpDays = syncUtils.daysFromMask(dpSchedule.getWipeThreshold());
                    }

                    dt = new Date();
                    dayOfWeek = dt.getDay();
                    hourOfDay = dt.getHours();
                    String dayName = dayNames[dt.getDay()];
                    new StringBuilder("hours").append(ph);
                    new StringBuilder("dpDays").append(dpDays);
                    new StringBuilder("dayTime").append(hourOfDay);

                    if (dpDays.size() > 0 && dpDays.contains(dayName) && dpStartHour != -1) {
                        // Here sync accepts any in-window hour other than the end hour, a looser
                        // test than the both-on path's before-end check. Example for push 8 to 18:
                        // hours 8 to 17 give true if hourRange lists them.
                        boolean sync = false;
                        if (ph.contains(hourOfDay) && hourOfDay == dpStartHour)
                            sync = true;
                        else if (ph.contains(hourOfDay) && hourOfDay != dpEndHour)
                            sync = true;
                        if (ph.contains(hourOfDay) && sync && dpEndHour != -1) {
                            try {
                                PingService.pingStates.put(accountKey, true);
                                SyncManager.syncEnabled.put(accountKey, true);
                                syncFlags.put(accountKey, false);
                                Calendar today = Calendar.getInstance();
                                Calendar future = Calendar.getInstance();
                                future.set(Calendar.HOUR_OF_DAY, dpEndHour);
                                if (today.before(future)) {
                                    setAlarmOneMinute(accountKey);
                                } else {
                                    setNextDayAlarm(dpStartHour, accountKey);
                                }
                            } catch (Exception e) {
                            }

                        } else {
                            PingService.pingStates.put(accountKey, false);
                            SyncManager.syncEnabled.put(accountKey, false);
                            syncFlags.put(accountKey, false);
                            if (directPushFlag == 1 && periodicFlag == 0) {
                                scheduleWithWakeLock(accountKey);
                            }
                        }
                    } else if (dpStartHour != -1) {
                        PingService.pingStates.put(accountKey, false);
                        SyncManager.syncEnabled.put(accountKey, false);
                        syncFlags.put(accountKey, false);
                        if (directPushFlag == 1 && periodicFlag == 0) {
                            scheduleWithWakeLock(accountKey);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            apdb.close();
        }
    }

    /**
     * Entry point for a scheduled wake-up. It holds a partial wake lock, reloads the account's
     * periodic schedules into the shared array, then runs scheduleForAccount. The lock is released
     * in finally even if scheduling throws. Unlike runSyncNow, this method is not synchronized.
     */
    public final void runScheduledSync(String emailAddress) {

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync SSTAG");
        wl.acquire();

        AccountDatabase apdb = new AccountDatabase(appContext);
        try {
            periodicSchedules = loadPeriodicSchedules(emailAddress);
            scheduleForAccount(emailAddress);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            apdb.close();

            wl.release();
        }
    }

    /**
     * Acts on mail collected in the account's SyncManager pendingItems; an empty list does
     * nothing. If SyncManager.unusedFlag is set and the address matches HashUtil.key ignoring
     * case, the mailbox list is refreshed instead of sending notifications. Otherwise a
     * notification goes out for each item whose organizer is not blank.
     */
    public final void notifyNewEmails(String emailAddress) {
        int pSize = SyncManager.getInstance(emailAddress).pendingItems.size();

        if (pSize > 0) {
            new StringBuilder().append(emailAddress).append("PING isInbox:...scedulealrm....<>..")
                    .append(SyncManager.unusedFlag).append(HashUtil.key);
            if (SyncManager.unusedFlag && emailAddress.equalsIgnoreCase(HashUtil.key)) {

                try {
                    EmailBox.refreshList();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                for (int i = 0; i < pSize; i++) {
                    currentMail = new MailMessage();
                    currentMail = (MailMessage) SyncManager.getInstance(emailAddress).pendingItems.get(i);
                    // trim makes a whitespace-only organizer count as blank, so that item is
                    // skipped.
                    if (currentMail.getOrganizer().trim().length() > 0) {
                        PingService.notifyUser(currentMail, context, "Email", emailAddress);
                    }
                }
            }
        }
    }

    /**
     * Cancels the receiver alarm armed for accountID by building an equal PendingIntent: same
     * class, type, category and request code 0. Alarms whose intent also carries the CALL_PING
     * action do not match and stay armed.
     */
    public final synchronized void cancelAlarm(String accountID) {
        Intent intent = new Intent(appContext, Schedulereceiver.class);
        intent.setType(accountID);
        intent.addCategory(accountID);
        PendingIntent pending = PendingIntent.getBroadcast(appContext, 0, intent, 0);
        AlarmManager alarm = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pending);
    }

    /**
     * Runs the same steps as runScheduledSync, but synchronized on this instance.
     * cancelAndReschedule calls it after a failure. Java monitors are reentrant, so a call from
     * inside a pass on the same thread does not block.
     */
    public final synchronized void runSyncNow(String accountID) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync SSTAG");
        wl.acquire();

        AccountDatabase apdb = new AccountDatabase(appContext);
        try {
            periodicSchedules = loadPeriodicSchedules(accountID);

            scheduleForAccount(accountID);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            apdb.close();

            wl.release();
        }
    }

}
