/*
 * Drives a menu grid: it resolves the active account from HashUtil.key and the account tables,
 * builds a grid whose item positions depend on the account type, and routes each tap to a feature
 * screen or, for a collection with no sync state, to a confirm dialog that starts a sync. The
 * start methods open a ProgressView with request code 9 and launch a helper thread, while the
 * request and run methods hold a partial wake lock, may provision first, and report to syncHandler
 * with their own message codes. Lifecycle callbacks share static flags on EASSync, ScheduleManager
 * and this class, manage two receivers, and on resume may demand PIN entry.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.PurchaseDatabase;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.sync2.SyncController;
import com.galmeren.eas.sync2.AccountSession;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.account.AccountSaveSuccess;
import com.galmeren.eas.mobile.ui.activity.account.AccountsList;
import com.galmeren.eas.mobile.ui.activity.account.Help;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.mobile.ui.activity.account.QuickMessagesView;
import com.galmeren.eas.mobile.ui.activity.account.SettingsExpList;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarMonthView;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarWeekView;
import com.galmeren.eas.mobile.ui.activity.contact.ContactList;
import com.galmeren.eas.mobile.ui.activity.contact.SearchGAL;
import com.galmeren.eas.mobile.ui.activity.email.EmailFolders;
import com.galmeren.eas.mobile.ui.activity.tasks.TasksFolders;
import com.galmeren.email.activity.MessageList;
import com.galmeren.email.activity.setup.AccountSettings;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Child activities are started with request codes that onActivityResult reads back: 0
 * EmailFolders, 1 ContactList and the calendar views, 3 TasksFolders, 5 SearchGAL, 6
 * QuickMessagesView and AlertStatus, 7 SettingsExpList and AccountsList, 8 Help, 9 ProgressView,
 * 25 PausePinEntry.
 */
public class MenuGrid extends Activity {
    /**
     * Set to this activity in onCreate and used for every intent and dialog built here, so it is
     * null if any of these methods runs before onCreate.
     */
    Context context;
    /**
     * Static, so it survives across instances; onUserLeaveHint sets it and the next onPause reads
     * and clears it to decide whether SyncRunner.stopped is set.
     */
    private static boolean userLeft = false;
    /**
     * Passed to SyncRunner.buildDeviceRequest by checkLicense; it starts at -1.
     */
    private static short lastSyncType = -1;
    /**
     * Written by checkTrialPeriod, which first resets both to false, and read by checkLicense to
     * decide which licensing message to post.
     */
    static boolean trialStarted = false, trialExpired = false;
    Application application;
    /**
     * Used by purchaseItem; onDestroy calls its a() method when it is non-null and then drops the
     * reference.
     */
    com.a.a.a.a.d billingService;

    /**
     * Public and static, written from the default display in onCreate and compared there to pick
     * between the two menu layouts.
     */
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    private GridView gridView;
    /**
     * Scratch values for loadInitSyncDate; initMonth is zero-based while passed to Calendar.set
     * and one-based while being written into ScheduleManager.daySelection.
     */
    private int initYear;
    private int initMonth;
    private int initDay;

    /**
     * Filled by loadDefaultAccount from the per-account table; for a key holding the separator
     * character it is replaced by an empty Account whose only set value is the account type.
     */
    Account account = new Account();

    /**
     * Whole days since the trial start row was written; -1 until checkTrialPeriod computes it.
     */
    int daysElapsed = -1;

    /**
     * Holds the calendar collection's INIT_SYNC value while loadInitSyncDate converts it; reset to
     * null at the end of a successful run.
     */
    private String initSyncDate = "";
    private Calendar calendar = null;

    /**
     * Captures isFinishing() in onPause so onDestroy can tell a finish from a system teardown.
     */
    private boolean finishing;

    Intent tasksIntent;
    /**
     * Mirrors the loaded account type; -1 until an account is read, and 18 when HashUtil.key
     * contains the separator character after its first position.
     */
    short accountType = -1;
    // Set when the account must be provisioned again before the next sync request
    boolean provisionPending = false;

