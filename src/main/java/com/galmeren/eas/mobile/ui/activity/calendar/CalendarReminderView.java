/*
 * Shows the fired calendar reminders of each stored account as a list, and lets the user dismiss
 * one or all of them or open the event behind one in CalendarDayEventView. loadReminders builds
 * each row from CalendarStore and tags it with the event's server id and account email. The
 * context menu and the options menu read those tags back into selectedServerId and accountEmail
 * before acting. The static flag ScheduleManager.periodicSyncEnabled is set while the screen is up
 * and cleared on the paths that dismiss or leave it. A LicenseCheckRunnable thread is started in
 * onCreate, and updateTrialStatus and checkLicense use the static trial flags to choose which
 * licensing message goes to the handler.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.database.PurchaseDatabase;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class CalendarReminderView extends Activity
{

    /**
     * Cursor over one account's fired reminders; loadReminders reopens it for each account and
     * closes it after that account's rows are built.
     */
    Cursor reminderCursor;
    /**
     * Account of the reminder being acted on: first read from the launching intent's EMAIL extra,
     * then replaced by the email tag of the row picked in a menu.
     */
    String accountEmail;
    /**
     * Server id of the picked row, taken from the row layout's tag; used with accountEmail to look
     * up the event.
     */
    String selectedServerId;
    /**
     * Set to this activity in onCreate before loadReminders runs; the stores and the static
     * helpers open the databases through it.
     */
    Context appContext;
    int reminderCount;
    long pauseTime;
    boolean initialized;
    /**
     * Holds isFinishing() from the last pause so onDestroy clears ScheduleManager.monthSet only
     * when the activity was not finishing.
     */
    private boolean wasFinishing;
    private long lastCheckTime;
    private Set dismissedIds;
    /**
     * Passed to SyncRunner.buildDeviceRequest in checkLicense; nothing in this class changes it
     * from -1.
     */
    private static short deviceRequest = -1;
    private String inAppVersion;
    private short accountType;
    /**
     * Shared trial flags: updateTrialStatus sets them from the stored trial start date, and
     * checkLicense reads them to pick a licensing message.
     */
    static boolean trialExpired = false;
    static boolean trialWarning = false;
    BroadcastReceiver screenReceiver;
    BroadcastReceiver remoteWipeReceiver;
    /**
     * Whole days since the trial started, computed in updateTrialStatus; -1 until then.
     */
    int trialDays;
    com.a.a.a.a.o purchaseListener;
    com.a.a.a.a.d billingHelper;
    com.a.a.a.a.m setupListener;
    com.a.a.a.a.k billingCallback;
    /**
     * Receives the message codes 13 and 14 posted by checkLicense.
     */
    Handler handler;

    /**
     * Each receiver and listener is built once per activity with a reference back to it, so the
     * same receiver objects are the ones registered and unregistered across lifecycle calls.
     */
    public CalendarReminderView()
    {
        accountEmail = null;
        pauseTime = 0L;
        initialized = false;
        wasFinishing = false;
        lastCheckTime = 0L;
        dismissedIds = new HashSet();
        inAppVersion = "inappv3_2013";
        accountType = -1;
        trialDays = -1;
        screenReceiver = new ScreenReceiver(this);
        remoteWipeReceiver = new ReminderFinishReceiver(this);
        purchaseListener = new LicenseVerifyListener(this);
        setupListener = new PurchaseStateListener(this);
        billingCallback = new ReminderBillingCallback(this);
        handler = new ReminderMessageHandler(this);
    }

    /**
     * Builds a non-cancelable warning dialog with title i and message j whose one button opens the
     * help page through ReminderViewIntentDialog. The help_url string may hold %lang% and %region%
     * placeholders, filled with the lowercased default locale language and country; a device set
     * to English and the United States turns %lang%-%region% into en-us. Key events go to
     * ReminderKeyBlockListener.
     */
    private Dialog createHelpDialog(int i, int j){
        String s = getString(R.string.help_url);

        // Build url with user's locale.
        if (s.contains("%lang%") || s.contains("%region%")) {
            Locale locale = java.util.Locale.getDefault();
            s = s.replace("%lang%", locale.getLanguage().toLowerCase()).replace("%region%", locale.getCountry().toLowerCase());
        }

        Uri uri = Uri.parse(s);

        AlertDialog.Builder builder = (new AlertDialog.Builder(this))
        .setTitle(i)
        .setIcon(android.R.drawable.stat_sys_warning)
        .setMessage(j)
        .setCancelable(false);

        builder.setNegativeButton(R.string.learn_more, new ReminderViewIntentDialog(this, uri));

        Dialog alertdialog = builder.setOnKeyListener(new ReminderKeyBlockListener(this)).create();
        return alertdialog;
    }

    /**
     * Asks the user to confirm a dismiss with message s; on Yes, ReminderFiredClickListener gets
     * flag and i. onOptionsItemSelected passes false with the selected row id for one reminder,
     * and true with -1 for all of them.
     */
    private void confirmDismiss(String s, boolean flag, int i)
    {
        (new android.app.AlertDialog.Builder(this)).setIcon(0x1080027).setTitle(R.string.dismiss).setMessage(s).setPositiveButton("Yes", new ReminderFiredClickListener(this,flag,i)).setNegativeButton("No", null).create().show();
    }

    /**
     * Rebuilds the reminder list from scratch: for each account in DB_EAS_ACCOUNTSLIST it queries
     * CalendarStore for reminders whose REM_STATUS is FIRED and adds one row per reminder.
     * Exceptions inside the account loop are swallowed, so the list can hold only the rows built
     * before a failure. With no rows at all, the activity clears periodicSyncEnabled, finishes and
     * opens EASSync instead.
     */
    final void loadReminders()
    {
        CalendarStore calendarStore = new CalendarStore(appContext);
        try {
            String columns[];
            com.galmeren.eas.mobile.ui.activity.calendar.ReminderListAdapter reminderListAdapter = new com.galmeren.eas.mobile.ui.activity.calendar.ReminderListAdapter(this);
            try {
                RecordDatabase recordDatabase = new RecordDatabase(appContext);
                columns = (new String[] {
                        "EMAIL"
                });
                Cursor cursor = null;
                try {
                    cursor = recordDatabase.query("DB_EAS_ACCOUNTSLIST", columns);
                    // A cursor left over from an earlier load is closed before the loop replaces
                    // it.
                    if (reminderCursor != null)
                        reminderCursor.close();
                    if (cursor.moveToFirst()) {
                        do {
                            String sAccountName = cursor.getString(cursor.getColumnIndex("EMAIL"));
                            // Accounts whose address contains a unit separator are skipped.
                            if (!(sAccountName.indexOf('\037') < 0))
                                continue;
                            // The continue above still advances the account cursor, because a
                            // continue in a do-while jumps to its moveToNext test.
                            reminderCursor = calendarStore.queryRemindersBy("REM_STATUS", "FIRED", cursor.getString(cursor.getColumnIndex("EMAIL")));
                            if (reminderCursor.moveToFirst()) {
                                do {
                                    // Row text is the title, a newline, then the start time
                                    // formatted by TimeZoneHelper as month, day and time.
                                    StringBuffer strBuffer = (new StringBuffer()).append(reminderCursor.getString(reminderCursor.getColumnIndexOrThrow("TITLE"))).append("\n").append(TimeZoneHelper.getInstance(appContext).formatMonthDayTime(reminderCursor.getString(reminderCursor.getColumnIndexOrThrow("STARTTIME"))));
                                    LinearLayout linearLayout = new LinearLayout(this);
                                    TextView textView = new TextView(this);
                                    // The email tag on the text view and the server id tag on the
                                    // layout are what onCreateContextMenu and
                                    // onOptionsItemSelected read back, so the text view must stay
                                    // the layout's first child.
                                    textView.setTag(cursor.getString(cursor.getColumnIndex("EMAIL")));
                                    linearLayout.setTag(reminderCursor.getString(reminderCursor.getColumnIndexOrThrow("SERVERID")));
                                    textView.setText(strBuffer.toString());
                                    textView.setTextColor(Color.WHITE);
                                    textView.setMinHeight(40);
                                    textView.setGravity(19);
                                    textView.setTypeface(textView.getTypeface(), 1);
                                    // Width matches the parent and height wraps the text (-1 and
                                    // -2).
                                    android.widget.LinearLayout.LayoutParams layoutParams = new android.widget.LinearLayout.LayoutParams(-1, -2);
                                    layoutParams.leftMargin = 5;
                                    linearLayout.addView((View)textView, layoutParams);
                                    linearLayout.setId(0);
                                    // Every row gets id 0, so rows are told apart by their tags,
                                    // not by id.
                                    reminderListAdapter.addLayout(linearLayout);
                                } while (reminderCursor.moveToNext());
                            }
                            if (reminderCursor != null)
                                reminderCursor.close();
                        } while (cursor.moveToNext());
                    }
                    if (cursor != null)
                        cursor.close();
                }
                catch (Exception exception1) { }
                finally {
                    recordDatabase.close();
                }
            }
            catch (Exception exception) { }
            // Click, long-click and context-menu handling is wired up only when there are rows to
            // show.
            if (reminderListAdapter.getCount() > 0){
                ListView listView;
                listView = (ListView)findViewById(R.id.listEventReminder);
                listView.setCacheColorHint(0);
                listView.setAdapter(reminderListAdapter);
                listView.setClickable(true);
                listView.setLongClickable(true);
                listView.setOnItemClickListener(new ReminderItemClickListener(this));
                // Long presses on a row open the menu built in onCreateContextMenu.
                registerForContextMenu(listView);
                listView.setOnItemLongClickListener(new ReminderItemLongClickListener(this));
            }else {
                // With the flag cleared, the next onCreate of this screen does not call finish()
                // at once.
                ScheduleManager.periodicSyncEnabled = false;
                finish();
                startActivity(new Intent(this, com.galmeren.eas.mobile.ui.activity.EASSync.class));
            }
            return;
        }
        catch (Exception exception3){
            exception3.printStackTrace();
        }
        finally {
            calendarStore.close();
        }
    }

    /**
     * Marks the fired reminders of each account as dismissed through CalendarStore, cancels
     * notification 0 and finishes the given activity. Failures are printed or swallowed, and the
     * finish at the end runs even when the database work failed.
     */
    static void dismissAllReminders(CalendarReminderView view)
    {
        CalendarStore calendarStore = new CalendarStore(view.appContext);
        try {
            RecordDatabase recordDatabase = new RecordDatabase(view.appContext);
            String columns[] = {
                    "EMAIL"
            };
            try {
                Cursor cursor = recordDatabase.query("DB_EAS_ACCOUNTSLIST", columns);
                if (cursor.moveToFirst()) {
                    do {
                        // Same unit-separator filter as in loadReminders.
                        if (cursor.getString(cursor.getColumnIndex("EMAIL")).indexOf('\037') < 0) {
                            ScheduleManager.periodicSyncEnabled = false;
                            // The flag is cleared before each dismiss, so it ends cleared whenever
                            // at least one account qualifies.
                            calendarStore.dismissRemindersBy("REM_STATUS", "FIRED", cursor.getString(cursor.getColumnIndex("EMAIL")));
                        }
                    } while (cursor.moveToNext());
                }
                if (cursor != null)
                    cursor.close();
            }
            catch (Exception exception1) { }
            finally {
                recordDatabase.close();
            }
            NotificationManager notificationManager = (NotificationManager)view.appContext.getSystemService("notification");
            notificationManager.cancel(0);
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            calendarStore.close();
        }
        view.finish();
    }

    /**
     * Works out how far the trial has run from the row in DB_PURCHASE and sets the static flags.
     * With no row yet, it stores now as S_DATE with NOOFDAYS 0 and raises only trialWarning.
     * Otherwise trialDays is the number of whole days since S_DATE: 13 or more sets both flags,
     * and a count that differs from the stored NOOFDAYS sets trialWarning. A start 14 days ago
     * gives 1209600000 / 86400000 = 14, so the trial counts as expired.
     */
    static void updateTrialStatus(CalendarReminderView view)
    {
        int savedDays = 0;
        trialWarning = false;
        trialExpired = false;
        PurchaseDatabase purchaseDatabase = new PurchaseDatabase(view.getApplicationContext());
        try {
            long now = Calendar.getInstance().getTimeInMillis();
            view.getApplicationContext();
            if (purchaseDatabase.getRowCount("DB_PURCHASE") <= 0) {
                // First run: the trial period starts now.
                trialWarning = true;
                trialExpired = false;
                view.getApplicationContext();
                purchaseDatabase.createTable("DB_PURCHASE");
                view.getApplicationContext();
                purchaseDatabase.open();
                String columns[] = new String[2];
                String values[] = new String[2];
                columns[0] = "S_DATE";
                values[0] = String.valueOf(now);
                columns[1] = "NOOFDAYS";
                values[1] = "0";
                purchaseDatabase.insert("DB_PURCHASE", columns, values);
            } else {
                view.getApplicationContext();
                Cursor cursor = purchaseDatabase.queryAll("DB_PURCHASE");
                long startDate = 0L;
                if (cursor.moveToFirst()) {
                    startDate = Long.parseLong(cursor.getString(cursor.getColumnIndex("S_DATE")));
                    savedDays = Integer.parseInt(cursor.getString(cursor.getColumnIndex("NOOFDAYS")));
                }
                cursor.close();
                // Integer division drops partial days, so 36 hours counts as 1 day.
                view.trialDays = (int)((now - startDate) / 86400000L);
                if (view.trialDays >= 13) {
                    trialExpired = true;
                    trialWarning = true;
                } else if (view.trialDays != savedDays) {
                    trialWarning = true;
                }
                // Saving the new count means a later call on the same day finds NOOFDAYS equal and
                // raises no warning: stored 3 and today 4 warns once and saves 4.
                if (trialWarning || trialExpired) {
                    String columns[] = new String[1];
                    String values[] = new String[1];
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
     * Chooses which licensing message to post once the trial state is known. A PURCHASE_STATUS of
     * true sets EASSync.flgWaiting, which holds back both messages. Otherwise an expired trial
     * posts message 13 once, guarded by EASSync.flgMenuShown. A trial warning posts message 14
     * when EASSync.flgBusy is set and then asks SyncRunner to build a device request.
     */
    public final void checkLicense(){
        EASSync.flgDone = true;
        // Purchase state is kept in the license preferences.
        Context con=getApplicationContext();
        SharedPreferences preferences =con.getSharedPreferences("LICENSE_STATUS",CalendarReminderView.MODE_PRIVATE);
        boolean isPurchased =preferences.getBoolean("PURCHASE_STATUS",false);
        if(isPurchased){
            EASSync.flgWaiting = true;
        }
        if (!EASSync.flgWaiting && (trialExpired || trialWarning )){
            if (trialExpired) {
                if(!EASSync.flgMenuShown) {
                    EASSync.flgMenuShown = true;
                    handler.sendEmptyMessage(13);
                }
            } else if (!EASSync.flgWaiting && EASSync.flgBusy)
            {
                EASSync.flgMenuShown = true;
                handler.sendEmptyMessage(14);
                try{
                    SyncRunner.getInstance(getApplication());
                    SyncRunner.buildDeviceRequest(deviceRequest);
                }catch (SyncException ex){}
                catch (Exception ex){}
            }
        }
    }

    /**
     * Hands sku to billingHelper with setupListener as the callback, choosing between its two
     * calls by comparing purchaseType with the literal "inapp"; exceptions are printed.
     */
    public final void launchPurchase(String purchaseType, String sku){
        try {
            if(purchaseType == "inapp")
                billingHelper.a(this, sku, setupListener, "");
            else
                billingHelper.b(this, sku, setupListener, "");
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        CalendarStore calendarStore = new CalendarStore(appContext);
        try {
            // While PolicyHandler.policyUpdateRequired is set, any result drops the screen
            // receiver and finishes before the request code is looked at.
            if (PolicyHandler.policyUpdateRequired) {
                try {
                    unregisterReceiver(screenReceiver);
                }
                catch (Exception _ex) { }
                finish();
                return;
            }
            switch (requestCode) {
            // Result from CalendarDayEventView, which both menus start with request code 3. If the
            // list showed a single row, notification 0 is cancelled and the activity finishes;
            // otherwise the list is reloaded from the store.
            case 3: // '\003'
                ListView listView = (ListView)findViewById(R.id.listEventReminder);
                if (listView.getCount() == 1) {
                    com.galmeren.eas.util.ScheduleManager.periodicSyncEnabled = false;
                    NotificationManager notificationManager = (NotificationManager)appContext.getSystemService("notification");
                    notificationManager.cancel(0);
                    finish();
                } else {
                    loadReminders();
                }
                break;
            // Purchase result: on RESULT_OK the purchase JSON is parsed for its productId, and
            // parse failures are printed.
            case 10001: { //inApppurchase
                    intent.getIntExtra("RESPONSE_CODE", 0);
                    String  purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
                    String  dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");

                    if (resultCode == RESULT_OK) {
                        // allegedly a valid purchase
                        try {
                            JSONObject jo = new JSONObject(purchaseData);
                            String sku = jo.getString("productId");
                        }
                        catch (JSONException e) {
                            e.printStackTrace();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
            case 25: // '\031'
                if (PolicyHandler.policyUpdateRequired) {
                    try {
                        unregisterReceiver(screenReceiver);
                    }
                    catch (Exception _ex) { }
                    finish();
                }
                break;
            }
        }
        catch (Exception exception) {
            exception.printStackTrace();
        }
        finally {
            calendarStore.close();
        }
        return;
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Item ids match the ones added in onCreateContextMenu, which has already stored the row's
        // email and server id.
        switch (item.getItemId()) {
            // Dismiss first asks for confirmation; ReminderStatusDialog handles the Yes button.
            case 1:
                (new android.app.AlertDialog.Builder(this)).setIcon(0x1080027).setTitle(R.string.dismiss).setMessage(R.string.dismiss_war).setPositiveButton("Yes", new ReminderStatusDialog(this)).setNegativeButton("No", null).create().show();
                break;
            case 3:
                CalendarStore calendarStore = new CalendarStore(appContext);
                try {
                    // Events live in a per-account table named DB_EAS_CALENDAR_MAIN followed by
                    // HashUtil.hashOf of the email.
                    Cursor cursor = calendarStore.queryEventByServerId("DB_EAS_CALENDAR_MAIN" + HashUtil.hashOf(accountEmail), "SERVERID", selectedServerId);
                    if (cursor.moveToFirst()) {
                        Intent intent1 = new Intent(appContext, CalendarDayEventView.class);
                        intent1.putExtra("SELECTED_SERVERID", selectedServerId);
                        intent1.putExtra("SELECTED_DATE", cursor.getString(cursor.getColumnIndexOrThrow("STARTTIME")));
                        intent1.putExtra("REM_VIEW", true);
                        intent1.putExtra("EMAIL",accountEmail);
                        cursor.close();
                        // Request code 3 brings the return back through onActivityResult, which
                        // either finishes or reloads.
                        startActivityForResult(intent1, 3);
                        break;
                    }
                    cursor.close();
                    // The dialog id is the string resource itself, which onCreateDialog handles
                    // after its switch.
                    showDialog(R.string.event_not_present);
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                finally {
                    calendarStore.close();
                }
                break;
        }
        return true;
    }

    protected void onCreate(Bundle bundle){
        super.onCreate(bundle);
        // A set periodicSyncEnabled makes the activity request finish(); onCreate still runs to
        // its end.
        if(ScheduleManager.periodicSyncEnabled)
            finish();
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        accountEmail = getIntent().getStringExtra("EMAIL");

        try{
            // Reads the ACCOUN_TYPE extra as a short with a default of -1; a failure keeps the -1
            // set in the constructor.
            accountType = getIntent().getShortExtra("ACCOUN_TYPE", (short)-1);
        }catch (Exception ex){
        }

        // The EASSync flags are reset before the license thread starts, so checkLicense starts
        // from cleared flgBusy and flgWaiting.
        EASSync.flgBusy = false;
        EASSync.flgWaiting = false;
        (new Thread(new LicenseCheckRunnable(this))).start();

        ScheduleManager.periodicSyncEnabled = true;

        // appContext must be set before loadReminders, which opens its stores with it.
        appContext = this;
        setContentView(R.layout.eventreminder);
        loadReminders();
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The long-pressed row's tags give the account email and the event server id that
        // onContextItemSelected uses.
        LinearLayout linearLayout = (LinearLayout)((AdapterView.AdapterContextMenuInfo)menuInfo).targetView;
        accountEmail = linearLayout.getChildAt(0).getTag().toString();
        selectedServerId = linearLayout.getTag().toString();
        new StringBuilder().append("c--------->sAccountID<--------->").append(accountEmail);
        new StringBuilder().append("c--------->sServerID<--------->").append(selectedServerId);
        // Ids 1 and 3 must match the cases in onContextItemSelected.
        menu.add(0, 1, 0, R.string.dismiss);
        menu.add(0, 3, 0, R.string.menu_view);
    };

    /**
     * Ids 3, 4 and 8 give help dialogs with a learn-more link, and 5 and 6 give the unlicensed
     * dialog. ScheduleManager.licensingEnabled chooses between a single-choice list of licensing
     * options and a plain billing message. Dialog 5 cannot be cancelled and offers quit, while 6
     * can be cancelled and offers buy later. A builder failure returns null.
     */
    protected Dialog onCreateDialog(int i){
        Dialog dialog = null;
        switch (i){
        case 3: // '\003'
            try{
            dialog = createHelpDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
            }catch (Exception exception) { }
            return dialog;

        case 5: // '\005'
            try {
                dialog = com.galmeren.eas.util.ScheduleManager.licensingEnabled ? new android.app.AlertDialog.Builder(this) .setTitle(R.string.unlicensed_dialog_title).setSingleChoiceItems(R.array.licensing_values, 0, null).setPositiveButton(R.string.buylic_button, new ReminderPurchaseChoiceListener(this))
                        .setNegativeButton(R.string.quit_button,  new ReminderExitDialogListener(this))
                        .setCancelable(false)
                        .setOnKeyListener(new ReminderCancelKeyListener(this)).create() : (new android.app.AlertDialog.Builder(this)).setTitle(R.string.unlicensed_dialog_title).setMessage(R.string.unlicensed_dialog_billingbody).setPositiveButton(R.string.buylic_button, new ReminderInappPurchaseDialog(this))
                        .setNegativeButton(R.string.quit_button, new ReminderDismissDialog(this)).setCancelable(false)
                        .setOnKeyListener(new ReminderExitKeyListener(this)).create();
            }catch (Exception exception) { }
            return dialog;

        case 4: // '\004'
            try{
                dialog = createHelpDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
            }catch (Exception exception) { }
            return dialog;

        case 8: // '\b'
            try{
                dialog = createHelpDialog(R.string.subscriptions_not_supported_title, R.string.subscriptions_not_supported_message);
            }catch (Exception exception) { }
            return dialog;

        case 6: // '\006'
            try{
                dialog = com.galmeren.eas.util.ScheduleManager.licensingEnabled ? new android.app.AlertDialog.Builder(this) .setTitle(R.string.unlicensed_dialog_title)
                        .setSingleChoiceItems(R.array.licensing_values, 0, null) .setPositiveButton(R.string.buylic_button, new ReminderSubscriptionChoiceDialog(this))
                        .setNegativeButton(com.galmeren.eas.mobile.ui.activity.R.string.buylater_button, null).setCancelable(true).create()
                        : (new android.app.AlertDialog.Builder(this)).setTitle(R.string.unlicensed_dialog_title)
                        .setMessage(R.string.unlicensed_dialog_billingbody) .setPositiveButton(R.string.buylic_button, new ReminderInappDialog2(this))
                        .setNegativeButton(com.galmeren.eas.mobile.ui.activity.R.string.buylater_button, null).setCancelable(true).create();

            }catch (Exception exception) { }
            return dialog;
        }
        if (i == R.string.event_not_present)
            dialog = new AlertDialog.Builder(this).setMessage(i).setPositiveButton(android.R.string.ok, null).create();
        return dialog;
    };

    protected void onDestroy(){
        // monthSet is cleared only when the activity was not finishing at its last pause.
        if (!wasFinishing)
            com.galmeren.eas.util.ScheduleManager.monthSet = false;
        try {
            unregisterReceiver(screenReceiver);
        }
        catch (Exception _ex) { }
        super.onDestroy();
        if(billingHelper != null)
        billingHelper.a();
        billingHelper = null;
    }

    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
        default:
            break;

        // Key code 4 is the back key: it clears periodicSyncEnabled and drops the screen receiver
        // before the default handling, which closes the activity.
        case 4: // '\004'
            try
            {
                com.galmeren.eas.util.ScheduleManager.periodicSyncEnabled = false;
                unregisterReceiver(screenReceiver);
            }
            catch (Exception exception) { }
            break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The selected row's tags are read before the switch, so every item acts on that row: 1
     * dismisses it, 2 dismisses all, and 3 opens its event as onContextItemSelected does.
     * Exceptions inside the switch fall back to the superclass result.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem)
    {
        CalendarStore calendarStore = new CalendarStore(appContext);
        ListView listView;
        int idx;
        listView = (ListView)findViewById(R.id.listEventReminder);
        // The selected item id is what confirmDismiss receives as the row index.
        idx = (int)listView.getSelectedItemId();

        LinearLayout layout = (LinearLayout)listView.getSelectedView();
        accountEmail = layout.getChildAt(0).getTag().toString();

        selectedServerId = layout.getTag().toString();

        new StringBuilder().append("--------->sAccountID<--------->").append(accountEmail);
        new StringBuilder().append("--------->sServerID<--------->").append(selectedServerId);

        try{
            switch(menuitem.getItemId()){
            case 1: //'\001'
                confirmDismiss(getString(R.string.dismiss_war), false, idx);
                return true;

            case 2: //'\002'
                confirmDismiss(getString(R.string.dismiss_all_war), true,-1);
                return true;

            case 3: //'\003'
            Cursor cursor;
                cursor = calendarStore.queryEventByServerId((new StringBuilder()).append("DB_EAS_CALENDAR_MAIN").append(HashUtil.hashOf(accountEmail)).toString(), "SERVERID", selectedServerId);
                int i = cursor.getCount();
                if(i >0)
                {
                    cursor.moveToFirst();
                    Intent intent = new Intent(appContext, com.galmeren.eas.mobile.ui.activity.calendar.CalendarDayEventView.class);
                    intent.putExtra("SELECTED_SERVERID", selectedServerId);
                    intent.putExtra("SELECTED_DATE", cursor.getString(cursor.getColumnIndexOrThrow("STARTTIME")));
                    intent.putExtra("REM_VIEW", true);
                    cursor.close();
                    intent.putExtra("EMAIL",accountEmail);
                    startActivityForResult(intent, 3);
                    break;
                } else {
                    cursor.close();
                    showDialog(R.string.event_not_present);
                }
            break;

            default:
                return super.onOptionsItemSelected(menuitem);
            }
        }catch(Exception  e){
            e.printStackTrace();
            return super.onOptionsItemSelected(menuitem);
        }
        finally{
            calendarStore.close();
        }
        return true;
    }


    /**
     * The menu is rebuilt each time it opens, and its three items appear only while a row is
     * selected, because getSelectedItemId returns a negative id otherwise.
     */
    public boolean onPrepareOptionsMenu(Menu menu)
    {
        menu.clear();
        ListView listview;
        listview = (ListView)findViewById(R.id.listEventReminder);
        new StringBuilder().append("id=======>").append(listview.getSelectedItemId());
        if(listview.getSelectedItemId() > -1L)
        {
            menu.add(0, 3, 0, R.string.menu_view).setIcon(android.R.drawable.ic_menu_view);
            menu.add(0, 1, 0, R.string.dismiss).setIcon(android.R.drawable.ic_menu_delete);
            menu.add(0, 2, 0, R.string.dismiss_all_button).setIcon(android.R.drawable.ic_menu_delete);
        }
        return true;
    }

    protected void onPause(){
        super.onPause();
        // Taken here because onDestroy needs to know whether the activity was finishing.
        wasFinishing = isFinishing();
        Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        calendar.setTime(date);

        pauseTime = calendar.getTimeInMillis();
    }

    protected void onResume(){
        super.onResume();
        // The remote wipe receiver registered on each resume is removed again in onStop.
        registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
        try {
            // The screen receiver is unregistered first, ignoring the error if it was not
            // registered, so repeated resumes do not stack registrations; it is then registered
            // for both the screen-on and screen-off actions.
            unregisterReceiver(screenReceiver);
        }
        catch (Exception _ex) { }
        IntentFilter intentfilter1 = new IntentFilter("android.intent.action.SCREEN_ON");
        registerReceiver(screenReceiver, intentfilter1);
        IntentFilter  intentfilter = new IntentFilter("android.intent.action.SCREEN_OFF");
        registerReceiver(screenReceiver, intentfilter);
    }

    protected void onStart(){
        super.onStart();
    }

    protected void onStop(){
        super.onStop();
        try {
            unregisterReceiver(remoteWipeReceiver);
        }catch (Exception _ex) { }
    }
}
