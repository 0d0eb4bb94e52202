/*
 * Composes and sends one text message. onCreate fills in the number from the PHONE extra and
 * attaches SendSMSClickListener to the send button. sendSMS passes the text to the platform
 * SmsManager with pending intents that broadcast SMS_SENT and SMS_DELIVERED, and registers
 * receivers for both. Back opens a Yes/No dialog instead of closing the screen directly. onPause
 * records the time, onResume registers the wipe and screen receivers and may force PIN re-entry
 * after inactivity, and onStop and onDestroy remove those receivers.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.telephony.gsm.SmsManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;

public class SendSMS extends Activity {
	Button sendButton;
	EditText phoneField;
	EditText messageField;
	/**
	 * Set in onPause; onDestroy resets ScheduleManager.monthSet only when this was false.
	 */
	private boolean wasFinishing;
	/**
	 * Wall-clock milliseconds of the last pause, compared with the current time in onResume.
	 */
	long pausedTime = 0;
	/**
	 * Selects the pending branch of the PIN check in onResume, and is cleared when that branch
	 * runs.
	 */
	boolean pinCheckPending = false;

	BroadcastReceiver screenReceiver = new SendSMSScreenReceiver(this);
	BroadcastReceiver wipeReceiver = new SendSMSFinishReceiver(this);

	/*
	 * Sends the text message and registers receivers for the sent and
	 * delivered reports.
	 */
	static void sendSMS(SendSMS sms, String phoneNumber, String message) {
		// Both pending intents use request code 0 and no flags. Each call registers two new
		// receiver objects, one for each action.
		PendingIntent sentIntent = PendingIntent.getBroadcast(sms, 0,
				new Intent("SMS_SENT"), 0);
		PendingIntent deliveredIntent = PendingIntent.getBroadcast(sms, 0,
				new Intent("SMS_DELIVERED"), 0);
		sms.registerReceiver(new SMSSentStatusReceiver(sms), new IntentFilter(
				"SMS_SENT"));
		sms.registerReceiver(new SMSDeliveredStatusReceiver(sms), new IntentFilter(
				"SMS_DELIVERED"));
		// The platform fires sentIntent when sending completes and deliveredIntent when a delivery
		// report arrives; a null service-center address means the default one is used.
		SmsManager.getDefault().sendTextMessage(phoneNumber, null, message,
				sentIntent, deliveredIntent);
	}

	/*
	 * ***************************************************************************
	 * ****** NAME : onActivityResult DESCRIPTION : This method gets called when
	 * the new activity this overrides finishes and returns to this activity. IN
	 * PARAMS : requestCode:indicates which activity returned, resultCode :
	 * indicates whether a result object is passed back and data : Intent is the
	 * result object OUT PARAMS : NA
	 * ********************************
	 * ***************************************************
	 */

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Cleared before onResume runs, so returning from a child activity skips the
			// inactivity check.
			EASSync.flgOnPause = false;
			// A pending policy update closes this screen; the error from unregistering an absent
			// receiver is ignored.
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {

				}
				finish();
			} else {

				switch (requestCode) {

				case 25:

					// Code 25 is the PIN entry started in onResume; execution falls through to the
					// default branch's break.
					if (PolicyHandler.policyUpdateRequired) {
						try {
							unregisterReceiver(screenReceiver);
						} catch (Exception e) {

						}
						finish();
					}
				default:
					break;
				}
			}
		} catch (Exception e) {

		}

	}

	/*
	 * ***************************************************************************
	 * ****** NAME : onCreate DESCRIPTION : This method called when activity is
	 * first created. It perform the intialization tasks IN PARAMS : Bundle :
	 * contains the activity's previous state, OUT PARAMS : NA
	 * ****************
	 * ***********************************************************
	 */

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		EASSync.flgOnPause = false;
		this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sms);
		// PHONE may be absent, in which case the field is left empty.
		String receivedRecipient = getIntent().getStringExtra("PHONE");

		EditText txtPhoneNo = ((EditText) findViewById(R.id.txtPhoneNo));
		txtPhoneNo.setText(receivedRecipient);

		/*
		 * ****************** To initialize User Interface elements
		 * *********************
		 */

		sendButton = (Button) findViewById(R.id.btnSendSMS);
		// This is the same view as txtPhoneNo, so phoneField holds the pre-filled number.
		phoneField = (EditText) findViewById(R.id.txtPhoneNo);
		messageField = (EditText) findViewById(R.id.txtMessage);

		// Focus starts on the message because the number may already be filled in.
		messageField.requestFocus();

		sendButton.setOnClickListener(new SendSMSClickListener(this));

	}

	/*
	 * ***************************************************************************
	 * ****** NAME : onDestroy DESCRIPTION : This method is for performing any
	 * final cleanup before an activity is destroyed. IN PARAMS : NA OUT PARAMS
	 * : NA
	 * ***********************************************************
	 * **********
	 */

	@Override
	protected void onDestroy() {
		// monthSet is reset only when onPause did not see the activity finishing.
		if (!wasFinishing)
			ScheduleManager.monthSet = false;
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {

		}
		super.onDestroy();
	}

	/*
	 * ***************************************************************************
	 * ****** NAME : onKeyDown DESCRIPTION : This method is called when any the
	 * key is pressed on mobile. IN PARAMS : keyCOde:value in the keyCode
	 * corresponds to a hardware key event:KeyEvent object OUT PARAMS : boolean
	 * ***************************************
	 * *************************************************
	 */

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean return_on_key_down;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				// Back removes the screen receiver and returns true, so the screen stays open
				// until the dialog is answered by its listeners. Other keys go to the superclass.
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {

			}

			new AlertDialog.Builder(SendSMS.this)
					.setMessage(R.string.send_sms)
					.setTitle(R.string.sms_button)
					.setIcon(android.R.drawable.ic_dialog_alert)

					.setPositiveButton("Yes",
							new SendSMSDialogListener(SendSMS.this))
					.setNegativeButton("No",
							new SendSMSConfirmListener(SendSMS.this)).create()
					.show();
			return_on_key_down = true;
			break;
		default:
			return_on_key_down = super.onKeyDown(keyCode, event);
			break;
		}
		return return_on_key_down;
	}

	protected void onPause() {
		super.onPause();

		// Read here because onDestroy cannot tell afterwards whether finish() had been called.
		this.wasFinishing = this.isFinishing();

		EASSync.flgOnPause = true;
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(calendar.getTime());
		long pausetime = calendar.getTimeInMillis();
		pausedTime = pausetime;

	}

	protected void onResume() {
		super.onResume();
		// Registered on every resume and removed in onStop.
		registerReceiver(wipeReceiver, new IntentFilter(
				"com.galmeren.eas.remotewipe"));

		try {
			// Removing the screen receiver first drops any earlier registration; the exception
			// thrown when none exists is ignored.
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, filter);

		// The check runs only when onPause set the flag and nothing cleared it afterwards.
		if (EASSync.flgOnPause == true) {

			EASSync.flgOnPause = false;

			AccountDatabase mDbHelper = new AccountDatabase(this);

			try {
				Cursor cursor = mDbHelper
						.queryAccountTable("DB_EAS_ACCOUNT"
								+ HashUtil.keyHash());

				cursor.moveToFirst();

				String lastLogin = cursor.getString(cursor
						.getColumnIndexOrThrow("LAST_LOGIN"));

				int InActiveTime = cursor.getInt(cursor
						.getColumnIndexOrThrow("REMEMBER_PIN"));

				int INACTIVE_TIME = cursor.getInt(cursor
						.getColumnIndexOrThrow("INACTIVE_TIME"));

				String serverType = cursor.getString(cursor
						.getColumnIndexOrThrow("SERVER_TYPE"));

				long timeoutValue = 0;

				// A positive INACTIVE_TIME means minutes for SERVER_TYPE "2.5" (5 gives 300000 ms)
				// and seconds otherwise (5 gives 5000 ms). Otherwise REMEMBER_PIN of 1, 3 or 5 is
				// in minutes, and any other value leaves 0.
				if (INACTIVE_TIME > 0) {
					if ("2.5".equals(serverType)) {
						timeoutValue = INACTIVE_TIME * 60 * 1000;
					} else {
						timeoutValue = INACTIVE_TIME * 1000;
					}
				} else if (InActiveTime == 1 || InActiveTime == 3
						|| InActiveTime == 5) {
					timeoutValue = InActiveTime * 60 * 1000;
				}

				cursor.close();
				Calendar calendar = Calendar.getInstance();
				long long_currTime = calendar.getTimeInMillis();
				long timeDiff = long_currTime - pausedTime;
				// The pending branch prompts either when a positive INACTIVE_TIME has elapsed, or,
				// with INACTIVE_TIME -1, when REMEMBER_PIN is 1, 3 or 5 and its timeout has
				// passed.
				if (pinCheckPending) {
					pinCheckPending = false;
					if (INACTIVE_TIME > 0) {
						if (timeDiff >= timeoutValue) {

							EASSync.flgPinEntry = true;

							if (EASSync.deviceWipe == -1)
								EASSync.deviceWipe = 3;

							EASSync.passwordExpiration = 1;
							Intent inactiveIntent = new Intent(this,
									PausePinEntry.class);
							startActivityForResult(inactiveIntent, 25);
						}

					} else if (INACTIVE_TIME == -1) {
						if (timeDiff >= timeoutValue) {

							if (InActiveTime == 1 || InActiveTime == 3
									|| InActiveTime == 5) {

								EASSync.flgPinEntry = true;

								if (EASSync.deviceWipe == -1)
									EASSync.deviceWipe = 3;

								EASSync.passwordExpiration = 1;
								Intent inactiveIntent = new Intent(this,
										PausePinEntry.class);
								startActivityForResult(inactiveIntent, 25);
							}
						}
					}
				} else {
					// Prompts when REMEMBER_PIN is 0, or when it is 24 and LAST_LOGIN is not
					// today's day of month, or when the timeout has passed with REMEMBER_PIN 1, 3
					// or 5.
					if (InActiveTime == 0
							|| ((InActiveTime == 24) && (!lastLogin.equals(String
									.valueOf(calendar.get(Calendar.DATE)))))
							|| (timeDiff >= timeoutValue)
							&& (InActiveTime == 1 || InActiveTime == 3 || InActiveTime == 5)) {

						// Each prompt path changes deviceWipe to 3 only when it is -1, and opens
						// PausePinEntry under code 25.
						EASSync.flgPinEntry = true;

						if (EASSync.deviceWipe == -1)
							EASSync.deviceWipe = 3;

						EASSync.passwordExpiration = 1;
						Intent inactiveIntent = new Intent(this,
								PausePinEntry.class);
						startActivityForResult(inactiveIntent, 25);
					}

				}

			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				mDbHelper.close();
			}
		}
	}

	protected void onStop() {
		super.onStop();
		try {
			// Pairs with the registration in onResume; the error for an unregistered receiver is
			// ignored.
			unregisterReceiver(wipeReceiver);
		} catch (Exception e) {

		}
	}
}
