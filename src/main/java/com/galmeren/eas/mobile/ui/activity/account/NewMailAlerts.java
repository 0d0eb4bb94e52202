/*
 * Lets the user set vibration and choose alert tones for mail, calendar and tasks. onCreate reads
 * the calendar and task tones from the per-account ACCOUNTSETS preferences, and the vibrate flag
 * and mail tone from the hashed settings table, then wires the checkbox and buttons to listeners.
 * Results from the ringtone picker come back through onActivityResult: code 1 stores the mail tone
 * in the database, while 6 and 7 store the calendar and task tones in preferences. onPause and
 * onResume repeat the PIN re-entry check on the account row and may launch PausePinEntry with code
 * 25. A pending policy update finishes the activity.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

public class NewMailAlerts extends Activity { 
	private boolean finishing;
	Context activityContext;

	String ringToneUri = "";
	boolean chkVibrateVal = false, vibrate = false;
	/**
	 * Tone URIs are kept as strings, and an empty string stands for no tone.
	 */
	String mailAlertTone = "", calendarAlertTone = "", taskAlertTone = "";
	/**
	 * Epoch milliseconds recorded at the last onPause; onResume subtracts it to measure time away.
	 */
	long pauseTimeMillis = 0;

	/**
	 * Read and cleared by onResume; it selects the inactivity-only PIN rule.
	 */
	boolean pinCheckPending = false;

	BroadcastReceiver screenStateReceiver = new MailAlertScreenReceiver(this);
	BroadcastReceiver remoteWipeReceiver = new MailAlertRemoteWipeReceiver(this);

	@Override
	protected void onDestroy() {
		if (!finishing)
			ScheduleManager.monthSet = false;
		try {
			unregisterReceiver(screenStateReceiver);
		} catch (Exception ex) { }
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		try {
			// onActivityResult runs before onResume. Clearing the flag keeps a return from the
			// picker or the PIN screen from triggering another PIN check.
			EASSync.flgOnPause = false;
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenStateReceiver);
				} catch (Exception ex) { }
	            finish();
	            return;
	        }

			Uri pickedUri;
			SharedPreferences settings;
			switch (requestCode) {
				// Code 1 writes the mail tone to MAIL_ALERT_TONE in the hashed settings table. A
				// cancelled picker leaves the stored value alone.
				case 1:
					// Closed in the finally block, so the helper is released even when the update
					// throws.
					AccountDatabase atd = new AccountDatabase(activityContext);
					try {
						if (resultCode == Activity.RESULT_OK) {
							pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
							// The picker returns a null URI when Silent is chosen, which is stored
							// as an empty string.
							if (pickedUri != null)
								mailAlertTone = pickedUri.toString();
							else
								mailAlertTone = "";
							if (mailAlertTone == null)
								mailAlertTone = "";
							String[] columns = {"MAIL_ALERT_TONE"};
							String values[] = {mailAlertTone};
							atd.updateRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), columns, values);
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						atd.close();
					}
					break;
					
				// The calendar tone goes to the CAL_TONE preference, not the database; onCreate
				// reads it back from there.
				case 6:
					try {
						if (resultCode == Activity.RESULT_OK) {
							pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
							if (pickedUri != null)
								calendarAlertTone = pickedUri.toString();
							else
								calendarAlertTone = "";
							if (calendarAlertTone == null)
								calendarAlertTone = "";
							settings = activityContext.getSharedPreferences("ACCOUNTSETS" + HashUtil.keyHash(), 0);
							SharedPreferences.Editor prefEditor = settings.edit();
							prefEditor.putString("CAL_TONE", calendarAlertTone);
							// commit writes synchronously, and its boolean result is not checked.
							prefEditor.commit();
						}
					} catch (Exception e) { }
					break;
								
				// The task tone is written under TASK_TONE in the per-account ACCOUNTSETS preferences file.
				case 7:
					try {
						if (resultCode == Activity.RESULT_OK) {
							pickedUri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
							if (pickedUri != null)
								taskAlertTone = pickedUri.toString();
							else
								taskAlertTone = "";
							if (taskAlertTone == null)
								taskAlertTone = "";
							String[] columns = {"CAL_ALERT_TONE"};
							String values[] = {taskAlertTone};
							settings = activityContext.getSharedPreferences("ACCOUNTSETS" + HashUtil.keyHash(), 0);
							SharedPreferences.Editor prefEditor = settings.edit();
							prefEditor.putString("TASK_TONE", taskAlertTone);
							prefEditor.commit();
						}
					} catch (Exception e) { }
					break;
	
				// Returning from PausePinEntry; the activity finishes if a policy update is now
				// required.
				case 25:
					if (PolicyHandler.policyUpdateRequired) {
						try {
							unregisterReceiver(screenStateReceiver);
						} catch (Exception ex) { }
			            finish();
					}
					break;
			}

		} catch (Exception ex) {	}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EASSync.flgOnPause = false;
        
        activityContext = this;
        // Called before setContentView inside the try below, which is the order Android requires.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Created outside the try so that the finally block can always close it.
		AccountDatabase atd = new AccountDatabase(activityContext);
		Cursor cursor = null;
		
		try {
			setContentView(R.layout.newmailalerts);
			SharedPreferences settings = activityContext.getSharedPreferences("ACCOUNTSETS" + HashUtil.keyHash(), 0);
			calendarAlertTone = settings.getString("CAL_TONE", "");
			taskAlertTone = settings.getString("TASK_TONE", "");
			
			// Only the first row is read. If the table is empty, getString throws into the catch,
			// and the checkbox and buttons stay unwired.
			cursor = atd.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
			cursor.moveToFirst();
			String tempVibrate = cursor.getString(cursor.getColumnIndexOrThrow("MAIL_ALERT_VIBRATE"));
			mailAlertTone = cursor.getString(cursor.getColumnIndexOrThrow("MAIL_ALERT_TONE"));
			new StringBuilder().append("ringToneUri: ").append(mailAlertTone).toString();
			cursor.close();

			// Only "1" checks the box; null, an empty value or "0" leave it unchecked.
			if (tempVibrate != null && tempVibrate.length() > 0 && tempVibrate.equalsIgnoreCase("1")) {
				chkVibrateVal = true;
			}
			
			CheckBox chkVibrate = (CheckBox) findViewById(R.id.ChckEmNmailVibrate);
			chkVibrate.setChecked(chkVibrateVal);
			// Each listener receives the activity, and the widget-specific ones also receive their
			// own view.
			chkVibrate.setOnClickListener(new VibrateCheckListener(this, chkVibrate));
			((Button) findViewById(R.id.btnEmMailAlertsSet)).setOnClickListener(new MailAlertSaveListener(this));
			((Button) findViewById(R.id.btnEmMailAlertsCancel)).setOnClickListener(new MailAlertCancelListener(this));
			
			Button btnlaunchRingtonePicker = (Button) findViewById(R.id.btnAlertstonechooser);
			btnlaunchRingtonePicker.setOnClickListener(new CalendarToneListener(this, btnlaunchRingtonePicker));

			Button btnlaunchRingtonePicker1 = (Button) findViewById(R.id.btnAlertstonechooser1);
			btnlaunchRingtonePicker1.setOnClickListener(new MailToneListener(this, btnlaunchRingtonePicker1));

			Button btnlaunchRingtonePicker2 = (Button) findViewById(R.id.btnAlertstonechooser2);
			btnlaunchRingtonePicker2.setOnClickListener(new MonthOfYearChoiceListener(this, btnlaunchRingtonePicker2));
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
			atd.close();
		}
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		switch(keyCode){
			// The back key only removes the screen receiver; unlike Help, it leaves
			// SyncRunner.stopped alone.
			case KeyEvent.KEYCODE_BACK:
				try{
					unregisterReceiver(screenStateReceiver);
				}catch(Exception ex){ }
				break;         
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stored for onDestroy, which clears ScheduleManager.monthSet only when the activity was
		// not finishing.
		finishing = isFinishing();
		EASSync.flgOnPause = true;

		Calendar iTimeNow = Calendar.getInstance();
		iTimeNow.setTime(iTimeNow.getTime());
		pauseTimeMillis = iTimeNow.getTimeInMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

        IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
    	// Unregistering first avoids stacking duplicate registrations across resumes. Then one
    	// registration is added for screen on and one for screen off.
    	try { unregisterReceiver(screenStateReceiver); } catch (Exception e) { }
    	registerReceiver(screenStateReceiver, screenStateFilter);
    	
    	screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
    	registerReceiver(screenStateReceiver, screenStateFilter);

		// Ask for the PIN again when the activity was paused long enough
		if (EASSync.flgOnPause) {
			// Cleared first so that a resume without an earlier pause skips the check.
			EASSync.flgOnPause = false;
			
			AccountDatabase atd = new AccountDatabase(this);
			Cursor c = null;
			try {
	    		c = atd.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
	    		c.moveToFirst();
	    		String lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
				int passwordExpirationDays = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
				int minInactivityTimePIN = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
				
				long interval = 0;
				// For example, INACTIVE_TIME 2 gives 120000 ms on server type "2.5" and 2000 ms
				// otherwise. REMEMBER_PIN 5 with no inactivity time gives 300000 ms, and all other
				// cases give 0.
				if (minInactivityTimePIN > 0) {
					if ("2.5".equals(serverType))
						interval = minInactivityTimePIN * 60 * 1000;
					else
						interval = minInactivityTimePIN * 1000;
				} else {
					if (passwordExpirationDays == 1 || passwordExpirationDays == 3 || passwordExpirationDays == 5)
						interval = passwordExpirationDays * 60 * 1000;
				}
				
				if (c != null)
					c.close();
				
				Calendar c1 = Calendar.getInstance();
				long diff = c1.getTimeInMillis() - pauseTimeMillis;
				
				// The pending flag is consumed here. Only the inactivity timeout applies, or
				// INACTIVE_TIME -1 combined with a 1-, 3- or 5-minute REMEMBER_PIN.
				if (pinCheckPending) {
					pinCheckPending = false;
					if ((minInactivityTimePIN > 0 && diff >= interval) 
						|| ((minInactivityTimePIN == -1 && diff >= interval) && (passwordExpirationDays == 1 || passwordExpirationDays == 3 || passwordExpirationDays == 5))) {
						
	                    EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1)
							EASSync.deviceWipe = 3;
						EASSync.passwordExpiration = 1;
						Intent i = new Intent(this, PausePinEntry.class);
						startActivityForResult(i, 25);
					}
				} else {
					// REMEMBER_PIN 0 always prompts. A value of 24 prompts when LAST_LOGIN is not
					// today's day of month. Values 1, 3 and 5 prompt once diff reaches the
					// interval.
					if (passwordExpirationDays == 0 
						|| (passwordExpirationDays == 24 && !lastLogin.equals(String.valueOf(c1.get(Calendar.DAY_OF_MONTH))))
						|| (diff >= interval && (passwordExpirationDays == 1 || passwordExpirationDays == 3 || passwordExpirationDays == 5))) {
					
	                    EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1)
							EASSync.deviceWipe = 3;
						EASSync.passwordExpiration = 1;
						Intent i = new Intent(this, PausePinEntry.class);
						startActivityForResult(i, 25);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (c != null)
					c.close();
				atd.close();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// onResume registers the remote-wipe receiver each time, and this removes it so that
			// registrations pair with stops.
			this.unregisterReceiver(remoteWipeReceiver);
		} catch (Exception ex) { }
	}	
}
