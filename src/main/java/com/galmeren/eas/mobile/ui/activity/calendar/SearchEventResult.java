/*
 * Lists calendar events whose titles match the SEARCH_TEXT extra and opens a chosen one in the
 * event view by its server id. loadResults fills the list and a parallel array of server ids from
 * a single query. A tap, Enter or D-pad center all reach openEvent with a row position. When the
 * event view returns RESULT_OK, the list is rebuilt and RESULT_OK is set for the caller. Pause,
 * resume and the receivers use the same PIN and remote-wipe handling as the search screen.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.CalendarStore;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.Date;

public class SearchEventResult extends Activity {
	Cursor resultCursor;
	/**
	 * Server ids in result order, so list position i maps to resultServerIds[i]; the array is
	 * empty when nothing matched.
	 */
	String[] resultServerIds;
	Context appContext;
	String searchText = "";
	/**
	 * Last row chosen through item selection; Enter and D-pad center open this position in
	 * onKeyUp.
	 */
	int selectedPosition = 0;
	private boolean wasFinishing;
	long pauseTimeMillis=0;
	boolean skipPinCheck = false; 

	private void loadResults() {
		CalendarStore calendarStore = new CalendarStore(appContext);
		try {
			CalendarEventListAdapter calendarEventListAdapter = new CalendarEventListAdapter();
			ListView listEventSearch = (ListView)findViewById(R.id.listEventSearch);
			listEventSearch.setCacheColorHint(0);
			// The query is scoped by HashUtil.key, the same value openEvent later sends as EMAIL.
			resultCursor = calendarStore.findEventsByTitle(searchText,HashUtil.key);
			// The array is sized to the row count before the loop, so index fills exactly one slot
			// per row.
			resultServerIds = new String[resultCursor.getCount()]; 
			int index = 0;
			if (resultCursor.moveToFirst()) {
				do {
					resultServerIds[index] = resultCursor.getString(resultCursor.getColumnIndexOrThrow("SERVERID"));
					String subject = resultCursor.getString(resultCursor.getColumnIndexOrThrow("TITLE"));
					String timeValue = resultCursor.getString(resultCursor.getColumnIndexOrThrow("REMINDER"));
					String accepted = resultCursor.getString(resultCursor.getColumnIndexOrThrow("EVENT_STATUS"));
					// Each row view gets its index, and the click handler reads the view's id back
					// as the position for openEvent.
					CalendarEventListView tlv = new CalendarEventListView(appContext,subject,timeValue,accepted,index);
					tlv.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							openEvent(((CalendarEventListView)v).getId());
						}
					});
					calendarEventListAdapter.addView(tlv);
					index++;
				} while(resultCursor.moveToNext());
			}
			else {
				// With no rows, one placeholder shows the no-result text without a click listener,
				// and resultServerIds stays empty.
				CalendarEventListView tlv = new CalendarEventListView(appContext,appContext.getResources().getString(R.string.calendar_no_result));
				calendarEventListAdapter.addView(tlv);
			}
			listEventSearch.setAdapter(calendarEventListAdapter);
			// Selection only records the position; opening happens in onKeyUp.
			listEventSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					selectedPosition = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {}
			});
			listEventSearch.setFocusable(true);
			// Every value is copied out in the loop, so the cursor can be closed once the list is
			// built.
			resultCursor.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		finally {
			calendarStore.close();
		}
	}

	/**
	 * Looks up the server id at a row position and opens the event view for it with request code
	 * 0; id must be a valid index into resultServerIds.
	 */
	final void openEvent(int id){
		String serverID = resultServerIds[id];
	    Intent calendarDayEventView = new Intent(appContext,CalendarDayEventView.class);
		Bundle b = new Bundle();
		b.putString("SEARCH_SERVERID", serverID);
		b.putString("EMAIL", HashUtil.key);
		calendarDayEventView.putExtras(b);
		this.startActivityForResult(calendarDayEventView,0);
	}

	@Override
	protected void onActivityResult(int req, int resCode, Intent i) {
		super.onActivityResult(req, resCode, i);
		try {
			EASSync.flgOnPause = false;
			// A pending policy update drops the screen receiver and closes the screen instead of
			// handling the result.
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenReceiver);
				}
				catch (Exception e) {}
				finish();
			}
			else {
				switch (req) {
				// Case 0 is the event view; on RESULT_OK the list is rebuilt from a fresh query,
				// and RESULT_OK also becomes this screen's own result.
				case 0:
					if (resCode == RESULT_OK) {
						setResult(RESULT_OK);
						loadResults();
					}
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
		setContentView(R.layout.search_event_view);
		Bundle extras = getIntent().getExtras();
		// Without extras, searchText stays empty.
		if (extras != null) {
			searchText = extras.getString("SEARCH_TEXT");
		}
		loadResults();
	}

	@Override
	protected void onDestroy() {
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
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
		switch(keyCode) { 
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_DPAD_CENTER: 
				// The guard keeps Enter from indexing an empty array when nothing matched; the key
				// is consumed either way.
				if (resultServerIds != null && resultServerIds.length > 0) {
					openEvent(selectedPosition);
				}
				return true;
			default: 
				return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		wasFinishing = isFinishing();
		EASSync.flgOnPause = true;
		// The Date round trip leaves the calendar unchanged, so this stores the current time in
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
		// The PIN check runs only after a pause that no child result has cleared in the meantime.
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			AccountDatabase adapter = new AccountDatabase(this);
			Cursor cursor = null;
			try {
				cursor = adapter.queryTable("DB_EAS_ACCOUNT"+HashUtil.keyHash());
				cursor.moveToFirst();
				String lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int pinExpTime = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
				// E.g. INACTIVE_TIME 2 gives 120000 ms on server type 2.5 and 2000 ms otherwise;
				// REMEMBER_PIN 5 with no positive INACTIVE_TIME gives 300000 ms.
				long inactivityTimeMills = 0l;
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
				// The cursor is declared outside the try so it is closed here as well when reading
				// the row throws.
				if (cursor != null) {
					cursor.close();
				}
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
			SearchEventResult.this.finish();
		}
	};
}