    /**
     * Posts licensing messages to syncHandler from the trial flags set by checkTrialPeriod and the
     * stored purchase status. A stored PURCHASE_STATUS of true sets flgWaiting, which suppresses
     * every message; an expired trial posts message 13 and a running trial with flgBusy set posts
     * 14 and builds a device request.
     */
    public final void checkLicense() {
        EASSync.flgDone = true;
        SharedPreferences paymentPrefs = getApplicationContext().getSharedPreferences("LICENSE_STATUS", 0);

        if (paymentPrefs.getBoolean("PURCHASE_STATUS", false)) {
            EASSync.flgWaiting = true;
        }
        // Nothing is posted unless a trial state exists, so a fresh install with both trial flags
        // false leaves the menu alone.
        if ((!EASSync.flgWaiting) && ((MenuGrid.trialExpired) || (MenuGrid.trialStarted))) {
            if (MenuGrid.trialExpired) {
                // flgMenuShown acts as a one-shot guard, so message 13 is sent once until some
                // other path clears the flag.
                if (!EASSync.flgMenuShown) {
                    EASSync.flgMenuShown = true;
                    this.syncHandler.sendEmptyMessage(13);
                }
            } else if ((!EASSync.flgWaiting) && (EASSync.flgBusy)) {
                EASSync.flgMenuShown = true;
                this.syncHandler.sendEmptyMessage(14);
                // Errors while building the device request are swallowed so the licensing message
                // already posted still reaches the handler.
                try {
                    SyncRunner.getInstance(getApplication());
                    SyncRunner.buildDeviceRequest(MenuGrid.lastSyncType);
                } catch (SyncException ignored) {
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Resolves which account is active and copies its stored settings into this.account. When
     * HashUtil.key is null or empty, the default account row (ISDEFAULT equal to 1) supplies the
     * email, and failing that the first row of the list; the per-account table named from the key
     * hash is then read.
     */
    final void loadDefaultAccount() {
        // The key is only looked up here when empty; an existing key is trusted as the table
        // selector below.
        if ((HashUtil.key == null) || (HashUtil.key.length() == 0)) {
            RecordDatabase db = new RecordDatabase(this);
            try {
                Cursor cursor = db.queryByColumnValue("DB_EAS_ACCOUNTSLIST", "ISDEFAULT", "1");
                if (cursor.moveToFirst())
                    HashUtil.key = cursor.getString(cursor.getColumnIndexOrThrow("EMAIL"));
                if (cursor != null)
                    cursor.close();
                // Second lookup runs only when no row is flagged as default, taking the first
                // EMAIL in DB_EAS_ACCOUNTSLIST in whatever order the query returns.
                if ((HashUtil.key == null) || (HashUtil.key.length() == 0)) {
                    Cursor cursor1 = db.queryRecords("DB_EAS_ACCOUNTSLIST", new String[] { "EMAIL" });
                    if (cursor1.moveToFirst())
                        HashUtil.key = cursor1.getString(cursor1.getColumnIndexOrThrow("EMAIL"));
                    if (cursor1 != null)
                        cursor1.close();
                }
            } catch (Exception ignored) {
            } finally {
                db.close();
            }
        }

        AccountDatabase db = null;
        Cursor cursor = null;
        try {
            db = new AccountDatabase(getApplicationContext());
            // The table name depends on the key chosen above, so the two steps must run in this
            // order.
            cursor = db.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());

            // Only the first row is read; an empty table makes the getString calls throw, which
            // the catch below absorbs, leaving the account fields unchanged.
            cursor.moveToFirst();

            // Recreates the holder when another path has nulled it, so the setters below always
            // have a target.
            if (this.account == null) {
                this.account = new Account();
            }
            this.account.setServerName(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_NAME")));
            this.account.setSsl(cursor.getInt(cursor.getColumnIndexOrThrow("SSL")));
            this.account.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("USERNAME")));
            this.account.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD")));
            this.account.setDomain(cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN")));
            this.account.setServerType(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE")));
            this.account.setPolicy(cursor.getString(cursor.getColumnIndexOrThrow("POLICY")));
            this.account.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
            this.account.setIgnoreSsl(cursor.getInt(cursor.getColumnIndexOrThrow("IGNORE_SSL")));
            this.account.setPin(cursor.getString(cursor.getColumnIndexOrThrow("PIN")));
            this.account.setConfirmPin(cursor.getString(cursor.getColumnIndexOrThrow("CONFIRM_PIN")));
            // CONTACT_NATIVE may be absent from the table; getColumnIndexOrThrow then throws
            // IllegalArgumentException, which is caught here so the remaining columns still load.
            try {
                this.account.setContactNative(cursor.getInt(cursor.getColumnIndexOrThrow("CONTACT_NATIVE")));
            } catch (IllegalArgumentException ignored) {
            }
            this.account.setAccountType(cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
            new StringBuilder().append("Account tyepe  ").append(this.account.getAccountType()).toString();
            // Copies the type into the field that onCreate and handleMenuItemClick use to pick
            // grid adapter and switch layout.
            accountType = this.account.getAccountType();
            cursor.close();
        } catch (Exception e) {
            String message = e.getMessage();
            // A locked database closes this screen and resets the menu counter and monthSet;
            // indexOf must exceed zero, so the phrase has to appear after the first character of
            // the message.
            if ((message != null) && (message.indexOf("database is locked") > 0)) {
                ScheduleManager.monthSet = false;
                EASSync.iMenuCounter = 1;
                finish();
                ScheduleManager.monthSet = false;
                if (EASSync.iMenuCounter == 3) {
                    EASSync.iMenuCounter = 1;
                }
            }
            e.printStackTrace();
        } finally {
            // Runs on both paths, so the cursor is closed here even after a load failure part way
            // through the columns.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Derives ScheduleManager.daySelection from the calendar collection's first sync date, moved
     * one month earlier and set to midnight, in the form yyyyMMddT000000Z. onActivityResult calls
     * it for request code 4; when no calendar date is stored, daySelection is left untouched.
     */
    final void loadInitSyncDate() {
        SyncKeyStore keyStore = new SyncKeyStore(this);
        try {
            Cursor cursor = keyStore.getSyncKeys(this.account.getEmail());
            try {
                // Scans every sync-key row for this account; if several rows are named Calendar
                // the last one read wins.
                if (cursor.moveToFirst()) {
                    do {
                        String collectionName = cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION_NAME"));
                        if (collectionName.equals("Calendar")) {
                            this.initSyncDate = cursor.getString(cursor.getColumnIndexOrThrow("INIT_SYNC"));
                        }
                    }
                    while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
            new StringBuilder().append("GMT initSyncDate:").append(this.initSyncDate).toString();
            // A null or empty date means the calendar collection has no stored first sync, so
            // nothing is derived.
            if ((this.initSyncDate == null) || (this.initSyncDate.equals(""))) {
                return;
            }
            // Converts the stored GMT value to local time; the result must begin with eight digits
            // in yyyyMMdd order for the substrings below, otherwise parsing throws and the catch
            // leaves daySelection unchanged.
            this.initSyncDate = TimeZoneHelper.getInstance(this.context).formatTimeWithBase(TimeZoneHelper.getInstance(this.context).parseMillis(this.initSyncDate), false, this.initSyncDate);
            new StringBuilder().append("Local initSyncDate:").append(this.initSyncDate).toString();

            this.calendar = Calendar.getInstance();
            this.initYear = Integer.parseInt(this.initSyncDate.substring(0, 4));
            this.initMonth = Integer.parseInt(this.initSyncDate.substring(4, 6));
            // Calendar months are zero-based, so the parsed month 03 becomes index 2 before
            // Calendar.set.
            this.initMonth -= 1;
            this.initDay = Integer.parseInt(this.initSyncDate.substring(6, 8));
            this.calendar.set(this.initYear, this.initMonth, this.initDay);
            // Field 2 is Calendar.MONTH; subtracting one month lets Calendar clamp the day, so a
            // local date of the 31st in month 03 becomes the last day of month 02.
            this.calendar.add(2, -1);
            ScheduleManager.daySelection = ("" + this.calendar.get(1));
            // Field 2 read back is zero-based again, hence the increment; a month of 2 is padded
            // to 02 and a day of 5 to 05 before the midnight suffix is appended.
            this.initMonth = this.calendar.get(2);
            this.initMonth += 1;
            if (this.initMonth < 10) {
                ScheduleManager.daySelection += "0";
            }
            ScheduleManager.daySelection += this.initMonth;
            this.initDay = this.calendar.get(5);
            if (this.initDay < 10) {
                ScheduleManager.daySelection += "0";
            }
            ScheduleManager.daySelection += this.initDay;
            ScheduleManager.daySelection += "T000000Z";
            new StringBuilder().append("StringUtil.iCalendarCacheDate::").append(ScheduleManager.daySelection).toString();

            // Clears the scratch fields so a later call starts from a fresh Calendar.
            this.initSyncDate = null;
            this.calendar = null;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            keyStore.close();
        }
    }

    /**
     * Appends the string form of value to log and returns the whole accumulated text; a null value
     * adds the text null, following Java string concatenation.
     */
    String appendLog(Object value) {
        return this.log = this.log + value;
    }

    /**
     * Marks that provisioning must run first; the next request or run method clears the flag and
     * calls SyncRunner.syncSettings before its own sync. Always returns true.
     */
    boolean markProvisionPending() {
        this.provisionPending = true;
        return true;
    }

    /**
     * Routes a tap on grid cell position to a screen or a sync. Type-18 accounts use a fixed
     * five-item layout; other types first decide notSynced from the account's sync-key table and
     * then, for each collection item, either ask to sync, reset the sync key and sync at once, or
     * open the collection's screen.
     */
    void handleMenuItemClick(int position) {
        boolean notSynced = true;
        // Set before dispatch; onActivityResult clears it again when the launched child returns
        // with any request code other than 25.
        ScheduleManager.monthSet = true;
        new StringBuilder().append(this.accountType).append("itemclick ").append(position);
        if (this.accountType == 18) {
            // Position after the separator character in the key is the account id
            switch (position) {
            case 0:
                // The account id is the digits after the separator; for a key of the form name,
                // separator, 42 this opens account 42.
                MessageList.openAccount(this, Long.parseLong(HashUtil.key.substring(HashUtil.key.indexOf('\037') + 1)));
                break;
            case 1:
                AccountSettings.actionSettings(this, Long.parseLong(HashUtil.key.substring(HashUtil.key.indexOf('\037') + 1)));
                break;
            case 2: {
                Intent intent = new Intent(this.context, QuickMessagesView.class);
                intent.putExtra("ACTION", 0);
                startActivityForResult(intent, 6);
                break;
            }
            case 3: {
                Intent intent = new Intent(this.context.getApplicationContext(), AccountsList.class);
                Bundle bundle = new Bundle();
                bundle.putInt("ACTION", 6);
                intent.putExtras(bundle);
                startActivityForResult(intent, 7);
                break;
            }
            case 4:
                startActivityForResult(new Intent(this.context, Help.class), 8);
                break;
            default:
                break;
            }
        } else {
            // Opened before the try, yet closed in the same finally as keyStore, so both stores
            // are released whichever branch runs.
            SyncKeyStore syncDb = new SyncKeyStore(this.context);
            ScheduleManager.monthSet = true;
            new StringBuilder("selectedAccount ").append(HashUtil.key);
            new StringBuilder(" account.getEmailAddress() ").append(this.account.getEmail());
            // Reloads the account when the holder has no email, which covers a screen created
            // before the account tables were readable.
            if (this.account == null || this.account.getEmail() == null || this.account.getEmail().length() == 0) {
                loadDefaultAccount();
            }
            // notSynced is decided once for all collections: any row in this account's sync-key
            // table counts every collection as synced, and only an empty table sends each
            // collection item to the confirm dialog.
            if (syncDb.getRowCount("DB_EAS_SYNCKEY" + HashUtil.keyHash()) != 0) {
                notSynced = false;
            }
            SyncKeyStore keyStore = new SyncKeyStore(this);
            try {
                // Set before dispatch; only the default case clears it again, since no screen or
                // dialog opened.
                EASSync.flgMenuShown = true;
                if (this.account.getAccountType() != 14 && this.account.getAccountType() != 16) {
                    // Map the visible grid position to the full menu layout
                    if (this.account.getAccountType() == 17) {
                        // Type 17 skips one entry from the fifth cell on: visible cell 5 runs case
                        // 6 and opens QuickMessagesView, so SearchGAL is unreachable from that
                        // grid.
                        if (position >= 5) {
                            position++;
                        }
                    } else if (this.account.getAccountType() == 15) {
                        // Type 15 omits two entries: cell 3 runs case 4 (the sync dialog) and cell
                        // 4 runs case 6, so cases 3 and 5 are never reached for this type.
                        if (position == 3) {
                            position = 4;
                        } else if (position == 4) {
                            position = 6;
                        } else if (position == 5) {
                            position = 7;
                        } else if (position == 6) {
                            position = 8;
                        } else if (position == 7) {
                            position = 9;
                        } else if (position == 8) {
                            position = 10;
                        }
                    }
                    switch (position) {
                    case 0:
                        // With no sync state at all, the user is asked first; the confirm dialog's
                        // OK button is handled by CollectionSyncClickListener.
                        if (notSynced) {
                            showConfirmDialog("Email collection was not synchronized. Do you wish to synchronize Email now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        keyStore.restoreSyncState(this.context, "Inbox", this.account.getEmail(), null);
                        // Three outcomes follow restoring the Inbox state: a null session server
                        // resets the Inbox sync key to 0 and syncs at once, a server value of 0
                        // asks first, and anything else opens the folder screen.
                        if (AccountSession.getInstance().getServer() == null) {
                            FolderSyncStore.getInstance().updateSyncKey(this.context, "Inbox", "0", this.account.getEmail(), null);
                            startInboxSync();
                            break;
                        }
                        if (AccountSession.getInstance().getServer().trim().equals("0")) {
                            showConfirmDialog("Email collection was not synchronized. Do you wish to synchronize Email now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        // Static tab selection is written before the launch so EmailFolders opens
                        // on the inbox tab.
                        EmailFolders.currentTab = "tab_inbox";
                        startActivityForResult(new Intent(this.context, EmailFolders.class), 0);
                        break;
                    case 1: {
                        // Clearing the static contact caches forces ContactList to rebuild its
                        // data instead of showing the previous account's list.
                        ContactList.cachedContacts = null;
                        ContactList.selectedContact = null;
                        ContactList.sortKeys = null;
                        if (notSynced) {
                            showConfirmDialog("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        keyStore.restoreSyncState(this.context, "Contacts", this.account.getEmail(), null);
                        if (AccountSession.getInstance().getServer() == null) {
                            FolderSyncStore.getInstance().updateSyncKey(this.context, "Contacts", "0", this.account.getEmail(), null);
                            startContactsSync();
                            break;
                        }
                        if (AccountSession.getInstance().getServer().trim().equals("0")) {
                            showConfirmDialog("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        ContactList.suppressSelection = false;
                        Intent intent = new Intent(this.context, ContactList.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("SEARCH", false);
                        bundle.putString("QUERY", "");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                        break;
                    }
                    case 2: {
                        if (notSynced) {
                            showConfirmDialog("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        keyStore.restoreSyncState(this.context, "Calendar", this.account.getEmail(), null);
                        if (AccountSession.getInstance().getServer() == null) {
                            FolderSyncStore.getInstance().updateSyncKey(this.context, "Calendar", "0", this.account.getEmail(), null);
                            startCalendarSync();
                            break;
                        }
                        if (AccountSession.getInstance().getServer().trim().equals("0")) {
                            showConfirmDialog("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        // Tells ScheduleManager a calendar view is being opened; onActivityResult
                        // clears it when request code 1 returns.
                        ScheduleManager.scheduleSet = true;
                        new StringBuilder("Start: ").append(System.currentTimeMillis());
                        // The stored CALENDAR_VIEW preference picks the screen: 202 opens the week
                        // view, 203 the month view, and any other value, including the default 0,
                        // the day view.
                        int calendarView = getSharedPreferences("CALENDAR_VIEW", 0).getInt("VIEW", 0);
                        Intent intent;
                        if (calendarView == 202) {
                            intent = new Intent(this.context, CalendarWeekView.class);
                        } else if (calendarView == 203) {
                            intent = new Intent(this.context, CalendarMonthView.class);
                        } else {
                            intent = new Intent(this.context, CalendarDayView.class);
                        }
                        intent.putExtra("DAY_VIEW_DATE", ScheduleManager.dateKey);
                        startActivityForResult(intent, 1);
                        break;
                    }
                    case 3:
                        if (notSynced) {
                            showConfirmDialog("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        keyStore.restoreSyncState(this.context, "Tasks", this.account.getEmail(), null);
                        if (AccountSession.getInstance().getServer() == null) {
                            FolderSyncStore.getInstance().updateSyncKey(this.context, "Tasks", "0", this.account.getEmail(), null);
                            startTasksSync();
                            break;
                        }
                        if (AccountSession.getInstance().getServer().trim().equals("0")) {
                            showConfirmDialog("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        TasksFolders.currentTab = "tab_today";
                        this.tasksIntent = new Intent(this.context, TasksFolders.class);
                        startActivityForResult(this.tasksIntent, 3);
                        break;
                    case 4:
                        // Dialog id 2 is built once by onCreateDialog and has its check marks
                        // refreshed by onPrepareDialog before each showing.
                        EASSync.flgRestoring = false;
                        showDialog(2);
                        break;
                    case 5:
                        // Cleared so that returning from SearchGAL does not count as a pause for
                        // the PIN check in onResume.
                        EASSync.flgOnPause = false;
                        startActivityForResult(new Intent(this.context, SearchGAL.class), 5);
                        break;
                    case 6: {
                        Intent intent = new Intent(this.context, QuickMessagesView.class);
                        intent.putExtra("ACTION", 0);
                        startActivityForResult(intent, 6);
                        break;
                    }
                    case 7:
                        // Reset before AlertStatus opens so it starts without a pending dialog
                        // flag.
                        AlertStatus.pendingDialog = false;
                        startActivityForResult(new Intent(this.context, AlertStatus.class), 6);
                        break;
                    case 8:
                        startActivityForResult(new Intent(this.context, SettingsExpList.class), 7);
                        break;
                    case 9: {
                        Intent intent = new Intent(this.context.getApplicationContext(), AccountsList.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("ACTION", 6);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 7);
                        break;
                    }
                    case 10:
                        startActivityForResult(new Intent(this.context, Help.class), 8);
                        break;
                    // No screen opened for an unknown cell, so the menu-shown flag is cleared
                    // again.
                    default:
                        EASSync.flgMenuShown = false;
                        break;
                    }
                } else {
                    // Types 14 and 16 use this shorter layout with no tasks entry: cell 3 opens
                    // the sync dialog, 4 SearchGAL, and so on up to 9 for Help.
                    switch (position) {
                    case 0:
                        if (notSynced) {
                            showConfirmDialog("Email collection was not synchronized. Do you wish to synchronize Email now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        keyStore.restoreSyncState(this.context, "Inbox", this.account.getEmail(), null);
                        if (AccountSession.getInstance().getServer() == null) {
                            FolderSyncStore.getInstance().updateSyncKey(this.context, "Inbox", "0", this.account.getEmail(), null);
                            startInboxSync();
                            break;
                        }
                        if (AccountSession.getInstance().getServer().trim().equals("0")) {
                            showConfirmDialog("Email collection was not synchronized. Do you wish to synchronize Email now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        EmailFolders.currentTab = "tab_inbox";
                        startActivityForResult(new Intent(this.context, EmailFolders.class), 0);
                        break;
                    case 1: {
                        ContactList.cachedContacts = null;
                        ContactList.selectedContact = null;
                        ContactList.sortKeys = null;
                        if (notSynced) {
                            showConfirmDialog("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        keyStore.restoreSyncState(this.context, "Contacts", this.account.getEmail(), null);
                        if (AccountSession.getInstance().getServer() == null) {
                            FolderSyncStore.getInstance().updateSyncKey(this.context, "Contacts", "0", this.account.getEmail(), null);
                            startContactsSync();
                            break;
                        }
                        if (AccountSession.getInstance().getServer().trim().equals("0")) {
                            showConfirmDialog("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        ContactList.suppressSelection = false;
                        Intent intent = new Intent(this.context, ContactList.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("SEARCH", false);
                        bundle.putString("QUERY", "");
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 1);
                        break;
                    }
                    case 2: {
                        if (notSynced) {
                            showConfirmDialog("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        keyStore.restoreSyncState(this.context, "Calendar", this.account.getEmail(), null);
                        if (AccountSession.getInstance().getServer() == null) {
                            FolderSyncStore.getInstance().updateSyncKey(this.context, "Calendar", "0", this.account.getEmail(), null);
                            startCalendarSync();
                            break;
                        }
                        if (AccountSession.getInstance().getServer().trim().equals("0")) {
                            showConfirmDialog("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?",
                                    getString(R.string.home_label));
                            break;
                        }
                        ScheduleManager.scheduleSet = true;
                        int calendarView = getSharedPreferences("CALENDAR_VIEW", 0).getInt("VIEW", 0);
                        Intent intent;
                        if (calendarView == 202) {
                            intent = new Intent(this.context, CalendarWeekView.class);
                        } else if (calendarView == 203) {
                            intent = new Intent(this.context, CalendarMonthView.class);
                        } else {
                            intent = new Intent(this.context, CalendarDayView.class);
                        }
                        intent.putExtra("DAY_VIEW_DATE", ScheduleManager.dateKey);
                        startActivityForResult(intent, 1);
                        break;
                    }
                    case 3:
                        EASSync.flgRestoring = false;
                        showDialog(2);
                        break;
                    case 4:
                        EASSync.flgOnPause = false;
                        startActivityForResult(new Intent(this.context, SearchGAL.class), 5);
                        break;
                    case 5: {
                        Intent intent = new Intent(this.context, QuickMessagesView.class);
                        intent.putExtra("ACTION", 0);
                        startActivityForResult(intent, 6);
                        break;
                    }
                    case 6:
                        AlertStatus.pendingDialog = false;
                        startActivityForResult(new Intent(this.context, AlertStatus.class), 6);
                        break;
                    case 7:
                        startActivityForResult(new Intent(this.context, SettingsExpList.class), 7);
                        break;
                    case 8: {
                        Intent intent = new Intent(this.context.getApplicationContext(), AccountsList.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("ACTION", 6);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 7);
                        break;
                    }
                    case 9: {
                        Intent intent = new Intent(this.context, Help.class);
                        // Only this layout passes the configured account type to Help, so Help can
                        // adjust to the shorter menu.
                        intent.putExtra("CONFIGURED_ACCOUNT_TYPE", this.account.getAccountType());
                        startActivityForResult(intent, 8);
                        break;
                    }
                    // Cell 10 does nothing and, unlike the default case, leaves flgMenuShown set.
                    case 10:
                        break;
                    default:
                        EASSync.flgMenuShown = false;
                        break;
                    }
                }
            } catch (Exception ignored) {
            } finally {
                keyStore.close();
                syncDb.close();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        ScheduleManager.monthSet = true;
        try {
            EASSync.flgOnPause = false;
            // monthSet stays true only when the PIN entry screen (request code 25) returns.
            if (requestCode != 25) {
                ScheduleManager.monthSet = false;
            }
            // A pending policy update overrides every request code: the screen receiver is dropped
            // and this activity finishes.
            if (PolicyHandler.policyUpdateRequired) {
                try {
                    // Unregistering a receiver that is not registered throws
                    // IllegalArgumentException on Android, so the error is ignored.
                    unregisterReceiver(this.screenReceiver);
                } catch (Exception ignored) {
                }
                finish();
            } else {
                switch (requestCode) {
                case 33:
                    // Closes any child still open under request code 33 before the policy flag is
                    // checked again.
                    finishActivity(33);
                    if (PolicyHandler.policyUpdateRequired) {
                        finish();
                    }
                    break;
                case 7:
                    if (PolicyHandler.policyUpdateRequired) {
                        PolicyHandler.policyUpdateRequired = false;
                        finish();
                    } else if (AccountSaveSuccess.active) {
                        AccountSaveSuccess.active = false;
                        Toast toast = Toast.makeText(getBaseContext(), R.string.sync_completed_msg, 1);

                        toast.setGravity(1, 0, 0);
                        toast.show();
                    }
                    // The returning screen can report a failure through the PROCESS_ERROR and
                    // ERROR_MSG extras, shown here as an error dialog.
                    if ((data != null) && (data.getBooleanExtra("PROCESS_ERROR", false))) {
                        new AlertDialog.Builder(this.context).setTitle(R.string.error_label).setMessage(data.getStringExtra("ERROR_MSG")).setIcon(17301543).setPositiveButton(17039370, new DismissDialogListener(this)).create().show();
                    }
                    break;
                case 10001:
                    // A null data intent throws here and is absorbed by the outer catch, so
                    // nothing further happens for this request code.
                    int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
                    String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                    String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");

                    if (resultCode == Activity.RESULT_OK) {
                        try {
                            // The product id is parsed from the purchase JSON when the result is
                            // OK; malformed JSON is only printed.
                            JSONObject jo = new JSONObject(purchaseData);
                            String sku = jo.getString("productId");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    break;

                case 1:
                    // Returning from a contact or calendar screen drops their static caches so the
                    // next visit reloads.
                    CalendarDayView.cachedEvents = null;
                    ScheduleManager.scheduleSet = false;
                    ContactList.cachedContacts = null;
                    ContactList.selectedContact = null;
                    ContactList.sortKeys = null;

                    if (PolicyHandler.policyUpdateRequired) {
                        PolicyHandler.policyUpdateRequired = false;
                        finish();
                    }
                    break;
                case 4:
                    // Request code 4 recomputes ScheduleManager.daySelection from the stored
                    // calendar first sync date.
                    loadInitSyncDate();
                    break;
                case 3:
                    finishActivity(33);
                    if (PolicyHandler.policyUpdateRequired) {
                        finish();
                    }
                    break;

                case 5:
                    if (PolicyHandler.policyUpdateRequired) {
                        PolicyHandler.policyUpdateRequired = false;
                        finish();
                    }
                    break;

                case 0:
                    finishActivity(33);
                    if (PolicyHandler.policyUpdateRequired) {
                        finish();
                    }
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Starts a purchase for sku: type inapp calls a(), any other type calls b(), each with this
     * activity and billingListener; failures are only printed.
     */
    public final void purchaseItem(String type, String sku) {
        try {
            if ("inapp".equals(type))
                this.billingService.a(this, sku, billingListener, "");
            else
                this.billingService.b(this, sku, billingListener, "");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SyncController.timer != null) {
            SyncController.timer.cancel();
            SyncController.timer = null;
        }
        // Feature 1 is Window.FEATURE_NO_TITLE, and Android requires requestFeature before
        // setContentView, so this must precede the layout calls below.
        getWindow().requestFeature(1);

        AccountDatabase db = new AccountDatabase(this);
        SyncKeyStore keyStore = new SyncKeyStore(this);
        this.context = this;
        this.application = getApplication();
        try {
            // A separator after the first character marks a type-18 key, which is not backed by an
            // account table; any other key is loaded from the database.
            if (HashUtil.key.indexOf('\037') > 0) {
                this.account = null;
                this.account = new Account();
                accountType = 18;
                this.account.setAccountType(accountType);
            } else {
                loadDefaultAccount();
            }
            EASSync.flgOnPause = false;
            ScheduleManager.monthSet = true;
            // finish() only schedules the close; the rest of onCreate still runs and builds the
            // grid.
            if ((EASSync.iMenuCounter == 2) || (PolicyHandler.policyUpdateRequired)) {
                ScheduleManager.monthSet = false;
                finish();
            }
            // The license thread starts only when the menu has not already been shown, and the
            // busy and waiting flags are reset first so checkLicense sees fresh values.
            if (!EASSync.flgMenuShown) {
                EASSync.flgBusy = false;
                EASSync.flgWaiting = false;
                new Thread(new LicenseCheckRunnable(this)).start();
            }

            if (AccountSaveSuccess.active) {
                AccountSaveSuccess.active = false;
                Toast toast = Toast.makeText(getBaseContext(), R.string.sync_completed_msg, 1);

                toast.setGravity(1, 0, 0);
                toast.show();

                SharedPreferences sharedPref = this.context.getSharedPreferences("MDMUSER", 0);
                // The native-contacts dialog (id 7) appears when MDMUSER records a different email
                // or its CONTACT_NATIVE flag is true; a missing flag defaults to true.
                if ((!sharedPref.getString("EMAIL", "").equalsIgnoreCase(this.account.getEmail())) || (sharedPref.getBoolean("CONTACT_NATIVE", true))) {
                    showDialog(7);
                }
            }

            screenWidth = getWindow().getWindowManager().getDefaultDisplay().getWidth();
            screenHeight = getWindow().getWindowManager().getDefaultDisplay().getHeight();
            // Larger screens get the netbook layout: 800 by 480 passes the first test, 480 by 800
            // the second, while 320 by 480 fails both and uses the standard menu.
            if (((screenWidth > 480) && (screenHeight > 320)) || ((screenWidth > 320) && (screenHeight > 480)))
                setContentView(R.layout.menu_netbook);
            else {
                setContentView(R.layout.menu);
            }

            // Types 14, 15 and 16 switch the sync dialog to the what_to_sync_zl item list and
            // relax the select-all rule in onPrepareDialog.
            this.multiSyncZl = false;
            if ((this.account.getAccountType() == 14) || (this.account.getAccountType() == 16) || (this.account.getAccountType() == 15)) {
                this.multiSyncZl = true;
            }

            new Thread(new InitTask(this)).start();
            this.gridView = ((GridView) findViewById(R.id.menugrid));

            // Type 18 is passed straight from the field because its Account holds the same value;
            // both calls hand the adapter the type that fixes the cell order handleMenuItemClick
            // expects.
            if (accountType == 18) {
                this.gridView.setAdapter(new MenuGridAdapter(this.context, accountType));
            } else {
                this.gridView.setAdapter(new MenuGridAdapter(this.context, this.account.getAccountType()));
            }
            this.gridView.setOnItemClickListener(new MenuItemClickListener(this));
            if (accountType != 18) {
                // The cursor is closed right after counting, even if getCount throws, because the
                // finally below only closes the store.
                Cursor cursor = keyStore.getSyncKeys(this.account.getEmail());
                int count = 0;
                try {
                    count = cursor.getCount();
                } finally {
                    cursor.close();
                }
                // A zero or negative ScheduleManager.lastUpdated is initialised to the current
                // time.
                if (ScheduleManager.lastUpdated <= 0L) {
                    this.calendar = Calendar.getInstance();
                    ScheduleManager.lastUpdated = this.calendar.getTimeInMillis();
                }

                // No sync-key rows at all posts message 12 to syncHandler.
                if (count == 0) {
                    this.syncHandler.sendEmptyMessage(12);
                }

                // An ACTION extra of PING opens EmailFolders on the inbox tab and passes the same
                // action along.
                if ((getIntent() != null) && (getIntent().getStringExtra("ACTION") != null) && (getIntent().getStringExtra("ACTION").equalsIgnoreCase("PING"))) {
                    EmailFolders.currentTab = "tab_inbox";
                    Intent i = new Intent(this.context, EmailFolders.class);
                    i.putExtra("ACTION", "PING");
                    startActivityForResult(i, 0);
                }

                if ((getIntent() != null) && (getIntent().getBooleanExtra("PROCESS_ERROR", false))) {
                    // Errors carried in the launching intent are shown in a dialog whose button is
                    // handled by ClearProcessErrorListener.
                    new AlertDialog.Builder(this.context).setTitle(R.string.error_label).setMessage(getIntent().getStringExtra("ERROR_MSG")).setIcon(17301543).setPositiveButton(17039370, new ClearProcessErrorListener(this)).create().show();
                }
            }
        } finally {
            db.close();
            keyStore.close();
        }
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        try {
            switch (id) {
            case 2:
                // Check marks start unset here because onPrepareDialog fills them from the stored
                // collection list each time the dialog is shown.
                return new AlertDialog.Builder(this.context).setTitle(R.string.sync_now)
                        .setMultiChoiceItems(this.multiSyncZl ?
                                                     R.array.what_to_sync_zl
                                                     : R.array.what_to_sync,
                                             null, new SelectAllChoiceListener(this))
                        .setPositiveButton(R.string.ok_button, new SyncCollectionDialogListener(this))
                        .setNegativeButton(R.string.cancel_button, new NoOpDialogListener(this))
                        .create();
            case 0:
                return new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
                        .setMessage(R.string.unlicensed_dialog_body)
                        .setPositiveButton(R.string.buy_button, new MarketLinkListener(this))
                        .setNegativeButton(R.string.quit_button, new ExitAppListener(this)).create();
            case 1:
                return new AlertDialog.Builder(this).setTitle(R.string.unlicensed_dialog_title)
                        .setMessage(R.string.unlicensed_dialog_body)
                        .setPositiveButton(R.string.buy_button, new MarketLinkFinishListener(this))
                        .setNegativeButton(R.string.quit_button, new FinishOnClickListener(this)).create();
            case 5:

                // ScheduleManager.licensingEnabled picks a plan list with a single choice or a
                // plain billing message; both are non-cancelable and install a key listener.
                return ScheduleManager.licensingEnabled ? new AlertDialog.Builder(this)
                        .setTitle(R.string.unlicensed_dialog_title)
                        .setSingleChoiceItems(R.array.licensing_values, 0, null)
                        .setPositiveButton(R.string.buylic_button, new SubscriptionChoiceListener(this))
                        .setNegativeButton(R.string.quit_button, new ResetAndFinishListener(this))
                        .setCancelable(false)
                        .setOnKeyListener(new MenuGridKeyBlockListener(this)).create() :
                                                                   new AlertDialog.Builder(this)
                                                                           .setTitle(R.string.unlicensed_dialog_title)
                                                                           .setMessage(R.string.unlicensed_dialog_billingbody)
                                                                           .setPositiveButton(R.string.buylic_button, new InAppPurchaseListener(this))
                                                                           .setNegativeButton(R.string.quit_button, new ResetAndFinishListenerCopy(this))
                                                                           .setCancelable(false)
                                                                           .setOnKeyListener(new MenuGridKeyIgnoreListener(this)).create();
            case 6:

                // Same choice as id 5 but cancelable, with a buy-later button whose null listener
                // just dismisses the dialog.
                return ScheduleManager.licensingEnabled ? new AlertDialog.Builder(this)
                        .setTitle(R.string.unlicensed_dialog_title)
                        .setSingleChoiceItems(R.array.licensing_values, 0, null)
                        .setPositiveButton(R.string.buylic_button, new SubscriptionSelectListener(this))
                        .setNegativeButton(R.string.buylater_button, null)
                        .setCancelable(true).create() :
                                                    new AlertDialog.Builder(this)
                                                            .setTitle(R.string.unlicensed_dialog_title)
                                                            .setMessage(R.string.unlicensed_dialog_billingbody)
                                                            .setPositiveButton(R.string.buylic_button, new InAppPurchaseListenerCopy(this))
                                                            .setNegativeButton(R.string.buylater_button, null)
                                                            .setCancelable(true).create();
            case 4:
                // Ids 4, 8 and 3 share createWarningDialog and differ only in their title and
                // message strings.
                dialog = createWarningDialog(
                        R.string.billing_not_supported_title,
                        R.string.billing_not_supported_message);
                break;

            case 8:
                dialog = createWarningDialog(
                        R.string.subscriptions_not_supported_title,
                        R.string.subscriptions_not_supported_message);
                break;
            case 3:
                dialog = createWarningDialog(
                        R.string.cannot_connect_title,
                        R.string.cannot_connect_message);
                break;
            case 7:
                // Asks about adding contacts to the device; the two listeners handle the yes and
                // no answers.
                dialog = new AlertDialog.Builder(this).setTitle(R.string.addtonative_dialog_title)
                        .setMessage(R.string.addtodevicecontacts_text)
                        .setPositiveButton(R.string.yes_button, new ContactImportListener(this))
                        .setNegativeButton(R.string.no_button, new ContactNativeDisableListener(this))
                        .setCancelable(true).create();
            }
        } catch (Exception e) {
            e.printStackTrace();

        }

        // Only ids 4, 8, 3 and 7 reach this return with a dialog; ids 2, 0, 1, 5 and 6 return from
        // inside the switch.
        return dialog;
    }

    /**
     * Builds a non-cancelable warning whose only button opens the help URL, filled with the
     * default locale: %lang% and %region% become en and us for an English United States locale.
     */
    private Dialog createWarningDialog(int titleId, int messageId) {
        String url = getString(R.string.help_url);
        if (url.contains("%lang%") || url.contains("%region%")) {
            Locale locale = Locale.getDefault();
            url = url
                    .replace("%lang%", locale.getLanguage().toLowerCase())
                    .replace("%region%", locale.getCountry().toLowerCase());
        }
        Uri uri = Uri.parse(url);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // With cancel disabled and a key listener installed, the learn-more button is the only way
        // out of this dialog.
        builder.setTitle(titleId)
            .setIcon(android.R.drawable.stat_sys_warning)
            .setMessage(messageId)
            .setCancelable(false)
            .setNegativeButton(R.string.learn_more, new OpenUriListener(this, uri))
            .setOnKeyListener(new MenuGridKeyLockListener(this));

        return builder.create();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(this.remoteWipeReceiver);
        } catch (Exception ignored) {
        }
        try {
            if (!this.finishing) {
                ScheduleManager.monthSet = false;
            } else {
                new StringBuilder().append("Main MENU grid destroyed isFinish: ").append(this.finishing).toString();
            }

            ScheduleManager.monthSet = false;

            // Shares its try with the monthSet reset, so a throw here stops nothing else that
            // matters.
            unregisterReceiver(this.screenReceiver);
        } catch (Exception ignored) {
        }
        super.onDestroy();

        // Runs after super.onDestroy and only when billingService was created.
        if (this.billingService != null) {
            this.billingService.a();
        }

        this.billingService = null;
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (SyncController.timer != null) {
            SyncController.timer.cancel();
            SyncController.timer = null;
        }

        // Registered on every resume and dropped in onStop, so remote-wipe broadcasts are only
        // received while this screen is visible.
        registerReceiver(this.remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        registerReceiver(this.screenReceiver, filter);

        filter = new IntentFilter("android.intent.action.SCREEN_OFF");
        registerReceiver(this.screenReceiver, filter);

        new StringBuilder().append(this.account.getEmail()).append("called mainmenu ressume").append(HashUtil.key).toString();
        // For a type-18 account the email is null, equalsIgnoreCase returns false, and this block
        // runs on every resume.
        if ((this.account != null) && (!HashUtil.key.equalsIgnoreCase(this.account.getEmail()))) {
            RecordDatabase db = new RecordDatabase(this.context.getApplicationContext());
            try {
                Cursor cursor = db.queryByColumnValue("DB_EAS_ACCOUNTSLIST", "EMAIL", HashUtil.key);

                // Falls back in order: the account matching the key, then the default account,
                // then the first row; the key is only replaced when no row matches it.
                if (cursor.getCount() == 0) {
                    cursor.close();
                    cursor = db.queryByColumnValue("DB_EAS_ACCOUNTSLIST", "ISDEFAULT", "1");
                    if (cursor.getCount() == 0) {
                        cursor.close();
                        cursor = db.queryTable("DB_EAS_ACCOUNTSLIST");
                    }
                    if (cursor.moveToFirst()) {
                        HashUtil.key = cursor.getString(cursor.getColumnIndex("EMAIL"));
                    }
                }
                cursor.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                db.close();
            }

            // The same separator test as in onCreate decides whether the account comes from the
            // tables.
            if (HashUtil.key.indexOf('\037') > 0) {
                accountType = 18;
                this.account = null;
                this.account = new Account();
                this.account.setAccountType(accountType);
            } else {
                loadDefaultAccount();
            }
            this.gridView = ((GridView) findViewById(R.id.menugrid));

            // The grid is rebuilt with a new adapter so its cells match the newly resolved account
            // type.
            this.gridView.setAdapter(new MenuGridAdapter(this.context, this.account.getAccountType()));

            this.gridView.setOnItemClickListener(new MenuItemClickListener2(this));
        }

        // Type-18 accounts never get the PIN check, and neither does a resume whose flgOnPause was
        // cleared, for example by onActivityResult on return from a child screen.
        if ((HashUtil.key.indexOf('\037') > 0) || (!EASSync.flgOnPause)) {
            return;
        }

        EASSync.flgOnPause = false;
        AccountDatabase db = new AccountDatabase(this);
        Cursor cursor = null;

        try {
            cursor = db.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
            cursor.moveToFirst();

            String lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
            int rememberPin = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
            int inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
            String serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
            long lastTime = 0L;
            // The stored inactivity time is minutes for server type 2.5 and seconds otherwise: 5
            // gives 300000 ms or 5000 ms. Without it, remember-PIN values 1, 3 and 5 are minutes,
            // so 3 gives 180000 ms.
            if (inactiveTime > 0) {
                if ("2.5".equals(serverType))
                    lastTime = inactiveTime * 60 * 1000;
                else
                    lastTime = inactiveTime * 1000;
            } else if ((rememberPin == 1) || (rememberPin == 3) || (rememberPin == 5)) {
                lastTime = rememberPin * 60 * 1000;
            }
            cursor.close();

            Calendar calendar = Calendar.getInstance();
            // Milliseconds since onPause recorded pausedTime.
            long inactiveSec = calendar.getTimeInMillis() - this.pausedTime;
            // resumeCheck selects the stricter rule and is consumed here, so it applies to one
            // resume only.
            if (this.resumeCheck) {
                this.resumeCheck = false;

                // A positive inactivity time or, with inactivity -1, a remember-PIN of 1, 3 or 5
                // prompts once the timeout has passed; deviceWipe is set to 3 only when it is
                // still -1.
                if (((inactiveTime > 0) && (inactiveSec >= lastTime)) || ((inactiveTime == -1) && (inactiveSec >= lastTime) && ((rememberPin == 1) || (rememberPin == 3) || (rememberPin == 5)))) {
                    EASSync.flgPinEntry = true;
                    if (EASSync.deviceWipe == -1) {
                        EASSync.deviceWipe = 3;
                    }
                    EASSync.passwordExpiration = 1;
                    Intent intent = new Intent(this, PausePinEntry.class);
                    startActivityForResult(intent, 25);
                }
            } else if ((rememberPin == 0) || ((rememberPin == 24) && (!lastLogin.equals(String.valueOf(calendar.get(5)))))
                    || ((inactiveSec >= lastTime) && ((rememberPin == 1) || (rememberPin == 3) || (rememberPin == 5)))) {
                EASSync.flgPinEntry = true;
                if (EASSync.deviceWipe == -1)
                    EASSync.deviceWipe = 3;
                EASSync.passwordExpiration = 1;

                Intent intent = new Intent(this, PausePinEntry.class);
                startActivityForResult(intent, 25);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            db.close();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(this.remoteWipeReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        userLeft = true;
        SyncRunner.stopped = false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case 3:
            EASSync.flgMenuShown = false;
            break;
        case 4:
            try {
                EASSync.flgMenuShown = false;

                this.calendar = Calendar.getInstance();
                ScheduleManager.lastUpdated = this.calendar.getTimeInMillis();

                ScheduleManager.monthSet = false;
                PingService.accounts = null;
                CalendarCache.refreshCache();
                ContactLoader.contacts = null;
                EASSync.flgOnPause = false;
                EASSync.iMenuCounter += 1;
                if (EASSync.iMenuCounter == 3)
                    EASSync.iMenuCounter = 1;
                // Dropped here, so the later unregister in onDestroy throws and is ignored there.
                MenuGrid.this.unregisterReceiver(MenuGrid.this.screenReceiver);
            } catch (Exception ignored) {
            }
        }

        // Always passes the key on, so Back still finishes the activity after the cleanup above.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        this.finishing = isFinishing();
        if (!userLeft)
            SyncRunner.stopped = true;
        else {
            userLeft = false;
        }

        EASSync.flgOnPause = true;

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(calendar.getTime());
        this.pausedTime = calendar.getTimeInMillis();

        releaseWakeLock();
    }

    /**
     * When false, onPrepareDialog checks every item of the sync dialog regardless of the stored
     * collection list.
     */
    boolean allCollections = true;
    /**
     * Text accumulated by appendLog.
     */
    String log = "";
    /**
     * Time of the last onPause in milliseconds, compared with the current time in onResume.
     */
    private long pausedTime = 0L;
    /**
     * Selects the stricter PIN rule in onResume and is cleared there after one use.
     */
    boolean resumeCheck = false;

    /**
     * Listens for com.galmeren.eas.remotewipe while registered between onResume and onStop.
     */
    BroadcastReceiver remoteWipeReceiver = new SyncStopReceiver(this);
    /**
     * Registered in onResume for both SCREEN_ON and SCREEN_OFF broadcasts.
     */
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);

    /**
     * Held from a sync request until releaseWakeLock runs on completion, an error, the next
     * request or onPause.
     */
    PowerManager.WakeLock wakeLock;

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);

        switch (id) {
        case 2:
            AccountDatabase db = new AccountDatabase(this);
            boolean[] itemArray;
            Cursor cursor = null;
            try {
                cursor = db.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
                cursor.moveToFirst();

                String sCollection = cursor.getString(cursor.getColumnIndexOrThrow("COLLECTION"));
                new StringBuilder().append(HashUtil.key).append("sCollection").append(sCollection).toString();

                String[] sArray = sCollection.split(",");

                // Indices 1 to 4 are email, contacts, calendar and tasks; values other than those
                // four names are ignored.
                itemArray = new boolean[] { false, false, false, false, false };

                if (!this.allCollections) {
                    itemArray = new boolean[] { true, true, true, true, true };
                } else {
                    for (int i = 0; i < sArray.length; i++) {
                        if (sArray[i].equalsIgnoreCase("EMAIL"))
                            itemArray[1] = true;
                        else if (sArray[i].equalsIgnoreCase("CONTACT"))
                            itemArray[2] = true;
                        else if (sArray[i].equalsIgnoreCase("CALENDAR"))
                            itemArray[3] = true;
                        else if (sArray[i].equalsIgnoreCase("TASKS")) {
                            itemArray[4] = true;
                        }
                    }
                    // The first item selects all collections
                    if (itemArray[1] && itemArray[2] && itemArray[3] && itemArray[4]) {
                        itemArray[0] = true;
                    } else if ((this.multiSyncZl) && itemArray[1] && itemArray[2] && itemArray[3]) {
                        itemArray[0] = true;
                    }

                }

                // Copies the flags onto the dialog's list; a missing settings row throws earlier
                // and leaves the previous checks in place.
                ListView list = ((AlertDialog) dialog).getListView();
                for (int k = 0; k < list.getCount(); k++) {
                    boolean val = itemArray[k];
                    list.setItemChecked(k, val);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                db.close();
            }
            break;
        }

    }

    /**
     * True for account types 14, 15 and 16; chooses the item list and select-all rule of the sync
     * dialog.
     */
    private boolean multiSyncZl = false;

    /**
     * Shows an OK and Cancel prompt titled with verb; OK hands the same message text to
     * CollectionSyncClickListener, and Cancel just dismisses.
     */
    final void showConfirmDialog(String message, String verb) {
        new AlertDialog.Builder(context)
            .setTitle(verb)
            .setMessage(message)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(android.R.string.ok, new CollectionSyncClickListener(this, message))
            .setNegativeButton(android.R.string.cancel, null)
            .create().show();
    }

    /**
     * Each start method opens ProgressView under request code 9 before starting its thread, so
     * finishActivity(9) in the sync methods has a screen to close.
     */
    final void startCalendarSync() {
        Intent intent = new Intent(this, ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.syncing_calendar));
        startActivityForResult(intent, 9);
        EASSync.flgRestoring = false;

        new ForceSyncThread(this).start();
    }

    /**
     * WakeLock.release throws on Android when the lock is not held, so isHeld is checked first;
     * any other failure is only printed.
     */
    final void releaseWakeLock() {
        try {
            if (this.wakeLock != null)
                if (this.wakeLock.isHeld())
                    this.wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same progress and thread pattern as the other start methods, with the generic synchronizing
     * label and InitSyncThread.
     */
    void startFullSync() {
        EASSync.flgRestoring = false;
        Intent intent = new Intent(this, ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
        startActivityForResult(intent, 9);
        new InitSyncThread(this).start();
    }

    /**
     * Item labels and check state for a multi-choice sync selection, both null until set.
     */
    String[] syncChoices = null;
    boolean[] syncChecked = null;

    final void startInboxSync() {
        Intent intent = new Intent(this, ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
        startActivityForResult(intent, 9);
        EASSync.flgRestoring = false;

        new EmailSyncThread(this).start();
    }

    final void startTasksSync() {
        Intent intent = new Intent(this, ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
        startActivityForResult(intent, 9);
        EASSync.flgRestoring = false;

        new TasksSyncThread(this).start();
    }

    /**
     * Uses a storing label built from two strings and runs ContactSyncThread.
     */
    void startContactStore() {
        Intent intent = new Intent(this, ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL",
                getString(R.string.label_storing) + getString(R.string.label_space_contact));
        startActivityForResult(intent, 9);
        EASSync.flgRestoring = false;

        new ContactSyncThread(this).start();
    }

    /**
     * Opens the progress screen with the generic label and starts CalendarSyncThread.
     */
    final void startContactsSync() {
        Intent intent = new Intent(this, ProgressView.class);
        intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
        startActivityForResult(intent, 9);
        EASSync.flgRestoring = false;

        new CalendarSyncThread(this).start();
    }

    /**
     * Queues an Inbox command 145 on the account's CommandWorker with syncHandler for replies and
     * resultHandler as callback. Errors are posted to syncHandler with what 0, after which
     * PingService is asked to START_SYNC for the current key.
     */
    void requestInboxSync() {
        releaseWakeLock();
        // Type 1 is PowerManager.PARTIAL_WAKE_LOCK, keeping the CPU awake while the screen may
        // turn off.
        this.wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(1, "SyncClient Tag");
        this.wakeLock.acquire();
        EASSync.flgOnPause = false;
        try {
            // Provisioning runs first and consumes the flag, so a following request does not
            // provision again.
            if (this.provisionPending) {
                this.provisionPending = false;
                SyncRunner.getInstanceForKey(this.application, this.account.getEmail());
                SyncRunner.syncSettings(this.account, this.resultHandler);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            // Checked after any provisioning step, so a policy update raised during it stops the
            // sync and reports instead.
            if (PolicyHandler.policyUpdateRequired) {
                finishActivity(9);
                releaseWakeLock();
                bundle.putString("errMsg",
                        "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                message.setData(bundle);
                message.what = 0;
                this.syncHandler.sendMessage(message);
            } else {
                MailBatch command = new MailBatch();
                command.setHint("Inbox");
                SyncCommand request = new SyncCommand();
                request.account = this.account;
                request.replyHandler = this.syncHandler;
                request.context = this.application.getApplicationContext();
                request.appContext = this.application;
                request.command = 145;
                request.folderId = "Inbox";
                // The sync key sent with the request is the MailBatch title after the Inbox hint
                // is set.
                request.syncKey = command.getTitle();
                request.callback = this.resultHandler;
                // On this path the wake lock stays held; releaseWakeLock at the next sync call or
                // in onPause frees it.
                CommandWorker.getWorker(this.account.getEmail()).enqueue(request);
            }
        } catch (SyncException e) {
            // Closes the progress screen and frees the wake lock before reporting, then restarts
            // PingService for the current key.
            finishActivity(9);
            releaseWakeLock();
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("errMsg", e.getMessage());
            message.setData(bundle);
            message.what = 0;
            this.syncHandler.sendMessage(message);
            Intent intent = new Intent(this.context, PingService.class);
            intent.setAction("START_SYNC");
            intent.putExtra("EMAIL", HashUtil.key);
            this.context.startService(intent);
        }
    }

    /**
     * Tracks a trial in DB_PURCHASE: an empty table starts a trial with the current time and zero
     * days, otherwise whole days since that start are recomputed. The trial counts as expired once
     * more than 13 days have passed, and the stored day count is rewritten whenever it changed or
     * the trial expired.
     */
    void checkTrialPeriod() {
        int storedDays = 0;
        trialStarted = false;
        trialExpired = false;
        PurchaseDatabase purchaseDb = new PurchaseDatabase(getApplicationContext());
        try {
            long now = Calendar.getInstance().getTimeInMillis();
            getApplicationContext();
            // No row yet means first run, so the trial starts now and nothing is expired.
            if (purchaseDb.countRows("DB_PURCHASE") <= 0) {
                trialStarted = true;
                trialExpired = false;
                getApplicationContext();
                purchaseDb.createTable("DB_PURCHASE");
                getApplicationContext();
                purchaseDb.open();
                String[] columns = new String[2];
                String[] values = new String[2];
                columns[0] = "S_DATE";
                values[0] = String.valueOf(now);
                columns[1] = "NOOFDAYS";
                values[1] = "0";
                purchaseDb.insertRecord("DB_PURCHASE", columns, values);
            } else {
                getApplicationContext();
                Cursor cursor = purchaseDb.queryTable("DB_PURCHASE");
                long startDate = 0L;
                if (cursor.moveToFirst()) {
                    startDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("S_DATE")));
                    storedDays = Integer.parseInt(cursor.getString(cursor.getColumnIndex("NOOFDAYS")));
                }
                cursor.close();
                // 86400000 is the number of milliseconds in one day; a start 15 days and 2 hours
                // ago gives 15, so the trial is expired, while 13 days gives a started but
                // unexpired trial.
                this.daysElapsed = (int) ((now - startDate) / 86400000L);
                if (this.daysElapsed > 13) {
                    trialExpired = true;
                    trialStarted = true;
                } else if (this.daysElapsed != storedDays) {
                    trialStarted = true;
                }
                if (trialStarted || trialExpired) {
                    String[] columns = new String[1];
                    String[] values = new String[1];
                    columns[0] = "NOOFDAYS";
                    values[0] = "" + this.daysElapsed;
                    purchaseDb.updateRecord("DB_PURCHASE", columns, values);
                }
            }
        } catch (Exception e) {
            // Any database or parse failure leaves both trial flags false, as they were reset at
            // the start.
            e.printStackTrace();
            return;
        } finally {
            purchaseDb.close();
        }
    }

    /**
     * Queues command 109 for the whole account on its CommandWorker and marks the account TRUE in
     * HashUtil.map. Errors go to syncHandler with what 3, followed by a START_SYNC request to
     * PingService.
     */
    void requestAccountSync() {
        releaseWakeLock();
        this.wakeLock = null;
        this.wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(1, "SyncClient Tag");
        this.wakeLock.acquire();
        try {
            new MailBatch().setHint("Inbox");
            if (this.provisionPending) {
                this.provisionPending = false;
                SyncRunner.getInstanceForKey(this.application, this.account.getEmail());
                SyncRunner.syncSettings(this.account, this.resultHandler);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            if (PolicyHandler.policyUpdateRequired) {
                finishActivity(9);
                releaseWakeLock();
                bundle.putString("errMsg",
                        "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                message.setData(bundle);
                message.what = 3;
                this.syncHandler.sendMessage(message);
            } else {
                SyncCommand request = new SyncCommand();
                request.account = this.account;
                request.replyHandler = this.syncHandler;
                request.context = this.context;
                request.appContext = getApplication();
                request.command = 109;
                request.callback = this.resultHandler;
                CommandWorker.getWorker(this.account.getEmail()).enqueue(request);
                HashUtil.map.put(this.account.getEmail(), Boolean.TRUE);
            }
        } catch (SyncException e) {
            finishActivity(9);
            releaseWakeLock();
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("errMsg", e.getMessage());
            message.setData(bundle);
            message.what = 3;
            this.syncHandler.sendMessage(message);
            Intent intent = new Intent(this.context, PingService.class);
            intent.setAction("START_SYNC");
            intent.putExtra("EMAIL", HashUtil.key);
            this.context.startService(intent);
        }
    }

    /**
     * Runs an Inbox email sync synchronously through SyncRunner, then enables the account in
     * SyncManager.syncEnabled, sets its HashUtil.map entry to FALSE, starts PingService, closes
     * the progress screen and posts what 6 with the completion text; errors post what 5.
     */
    void syncInboxFolder() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService("power");
            releaseWakeLock();
            this.wakeLock = powerManager.newWakeLock(1, "SyncClient Tag");
            this.wakeLock.acquire();
            try {
                MailBatch command = new MailBatch();
                command.setHint("Inbox");
                if (this.provisionPending) {
                    this.provisionPending = false;
                    SyncRunner.getInstanceForKey(this.application, this.account.getEmail());
                    SyncRunner.syncSettings(this.account, this.resultHandler);
                }
                Message message = new Message();
                Bundle bundle = new Bundle();
                if (PolicyHandler.policyUpdateRequired) {
                    finishActivity(9);
                    releaseWakeLock();
                    bundle.putString("errMsg",
                            "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                    message.setData(bundle);
                    message.what = 5;
                    this.syncHandler.sendMessage(message);
                } else {
                    SyncRunner.getInstanceForKey(this.application, this.account.getEmail());
                    // Blocks the calling thread until SyncRunner returns, which is why the
                    // completion message below is sent right after it.
                    SyncRunner.syncEmail(this.account, "Inbox", command.getTitle(), this.resultHandler);
                    SyncManager.syncEnabled.put(this.account.getEmail(), Boolean.TRUE);
                    HashUtil.map.put(this.account.getEmail(), Boolean.FALSE);
                    Intent intent = new Intent(this.context, PingService.class);
                    intent.setAction("START_SYNC");
                    intent.putExtra("EMAIL", HashUtil.key);
                    this.context.startService(intent);
                    finishActivity(9);
                    releaseWakeLock();
                    bundle.putString("Msg", getString(R.string.sync_completed_msg));
                    message.setData(bundle);
                    message.what = 6;
                    this.syncHandler.sendMessage(message);
                }
            } catch (SyncException e) {
                finishActivity(9);
                releaseWakeLock();
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("errMsg", e.getMessage());
                message.setData(bundle);
                message.what = 5;
                this.syncHandler.sendMessage(message);
                Intent intent = new Intent(this.context, PingService.class);
                intent.setAction("START_SYNC");
                // Unlike the other error paths, this START_SYNC request carries no EMAIL extra.
                this.context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same pattern as syncInboxFolder but runs SyncRunner.syncTasks; errors post what 7 and
     * success posts what 8.
     */
    void runAccountSync() {
        releaseWakeLock();
        this.wakeLock = null;
        this.wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(1, "SyncClient Tag");
        this.wakeLock.acquire();
        try {
            if (this.provisionPending) {
                this.provisionPending = false;
                SyncRunner.getInstanceForKey(this.application, this.account.getEmail());
                SyncRunner.syncSettings(this.account, this.resultHandler);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            if (PolicyHandler.policyUpdateRequired) {
                finishActivity(9);
                releaseWakeLock();
                bundle.putString("errMsg",
                        "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                message.setData(bundle);
                message.what = 7;
                this.syncHandler.sendMessage(message);
            } else {
                SyncRunner.getInstanceForKey(this.application, this.account.getEmail());
                SyncRunner.syncTasks(this.account, this.resultHandler);
                SyncManager.syncEnabled.put(this.account.getEmail(), Boolean.TRUE);
                HashUtil.map.put(this.account.getEmail(), Boolean.FALSE);
                Intent intent = new Intent(this.context, PingService.class);
                intent.setAction("START_SYNC");
                intent.putExtra("EMAIL", HashUtil.key);
                this.context.startService(intent);
                finishActivity(9);
                releaseWakeLock();
                bundle.putString("Msg", getString(R.string.sync_completed_msg));
                message.setData(bundle);
                message.what = 8;
                this.syncHandler.sendMessage(message);
            }
        } catch (SyncException e) {
            finishActivity(9);
            releaseWakeLock();
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("errMsg", e.getMessage());
            message.setData(bundle);
            message.what = 7;
            this.syncHandler.sendMessage(message);
            Intent intent = new Intent(this.context, PingService.class);
            intent.setAction("START_SYNC");
            intent.putExtra("EMAIL", HashUtil.key);
            this.context.startService(intent);
        }
    }

    /**
     * Same pattern but runs SyncRunner.syncContacts; errors post what 9 and success posts what 10.
     */
    void runAccountResync() {
        releaseWakeLock();
        this.wakeLock = null;
        this.wakeLock = ((PowerManager) getSystemService("power")).newWakeLock(1, "SyncClient Tag");
        this.wakeLock.acquire();
        try {
            if (this.provisionPending) {
                this.provisionPending = false;
                SyncRunner.getInstanceForKey(this.application, this.account.getEmail());
                SyncRunner.syncSettings(this.account, this.resultHandler);
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            if (PolicyHandler.policyUpdateRequired) {
                finishActivity(9);
                releaseWakeLock();
                bundle.putString("errMsg",
                        "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                message.setData(bundle);
                message.what = 9;
                this.syncHandler.sendMessage(message);
            } else {
                SyncRunner.getInstanceForKey(this.application, this.account.getEmail());
                SyncRunner.syncContacts(this.account, this.resultHandler);
                SyncManager.syncEnabled.put(this.account.getEmail(), Boolean.TRUE);
                HashUtil.map.put(this.account.getEmail(), Boolean.FALSE);
                Intent intent = new Intent(this.context, PingService.class);
                intent.setAction("START_SYNC");
                intent.putExtra("EMAIL", HashUtil.key);
                this.context.startService(intent);
                finishActivity(9);
                releaseWakeLock();
                bundle.putString("Msg", getString(R.string.sync_completed_msg));
                message.setData(bundle);
                message.what = 10;
                this.syncHandler.sendMessage(message);
            }
        } catch (SyncException e) {
            finishActivity(9);
            releaseWakeLock();
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("errMsg", e.getMessage());
            message.setData(bundle);
            message.what = 9;
            this.syncHandler.sendMessage(message);
            Intent intent = new Intent(this.context, PingService.class);
            intent.setAction("START_SYNC");
            intent.putExtra("EMAIL", HashUtil.key);
            this.context.startService(intent);
        }
    }

    /**
     * Shows a single-button alert titled with verb whose button goes to ViewCalendarClickListener;
     * nothing is shown while EASSync.flgRestoring is set.
     */
    final void showAlert(String message, String verb) {
        if (EASSync.flgRestoring) {
            return;
        }
        new AlertDialog.Builder(this.context).setTitle(verb).setMessage(message).setIcon(17301543).setPositiveButton(17039370, new ViewCalendarClickListener(this, verb)).create().show();
    }

    /**
     * Receives every status message posted here, distinguished by what: 12 to 14 from creation and
     * licensing, and pairs 0, 3, 5/6, 7/8 and 9/10 from the sync methods.
     */
    Handler syncHandler = new SyncMessageHandler(this);
    /**
     * Passed as the callback to SyncRunner and to queued SyncCommand requests.
     */
    Handler resultHandler = new ProgressForwardHandler(this);

    com.a.a.a.a.o billingCallback = new InventoryCallback(this);

    /**
     * Handed to both purchase calls in purchaseItem.
     */
    com.a.a.a.a.m billingListener = new PurchaseResultListener(this);

    com.a.a.a.a.k setupListener = new SetupFinishedListener(this);
}
