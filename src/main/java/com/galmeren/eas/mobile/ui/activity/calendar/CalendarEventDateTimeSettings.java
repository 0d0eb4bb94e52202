/*
 * Lets the user pick a date and time for a calendar event: it fills a DatePicker and TimePicker
 * from a packed CURRENT_TIME extra and passes both to the OK listener. It also runs a PIN lock
 * check. onPause records the pause time and raises EASSync.flgOnPause. When that flag is up,
 * onResume reads the account row, works out a timeout and may launch PausePinEntry with request
 * code 25. onActivityResult clears the flag, and closes the screen if PolicyHandler asks for a
 * policy update. Screen on/off and remote-wipe receivers are registered on resume and removed on
 * stop, back and destroy.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

public class CalendarEventDateTimeSettings extends Activity
{
	public String emptyText = "";
    /**
     * Wall-clock time of the last onPause; onResume subtracts it from the current time to get how
     * long the screen was away.
     */
    long pausedAtMillis = 0;
    boolean pinCheckPending = false;
    BroadcastReceiver screenReceiver = new ScreenReceiver(this);
    BroadcastReceiver wipeReceiver = new CalendarEventDateTimeReceiver(this);
    /**
     * Copied from isFinishing() in onPause, so onDestroy can tell whether the last pause led to a
     * finish.
     */
    private boolean finishing;
    /**
     * These fields hold the parsed CURRENT_TIME, with month kept zero-based as DatePicker expects.
     */
    int year;
    int month;
    int day;
    int hour;
    int minute;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    { 
        super.onActivityResult(requestCode, resultCode, intent);
        try
        {
            // Clearing the pause flag makes the next onResume skip the PIN check, so coming back
            // from PausePinEntry does not prompt again at once.
            EASSync.flgOnPause = false;
            if (PolicyHandler.policyUpdateRequired)
            {
                try
                {
                    // Unregistering a receiver that is not registered throws, which the empty
                    // catch absorbs.
                    unregisterReceiver(screenReceiver);
                } catch (Exception e) {}
                finish();
            }
        } catch (Exception e2) {}
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    { 
        super.onCreate(savedInstanceState); 
        EASSync.flgOnPause = false;
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.date_time_settings);
		final DatePicker datePicker = (DatePicker)findViewById(R.id.datePkr);
		final TimePicker timePicker = (TimePicker)findViewById(R.id.timePkr);
		Button btnEventDateTimeOK = (Button)findViewById(R.id.btnSetDateTime);
		Button btnEventDateTimeCancel = (Button)findViewById(R.id.btnCancelDateTime);
        // Without extras the pickers keep their default values.
        Bundle extras = getIntent().getExtras();
        if (extras != null)
        {
            // CURRENT_TIME needs at least 13 characters: year at 0-3, month 4-5, day 6-7, one
            // skipped character at 8, hour 9-10 and minute 11-12. A shorter or non-numeric string
            // throws here.
            String time = extras.getString("CURRENT_TIME");
            this.year = Integer.parseInt(time.substring(0, 4));
            this.month = Integer.parseInt(time.substring(4, 6));
            // DatePicker months run from 0 to 11, so a month field of "03" parses to 3 and is
            // stored as 2.
            this.month--;
            this.day = Integer.parseInt(time.substring(6, 8));
            this.hour = Integer.parseInt(time.substring(9, 11));
            this.minute = Integer.parseInt(time.substring(11, 13));
            datePicker.updateDate(this.year, this.month, this.day);
            timePicker.setCurrentHour(this.hour);
            timePicker.setCurrentMinute(this.minute);
        }
        btnEventDateTimeOK.setOnClickListener(new CalendarEventDateTimeOkListener(this, datePicker, timePicker));
        btnEventDateTimeCancel.setOnClickListener(new CalendarEventDateTimeCancelListener(this));
    }

    @Override
    protected void onDestroy()
    {
        // finishing holds the isFinishing() value seen at the last onPause; only when it was false
        // is the shared ScheduleManager.monthSet flag reset.
        if (!finishing)
        {
            ScheduleManager.monthSet = false;
        }
        try
        {
            unregisterReceiver(screenReceiver);
        } catch (Exception e) {}
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            // Back removes the screen receiver before the default handling runs; the missing break
            // does no harm because this is the only case.
            case KeyEvent.KEYCODE_BACK :
                try
                {
                    unregisterReceiver(screenReceiver);
                } catch (Exception e3) {}
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Read here because onDestroy needs to know whether this pause was part of a finish.
        this.finishing = isFinishing();
        // Raising the shared flag tells the next onResume that a real pause happened and a PIN
        // check is due.
        EASSync.flgOnPause = true;
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTime(c.getTime());
        pausedAtMillis = c.getTimeInMillis();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the unregister in onStop.
        registerReceiver(this.wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
        try {
            // Removing first keeps repeated resumes from registering the receiver twice; the
            // second registration below adds SCREEN_OFF to the same receiver.
            unregisterReceiver(screenReceiver);
        } catch (Exception ex) {
        }
        IntentFilter filter = new IntentFilter("android.intent.action.SCREEN_ON");
        registerReceiver(this.screenReceiver, filter);
        filter = new IntentFilter("android.intent.action.SCREEN_OFF");
        registerReceiver(this.screenReceiver, filter);
        if (EASSync.flgOnPause)
        {
            EASSync.flgOnPause = false;
            AccountDatabase db = new AccountDatabase(this);
            Cursor cur = null;
            try
            {
                // The table name is this prefix joined with HashUtil.keyHash(), so it must match
                // the name used when the table was created.
                String DB_TABLE_ACCOUNT = "DB_EAS_ACCOUNT" + HashUtil.keyHash();
                cur = db.queryTable(DB_TABLE_ACCOUNT);
                // Only the first row is read. With no rows the column reads throw, and the catch
                // below then skips the PIN check.
                cur.moveToFirst();
                String lastLogin = cur.getString(cur.getColumnIndexOrThrow("LAST_LOGIN"));
                int rememberPin = cur.getInt(cur.getColumnIndexOrThrow("REMEMBER_PIN"));
                int inactiveTime = cur.getInt(cur.getColumnIndexOrThrow("INACTIVE_TIME"));
                String serverType = cur.getString(cur.getColumnIndexOrThrow("SERVER_TYPE"));
                long timeoutMillis = 0;
                // A positive INACTIVE_TIME wins and counts minutes for server type "2.5" but
                // seconds otherwise, so 5 gives 300000 ms or 5000 ms. Otherwise a REMEMBER_PIN of
                // 1, 3 or 5 counts minutes, so 3 gives 180000 ms. Any other case leaves 0.
                if (inactiveTime > 0)
                {
                    if("2.5".equals(serverType))
                    {
                    	timeoutMillis = inactiveTime*60*1000;
                    }
                    else
                    {
                    	timeoutMillis = inactiveTime*1000;
                    }
                }
                else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)
                {
                    timeoutMillis = rememberPin*60*1000;
                }
                cur.close();
                Calendar c2 = Calendar.getInstance();
                long currentMillis = c2.getTimeInMillis();
                long timeoutCheckMillis = currentMillis-this.pausedAtMillis;
                // While pinCheckPending is set, only an expired timeout prompts, including
                // INACTIVE_TIME -1 with REMEMBER_PIN 1, 3 or 5. The flag is cleared, so this path
                // is taken once.
                if (this.pinCheckPending)
                {
                    this.pinCheckPending = false;
                    if ((inactiveTime > 0 && timeoutCheckMillis >= timeoutMillis) || (inactiveTime == -1 && timeoutCheckMillis >= timeoutMillis && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)))
                    {
                        // Before the PIN screen opens: flgPinEntry is raised, deviceWipe becomes 3
                        // only if it is still -1, and passwordExpiration becomes 1. The result
                        // returns to onActivityResult with request code 25.
                        EASSync.flgPinEntry = true;
                        if (EASSync.deviceWipe == -1)
                        {
                            EASSync.deviceWipe = 3;
                        }
                        EASSync.passwordExpiration = 1;
                        startActivityForResult(new Intent(this, PausePinEntry.class), 25);
                    }
                }
                else if (rememberPin == 0 || (rememberPin == 24 && !lastLogin.equals(String.valueOf(c2.get(5)))) || (timeoutCheckMillis >= timeoutMillis && (inactiveTime > 0 || rememberPin == 1 || rememberPin == 3 || rememberPin == 5)))
                {
                    // Same shared-state setup and PIN launch as the pending-check branch.
                    EASSync.flgPinEntry = true;
                    if (EASSync.deviceWipe == -1)
                    {
                        EASSync.deviceWipe = 3;
                    }
                    EASSync.passwordExpiration = 1;
                    startActivityForResult(new Intent(this, PausePinEntry.class), 25);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            finally
            {
            	// The cursor may already be closed above; this covers the exception path, and the
            	// database is closed either way.
            	if (cur != null)
            	{
            		cur.close();
            	}
            	db.close();
            }
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        try
        {
            // Removed on stop so remote-wipe broadcasts no longer reach this screen; the catch
            // covers a stop with no matching registration.
            unregisterReceiver(this.wipeReceiver);
        } catch (Exception e2) {}
    }

}
