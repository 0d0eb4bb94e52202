/*
 * Shows one list of events gathered from the accounts stored in the ACCOUNTS preferences. onCreate
 * opens a progress screen with request code 9, sets the layout with its own title and starts a
 * UniversalCalendarLoadThread. loadEvents queries each account in turn through a shared cursor
 * field and appends rows whose indexes keep counting across accounts. A handler on the UI thread
 * shows an update notice when it receives message 1. Pause, resume and the receivers use the same
 * PIN and remote-wipe handling as the other calendar screens.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.Vector;

public class UniversalCalendar extends Activity {
	/**
	 * Reused for each account's query in loadEvents; the previous cursor is closed before the next
	 * is assigned.
	 */
	Cursor resultCursor;
	Context appContext;
	String searchText = "";
	/**
	 * Position of the last selected row, written by the list's selection listener.
	 */
	int selectedPosition = 0;
	
	private boolean wasFinishing;
	long pauseTimeMillis = 0;
	boolean skipPinCheck = false; 
	

	/**
	 * Collects the value of every entry in the ACCOUNTS preferences, in the map's iteration order.
	 * Keys are dropped, entries that throw are skipped, and a failure reading the preferences
	 * returns an empty vector.
	 */
	final Vector<Object> loadAccounts() {
		Vector<Object> results = new Vector<Object>();
		try {
			SharedPreferences accounts = appContext.getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE);
			// getAll returns Map<String, ?>, so the cast only names the value type as Object; the
			// values may be of any stored type.
			@SuppressWarnings("unchecked")
			Map<String,Object> va = (Map<String,Object>)accounts.getAll();
			for (Map.Entry<String, Object> entry : va.entrySet()) {
				try {
					results.add(entry.getValue());
				}
				catch (IllegalStateException ex) {
				}
				catch (Exception ex) {
					ex.printStackTrace();
					new StringBuilder("Exception##: ").append(ex.getMessage());
				}
			}
		} 
		catch (Exception e) {
		}
		return results;
	}

	// Lists the events of every stored account.
	static void loadEvents(UniversalCalendar calendar) {
		CalendarStore calendarStore = new CalendarStore(calendar.appContext);
		try {
			CalendarEventListAdapter calendarEventListAdapter = new CalendarEventListAdapter();
			ListView listEventSearch = (ListView)calendar.findViewById(R.id.listEventSearch);
			listEventSearch.setCacheColorHint(0);
			// Each account value is turned into a string with toString and passed as the account
			// argument of findEventsByTitle.
			Vector<Object> accounts = calendar.loadAccounts();
			int size = accounts.size();
			if (size > 0) {
				int accountIndex = 0;
				int index = 0;
				// size counts down while accountIndex counts up, so each account is queried once
				// in vector order; with three accounts the indexes go 0, 1, 2.
				for (; size > 0; size--) {
					if (calendar.resultCursor != null) {
						calendar.resultCursor.close();
					}
					calendar.resultCursor = calendarStore.findEventsByTitle("", accounts.elementAt(accountIndex).toString());
					if (calendar.resultCursor.moveToFirst()) {
						do {
							String subject = calendar.resultCursor.getString(calendar.resultCursor.getColumnIndexOrThrow("TITLE"));
							String timeValue = calendar.resultCursor.getString(calendar.resultCursor.getColumnIndexOrThrow("REMINDER"));
							String accepted = calendar.resultCursor.getString(calendar.resultCursor.getColumnIndexOrThrow("EVENT_STATUS"));
							// index is not reset per account, so two events in the first account
							// and one in the second get 0, 1 and 2.
							calendarEventListAdapter.addView(new CalendarEventListView(calendar.appContext,subject,timeValue,accepted,index));
							index++;
						} while(calendar.resultCursor.moveToNext());
					}
					accountIndex++;
				}
			}
			else {
				// With no accounts, a single placeholder row with empty text is shown.
				calendarEventListAdapter.addView(new CalendarEventListView(calendar.appContext,""));
			}
			listEventSearch.setAdapter(calendarEventListAdapter);
			// The final copy lets the anonymous listener reach the activity from inside this
			// static method.
			final UniversalCalendar owner = calendar;
			listEventSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					owner.selectedPosition = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			listEventSearch.setFocusable(true);
			calendar.resultCursor.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			// Closes the last cursor even when a query fails partway.
			if (calendar.resultCursor != null) {
				calendar.resultCursor.close();
			}
			calendarStore.close();
		}
	}
	
	/**
	 * The no-argument Handler binds to the looper of the thread that creates the activity, the UI
	 * thread, so messages sent from other threads are handled where the dialog can be shown.
	 */
	final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message m) {
			if (m != null) {
				if (m.what == 1) {
					// Tell the user about the update.
					AlertDialog.Builder alert = new AlertDialog.Builder(appContext);
					alert.setTitle(appContext.getResources().getString(R.string.in_app_update_title));
					alert.setMessage(appContext.getResources().getString(R.string.in_app_update_message));
					// This screen has no billing helper, so both buttons only close the dialog.
					alert.setPositiveButton(android.R.string.ok, null);
					alert.setNegativeButton(android.R.string.no, null);
					// Not cancelable, so the user must press OK or No.
					alert.setCancelable(false);
					alert.show();
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int req, int resCode, Intent i) {
		super.onActivityResult(req, resCode, i);
		try {
			EASSync.flgOnPause = false;
			// A pending policy update drops the screen receiver and closes the screen.
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenReceiver);
				}
				catch (Exception e) {}
				finish();
			}
		}
		catch (Exception ex) {}
	}

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		EASSync.flgOnPause = false;
		appContext = this;
		// Request code 9 marks the progress screen, so it can be closed later with
		// finishActivity(9).
		Intent progress = new Intent(this.getApplicationContext(),ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", this.getString(R.string.fetching_calendar_dayview_data));
		progress.putExtra("PROGRESSBAR_BUTTON_DISABLE", true);
		UniversalCalendar.this.startActivityForResult(progress,9);
				
		// requestFeature must come before setContentView, so the layout is set only after it.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.search_event_view);
				
		TextView screentitle = (TextView)findViewById(R.id.lblSearchEventView);
		screentitle.setText("Universal Calendar");
						
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			searchText = extras.getString("SEARCH_TEXT");
		}
		(new UniversalCalendarLoadThread(this)).start(); 
	}
	
	@Override
	protected void onDestroy() {
		// monthSet is cleared only when the screen was not finishing at its last pause.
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
		switch(keyCode) 
		{ 
		// Back drops the screen receiver before default handling closes the screen.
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
		// Records the pause for the inactivity check; the Date round trip leaves the time
		// unchanged.
		EASSync.flgOnPause = true;
		Calendar c = Calendar.getInstance();
		Date d= c.getTime();
		c.setTime(d);
		pauseTimeMillis = c.getTimeInMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(wipeReceiver,new IntentFilter("com.galmeren.eas.remotewipe"));
		// Unregistering first prevents a double registration; the exception when it was not
		// registered is ignored.
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception ex) {
		}
		IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screenStateFilter);
		screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenStateFilter);
		// The PIN check runs only after a pause that no child result has cleared.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			AccountDatabase adapter = new AccountDatabase(this);
			try {
				Cursor cursor = adapter.queryTable("DB_EAS_ACCOUNT"+HashUtil.keyHash());
				cursor.moveToFirst();
				String lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int pinExpTime = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
				long inactivityTimeMills = 0l;
				// E.g. INACTIVE_TIME 10 gives 600000 ms on server type 2.5 and 10000 ms otherwise;
				// REMEMBER_PIN 1 with no positive INACTIVE_TIME gives 60000 ms.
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
				// After a screen-off, only the elapsed-time rules apply: INACTIVE_TIME positive,
				// or -1 with REMEMBER_PIN 1, 3 or 5.
				if (skipPinCheck) {
					skipPinCheck = false;
					if (inactiveTime > 0 && elapsedInactiveTime >= inactivityTimeMills) { 	
						EASSync.flgPinEntry = true;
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
					// REMEMBER_PIN 0 always asks, 24 asks when LAST_LOGIN is not today's day of
					// month, and 1, 3 or 5 ask once the threshold has passed.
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
				// A screen-off while no pause is recorded makes the next resume use the
				// inactivity-only rules.
				if (!EASSync.flgOnPause) {
					skipPinCheck = true;
				}
			}
		}
	};

	BroadcastReceiver wipeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A remote-wipe broadcast closes this screen.
			UniversalCalendar.this.finish();
		}
	};
}
