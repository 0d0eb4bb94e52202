/*
 * Decides, at each launch, whether to show the PIN prompt, the PIN entry check, account setup,
 * provider selection, the release notes or the main menu, and restores an account from a backup
 * file when the database holds no default account. onCreate reads the default account row, then
 * routes by its stored PIN, remember-PIN setting, inactivity limit and server type. The btnrDone
 * handler in onClick repeats that routing after the release notes. onActivityResult routes again
 * when a child screen returns, keyed by request code. State is shared with other screens through
 * static flags, chiefly ScheduleManager.monthSet (an instance is running), iMenuCounter,
 * flgOnPause and PolicyHandler.policyUpdateRequired. The static restoreAccount runs the first
 * inbox sync and reports success or an error message to resultHandler.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.PolicyValues;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.exception.EasException;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.account.AccountSettings;
import com.galmeren.eas.mobile.ui.activity.account.PinEntry;
import com.galmeren.eas.mobile.ui.activity.account.PinPrompt;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.service.MailService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;

public class EASSync extends Activity implements View.OnClickListener {
    /**
     * Set in onCreate to this activity's Application, so static code can reach an application
     * context.
     */
    public static Application application;
    /**
     * Holds isFinishing() as recorded by onPause; onDestroy clears ScheduleManager.monthSet only
     * when this is false.
     */
    private boolean flgFinishing;
    Context context;
    public static boolean flgRestoring = false;
    public static boolean flgAccountSettings = false;
    /**
     * Loaded from DEVICE_PASSWORD_EXPIRATION by the PIN routing and forced to 1 just before
     * PinEntry opens.
     */
    public static int passwordExpiration = 0;
    /**
     * Starts at 6 and is replaced by the stored DEVICE_WIPE value; a stored -1 becomes 3 before
     * PinEntry opens.
     */
    public static int deviceWipe = 6;
    public static int attemptCount = 0;
    public static int syncStep = 0;
    public static String devicePassword = "";
    public static boolean flgPinEntry = false;
    public static boolean flgPinSkip = false;
    public static String dateLabel = "DATE";
    public static int syncRetries = 0;
    public static boolean flgNoPin = false;
    /**
     * Cleared on the back key, in restoreAccount and in several result branches; with iMenuCounter
     * at 3 it makes onCreate call finish().
     */
    public static boolean flgOnPause = false;
    /**
     * Reset to false by onCreate; while it is true, an expired PIN closes this activity instead of
     * opening PinEntry.
     */
    public static boolean flgNoPinPrompt = false;
    /**
     * Raised by two before each direct MenuGrid launch and by one on a PIN entry result; values 2
     * and 3 pick the request code or end the activity, and the PIN entry branch resets it to 0.
     */
    public static int iMenuCounter = 1;
    /**
     * Stays -1 until an account row is read; the routing treats 0, 1, 3, 5 and 24 as distinct
     * cases.
     */
    static int rememberPin = -1;
    private String accountData = "";
    Account account = new Account();
    /**
     * Lets restoreAccount sync the account settings only on its first call for this instance.
     */
    boolean flgFirstSync = true;
    /**
     * Both handlers keep a reference to this activity; syncHandler receives sync progress and
     * resultHandler gets message what 1 on success or what 0 with an "errMsg" string.
     */
    Handler syncHandler = new EASSyncProgressHandler(this);
    Handler resultHandler = new EASSyncResultHandler(this);
    /**
     * Number of rows in DB_EAS_ACCOUNT, or 0 when counting fails.
     */
    int accountCount = 0;
    public static boolean flgAllowed = true;
    public static boolean flgWaiting = false;
    public static boolean flgBusy = false;
    public static boolean flgDone = false;
    /**
     * Cleared before each direct MenuGrid launch and at the start of onCreate.
     */
    public static boolean flgMenuShown = false;

    // Reads the account backup file; its fields are separated by the group separator character.
    private String readAccountFile() {
        // A missing file or read error returns whatever was read so far, possibly an empty string.
        // onCreate treats a blank result as having no backup.
        // PinSaveClickListener writes it as <key hash>account.txt; the last such file is read.
        File file = new File(getApplicationInfo().dataDir, "account.txt");
        // listFiles returns null when the directory can't be listed; the loop checks for this, and
        // the plain account.txt path stays the default. The listing order is not specified by
        // File, so "last" means last in that listing.
        File[] files = new File(getApplicationInfo().dataDir).listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].getName().endsWith("account.txt")) {
                file = files[i];
            }
        }
        StringBuffer sb = new StringBuffer("");
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
            // Each byte becomes one char with a value from 0 to 255, so the text is read as
            // single-byte characters; -1 marks the end of the stream.
            while (true) {
                int data = fis.read();
                if (data == -1) {
                    break;
                }
                sb.append((char) data);
            }
            fis.close();
        } catch (FileNotFoundException e) {
        } catch (IOException e2) {
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e3) {
                }
            }
        }
        // A result that is empty or all whitespace makes onCreate skip the restore branch.
        return sb.toString();
    }

    /**
     * Called by onCreate once a default account is found, and again from the request code 9 result
     * unless a policy update is pending.
     */
    private void startSyncThread(Context context) {
        new EASSyncAccountLoader(this, context).start();
    }

    // Runs the first inbox sync of a restored account and reports the outcome to resultHandler.
    static void restoreAccount(EASSync sync) {
        // Wake lock level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running during
        // the network sync; the policy branch, the success branch and the EasException handler
        // each release it.
        PowerManager.WakeLock lock = ((PowerManager) sync.getSystemService("power")).newWakeLock(1, "RemoSync Tag");
        lock.acquire();
        flgOnPause = false;
        try {
            // SyncRunner.getInstanceForKey is called for the account's email before syncSettings,
            // here and again for the inbox sync.
            if (sync.flgFirstSync) {
                sync.flgFirstSync = false;
                SyncRunner.getInstanceForKey(sync.getApplication(), sync.account.getEmail());
                SyncRunner.syncSettings(sync.account, sync.syncHandler);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            // If the flag is set once the settings sync has run, the inbox sync is skipped and
            // resultHandler gets what 0 with a fixed message.
            if (PolicyHandler.policyUpdateRequired) {
                // Request code 9 is the ProgressView that restoreData opens, so each branch closes
                // the progress screen before it reports.
                sync.finishActivity(9);
                lock.release();
                bundle.putString("errMsg",
                        "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                message.setData(bundle);
                message.what = 0;
                sync.resultHandler.sendMessage(message);
            } else {
                // The MailBatch is built only to supply the folder title passed next to the
                // "Inbox" name.
                MailBatch folder = new MailBatch();
                folder.setHint("Inbox");
                SyncRunner.getInstanceForKey(sync.getApplication(), sync.account.getEmail()).syncEmail(sync.account, "Inbox", folder.getTitle(), sync.syncHandler);
                sync.finishActivity(9);
                lock.release();
                // The sync maps are marked for this email before PingService starts with
                // START_SYNC.
                SyncManager.syncEnabled.put(sync.account.getEmail(), Boolean.TRUE);
                HashUtil.map.put(sync.account.getEmail(), Boolean.FALSE);
                Intent intent = new Intent(sync.context, PingService.class);
                intent.setAction("START_SYNC");
                sync.context.startService(intent);
                message.what = 1;
                sync.resultHandler.sendMessage(message);
            }
        } catch (EasException e) {
            // A failed sync reports the exception's message under "errMsg" with what 0, after the
            // same progress close and lock release as the other branches.
            sync.finishActivity(9);
            lock.release();
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("errMsg", e.getMessage());
            message.setData(bundle);
            message.what = 0;
            sync.resultHandler.sendMessage(message);
        }
    }

    /**
     * Clears flgRestoring and opens ProgressView under request code 9, the code that
     * restoreAccount closes and that case 9 of onActivityResult handles; the EASSyncStateUpdater
     * thread starts only after the launch request.
     */
    final void restoreData() {
        flgRestoring = false;
        Intent intent = new Intent(this, ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.restoring_data));
        startActivityForResult(intent, 9);
        new EASSyncStateUpdater(this).start();
    }

    @Override // android.app.Activity
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        new StringBuilder("onActivityResult flgOnPause@@@@@@@: ").append(flgOnPause);
        new StringBuilder("PolicyHandler.flgWipe: ").append(PolicyHandler.policyUpdateRequired);
        // When a policy update is pending, this resets it, clears the shared caches and ends the
        // activity whatever the request code.
        if (PolicyHandler.policyUpdateRequired) {
            PolicyHandler.policyUpdateRequired = false;
            ScheduleManager.monthSet = false;
            PingService.accounts = null;
            CalendarCache.refreshCache();
            ContactLoader.contacts = null;
            finish();
            return;
        }
        switch (requestCode) {
            // Request code 0: the menu opens under code 9, with the PING action and any
            // PROCESS_ERROR and ERROR_MSG from the result passed on.
            case 0:
                if (PolicyHandler.policyUpdateRequired) {
                    ScheduleManager.monthSet = false;
                    PingService.accounts = null;
                    CalendarCache.refreshCache();
                    ContactLoader.contacts = null;
                    PolicyHandler.policyUpdateRequired = false;
                    finish();
                    return;
                }
                Intent menuIntent = new Intent(this, MenuGrid.class);
                if (getIntent() != null && getIntent().getStringExtra("ACTION") != null && getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING")) {
                    menuIntent.putExtra("ACTION", "PING");
                }
                if (data != null && data.getBooleanExtra("PROCESS_ERROR", false)) {
                    menuIntent.putExtra("PROCESS_ERROR", data.getBooleanExtra("PROCESS_ERROR", false));
                    menuIntent.putExtra("ERROR_MSG", data.getStringExtra("ERROR_MSG"));
                }
                startActivityForResult(menuIntent, 9);
                return;
            // Request code 7 is used for PinPrompt, AccountSettings and ProviderList, so all three
            // come back here.
            case 7:
                if (PolicyHandler.policyUpdateRequired) {
                    PingService.accounts = null;
                    CalendarCache.refreshCache();
                    ContactLoader.contacts = null;
                    PolicyHandler.policyUpdateRequired = false;
                    finish();
                    return;
                } else if (resultCode == -1) {
                    iMenuCounter++;
                    iMenuCounter++;
                    flgMenuShown = false;
                    Intent intent = new Intent(this, MenuGrid.class);
                    if (getIntent() != null && getIntent().getStringExtra("ACTION") != null && getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING")) {
                        intent.putExtra("ACTION", "PING");
                    }
                    if (data != null && data.getBooleanExtra("PROCESS_ERROR", false)) {
                        intent.putExtra("PROCESS_ERROR", data.getBooleanExtra("PROCESS_ERROR", false));
                        intent.putExtra("ERROR_MSG", data.getStringExtra("ERROR_MSG"));
                    }
                    startActivityForResult(intent, 9);
                    return;
                } else {
                    // A cancelled or failed setup clears monthSet, so the next launch does not
                    // take the "already running" path in onCreate.
                    ScheduleManager.monthSet = false;
                    PingService.accounts = null;
                    CalendarCache.refreshCache();
                    ContactLoader.contacts = null;
                    finish();
                    return;
                }
            // Request code 9 comes back from MenuGrid or from the restore ProgressView; either way
            // the activity finishes.
            case 9:
                flgOnPause = false;
                ScheduleManager.monthSet = false;
                if (PolicyHandler.policyUpdateRequired) {
                    PolicyHandler.policyUpdateRequired = false;
                } else {
                    // The schedule and time zone state is dropped before the loader thread
                    // restarts, so it is rebuilt from the database.
                    ScheduleManager.scheduleText = "";
                    ScheduleManager.hourList = null;
                    ScheduleManager.syncType = "";
                    TimeZoneHelper.instance = null;
                    startSyncThread(this.context);
                }
                // Each branch of case 9 clears these caches before finishing.
                PingService.accounts = null;
                CalendarCache.refreshCache();
                ContactLoader.contacts = null;
                finish();
                return;
            // Request code 25 comes back from PinEntry, or from a MenuGrid opened under 25 below.
            case 25:
                new StringBuilder("IN PIN_PROMPT resultCode: ").append(resultCode).append(" flgOnPause: ").append(flgOnPause);
                PolicyHandler.policyUpdateRequired = false;
                ScheduleManager.monthSet = true;
                // Example: a fresh process has iMenuCounter 1, which becomes 2 here, so finish()
                // is skipped and the menu opens under 25, after which the counter resets to 0.
                // With the PING action the counter reaches 3, so the menu opens under 9 instead.
                if (!flgOnPause && resultCode == -1) {
                    iMenuCounter++;
                    new StringBuilder("IN PIN_PROMPT iMenuCounter: ").append(iMenuCounter);
                    // finish() does not return from this method, so the menu intent below is still
                    // built and started.
                    if (iMenuCounter != 2) {
                        finish();
                    }
                    Intent intent2 = new Intent(this, MenuGrid.class);
                    if (getIntent() != null && getIntent().getStringExtra("ACTION") != null && getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING")) {
                        iMenuCounter++;
                        intent2.putExtra("ACTION", "PING");
                    }
                    if (data != null && data.getBooleanExtra("PROCESS_ERROR", false)) {
                        intent2.putExtra("PROCESS_ERROR", data.getBooleanExtra("PROCESS_ERROR", false));
                        intent2.putExtra("ERROR_MSG", data.getStringExtra("ERROR_MSG"));
                    }
                    // A menu opened under 25 comes back through this same case; one opened under 9
                    // ends the activity through case 9.
                    if (iMenuCounter == 2) {
                        startActivityForResult(intent2, 25);
                        iMenuCounter = 0;
                    } else {
                        startActivityForResult(intent2, 9);
                        iMenuCounter = 0;
                    }
                } else if (resultCode == 0) {
                    // RESULT_CANCELED (0) from the PIN screen ends the activity and clears the
                    // running flag.
                    ScheduleManager.monthSet = false;
                    finish();
                } else if (resultCode == -1) {
                    // This is RESULT_OK while flgOnPause is set; it clears the pause flag and
                    // finishes without opening the menu.
                    flgOnPause = false;
                    finish();
                }
                // A skipped PIN is consumed once, and its flags are cleared here, on any of the
                // result paths above.
                if (flgPinSkip) {
                    flgPinSkip = false;
                    flgOnPause = false;
                    ScheduleManager.monthSet = false;
                    return;
                }
                return;
            // Closes the child started under request code 33, if one is open.
            case 33:
                finishActivity(33);
                return;
            default:
                return;
        }
    }

    @Override // android.view.View.OnClickListener
    public void onClick(View v) {
        switch (v.getId()) {
            // This is the Done button of the release notes layout that onCreate shows; it runs the
            // same routing onCreate would have run.
            case R.id.btnrDone:
                // An account key with character code 31 after its first position goes straight to
                // the menu, with no PIN or timing checks.
                if (HashUtil.key.indexOf(31) > 0) {
                    iMenuCounter++;
                    iMenuCounter++;
                    flgMenuShown = false;
                    Intent i = new Intent(this, MenuGrid.class);
                    finishActivity(33);
                    startActivityForResult(i, 9);
                    return;
                }
                // The per-account table name is "DB_EAS_ACCOUNT" plus HashUtil.keyHash(), so
                // HashUtil.key must already hold the account's email; onCreate sets it before the
                // release notes appear.
                AccountDatabase sqd = new AccountDatabase(this);
                String lastLogin;
                String pin;
                String serverType;
                int inactiveTime;
                try {
                    Cursor c = sqd.query("DB_EAS_ACCOUNT" + HashUtil.keyHash());
                    c.moveToFirst();
                    lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
                    passwordExpiration = c.getInt(c.getColumnIndexOrThrow("DEVICE_PASSWORD_EXPIRATION"));
                    deviceWipe = c.getInt(c.getColumnIndexOrThrow("DEVICE_WIPE"));
                    devicePassword = c.getString(c.getColumnIndexOrThrow("PASSWORD"));
                    c.getInt(c.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
                    pin = c.getString(c.getColumnIndexOrThrow("PIN"));
                    serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
                    rememberPin = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
                    ProviderList.selectedProvider = c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE"));
                    inactiveTime = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
                    c.close();
                } finally {
                    sqd.close();
                }
                // Example: INACTIVE_TIME 5 gives 300000 ms when SERVER_TYPE is "2.5" (minutes) and
                // 5000 ms otherwise (seconds).
                long inactiveTimeMillis = 0;
                if (inactiveTime > 0) {
                    if ("2.5".equals(serverType)) {
                        inactiveTimeMillis = inactiveTime * 60 * 1000;
                    } else {
                        inactiveTimeMillis = inactiveTime * 1000;
                    }
                } else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
                    // With no inactivity limit, a remember-PIN value of 1, 3 or 5 is read as
                    // minutes: 3 gives 180000 ms.
                    inactiveTimeMillis = rememberPin * 60 * 1000;
                }
                Calendar cstart = Calendar.getInstance();
                new StringBuilder("StringUtil.iniTime: ").append(ScheduleManager.lastUpdated);
                // Time since ScheduleManager.lastUpdated, the value that both inactivity limits
                // are compared with.
                long inactiveTimeDuration = cstart.getTimeInMillis() - ScheduleManager.lastUpdated;
                // The same remember-PIN value read as hours: 3 gives 10800000 ms and 24 gives
                // 86400000 ms.
                long rememberPinTimeMillis = rememberPin * 60 * 60 * 1000;
                // A null, empty or whitespace-only PIN sets flgNoPin; the next test uses the same
                // condition to open PinPrompt, with empty extras, under request code 7.
                if (pin == null || pin.trim().length() == 0) {
                    flgNoPin = true;
                }
                if (pin == null || pin.trim().length() <= 0) {
                    flgPinEntry = true;
                    new StringBuilder("oncreate bPinEntry   ").append(flgPinEntry);
                    Intent intent2 = new Intent(this, PinPrompt.class);
                    Bundle bun = new Bundle();
                    bun.putString("SYNC_COLLECTION", "");
                    bun.putString("DIRECT_PUSH", "");
                    bun.putString("PERIODIC_SYNC", "");
                    bun.putString("MAIL_SETTINGS", "");
                    intent2.putExtras(bun);
                    finishActivity(33);
                    startActivityForResult(intent2, 7);
                } else if (rememberPin == 0 || ((rememberPin == 24 && !lastLogin.equals(String.valueOf(cstart.get(5)))) || ((inactiveTimeMillis > 0 && inactiveTimeDuration > inactiveTimeMillis) || ((inactiveTimeDuration > rememberPinTimeMillis || inactiveTimeDuration > inactiveTimeMillis) && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))))) {
                    new StringBuilder("##flgOnPause@@@@@@@: ").append(flgOnPause);
                    // While flgNoPinPrompt is set, an expired PIN closes this activity without
                    // asking for it.
                    if (!flgNoPinPrompt) {
                        flgPinEntry = true;
                        if (deviceWipe == -1) {
                            deviceWipe = 3;
                        }
                        passwordExpiration = 1;
                        Intent intent3 = new Intent(this, PinEntry.class);
                        finishActivity(33);
                        startActivityForResult(intent3, 25);
                    } else {
                        finishActivity(33);
                        finish();
                    }
                } else if (serverType == null || serverType.trim().length() != 0) {
                    // Reached when the PIN is still valid and SERVER_TYPE is null or not blank; a
                    // blank server type goes to AccountSettings instead. With rememberPin 24 and
                    // the counter at 3, the activity closes rather than opening the menu again.
                    if (rememberPin == 24 && iMenuCounter == 3) {
                        finishActivity(33);
                        finish();
                        return;
                    }
                    iMenuCounter++;
                    iMenuCounter++;
                    new StringBuilder("iMenuCounter: ").append(iMenuCounter);
                    flgMenuShown = false;
                    Intent i2 = new Intent(this, MenuGrid.class);
                    // For a PING launch the action is passed to the menu and the ringtone is
                    // stopped; errors from stop are ignored.
                    if (getIntent() != null && getIntent().getStringExtra("ACTION") != null && getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING")) {
                        i2.putExtra("ACTION", "PING");
                        try {
                            if (PingService.ringtone != null) {
                                PingService.ringtone.stop();
                            }
                        } catch (Exception e) {
                        }
                    }
                    finishActivity(33);
                    startActivityForResult(i2, 9);
                } else {
                    // A blank server type stops SyncRunner and opens AccountSettings with ACTION 6
                    // under request code 7, so its result goes to case 7.
                    SyncRunner.stopped = true;
                    Intent intent4 = new Intent(this.context, AccountSettings.class);
                    Bundle bun2 = new Bundle();
                    bun2.putInt("ACTION", 6);
                    intent4.putExtras(bun2);
                    finishActivity(33);
                    startActivityForResult(intent4, 7);
                }
                return;
            default:
                return;
        }
    }

    @Override // android.app.Activity
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Feature 1 is Window.FEATURE_NO_TITLE; requestFeature must run before any content view is
        // set, which here happens only later, for the release notes.
        getWindow().requestFeature(1);
        flgMenuShown = false;
        application = getApplication();
        AccountDatabase accountDb = new AccountDatabase(this);
        try {
            // Set at the start of every launch, before the running check, so the sync runner is
            // flagged as stopped whichever branch follows.
            SyncRunner.stopped = true;
            // monthSet marks an instance as already running. If it, or the flag of an open calendar
            // or task reminder screen, is set, the else branch stops the tone and finishes this
            // instance.
            if (!ScheduleManager.periodicSyncEnabled && !ScheduleManager.dayOfWeekSet && !ScheduleManager.monthSet) {
                ScheduleManager.monthSet = true;
                flgNoPinPrompt = false;
                PolicyHandler.policyUpdateRequired = false;
                this.context = this;
                // finish() does not leave onCreate, so the steps below still run for this
                // instance.
                if (flgOnPause && iMenuCounter == 3) {
                    finish();
                }
                // The backup is read on every fresh launch but used only when no default account
                // row exists.
                accountData = readAccountFile();
                try {
                    // A failure while counting, such as a missing table, is treated as zero
                    // accounts.
                    accountCount = accountDb.getRowCount("DB_EAS_ACCOUNT");
                } catch (Exception e) {
                    accountCount = 0;
                }
                // The cipher set up next is used through this block; the finally block clears it
                // whichever branch ends it.
                RecordDatabase recordDb = new RecordDatabase(getApplicationContext());
                AccountDatabase settingsDb = null;
                Cursor c = null;
                try {
                    try {
                        // A failure in initCipher is only logged. clearCipher in the
                        // finally block runs either way.
                        ScheduleManager.initCipher();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Cursor accountCursor = null;
                    try {
                        // Only the row with ISDEFAULT 1 is asked for; when this query fails,
                        // accountCursor stays null, so control goes to the backup or ProviderList
                        // branch.
                        accountCursor = recordDb.query("DB_EAS_ACCOUNTSLIST", "ISDEFAULT", "1");
                    } catch (SQLiteException e) {
                        e.printStackTrace();
                        // A missing table is recreated with the full account list schema, so the
                        // next launch can query it.
                        if (e.getMessage().contains("no such table")) {
                            recordDb.dropTable("DB_EAS_ACCOUNTSLIST");
                            try {
                                recordDb.execSql("CREATE TABLE if not exists DB_EAS_ACCOUNTSLIST (ID INTEGER PRIMARY KEY autoincrement, SERVER_NAME TEXT, SSL INTEGER(1), USERNAME TEXT, PASSWORD TEXT, ISDEFAULT INTEGER(1), DOMAIN TEXT, EMAIL TEXT not null, PIN TEXT, CONFIRM_PIN TEXT, SERVER_TYPE TEXT, SIGNATURE TEXT, POLICY_AEFrqType INTEGER(1), POLICY_AEFrqValue INTEGER(1), MIN_PASS_LENGTH INTEGER(2), PASS_COMPLEXCITY INTEGER(1), DEVICE_WIPE INTEGER(1), POLICY TEXT, LAST_LOGIN INTEGER(10), HAS_NEW_POLICY INTEGER(1), REMEMBER_PIN INTEGER(1), DEV_PASS_ENABLED INTEGER(1), DEV_ENCRYPT INTEGER(1), ATT_ENABLED INTEGER(1), INACTIVE_TIME INTEGER(1), MAX_ATT_SIZE INTEGER(10), ALLOW_SIMPLE_PASS INTEGER(1), DEVICE_PASSWORD_EXPIRATION INTEGER(2), IGNORE_SSL INTEGER(1), ACCOUNT_TYPE INTEGER(2), CONTACT_NATIVE INTEGER(1))");
                            } catch (Exception e2) {
                                e2.printStackTrace();
                            }
                        }
                    }
                    new StringBuilder().append(accountCursor).append(" acur.getCount()  ")
                            .append(accountCursor != null ? accountCursor.getCount() : 0);
                    // A default account exists: its email becomes the current key, the loader
                    // thread starts and the mail service is rescheduled before any screen is
                    // chosen.
                    if (accountCursor != null && accountCursor.getCount() > 0) {
                        accountCursor.moveToFirst();
                        // HashUtil.key must be set here, because every per-account table name
                        // below adds HashUtil.keyHash().
                        HashUtil.key = accountCursor.getString(accountCursor.getColumnIndex("EMAIL"));
                        accountCursor.close();
                        new StringBuilder("AccountUtils.selectedAccount  ").append(HashUtil.key);
                        startSyncThread(this.context);
                        MailService.reschedule(getApplicationContext());
                        // When STATUS is true, the release notes show once and the preferences are
                        // cleared, so later launches skip them; routing then waits for the Done
                        // button in onClick.
                        SharedPreferences preferences = this.context.getSharedPreferences("RELEASEHELP", 0);
                        if (preferences.getBoolean("STATUS", false)) {
                            setContentView(R.layout.releasenotes);
                            ((Button) findViewById(R.id.btnrDone)).setOnClickListener(this);
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.clear();
                            editor.commit();
                        } else if (HashUtil.key.indexOf(31) > 0) {
                            iMenuCounter++;
                            iMenuCounter++;
                            flgMenuShown = false;
                            Intent i = new Intent(this, MenuGrid.class);
                            finishActivity(33);
                            startActivityForResult(i, 9);
                        } else {
                            // This branch mirrors the btnrDone branch of onClick step by step,
                            // including the minutes and seconds units and the rememberPin cases; a
                            // change to the PIN rules needs to be made in both places.
                            settingsDb = new AccountDatabase(this);
                            c = settingsDb.query("DB_EAS_ACCOUNT" + HashUtil.keyHash());
                            c.moveToFirst();
                            String lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
                            passwordExpiration = c.getInt(c.getColumnIndexOrThrow("DEVICE_PASSWORD_EXPIRATION"));
                            deviceWipe = c.getInt(c.getColumnIndexOrThrow("DEVICE_WIPE"));
                            devicePassword = c.getString(c.getColumnIndexOrThrow("PASSWORD"));
                            c.getInt(c.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
                            String pin = c.getString(c.getColumnIndexOrThrow("PIN"));
                            String serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
                            rememberPin = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
                            ProviderList.selectedProvider = c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE"));
                            int inactiveTime = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
                            c.close();
                            long inactiveTimeMillis = 0;
                            if (inactiveTime > 0) {
                                if ("2.5".equals(serverType)) {
                                    inactiveTimeMillis = inactiveTime * 60 * 1000;
                                } else {
                                    inactiveTimeMillis = inactiveTime * 1000;
                                }
                            } else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
                                inactiveTimeMillis = rememberPin * 60 * 1000;
                            }
                            Calendar cstart = Calendar.getInstance();
                            new StringBuilder("StringUtil.iniTime: ").append(ScheduleManager.lastUpdated);
                            long inactiveTimeDuration = cstart.getTimeInMillis() - ScheduleManager.lastUpdated;
                            long rememberPinTimeMillis = rememberPin * 60 * 60 * 1000;
                            if (pin == null || pin.trim().length() == 0) {
                                flgNoPin = true;
                            }
                            if (pin == null || pin.trim().length() <= 0) {
                                flgPinEntry = true;
                                new StringBuilder("oncreate bPinEntry   ").append(flgPinEntry);
                                Intent intent2 = new Intent(this, PinPrompt.class);
                                Bundle bun = new Bundle();
                                bun.putString("SYNC_COLLECTION", "");
                                bun.putString("DIRECT_PUSH", "");
                                bun.putString("PERIODIC_SYNC", "");
                                bun.putString("MAIL_SETTINGS", "");
                                intent2.putExtras(bun);
                                finishActivity(33);
                                startActivityForResult(intent2, 7);
                            } else if (rememberPin == 0 || ((rememberPin == 24 && !lastLogin.equals(String.valueOf(cstart.get(5)))) || ((inactiveTimeMillis > 0 && inactiveTimeDuration > inactiveTimeMillis) || ((inactiveTimeDuration > rememberPinTimeMillis || inactiveTimeDuration > inactiveTimeMillis) && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))))) {
                                new StringBuilder("##flgOnPause@@@@@@@: ").append(flgOnPause);
                                if (!flgNoPinPrompt) {
                                    flgPinEntry = true;
                                    if (deviceWipe == -1) {
                                        deviceWipe = 3;
                                    }
                                    passwordExpiration = 1;
                                    Intent intent3 = new Intent(this, PinEntry.class);
                                    finishActivity(33);
                                    startActivityForResult(intent3, 25);
                                } else {
                                    finishActivity(33);
                                    finish();
                                }
                            } else if (serverType == null || serverType.trim().length() != 0) {
                                if (rememberPin == 24 && iMenuCounter == 3) {
                                    finishActivity(33);
                                    finish();
                                } else {
                                    iMenuCounter++;
                                    iMenuCounter++;
                                    new StringBuilder("iMenuCounter: ").append(iMenuCounter);
                                    flgMenuShown = false;
                                    Intent i2 = new Intent(this, MenuGrid.class);
                                    if (getIntent() != null && getIntent().getStringExtra("ACTION") != null && getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING")) {
                                        i2.putExtra("ACTION", "PING");
                                        try {
                                            if (PingService.ringtone != null) {
                                                PingService.ringtone.stop();
                                            }
                                        } catch (Exception e) {
                                        }
                                    }
                                    finishActivity(33);
                                    startActivityForResult(i2, 9);
                                }
                            } else {
                                SyncRunner.stopped = true;
                                Intent intent4 = new Intent(this.context, AccountSettings.class);
                                Bundle bun2 = new Bundle();
                                bun2.putInt("ACTION", 6);
                                intent4.putExtras(bun2);
                                finishActivity(33);
                                startActivityForResult(intent4, 7);
                            }
                        }
                    } else if (accountData.trim().length() > 0) {
                        // No default account yet: restore it from the backup file with default sync settings.
                        if (accountCursor != null) {
                            accountCursor.close();
                        }
                        // Fields are read by position: server, SSL, user name, password, domain,
                        // email, PIN, server type, ignore-SSL and remember-PIN. String.split drops
                        // trailing empty fields, so a short file throws
                        // ArrayIndexOutOfBoundsException, and bad numbers throw
                        // NumberFormatException; either goes to the outer catch, which logs and
                        // returns after the finally blocks run.
                        String[] fields = accountData.split("\u001d");
                        account.setServerName(fields[0]);
                        account.setSsl(Integer.parseInt(fields[1]));
                        account.setUserName(fields[2]);
                        account.setPassword(fields[3]);
                        account.setDomain(fields[4]);
                        account.setEmail(fields[5]);
                        account.setPin(fields[6]);
                        // The backup keeps a single PIN, so it fills the confirm PIN as well.
                        account.setConfirmPin(fields[6]);
                        account.setServerType(fields[7]);
                        account.setIgnoreSsl(Integer.parseInt(fields[8]));
                        account.setRememberPin(Integer.parseInt(fields[9]));
                        // The restored account becomes the current one, with its own tables.
                        HashUtil.key = fields[5];
                        // The email is registered with the account SyncManager before any of its
                        // per-account tables are written.
                        com.galmeren.eas.account.SyncManager.getInstance().addAccount(getApplication(), fields[5]);
                        AccountDatabase syncDb = new AccountDatabase(this);
                        try {
                            // PolicyValues serves only to carry values: label, policy type, policy
                            // value, wipe threshold, min pass length and frequencyType fill
                            // SYNC_TYPE, START_TIME, END_TIME, SYNC_DAYS, FREQUENCY and ISACTIVE
                            // in that order.
                            String[] syncColumns = {"SYNC_TYPE", "START_TIME", "END_TIME", "SYNC_DAYS", "FREQUENCY", "ISACTIVE",
                                    "DAY_SELECTION", "EMAIL"};
                            // Default direct-push row: active, hours 0 to 23, and days 127, which
                            // sets all seven low bits. The frequency keeps the PolicyValues
                            // default.
                            PolicyValues directPush = new PolicyValues();
                            String[] directPushValues = new String[8];
                            directPush.setLabel("DirectPush");
                            directPush.setPolicyType(0);
                            directPush.setPolicyValue(23);
                            directPush.setWipeThreshold(127);
                            directPush.frequencyType = 1;
                            directPushValues[0] = directPush.getLabel();
                            directPushValues[1] = String.valueOf(directPush.getPolicyType());
                            directPushValues[2] = String.valueOf(directPush.getPolicyValue());
                            directPushValues[3] = String.valueOf(directPush.getWipeThreshold());
                            directPushValues[4] = String.valueOf(directPush.getMinPassLength());
                            directPushValues[5] = String.valueOf(directPush.frequencyType);
                            directPushValues[6] = "Every";
                            // The EMAIL column takes HashUtil.key, set to fields[5] above.
                            directPushValues[7] = HashUtil.key;
                            syncDb.insertRecord("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash(), syncColumns, directPushValues);
                            // ScheduleSync row: start 23, end 0, days 127, frequency 60 and
                            // ISACTIVE 0, so it is stored as inactive beside the active
                            // direct-push row.
                            PolicyValues scheduleSync = new PolicyValues();
                            scheduleSync.setLabel("ScheduleSync");
                            scheduleSync.setPolicyType(23);
                            scheduleSync.setPolicyValue(0);
                            scheduleSync.setWipeThreshold(127);
                            scheduleSync.setMinPassLength(60);
                            scheduleSync.frequencyType = 0;
                            syncDb.insertRecord("DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash(), syncColumns,
                                    new String[]{scheduleSync.getLabel(), String.valueOf(scheduleSync.getPolicyType()), String.valueOf(scheduleSync.getPolicyValue()),
                                    String.valueOf(scheduleSync.getWipeThreshold()), String.valueOf(scheduleSync.getMinPassLength()), String.valueOf(scheduleSync.frequencyType), "Every",
                                    HashUtil.key});
                            // Default settings sync all four collections, with direct push on,
                            // periodic sync off, save sent messages on, vibrate off, an empty tone
                            // and empty alert filters, and reminders on.
                            String[] settingsValues = new String[10];
                            String[] settingsColumns = {"COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC", "EMAIL_FILTERS",
                                    "SAVE_SENT_MESSAGES", "MAIL_ALERT_VIBRATE", "MAIL_ALERT_TONE",
                                    "EMAIL_ALERT_FILTERS", "REMINDERS", "EMAIL"};
                            settingsValues[0] = "EMAIL,CONTACT,CALENDAR,TASKS";
                            settingsValues[1] = "1";
                            settingsValues[2] = "0";
                            settingsValues[3] = "2";
                            settingsValues[4] = "1";
                            settingsValues[5] = "0";
                            settingsValues[6] = "";
                            settingsValues[7] = "";
                            settingsValues[8] = "1";
                            settingsValues[9] = HashUtil.key;
                            // An existing settings row for this email is updated rather than
                            // inserted again, so repeated restores leave one row.
                            if (syncDb.countRecords("DB_EAS_SETTINGS" + HashUtil.keyHash(), "EMAIL", HashUtil.key) == 0) {
                                syncDb.insertRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), settingsColumns, settingsValues);
                            } else {
                                syncDb.updateRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), settingsColumns, settingsValues);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            syncDb.close();
                        }
                        // The account type comes from the static ProviderList selection; the file
                        // does not hold it.
                        account.setAccountType(ProviderList.selectedProvider);
                        // The account is saved after the sync defaults are written; a failure in
                        // those inserts is only logged and does not stop this step.
                        PolicyHandler.saveAccount(account, this.context);
                        ((NotificationManager) getSystemService("notification")).cancelAll();
                        try {
                            // A null ringtone raises an exception here, which is printed, and the
                            // restore goes on.
                            if (PingService.ringtone.isPlaying()) {
                                PingService.ringtone.stop();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The restore then carries on in restoreData and its progress screen.
                        finishActivity(33);
                        restoreData();
                    } else {
                        // With neither a default account nor a usable backup, provider selection
                        // opens with ACTION 6 under request code 7.
                        if (accountCursor != null) {
                            accountCursor.close();
                        }
                        finishActivity(33);
                        Intent intent = new Intent(this.context, ProviderList.class);
                        Bundle bun = new Bundle();
                        bun.putInt("ACTION", 6);
                        intent.putExtras(bun);
                        startActivityForResult(intent, 7);
                    }
                } finally {
                    // Both of these are set only in the branch that reads the account row;
                    // recordDb is always open here and is closed.
                    if (c != null) {
                        c.close();
                    }
                    if (settingsDb != null) {
                        settingsDb.close();
                    }
                    recordDb.close();
                    // Always paired with the initCipher call above, even when that call failed or
                    // a branch threw.
                    ScheduleManager.clearCipher();
                }
            } else if (ScheduleManager.periodicSyncEnabled || ScheduleManager.dayOfWeekSet || ScheduleManager.monthSet) {
                // This condition is the negation of the one above, so any launch that finds a
                // running instance, or a reminder flag, stops the ringtone and ends here.
                new StringBuilder("In Side App Flag: ").append(ScheduleManager.monthSet);
                try {
                    if (PingService.ringtone != null) {
                        PingService.ringtone.stop();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                finish();
            }
        } catch (Exception e) {
            // Any exception ends onCreate after it is printed; the finally block still closes
            // accountDb.
            e.printStackTrace();
            return;
        } finally {
            accountDb.close();
        }
    }

    @Override // android.app.Activity
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        // Ids 0 and 1 both build the unlicensed dialog; they differ only in their buy and quit
        // listeners, and any other id returns null.
        switch (id) {
            // Id 0 pairs MarketLinkListener with EASSyncExitListener.
            case 0:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setMessage(R.string.unlicensed_dialog_body).setPositiveButton(R.string.buy_button, new MarketLinkListener(this)).setNegativeButton(R.string.quit_button, new EASSyncExitListener(this)).create();
                break;
            // Id 1 pairs MarketLinkFinishListener with SyncDismissListener.
            case 1:
                dialog = new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title).setMessage(R.string.unlicensed_dialog_body).setPositiveButton(R.string.buy_button, new MarketLinkFinishListener(this)).setNegativeButton(R.string.quit_button, new SyncDismissListener(this)).create();
                break;
            default:
                dialog = null;
                break;
        }
        return dialog;
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        // flgFinishing comes from the last onPause; if the activity was not finishing then,
        // monthSet is cleared so the next launch is not treated as a running instance.
        if (!this.flgFinishing) {
            ScheduleManager.monthSet = false;
        }
        try {
            // Each request code this activity uses for a child is closed, so no child screen
            // outlives it.
            finishActivity(25);
            finishActivity(7);
            finishActivity(9);
            finishActivity(33);
            finishActivity(0);
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override // android.app.Activity, android.view.KeyEvent.Callback
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Key code 4 is KeyEvent.KEYCODE_BACK; it clears the running flag and the shared caches
        // before the default handling, which closes the activity.
        if (keyCode == 4) {
            ScheduleManager.monthSet = false;
            PingService.accounts = null;
            CalendarCache.refreshCache();
            ContactLoader.contacts = null;
            flgOnPause = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override // android.app.Activity
    protected void onPause() {
        // Recorded before super.onPause so onDestroy can tell a finishing activity from one
        // destroyed in another way.
        this.flgFinishing = isFinishing();
        super.onPause();
    }
}
