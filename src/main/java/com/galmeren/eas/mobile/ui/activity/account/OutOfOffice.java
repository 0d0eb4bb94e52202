/*
 * Loads the current out-of-office state from SettingsExpList.syncItems into fields and controls in
 * onCreate, and lets the user change it through child dialogs whose results come back in
 * onActivityResult (request 0 for messages and sender flags, 1 for dates). saveSettings builds the
 * reply mode, sender flags and start/end timestamps from those fields and passes them to
 * FolderSyncManager.updateSettings. It then posts a message to resultHandler, with what 1 on
 * success or 0 with an errMsg string. onPause records the pause time, and onResume uses it with
 * the account database row to decide whether to launch PausePinEntry under request 25. Receivers
 * are registered in onResume and unregistered in onStop, onDestroy, on back key, or when a policy
 * update is required.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.mail.FolderSyncManager;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.exception.EasException;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

/** Settings - activity to specify Out of Office settings */
public class OutOfOffice extends Activity {
	/**
	 * Set to this activity in onCreate, and used as the Context by formatTimestamp, parseToMillis
	 * and showAlert, so those need onCreate to have run.
	 */
	Context context;
	Application application;
	/**
	 * Holds isFinishing() from the last onPause, and onDestroy clears ScheduleManager.monthSet
	 * only when it is false.
	 */
	private boolean finishingOnPause;

	CheckBox enabledCheckBox;
	/**
	 * When the enabled box is checked, true makes saveSettings send reply mode 1 and false sends
	 * 2.
	 */
	boolean customScope = false;
	/**
	 * Reset to false in onCreate and set true only when the request 0 dialog returns data.
	 */
	boolean hasMessages = false;
	
	/**
	 * These five fields are filled from syncItems in onCreate and overwritten by the request 0
	 * result. saveSettings sends them as they stand.
	 */
	String internalMessage = "";
	String externalMessage = "";
	boolean senderInside = false;
	boolean externalKnownSender = false;
	boolean externalUnknownSender = false;
	
	/**
	 * Value sent to the server as a string: 0 disabled, 1 no range, 2 custom range. onCreate sets
	 * 1 when syncItems reports it enabled.
	 */
	int replyMode = 0;
	
	/**
	 * Display values are "M-D-YYYY" and "H:M", without leading zeros when built in onCreate.
	 * saveSettings replaces startDate and endDate with server timestamps.
	 */
	String startDate = "";
	String endDate = "";
	String startTime = "";
	String endTime = "";
	
	/**
	 * Copies of the values last returned by the request 1 dates dialog.
	 */
	String savedStartDate = "";
	String savedEndDate = "";
	String savedStartTime = "";
	String savedEndTime = "";
	
	/**
	 * When true, saveSettings first runs SyncRunner.syncSettings with refreshHandler and clears
	 * the flag, so this happens once per set.
	 */
	boolean pendingCleanup = false;

	Account account = null;
	
	boolean initialized = false;

	/** Time of the last pause in milliseconds */
	long pausedAtMillis = 0;
	/**
	 * onResume reads and clears this, and when it is true the inactivity and minute timeouts
	 * decide the PIN prompt.
	 */
	boolean returnedFromBackground = false;
	
	/**
	 * Set to false in onCreate. While false, saveSettings sends the stored server dates unchanged,
	 * and while true it converts the picked dates and times.
	 */
	boolean dateRangeMode = false;
	
	/** Screen-off listener, so PIN can be entered properly */
	BroadcastReceiver screenReceiver = new ScreenReceiver2(this);
	
	/** Remote Wipe listener */
	BroadcastReceiver remoteWipeReceiver = new DayOfMonthClickListener(this);
	
	/**
	 * Passed to SyncRunner.syncSettings only on the pendingCleanup path of saveSettings.
	 */
	Handler refreshHandler = new RefreshHandler2(this);

	/** Handles activity result after saving settings **/
	Handler resultHandler = new ResultHandler(this);

	
	/** Formats a time in milliseconds as yyyy-MM-ddTHH:mm:ss.000Z */
	final String formatTimestamp(long millis) {
		// Builds the result by slicing a compact "yyyyMMddTHHmmss" string: [0,4) year, [4,6)
		// month, [6,11) "ddTHH", [11,13) minutes, [13,15) seconds, so "yyyyMMddTHHmmss" becomes
		// "yyyy-MM-ddTHH:mm:ss.000Z". The input must be at least 15 characters or substring
		// throws.
		String ts = TimeZoneHelper.getInstance(context).formatTime(millis, true);
		ts = ts.substring(0, 4) + "-" + ts.substring(4, 6) + "-" + ts.substring(6, 11) + ":" +
		 ts.substring(11, 13) + ":" + ts.substring(13, 15) + ".000Z";			
		return ts;
	}

