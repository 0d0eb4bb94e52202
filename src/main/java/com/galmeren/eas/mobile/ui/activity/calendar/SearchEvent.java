/*
 * Screen that takes an event title and hands it to the search result screen. The typed text is
 * trimmed, and an empty text shows a warning dialog instead. When the result screen returns, this
 * screen finishes too, passing RESULT_OK on if it got it. It records when it was paused, and on
 * resume it reads the account's PIN and inactivity settings to decide whether to show the PIN
 * entry screen. Broadcast receivers note screen-off events and close the screen on a remote-wipe
 * broadcast.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.Date;

public class SearchEvent extends Activity {
	EditText eventNameField;
	Button searchButton;
	Button clearButton;
	/**
	 * Static state: startSearch stores the trimmed text here, and onCreate sets appContext, so the
	 * most recently created instance supplies the context for the result intent.
	 */
	static String searchText = "";
	static Context appContext;
	private boolean wasFinishing;
	/**
	 * Wall-clock milliseconds captured in onPause; onResume subtracts it from the current time to
	 * get the inactive period.
	 */
	long pauseTimeMillis=0;
	/**
	 * Set by screenReceiver when the screen turns off with no pause recorded; onResume then
	 * applies the inactivity-only rules and clears it.
	 */
	boolean skipPinCheck = false; 

	// Warns on an empty search text, otherwise opens the search result screen.
	static void startSearch(SearchEvent event) {
		// The field is looked up again here because it is set to null after each search starts.
		event.eventNameField = (EditText) event.findViewById(R.id.editTxtEventName);
		searchText = event.eventNameField.getText().toString().trim();
		// Trimming first means text made only of spaces counts as empty and gets the warning.
		if (searchText.length() == 0) {
			String warning = event.getString(R.string.one_character_warning);
			AlertDialog alert = new AlertDialog.Builder(event).setIcon(android.R.drawable.ic_dialog_alert).create();
			alert.setTitle("Search Event");
			alert.setMessage(warning);
			alert.setButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			alert.show();
		}
		else {
			// Request code 0 routes the return to case 0 in onActivityResult.
			Intent searchEventResult = new Intent(appContext, SearchEventResult.class);
			searchEventResult.putExtra("SEARCH_TEXT", searchText);
			event.startActivityForResult(searchEventResult, 0);
			event.eventNameField = null;
		}
	}

	@Override
	protected void onActivityResult(int req, int resCode, Intent i) {
		super.onActivityResult(req, resCode, i);
		try {
			// onActivityResult runs before onResume, so clearing the flag here makes the following
			// resume skip the PIN check.
			EASSync.flgOnPause = false;
			// A pending policy update overrides normal handling: the screen receiver is dropped
			// and the screen closes.
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenReceiver);
				}
				catch (Exception e) {}
				finish();
			}
			else {
				switch (req) {
				case 0:
					if (resCode == RESULT_OK) {
						setResult(RESULT_OK);
					}
					finish();
					break;
				}
			}
		}
		catch (Exception ex) {}
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		EASSync.flgOnPause = false;
		appContext = this;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.searchevent);
		eventNameField = (EditText) findViewById(R.id.editTxtEventName);
		eventNameField.setHint(R.string.hint_event_name);
		searchButton = (Button)findViewById(R.id.btnGoSearchEvent);
		clearButton = (Button)findViewById(R.id.btnClearSearchEvent);
		
		searchButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				startSearch(SearchEvent.this);
			}});

		clearButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View view) {
				eventNameField.setText("");
			}});
	}

	@Override
	protected void onDestroy() {
		// monthSet is cleared only when the screen was not finishing at the time of its last
		// pause.
		if (!wasFinishing){
			ScheduleManager.monthSet = false;
		}
		try {
			unregisterReceiver(screenReceiver);
		}
		catch (Exception e) {}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		switch(keyCode) { 
		// Back drops the screen receiver before default handling closes the screen; the exception
		// thrown when it is not registered is ignored.
		case KeyEvent.KEYCODE_BACK: 
			try {
				unregisterReceiver(screenReceiver);
			}
			catch (Exception e) {}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		wasFinishing = isFinishing();
		EASSync.flgOnPause = true;
		// The Date round trip leaves the calendar unchanged, so this is simply the current time in
		// milliseconds.
		Calendar c = Calendar.getInstance();
		Date d= c.getTime();
		c.setTime(d);
		pauseTimeMillis = c.getTimeInMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(wipeReceiver,new IntentFilter("com.galmeren.eas.remotewipe"));
		// Unregistering first keeps the receiver from being registered twice; the exception when
		// it was not registered is ignored.
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception ex) {
		}
		IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screenStateFilter);
		screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenStateFilter);
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			AccountDatabase adapter = new AccountDatabase(this);
			try {
				// The settings come from the first row of a table whose name ends with the key
				// hash.
				Cursor cursor = adapter.queryTable("DB_EAS_ACCOUNT"+HashUtil.keyHash());
				cursor.moveToFirst();
				String lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int pinExpTime = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
				long inactivityTimeMills = 0l;
				// INACTIVE_TIME, when positive, gives the threshold in minutes for server type 2.5
				// and in seconds otherwise; failing that, REMEMBER_PIN of 1, 3 or 5 counts as
				// minutes; otherwise it stays 0. E.g. INACTIVE_TIME 5 gives 300000 ms on 2.5 and
				// 5000 ms otherwise.
				if (inactiveTime > 0) {
					if("2.5".equals(serverType)) {
						inactivityTimeMills = inactiveTime * 60 * 1000;
					}
					else {
						inactivityTimeMills = inactiveTime * 1000;
					}
				}
				else if (pinExpTime == 1 || pinExpTime == 3 || pinExpTime == 5) {
					inactivityTimeMills = pinExpTime * 60 * 1000;
				}
				cursor.close();
				Calendar c = Calendar.getInstance();
				Date d= c.getTime();
				c.setTime(d);
				long elapsedInactiveTime = c.getTimeInMillis() - pauseTimeMillis;
				// After a screen-off, the PIN is asked only once the threshold has passed, and
				// only if INACTIVE_TIME is positive, or is -1 with REMEMBER_PIN 1, 3 or 5.
				if (skipPinCheck) {
					skipPinCheck = false;
					if (inactiveTime > 0 && elapsedInactiveTime >= inactivityTimeMills) { 	
						EASSync.flgPinEntry = true;
						// deviceWipe is changed only while it still holds -1.
						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent pin = new Intent(this,PausePinEntry.class);
						startActivityForResult(pin, 25);
					}
					else if (inactiveTime == -1 && elapsedInactiveTime >= inactivityTimeMills && (pinExpTime == 1 || pinExpTime == 3 || pinExpTime == 5)) {
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent pin = new Intent(this,PausePinEntry.class);
						startActivityForResult(pin, 25);
					}
				}
				else {
					// Otherwise REMEMBER_PIN decides: 0 asks every time, 24 asks when LAST_LOGIN
					// differs from today's day of month, and 1, 3 or 5 ask once the threshold
					// passes. E.g. REMEMBER_PIN 3 with INACTIVE_TIME 0 gives 180000 ms, so a
					// 200-second pause asks.
					if (pinExpTime == 0 || (pinExpTime == 24 && !lastLogin.equals(String.valueOf(c.get(Calendar.DAY_OF_MONTH)))) || (elapsedInactiveTime >= inactivityTimeMills && (pinExpTime == 1 || pinExpTime == 3 || pinExpTime == 5))) {
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent pin = new Intent(this,PausePinEntry.class);
						startActivityForResult(pin, 25);
					}
				}
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			finally {
				adapter.close();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(wipeReceiver);
		}
		catch (Exception e) {}
	}

	BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				if (!EASSync.flgOnPause) {
					// Only a screen-off while no pause is recorded marks the next resume for the
					// inactivity-only rules.
					skipPinCheck = true;
				}
			}
		}
	};

	BroadcastReceiver wipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A remote-wipe broadcast closes this screen.
			SearchEvent.this.finish();
		}
	};
}
