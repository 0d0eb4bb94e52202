/*
 * Shows a PIN entry dialog whose rules come from the account row: onCreate reads the complexity
 * code, minimum length, stored PIN and remember period, fills in the prompt text and radio
 * buttons, and hands everything to a PinSaveClickListener. validatePin checks an entered PIN pair
 * against those rules and reads the activity's complexity field. Sync settings come either from
 * the launch extras or, in getSyncSettings, from the settings table. onResume registers the wipe
 * and screen receivers, and onStop, onDestroy, the key handler and onActivityResult unregister
 * them. These methods also update static flags shared with EASSync and ScheduleManager.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.text.InputType;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.util.HashUtil;

import java.util.Calendar;
import java.util.Date;

public class PinPrompt extends Activity{
	/**
	 * validatePin only ever sets hasError to true, and nothing in this class clears it;
	 * keepSession is set by setKeepSession and read in onDestroy.
	 */
	static boolean hasError = false, keepSession = false;
	Context context;
	RadioButton radioLaunch,radioOne,radioThree,radioFive,radioDaily;
	int passwordExpiration;
	/**
	 * Captured from isFinishing() in onPause so that onDestroy can tell whether the activity was
	 * closing at its last pause.
	 */
	private boolean finishing;

	// Returns an error message for the entered PIN pair, or "" when it is valid
	static String validatePin(PinPrompt prompt, int minPassLength, String pin, String confirmPin)
	{
		// The empty string means valid, and the rules run in order so the first failure wins:
		// blank fields, then length, then mismatch, then complexity. For example, with
		// minPassLength 6 and pin "1234", the message is warning_pin_1 + "6" + warning_pin_2.
		String message = "";
		if (!isBlank(pin) && !isBlank(confirmPin))
		{
			if (pin.length() < minPassLength)
			{
				message = prompt.getString(R.string.warning_pin_1) + minPassLength + prompt.getString(R.string.warning_pin_2);
				hasError = true;
			}
			else if (!pin.equals(confirmPin))
			{
				message = "PIN do not match.";
				hasError = true;
			}
			else
			{
				// Complexity 0 needs a digit and a letter, 1 needs digits only, and 2 is checked
				// by isPlainNumeric. Any other value passes, but onCreate replaces out-of-range
				// codes with 2.
				switch (prompt.complexity)
				{
				case 0:
					if (!ScheduleManager.hasDigitAndLetter(pin))
					{
						message = prompt.getString(R.string.pin_minimum_msg_1) + minPassLength
								+ prompt.getString(R.string.pin_minimum_msg_alphanumeric);
						hasError = true;
					}
					break;
				case 1:
					if (!ScheduleManager.isDigitsOnly(pin))
					{
						message = prompt.getString(R.string.pin_minimum_msg_1) + minPassLength
								+ prompt.getString(R.string.pin_minimum_msg_numeric);
						hasError = true;
					}
					break;
				case 2:
					if (!ScheduleManager.isPlainNumeric(pin))
					{
						message = prompt.getString(R.string.pin_minimum_msg_1) + minPassLength
								+ prompt.getString(R.string.pin_minimum_msg_numeric_alpha);
						hasError = true;
					}
					break;
				default:
					break;
				}
			}
		}
		else
		{
			message = "Missing information, Complete all fields.";
			hasError = true;
		}
		return message;
	}
	/**
	 * Always returns true, so a caller can use it inside a boolean expression.
	 */
	static boolean setKeepSession()
	{
		keepSession = true;
		return true;
	}
	static boolean isBlank(String str)
	{
		// Both null and "" count as blank, while a whitespace-only string such as " " does not.
		return str != null ? str.equals("") : true;
	}
	/**
	 * These defaults are replaced by the launch extras in onCreate, or by the settings table in
	 * getSyncSettings.
	 */
	private String syncCollection="";
	private String directPush="1";
	private String periodicSync="1";
	private String mailFilters="";
	/**
	 * Stays -1 until onCreate reads PASS_COMPLEXCITY, and any value outside 0 to 2 is then
	 * replaced by defaultComplexity.
	 */
	int complexity = -1;
	int rememberPin = -1;
	long pauseTimeMillis = 0;
	/**
	 * When resumeSkip is true, the next onPause skips setting EASSync.flgOnPause once and then
	 * resets resumeSkip to false.
	 */
	boolean pinVerified = false, resumeSkip = false;
	final int defaultComplexity = 2;
	
	final Bundle getSyncSettings()
	{
		AccountDatabase accDb = new AccountDatabase(context);
		Bundle accBundle = new Bundle(); 
		try
		{
			// The table is read only when flgNoPin is set or action is 31. Clearing flgNoPin means
			// later calls reuse the fields, and otherwise the bundle carries the values from the
			// extras or the defaults.
			if (EASSync.flgNoPin || action == 31)
			{
				EASSync.flgNoPin = false;
				// Only the first row of the settings table is read.
				Cursor accCursor = accDb.query("DB_EAS_SETTINGS" + HashUtil.keyHash());
				accCursor.moveToFirst();
				syncCollection = accCursor.getString(accCursor.getColumnIndexOrThrow("COLLECTION"));
				directPush = accCursor.getString(accCursor.getColumnIndexOrThrow("DIRECT_PUSH"));
				periodicSync = accCursor.getString(accCursor.getColumnIndexOrThrow("PERIODIC_SYNC"));
				mailFilters = accCursor.getString(accCursor.getColumnIndexOrThrow("EMAIL_FILTERS"));
				accCursor.close();
			}
			new StringBuilder("mSyncCollection").append(syncCollection);
			accBundle.putString("SYNC_COLLECTION", syncCollection);
			accBundle.putString("DIRECT_PUSH", directPush);
			accBundle.putString("PERIODIC_SYNC", periodicSync);
			accBundle.putString("MAIL_SETTINGS", mailFilters);
		}
		finally
		{
			// The database is closed even when a column lookup throws, and the exception still
			// reaches the caller.
			accDb.close();
		}
		return accBundle;
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{
		super.onActivityResult(requestCode, resultCode, intent);
		try
		{
			EASSync.flgOnPause = false;
			// When a policy update is pending, the activity closes at once without looking at the
			// result. Unregistering is wrapped because the receiver may already be gone.
			if (PolicyHandler.policyUpdateRequired)
			{
				try
				{
					this.unregisterReceiver(screenReceiver);
				}
				catch (Exception ignored) {}
				finish();
				return;
			}
		}
		catch (Exception ignored) {}
		switch(requestCode)
		{
		// For request 1, result 0 is passed on as is. Result -1 forwards the child's intent only
		// when its PROCESS_ERROR extra is true. Any other result leaves this activity open, and
		// request 25 always finishes it.
		case 1:
			if (resultCode == 0) 
			{
				setResult(0);
				finish();
				return;
			} 
			if (resultCode == -1) 
			{
				if ((intent != null) && (intent.getBooleanExtra("PROCESS_ERROR", false)))
					setResult(-1, intent);
				else {
					setResult(-1);
				}
				finish();
			}
			return;
			
		case 25:
			finish();
			return;
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;
		context = this;
		// Android requires requestFeature before setContentView, so this call has to stay ahead of
		// the layout inflation below.
		getWindow().requestFeature(1);
		Intent intent = getIntent();
		boolean pinSecFlag = intent.getBooleanExtra("IS_PIN", false);
		AccountDatabase accDb = new AccountDatabase(context);
		try
		{
			Cursor accCursor = accDb.query("DB_EAS_ACCOUNT" + HashUtil.keyHash());
			accCursor.moveToFirst();
			passwordExpiration = accCursor.getInt(accCursor.getColumnIndexOrThrow("DEVICE_PASSWORD_EXPIRATION"));
			complexity = accCursor.getInt(accCursor.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
			String sPIN = accCursor.getString(accCursor.getColumnIndexOrThrow("PIN"));
			String sConfirmPIN = accCursor.getString(accCursor.getColumnIndexOrThrow("CONFIRM_PIN"));
			rememberPin  = accCursor.getInt(accCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
			new StringBuilder("sPropmtPin@@@@@@@@@: ").append(rememberPin);
			int minPassLength = accCursor.getInt(accCursor.getColumnIndexOrThrow("MIN_PASS_LENGTH"));
			accCursor.close();
			// The IS_PIN extra discards the stored PIN pair and forces the remember period to 24,
			// so the daily button gets checked.
			if (pinSecFlag)
			{
				sPIN = "";
				sConfirmPIN = "";
				rememberPin = 24;
			}
			// An unknown complexity code falls back to code 2 with length 4. For example, code 7
			// gives the prompt msg_1 + "4" + numeric_alpha, and the listener is then given length
			// 4.
			String promptPin = "";
			if (complexity == 0) {
				promptPin = getString(R.string.pin_minimum_msg_1)+minPassLength+getString(R.string.pin_minimum_msg_alphanumeric);
			} else if (complexity == 1) {
				promptPin = getString(R.string.pin_minimum_msg_1)+minPassLength+getString(R.string.pin_minimum_msg_numeric);
			} else if (complexity == 2) {
				promptPin = getString(R.string.pin_minimum_msg_1)+minPassLength+getString(R.string.pin_minimum_msg_numeric_alpha);
			} else {
				complexity = defaultComplexity;
				minPassLength = 4;
				promptPin = getString(R.string.pin_minimum_msg_1)+"4"+getString(R.string.pin_minimum_msg_numeric_alpha);
			}
			//SET CONTENT VIEW
			setContentView(R.layout.pindialog);
			TextView minimumTxtPin = (TextView)findViewById(R.id.txtPinLabel);
			minimumTxtPin.setText(promptPin);
			EditText firstTxtPin = (EditText)findViewById(R.id.editTxtPin);
			EditText confirmTxtPin = (EditText)findViewById(R.id.editCnfmTxtPin);
			radioLaunch = (RadioButton)findViewById(R.id.radioBtnSecPinLaunch);
			radioOne = (RadioButton)findViewById(R.id.radioBtnSecPinOne);
			radioThree = (RadioButton)findViewById(R.id.radioBtnSecPinThree);
			radioFive = (RadioButton)findViewById(R.id.radioBtnSecPinFive);
			radioDaily = (RadioButton)findViewById(R.id.radioBtnSecPinDaily);
			// A rememberPin of 0 checks daily when no PIN is stored and launch when one is. The
			// values 1, 3, 5 and 24 map to their own buttons, and any other value leaves the
			// layout's initial state.
			if (rememberPin == 0 && (sPIN == null || sPIN.trim().length() == 0))
			{
				radioDaily.setChecked(true);
				radioLaunch.setChecked(false);
				radioOne.setChecked(false);
				radioThree.setChecked(false);
				radioFive.setChecked(false);
			}
			else if (rememberPin == 0)
			{
				radioLaunch.setChecked(true);
				radioOne.setChecked(false);
				radioThree.setChecked(false);
				radioFive.setChecked(false);
				radioDaily.setChecked(false);
			} 
			else if (rememberPin == 1) 
			{
				radioOne.setChecked(true);
				radioLaunch.setChecked(false);
				radioThree.setChecked(false);
				radioFive.setChecked(false);
				radioDaily.setChecked(false);
			}
			else if (rememberPin == 3) 
			{
				radioThree.setChecked(true);
				radioLaunch.setChecked(false);
				radioOne.setChecked(false);
				radioFive.setChecked(false);
				radioDaily.setChecked(false);
			}
			else if (rememberPin == 5) 
			{
				radioFive.setChecked(true);
				radioLaunch.setChecked(false);
				radioOne.setChecked(false);
				radioThree.setChecked(false);
				radioDaily.setChecked(false);
			}
			else if (rememberPin == 24) 
			{
				radioDaily.setChecked(true);
				radioLaunch.setChecked(false);
				radioOne.setChecked(false);
				radioThree.setChecked(false);
				radioFive.setChecked(false);
			}
			new StringBuilder("iComplexcity: ").append(complexity);
			final int iComplex = complexity;
			// Only complexity 1 switches both fields to the number input class; the other codes
			// keep the layout's input type.
			if(iComplex == 1)
			{
				firstTxtPin.setInputType(InputType.TYPE_CLASS_NUMBER);
				confirmTxtPin.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			// Sync settings are copied from the extras only while flgPinEntry is false, but ACTION
			// is always read. A missing ACTION makes Bundle.getInt return 0, which replaces the
			// default of 5.
			Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				if (!EASSync.flgPinEntry)
				{
					syncCollection = extras.getString("SYNC_COLLECTION");
					directPush = extras.getString("DIRECT_PUSH");
					periodicSync = extras.getString("PERIODIC_SYNC");
					mailFilters = extras.getString("MAIL_SETTINGS");
				}
				action = extras.getInt("ACTION");
			}
			// Null values become "" so that the trim and length calls below cannot throw.
			if (sPIN == null)
				sPIN = "";
			if (sConfirmPIN == null)
				sConfirmPIN = "";
			final String sPin = sPIN;
			final String sConfirmPin =  sConfirmPIN;
			// The lengths are measured after trimming, so a stored PIN made only of whitespace
			// counts as length 0.
			final int iLength = sPIN.trim().length();
			final int iConfirmLength = sConfirmPin.trim().length();
			//GET PIN BUTTON
			Button pinOK = (Button)findViewById(R.id.BtnPinDlg);
			// The listener receives this activity, the minimum length (possibly replaced by the
			// fallback above) and the trimmed lengths and values of the stored PIN.
			pinOK.setOnClickListener(new PinSaveClickListener(this, firstTxtPin,
					confirmTxtPin, minPassLength, iLength, iConfirmLength,
					sPin, sConfirmPin));
		}
		finally
		{
			accDb.close();
		}
	}
	@Override
	protected void onDestroy()
	{
		// ScheduleManager.monthSet is cleared when the activity was not finishing at its last
		// pause, or when keepSession is set.
		if (!finishing)
		{
			ScheduleManager.monthSet = false;
		}
		try
		{
			if (keepSession)
			{
				ScheduleManager.monthSet = false;
			}
			// Unregistering a receiver that is not registered throws IllegalArgumentException,
			// which can happen after the key handler or onActivityResult has already done it,
			// hence the catch.
			unregisterReceiver(screenReceiver);
		}
		catch (Exception ignored) {}
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		switch(keyCode)
		{
		// The finally block clears both flags even if unregistering throws, and the key is always
		// passed on to super.
		case 4:
			try
			{
				try
				{
					ScheduleManager.monthSet = false;
					EASSync.flgOnPause = false;
				}
				catch (Exception ignored) {}
				unregisterReceiver(screenReceiver);
			}
			catch (Exception ignored) {}
			finally
			{
				ScheduleManager.monthSet = false;
				EASSync.flgOnPause = false;
			}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause()
	{
		super.onPause();
		finishing = isFinishing();
		if (!resumeSkip) 
		{
			EASSync.flgOnPause = true;
		} 
		else 
		{
			resumeSkip = false;
		}
		// Records the current time; converting the Calendar to a Date and back leaves the
		// millisecond value unchanged.
		Calendar cal = Calendar.getInstance();
		Date date = cal.getTime();
		cal.setTime(date);
		pauseTimeMillis = cal.getTimeInMillis();
	}
	@Override
	protected void onResume() 
	{
		super.onResume();
        // Registered on every resume; wipeReceiver is undone in onStop, and screenReceiver in
        // onDestroy, the key handler or onActivityResult.
        registerReceiver(this.wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));

		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(this.screenReceiver, filter);
		IntentFilter filter1 = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(this.screenReceiver, filter1);
		
		if (EASSync.flgOnPause)
		{
			// The flag is cleared first so this block runs once per pause. Any exception is
			// printed, and the database is still closed in finally.
			EASSync.flgOnPause = false;
			AccountDatabase accDb = new AccountDatabase(this);
			try
			{
				Cursor accCursor = accDb.query("DB_EAS_ACCOUNT" + HashUtil.keyHash());
				accCursor.moveToFirst();
				String timeToCompare = accCursor.getString(accCursor.getColumnIndexOrThrow("LAST_LOGIN"));
				accCursor.getInt(accCursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int _inactiveTime = accCursor.getInt(accCursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				accCursor.getString(accCursor.getColumnIndexOrThrow("PIN"));
				String serverType = accCursor.getString(accCursor.getColumnIndexOrThrow("SERVER_TYPE"));
				if (_inactiveTime > 0)
				{
					"2.5".equals(serverType);
				}
				accCursor.close();
				Calendar.getInstance().getTimeInMillis();
				TimeZoneHelper.getInstance(this).parseMillis(TimeZoneHelper.getInstance(this).formatTimeWithBase(TimeZoneHelper.getInstance(this).parseMillis(timeToCompare), false, timeToCompare));
			}
			catch (Exception e)
			{
                e.printStackTrace();
			}
			finally
			{
				accDb.close();
			}
		}
	}
	@Override
	protected void onStop() 
	{
		super.onStop();
		// Wrapped because unregistering a receiver that is not registered throws.
		try
		{
			//unregister remote wipe receiver
            unregisterReceiver(this.wipeReceiver);
		}
		catch (Exception localException) {}
	}
	/**
	 * Both receivers are built with this activity when the instance is created, before onCreate
	 * runs.
	 */
	BroadcastReceiver screenReceiver = new ScreenReceiver(this);
	BroadcastReceiver wipeReceiver = new PinPromptReceiver(this);
	/**
	 * Replaced by the ACTION extra in onCreate; a value of 31 makes getSyncSettings read the
	 * settings table.
	 */
	int action = 5;
}