	/** Sends the Out of Office settings to the server and reports the result to resultHandler */
	static void saveSettings(OutOfOffice office) {
		// A partial wake lock keeps the CPU running through the network call. Each path releases
		// it explicitly, and the finally block releases it only if still held, so the lock is
		// never released twice.
		PowerManager.WakeLock lock = ((PowerManager) office.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "OofSync Tag");
		lock.acquire();
		try {
			EASSync.flgAllowed = false;
			if (office.pendingCleanup) {
				office.pendingCleanup = false;
				SyncRunner.getInstanceForKey(office.application, office.account.getAccountId());
				SyncRunner.syncSettings(office.account, office.refreshHandler);
			}
			Message message = new Message();
			Bundle bundle = new Bundle();
			// A pending policy update skips the upload entirely and reports failure (what 0) with
			// a fixed errMsg.
			if (PolicyHandler.policyUpdateRequired) {
				lock.release();
				// finishActivity(9) closes any child this activity started with request code 9
				// before the result is posted.
				office.finishActivity(9);
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				message.setData(bundle);
				message.what = 0;
				office.resultHandler.sendMessage(message);
			} else {
				if (!office.dateRangeMode) {
					// Keep the saved dates, only the reply state changes
					if (office.enabledCheckBox.isChecked()) {
						if (office.customScope) {
							// Reply mode sent to the server: 0 is disabled, 1 is no range and 2
							// is a custom range. customScope is set when the no-range button is checked.
							office.replyMode = 1;
						} else {
							office.replyMode = 2;
						}
					} else {
						office.replyMode = 0;
					}
					// Elements 15 and 17 are the raw server start and end strings that onCreate
					// parses for display, sent back unchanged.
					office.startDate = SettingsExpList.syncItems.elementAt(15).trim();
					office.endDate = SettingsExpList.syncItems.elementAt(17).trim();
				} else {
					// Turns the picked date and time into epoch millis and then into server
					// timestamp form.
					long start = office.parseToMillis(office.startDate, office.startTime);
					long end = office.parseToMillis(office.endDate, office.endTime);
					office.startDate = office.formatTimestamp(start);
					office.endDate = office.formatTimestamp(end);
				}
				// Reply flags: inside organization, external known, external unknown
				int[] senderFlags = new int[3];
				if (office.senderInside) {
					senderFlags[0] = 1;
				} else {
					senderFlags[0] = 0;
				}
				if (office.externalKnownSender) {
					senderFlags[1] = 1;
				} else {
					senderFlags[1] = 0;
				}
				if (office.externalUnknownSender) {
					senderFlags[2] = 1;
				} else {
					senderFlags[2] = 0;
				}
				SyncRunner.getInstance(office.application);
				// On success the message carries what 1 and an empty data bundle, and an
				// EasException instead yields what 0 with its message under errMsg.
				FolderSyncManager.updateSettings(office.application.getApplicationContext(), office.account,
						office.internalMessage, office.externalMessage, String.valueOf(office.replyMode),
						senderFlags, office.startDate, office.endDate);
				lock.release();
				office.finishActivity(9);
				message.what = 1;
				office.resultHandler.sendMessage(message);
			}
		} catch (EasException ex) {
			lock.release();
			office.finishActivity(9);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", ex.getMessage());
			message.setData(bundle);
			message.what = 0;
			office.resultHandler.sendMessage(message);
		} finally {
			if (lock.isHeld()) {
				lock.release();
			}
		}
	}
	
	/** Parses date and time, in the form: mm-dd-yyyy hh:mm */
	final long parseToMillis(String date, String time) {
		// Reorders "MM-DD-YYYY" and "HH:MM" into "YYYYMMDDTHHMM00Z". For example "03-15-YYYY" with
		// "09:30" gives "YYYY0315T093000Z". A date with fewer than three dash parts or a time with
		// fewer than two colon parts throws ArrayIndexOutOfBoundsException.
		String[] arrDate = date.split("-");
		String[] arrTime = time.split(":");
		String ts = arrDate[2] + arrDate[0] + arrDate[1] + "T" + arrTime[0] + arrTime[1] + "00" + "Z";
		return TimeZoneHelper.getInstance(context).parseMillis(ts);
	}

	/** Shows an alert message **/
	final void showAlert(String message, String title) {
		// The dialog is built on context, so this can only be called after onCreate.
		new AlertDialog.Builder(context)
		.setTitle(title)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setMessage(message)
		.setPositiveButton(android.R.string.ok, new OkDialogListener2(this))
		.create().show();
	}

