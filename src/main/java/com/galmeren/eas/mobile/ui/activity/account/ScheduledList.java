/*
 * Scheduled-sync screen for the current account. Every table name is the base name plus
 * HashUtil.keyHash(). onCreate reads the direct push and periodic sync modes, shows the schedule
 * text from the SCHEDULE_LIST extra, and fills a list through ScheduledListAdapter. onPause
 * records the time and sets EASSync.flgOnPause. onResume reads that flag and the account's PIN
 * settings to decide whether to open PausePinEntry. The screen receiver is registered on resume
 * and removed on several exit paths. The wipe receiver lives from resume to stop. An OK result
 * from a child screen, or a pending policy update, closes this screen.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.PolicyValues;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

public class ScheduledList extends Activity {

    /**
     * Filled from the sheduled_sync_list array in onCreate, before the adapter is built with this
     * activity.
     */
    String[] scheduleOptions;
    /**
     * Static, so every instance shares it; it starts null and is not assigned in this class.
     */
    public static PolicyValues[] scheduleEntries = null;
    Context context;
    ScheduleManager pinValidator = new ScheduleManager();
    Context self = ScheduledList.this;
    /**
     * This field and periodicSyncMode come from the first row of DB_EAS_SETTINGS in onCreate; both
     * stay 0 if that read throws.
     */
    int directPushMode = 0;
    int periodicSyncMode = 0;
    ScheduledListAdapter scheduleAdapter = null;
    /**
     * Empty by default, so the text view shows nothing when the SCHEDULE_LIST extra is missing.
     */
    String scheduleText = "";
    /**
     * Set only when the schedule is the every-day direct push text; it then holds the localized
     * direct_push_message.
     */
    String directPushMessage = "";

    /**
     * Captured in onPause; onDestroy clears ScheduleManager.monthSet only if the activity was not
     * finishing at that pause.
     */
    private boolean wasFinishing;
    long pauseTimeMillis = 0;           // time in millis for use from onPause to onResume
    boolean pinCheckPending = false;    // whether a PIN check was in progress when we paused

    // Receives screen on/off broadcasts
    BroadcastReceiver screenReceiver = new ScreenStateReceiver7(this);

    /**
     * Sets DIRECT_PUSH to 1 and PERIODIC_SYNC to 0 in this account's settings table. A failing
     * update is only logged, and the helper is closed on every path.
     */
    public final void resetSyncSettings() {
        AccountDatabase dbHelper = new AccountDatabase(context);
        try {
            dbHelper.updateRecord("DB_EAS_SETTINGS"+HashUtil.keyHash(), new String[]{"DIRECT_PUSH","PERIODIC_SYNC"}, new String[]{"1",""+"0"});
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            dbHelper.close();
        }
    }

    /**
     * Android calls this before onResume when a child screen returns. Clearing flgOnPause here
     * means coming back from a child screen does not trigger the PIN check in onResume.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            EASSync.flgOnPause = false;

            // A pending policy update closes the screen whatever the request code; the screen
            // receiver is dropped first.
            if (PolicyHandler.policyUpdateRequired) {
                try {
                    unregisterReceiver(screenReceiver);
                } catch (Exception e) { }
                finish();
            } else {
                // Request codes 0 and 1 are treated alike: a child's RESULT_OK is passed up and
                // this screen closes. Other codes, including the PIN screen's 25, and non-OK
                // results leave it open.
                switch (requestCode) {
                    case 0:
                        if (resultCode == RESULT_OK) {
                            setResult(RESULT_OK, null);
                            finish();
                        }
                        break;
                    case 1:
                        if (resultCode == RESULT_OK) {
                            setResult(RESULT_OK, null);
                            finish();
                        }
                        break;
                }
            }
        } catch (Exception e) { }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Cleared so the first onResume after creation does not run the PIN check.
        EASSync.flgOnPause = false;
        SyncScheduler.customClicked = false;


        // Must come before setContentView, or Android throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scheduled_list);
        self = ScheduledList.this;

        AccountDatabase dbHelper = new AccountDatabase(self);

        Cursor cursor = null;
        try
        {
            // Only the first row is read. An empty table makes getInt throw; the catch logs it, so
            // both modes stay 0 and the list is never built.
            cursor = dbHelper.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
            cursor.moveToFirst();
            directPushMode = cursor.getInt(cursor.getColumnIndexOrThrow("DIRECT_PUSH"));
            periodicSyncMode = cursor.getInt(cursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
            cursor.close();

            new StringBuilder("iDP@@@@@@@@: ").append(directPushMode);
            new StringBuilder("iSH@@@@@@@@: ").append(periodicSyncMode);

            TextView textViewScheduledList = (TextView) findViewById(R.id.txtScheduledList);
            Bundle extras = getIntent().getExtras();
            if (extras != null && extras.getString("SCHEDULE_LIST") != null) {
                new StringBuilder(":::").append(extras.getString("SCHEDULE_LIST"));
                scheduleText = extras.getString("SCHEDULE_LIST").trim();
            }

            new StringBuilder("::Slist :").append(scheduleText);

            // The every-day direct push description is replaced on screen by the localized
            // direct_push_message, which is also kept in directPushMessage.
            if(scheduleText.startsWith("Direct Push Every day 12 AM-11 PM"))
                directPushMessage = scheduleText = getString(R.string.direct_push_message);

            new StringBuilder("::Slist :").append(scheduleText);

            textViewScheduledList.setText(scheduleText);
            Bundle extra = getIntent().getExtras();
            // CUSTOMSAVE is optional; without extras it is treated as absent.
            String save7 = extra != null ? extra.getString("CUSTOMSAVE") : null;

            if (save7 != null) {
                save7.equals("true");
            }

            scheduleOptions = getResources().getStringArray(R.array.sheduled_sync_list);
            scheduleAdapter = new ScheduledListAdapter(this, self);
            ListView listView = (ListView) findViewById(R.id.listViewScheduledList);

            if (listView != null) {
                // Clear the list before attaching the adapter
                listView.removeAllViewsInLayout();
                listView.setAdapter(null);
                listView.requestLayout();
                listView.setAdapter(scheduleAdapter);
                listView.setTextFilterEnabled(true);
                listView.getParent().requestLayout();
            }

            ListView listViewScheduledList = (ListView) findViewById(R.id.listViewScheduledList);
            listViewScheduledList.setAdapter(scheduleAdapter);
            listViewScheduledList.setCacheColorHint(0);
            listViewScheduledList.setOnItemClickListener(new ScheduledListItemClickListener(this));

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            // Covers the case where reading threw before the close above; closing an already
            // closed cursor is harmless.
            if (cursor != null) cursor.close();
            dbHelper.close();
        }
    }

    @Override
    protected void onDestroy() {
        if (!wasFinishing) {
            ScheduleManager.monthSet = false;
        }

        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // The empty catches let each exit path call it without tracking whether it is registered.
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) { }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back drops the screen receiver early; the later try in onDestroy then fails quietly.
            case KeyEvent.KEYCODE_BACK:
                try {
                    unregisterReceiver(screenReceiver);
                } catch (Exception e) { }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();

        wasFinishing = this.isFinishing();

        // Makes the next onResume run the PIN check, unless onActivityResult clears the flag
        // first.
        EASSync.flgOnPause = true;
        Calendar currentDate = Calendar.getInstance(); 							// Get current date

        currentDate.setTime(currentDate.getTime());
        // Wall-clock time of the pause; onResume subtracts it from the time at resume to get the
        // elapsed milliseconds.
        pauseTimeMillis = currentDate.getTimeInMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Registered on each resume and removed in onStop, so a remote wipe broadcast reaches this
        // screen from resume until stop.
        registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

        // Removed first so repeated resumes do not stack registrations. The two register calls
        // give the one receiver both the screen-on and screen-off filters.
        try {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) { }
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        registerReceiver(screenReceiver, filter);
        IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, filter1);

        // Runs only after a pause that neither onActivityResult nor onCreate has cleared.
        if (EASSync.flgOnPause) {
            EASSync.flgOnPause = false;
            long timeoutMillis = 0;
            AccountDatabase dbHelper = new AccountDatabase(this);
            Cursor c = null;
            try {
                c = dbHelper.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
                c.moveToFirst();
                String lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
                int rememberPin = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
                int inactiveTime = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
                String serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
                // INACTIVE_TIME above 0 takes priority: it counts minutes for server type "2.5"
                // and seconds otherwise, so 5 gives 300000 ms or 5000 ms. Otherwise a REMEMBER_PIN
                // of 1, 3 or 5 is taken as minutes, so 3 gives 180000 ms. Any other value leaves
                // the timeout at 0.
                if (inactiveTime > 0) {
                    if ("2.5".equals(serverType)) {
                        timeoutMillis = inactiveTime * 60 * 1000;
                    } else {
                        timeoutMillis = inactiveTime * 1000;
                    }
                } else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) {
                    timeoutMillis = rememberPin * 60 * 1000;
                }
                c.close();

                Calendar currentDate = Calendar.getInstance();
                long elapsedMillis = currentDate.getTimeInMillis() - pauseTimeMillis;

                // While a PIN check is pending, INACTIVE_TIME decides alone when it is above 0.
                // When it is -1, a REMEMBER_PIN of 1, 3 or 5 decides instead.
                if (pinCheckPending) {
                    pinCheckPending = false;
                    // PIN check was in progress when we paused
                    if ((inactiveTime > 0 && elapsedMillis >= timeoutMillis)
                            || (inactiveTime == -1 && elapsedMillis >= timeoutMillis
                            && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
                        // The shared EASSync flags are set before opening PausePinEntry with
                        // request 25; deviceWipe becomes 3 only if it still holds -1.
                        EASSync.flgPinEntry = true;
                        if (EASSync.deviceWipe == -1) {
                            EASSync.deviceWipe = 3;
                        }
                        EASSync.passwordExpiration = 1;
                        Intent pinIntent = new Intent(this, PausePinEntry.class);
                        startActivityForResult(pinIntent, 25);
                    }
                } else {
                    // REMEMBER_PIN 24 compares LAST_LOGIN with today's day of month as text, so
                    // "14" on the 15th prompts. With INACTIVE_TIME above 0 and REMEMBER_PIN 1, 3
                    // or 5, the timeout compared is the INACTIVE_TIME one.
                    if (rememberPin == 0
                            || (rememberPin == 24 && !lastLogin.equals(
                            String.valueOf(currentDate.get(Calendar.DAY_OF_MONTH))))
                            || (elapsedMillis >= timeoutMillis
                            && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
                        // Ask for the PIN when it is never remembered, the day has changed
                        // or the remember timeout has passed.
                        EASSync.flgPinEntry = true;
                        if (EASSync.deviceWipe == -1) {
                            EASSync.deviceWipe = 3;
                        }
                        EASSync.passwordExpiration = 1;
                        Intent pinIntent = new Intent(this, PausePinEntry.class);
                        startActivityForResult(pinIntent, 25);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (c != null) c.close();
                dbHelper.close();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        try {
            // Pairs with the registration in onResume; the empty catch covers a stop without a
            // matching registration.
            unregisterReceiver(wipeReceiver);
        } catch (Exception e) { }

    }

    /**
     * A field initializer, so it is set when the activity object is built, before onResume
     * registers it.
     */
    BroadcastReceiver wipeReceiver = new ScheduledListReceiver(this);
}