	/** Receives the result of the Internal, External, and Dates dialogs **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The outer catch swallows every exception, so a malformed result never ends the activity.
		try {
			EASSync.flgOnPause = false;
			// While a policy update is pending, any result is ignored and the activity closes. The
			// unregister is wrapped because unregisterReceiver throws IllegalArgumentException for
			// a receiver that is not registered.
			if (PolicyHandler.policyUpdateRequired) {
				try {
		        	unregisterReceiver(screenReceiver);
				} catch (Exception pe) {}
				finish();
				return;
			}

			switch (requestCode) {
			// Missing extras give null strings and false flags, which then replace the loaded
			// values.
			case 0: // Internal & External OOF info
				if (data != null) {
					// Get message info from OOF dialog
					internalMessage = data.getStringExtra("INTERNAL_MSG");
					externalMessage = data.getStringExtra("EXTERNAL_MSG");
					senderInside = data.getBooleanExtra("SENDER_INSIDE", false);
					externalKnownSender = data.getBooleanExtra("EXTERNAL_KNOWN_SENDER", false);
					externalUnknownSender = data.getBooleanExtra("EXTERNAL_UNKNOWN_SENDER", false);
					hasMessages = true;
				}
			break;
			// Each date value is also copied into its saved counterpart.
			case 1: // Start and end date
				if (data != null) {
					// Get start and end date, time from  dates dialog
					startDate = data.getStringExtra("START_DATE");
					savedStartDate = startDate;
					
					endDate = data.getStringExtra("END_DATE");
					savedEndDate = endDate;
					
					startTime = data.getStringExtra("START_TIME");
					savedStartTime = startTime;
					
					endTime = data.getStringExtra("END_TIME");
					savedEndTime = endTime;
				}
				break;
				
			// Request 25 is the PIN entry launched from onResume, and the activity closes only if
			// a policy update is still pending after it.
			case 25:
				if (PolicyHandler.policyUpdateRequired) {
					try {
			        	unregisterReceiver(screenReceiver);
					} catch (Exception pe) {}
					finish();
				}
				break;
			}
	    	
		} catch (Exception e) {}
    }

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;

		// Taken from SettingsExpList's static state, which must be set before this activity
		// starts.
		this.account = SettingsExpList.account;

        hasMessages = false;
		
		this.context = OutOfOffice.this;
		// requestFeature has to come before setContentView, otherwise Android throws
		// AndroidRuntimeException.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		this.application = getApplication();

		setContentView(R.layout.oof_layout);

		// Get controls
		enabledCheckBox = (CheckBox) findViewById(R.id.checkBoxEnabled);
		RadioButton noneButton = (RadioButton) findViewById(R.id.RadioButtonNone);
		RadioButton customButton = (RadioButton) findViewById(R.id.RadioButtonCustom);
		Button generalButton = (Button) findViewById(R.id.btnSettingsGeneral);
		
		// [1] returns the OOF enabled value
		if (SettingsExpList.syncItems.size() > 0 && !SettingsExpList.syncItems.elementAt(1).trim().equals("0")) {
			enabledCheckBox.setChecked(true);
			replyMode = 1;
		}

		// [3] inside organization flag
		if (SettingsExpList.syncItems.elementAt(3).trim().equals("1")) {
			senderInside = true;
		}

		// [5] gets the replies internally message
		if (SettingsExpList.syncItems.elementAt(5).trim().length() > 0) {
			internalMessage = SettingsExpList.syncItems.elementAt(5).toString();
		}

		// [7] external known senders
		if (SettingsExpList.syncItems.elementAt(7).trim().equals("1")) {
			externalKnownSender = true;
		}
		
		// [9] known external message
		if (SettingsExpList.syncItems.elementAt(9).trim().length() > 0) {
			externalMessage = SettingsExpList.syncItems.elementAt(9).toString();
		}
		
		// [11] external unknown senders
		if (SettingsExpList.syncItems.elementAt(11).trim().equals("1")) {
			externalUnknownSender = true;
		}
		
		// [13] unknown external message
		if (SettingsExpList.syncItems.elementAt(13).trim().length() > 0) {
			// A non-empty [13] overwrites the [9] text, so externalMessage ends up holding the
			// unknown-sender message when both are set.
			externalMessage = SettingsExpList.syncItems.elementAt(13).toString();
		}

		// [15] start date
		if (SettingsExpList.syncItems.elementAt(15).trim().length() > 0) {
			// Format for display
			long ms = TimeZoneHelper.getInstance(this).parseIsoMillis(SettingsExpList.syncItems.elementAt(15).trim());
			// Slices formatTime's compact output: year [0,4), month [4,6), day [6,8), hour [9,11),
			// minutes [11,13). Integer.toString drops leading zeros, so "05" becomes "5".
			String formattedMs = TimeZoneHelper.getInstance(this).formatTime(ms, false);
			int year = Integer.parseInt(formattedMs.substring(0, 4));
			int month = Integer.parseInt(formattedMs.substring(4, 6));
			int day = Integer.parseInt(formattedMs.substring(6, 8));
			int hour = Integer.parseInt(formattedMs.substring(9, 11));
			int minutes = Integer.parseInt(formattedMs.substring(11, 13));
			startDate = Integer.toString(month) + "-" + Integer.toString(day) + "-" + Integer.toString(year);
			startTime = Integer.toString(hour) + ":" + Integer.toString(minutes);
		}			
		
		// [17] end date
		if (SettingsExpList.syncItems.elementAt(17).trim().length() > 0) {
			long ms = TimeZoneHelper.getInstance(this).parseIsoMillis(SettingsExpList.syncItems.elementAt(17).trim());
			String formattedMs = TimeZoneHelper.getInstance(this).formatTime(ms, false);
			int year = Integer.parseInt(formattedMs.substring(0, 4));
			int month = Integer.parseInt(formattedMs.substring(4, 6));
			int day = Integer.parseInt(formattedMs.substring(6, 8));
			int hour = Integer.parseInt(formattedMs.substring(9, 11));
			int minutes = Integer.parseInt(formattedMs.substring(11, 13));
			endDate = Integer.toString(month) + "-" + Integer.toString(day) + "-" + Integer.toString(year);
			endTime = Integer.toString(hour) + ":" + Integer.toString(minutes);
		}
		
		dateRangeMode = false;

		// With [1] equal to "1" the no-range button is checked, otherwise a non-empty start date
		// checks the custom button, and with neither only the general button is enabled.
		if (enabledCheckBox.isChecked()) {
			noneButton.setEnabled(true);
			customButton.setEnabled(true);
			// Determine if the radio button should be checked
			if (SettingsExpList.syncItems.elementAt(1).trim().equals("1")) {
				noneButton.setChecked(true);
			} else {
				if (SettingsExpList.syncItems.elementAt(15).trim().length() > 0) {
					customButton.setChecked(true);
				} else {
					generalButton.setEnabled(true);
				}
			}
		} else {
			noneButton.setEnabled(false);
			customButton.setEnabled(false);
			generalButton.setEnabled(false);
		}
		// The listeners get the buttons so they can change their checked and enabled state.
		enabledCheckBox.setOnClickListener(new EnableClickListener(this, noneButton, customButton, generalButton));
		customButton.setOnClickListener(new CustomClickListener(this, noneButton, customButton));
		noneButton.setOnClickListener(new RadioSelectListener(this, noneButton, customButton));
		generalButton.setOnClickListener(new GeneralSettingsListener(this, generalButton));
		((Button) findViewById(R.id.btnOofOk)).setOnClickListener(new EndAfterClickListener(this, noneButton));
		((Button) findViewById(R.id.btnOofCancel)).setOnClickListener(new CancelClickListener2(this));	
	}

    @Override
    protected void onDestroy() {
        // monthSet is cleared only when the activity is destroyed without having been finishing at
        // its last pause.
        if (!finishingOnPause) {
        	ScheduleManager.monthSet = false;
        }

		try {
			// Un-register screen on/off listener
        	unregisterReceiver(screenReceiver);
		} catch (Exception e) {}
        
        super.onDestroy();
    }
    
    /** Process mobile device's back button. */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // The back key drops the screen receiver and then falls through to default handling, which
	    // finishes the activity.
	    switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			
			try {
	        	unregisterReceiver(screenReceiver);
	        } catch (Exception pe) {
	        }
			
            break;

		}
	
		return super.onKeyDown(keyCode,event);					
		
	}

	@Override
	protected void onPause() {
		super.onPause();

		finishingOnPause = isFinishing();
		
		EASSync.flgOnPause = true;
		
        Calendar cal = Calendar.getInstance();
        java.util.Date curdate = cal.getTime();
        cal.setTime(curdate);
        pausedAtMillis = cal.getTimeInMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Register remote wipe and screen on/off listeners
        registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		
        IntentFilter iFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        // Unregistering first prevents a duplicate registration across resumes, and the receiver
        // is then registered with a screen-on filter and again with a screen-off filter.
        try { unregisterReceiver(screenReceiver); } catch (Exception e) { }
        registerReceiver(screenReceiver, iFilter);
		
        IntentFilter iFilter2 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        registerReceiver(screenReceiver, iFilter2);

        // Prompt for PIN if needed when coming back from a pause
		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			
			AccountDatabase act = new AccountDatabase(this);
			long timeout = 0;
			
			try {
				// Get PIN remember value
				Cursor c = act.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
				c.moveToFirst();
				String pinDate = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
				int pinRemember = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveValue = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));

				// Inactivity takes priority: 5 on a 2.5 server gives 300000 ms, and 300 otherwise
				// gives 300000 ms. Without it, pinRemember 1, 3 or 5 is taken as minutes, e.g. 3
				// gives 180000 ms, and any other value leaves 0.
				if (inactiveValue > 0) {
					if ("2.5".equals(serverType)) {
						// EAS 2.5 TimeOut value = minutes
						timeout = (inactiveValue * 60 * 1000); 
					} else {
						// EAS 10.0/12.0+ TimeOut value = seconds
						timeout = (inactiveValue * 1000); 
					}
					
				} else {
					if ((pinRemember == 1) || (pinRemember == 3) || (pinRemember == 5)) {
						timeout = (pinRemember * 60 * 1000); 
					}
				}
				
				c.close();

		        Calendar cal = Calendar.getInstance();
		        long Millis2 = cal.getTimeInMillis();
		        // Milliseconds since the last onPause recorded pausedAtMillis.
		        long timeDiff = (Millis2 - pausedAtMillis);

				if (returnedFromBackground) {
					// Device was put to sleep or app was sent to background when last paused
					returnedFromBackground = false;
					// Every prompt path sets flgPinEntry, sets passwordExpiration to 1, changes
					// deviceWipe from -1 to 3, and launches PausePinEntry under request 25.
					if ((inactiveValue > 0) && (timeDiff >= timeout)) {
						// PIN is required before proceeding if we've been away too long
						EASSync.flgPinEntry = true;
						EASSync.passwordExpiration = 1;
						
						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}
						
						Intent i;
						i = new Intent(this, PausePinEntry.class);
						startActivityForResult(i, 25);
					}  else if ((inactiveValue == -1) && (timeDiff >= timeout)) {
						if ((pinRemember == 1) || (pinRemember == 3) || (pinRemember == 5)) {
							// Ask for PIN!
							EASSync.flgPinEntry = true;
							
    						if (EASSync.deviceWipe == -1) {
    							EASSync.deviceWipe = 3;
    						}
    						
    						EASSync.passwordExpiration = 1;
    						Intent i;
    						i = new Intent(this, PausePinEntry.class);
							startActivityForResult(i, 25);
						}
					}
				} else if (pinRemember == 0) {
					// PIN_REMEMBER = 0 = Always ask for PIN
					EASSync.flgPinEntry = true;
					
					if (EASSync.deviceWipe == -1) {
						EASSync.deviceWipe = 3;
					}
					
					EASSync.passwordExpiration = 1;
					Intent i;
					i = new Intent(this, PausePinEntry.class);
					startActivityForResult(i, 25);

				} else if ((pinRemember == 24) && !pinDate.equals(String.valueOf(cal.get(Calendar.DATE)))) {
					// If the PIN was not renewed today, ask for PIN (used only if PinRemember was set to 24 hours)
					EASSync.flgPinEntry = true;
					
					if (EASSync.deviceWipe == -1) {
						EASSync.deviceWipe = 3;
					}
					
					EASSync.passwordExpiration = 1;
					Intent i;
					i = new Intent(this, PausePinEntry.class);
					startActivityForResult(i, 25);

				} else {
					// Last pause was NOT due to device sleep OR app being sent to background
	        		if ((pinRemember == 1) || (pinRemember == 3) || (pinRemember == 5)) {
						if(timeDiff >= timeout) {
							// PIN IS REQUIRED BEFORE WE CAN CONTINUE
							EASSync.flgPinEntry = true;
							EASSync.passwordExpiration = 1;
							
    						if (EASSync.deviceWipe == -1) {
    							EASSync.deviceWipe = 3;
    						}
    						
    						Intent i;
    						i = new Intent(this, PausePinEntry.class);
							startActivityForResult(i, 25);
						}
					}
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				act.close();
			}
		}
	}
	
	@Override
	protected void onStop() {
		// Wrapped because the receiver may already be unregistered, which makes unregisterReceiver
		// throw.
		super.onStop();

		try {
			// Un-register remote wipe listener!
	    	unregisterReceiver(remoteWipeReceiver);
		} catch (Exception e) {}
	}
}
