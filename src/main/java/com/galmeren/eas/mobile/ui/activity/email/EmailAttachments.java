/*
 * Shows the attachments of one mail as a tappable list and asks for the PIN again when the user
 * comes back after being away. onCreate loads the stored account row, starts a TempFileCleaner
 * thread and turns the ATT_DETAILS extra into one label and one tag per attachment for
 * populateAttachmentList. onPause records the time and raises the shared EASSync.flgOnPause flag.
 * onResume reads the lock settings and, if the flag is still raised, may start PausePinEntry with
 * request code 25. onActivityResult clears that flag first, so coming back from an activity this
 * screen started never counts as a pause, and it closes the screen once
 * PolicyHandler.policyUpdateRequired is set.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.HashMap;

public class EmailAttachments extends Activity {

	final Context context = this;

	HashMap attachmentMap = null;

	int selectedIndex = 0;

	int attachmentState = 0;

	private String attachmentDetails = "";

	private String[] attachmentLabels = null;

	private String[] attachmentTags = null;

	Account account = null;

	String mailId = "";

	/**
	 * Set by onPause and read by onResume to measure how long the screen was away.
	 */
	long pausedAtMillis = 0L;

	/**
	 * When true, the next checked resume uses the inactivity-time rule in place of the pin-expiry
	 * rules, and then resets itself.
	 */
	boolean firstResume = false;

	/**
	 * Copied from isFinishing() in onPause so onDestroy can tell a real finish from a system
	 * teardown.
	 */
	private boolean finishing;

	/**
	 * Rebuilds the list from attachmentLabels and attachmentTags, which must be the same length.
	 * The adapter is only set at the end, so any exception leaves the list with no adapter at all.
	 */
	private void populateAttachmentList() {
		try {
			final ListView list = (ListView) findViewById(R.id.listAttachments);

			// Cleaning up the existing elements
			list.removeAllViewsInLayout();
			list.setCacheColorHint(Color.TRANSPARENT);
			list.setAdapter(null);

			// Adding items to the list
			LayoutListAdapter adapter = new LayoutListAdapter(this);

			for (int i = 0; i < attachmentLabels.length; i++) {
				LinearLayout layout = new LinearLayout(this);

				TextView tv = new TextView(this);

				tv.setText(attachmentLabels[i]);
				tv.setTextColor(Color.WHITE);
				tv.setMinHeight(40);
				tv.setTextSize(16);
				tv.setTextColor(Color.BLACK);
				tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				tv.setTypeface(tv.getTypeface(), Typeface.BOLD);

				LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				parms.leftMargin = 5;

				layout.addView(tv, parms);
				// The row id is the attachment's index, and the tag is its whole raw entry (name,
				// size and any later fields), for use by the click listener.
				layout.setId(i);
				layout.setTag(attachmentTags[i]);
				layout.setPadding(10, 10, 10, 10);
				adapter.addLayout(layout);
			}
			OnItemClickListener listener = new AttachmentClickListener(this);
			list.setOnItemClickListener(listener);
			list.setAdapter(adapter);
			list.requestLayout();
		} catch (Exception e) {
		}
	}

	/**
	 * Builds and shows the dialog at once from the given strings; the OK button is handled by
	 * ExitDialogListener2.
	 */
	final void showAlert(String message, String title) {
		new AlertDialog.Builder(context).setTitle(title).setIcon(android.R.drawable.ic_dialog_alert).setMessage(
				message).setPositiveButton(android.R.string.ok, new ExitDialogListener2(this)).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// onActivityResult runs before onResume, so clearing the flag here makes onResume skip
			// the PIN check after a child activity returns.
			EASSync.flgOnPause = false;
			// This check runs before the switch, so a pending policy update closes the screen
			// whatever the request code; the cases below may call finish a second time.
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e1) {
				}
				finish();
			}
			switch (requestCode) {
			case 25: {
				if (PolicyHandler.policyUpdateRequired) {
					unregisterReceiver(screenReceiver);
					finish();
				}
			}
				break;
			// launch app with quickoffice
			case 0: {
				if (PolicyHandler.policyUpdateRequired) {
					finish();
				} else if (WebViewDisplay.launchFailed) {
					showAlert(getString(R.string.quickoffice_failure_msg), getString(R.string.error_label));
				}
			}
				break;
			// Any request code other than 25 or 0 closes this screen only when the child reported
			// RESULT_OK.
			default: {
				if (resultCode == RESULT_OK) {
					finish();
				}
			}
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		final AccountDatabase pbdH = new AccountDatabase(this);
		Cursor cursor = null;
		try {
			account = new Account();
			// The account table name is the fixed prefix plus HashUtil.keyHash(), and only the
			// first row is read.
			cursor = pbdH.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
			cursor.moveToFirst();
			account.setServerName(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(cursor.getInt(cursor.getColumnIndexOrThrow("SSL")));
			account.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
			account.setPolicy(cursor.getString(cursor.getColumnIndexOrThrow("POLICY")));
			account.setSignature(cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE")));
			account.setIgnoreSsl(cursor.getInt(cursor.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setAttachmentsEnabled(cursor.getInt(cursor.getColumnIndexOrThrow("ATT_ENABLED")));
			// The stored size is read as an int and widened to long.
			account.setMaxAttachmentSize((long) (cursor.getInt(cursor.getColumnIndexOrThrow("MAX_ATT_SIZE"))));
			account.setPin(cursor.getString(cursor.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(cursor.getString(cursor.getColumnIndexOrThrow("CONFIRM_PIN")));
			account.setAccountType(cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
			pbdH.close();
		}
		setContentView(R.layout.attachment_list);
		// The cleaner runs on its own thread so the list can be shown without waiting for it.
		new Thread(new TempFileCleaner(this)).start();
		// Without this extra the labels stay null and no list is built.
		if (getIntent().getStringExtra("ATT_DETAILS") != null) {
			mailId = getIntent().getStringExtra("MAILID");
			attachmentDetails = getIntent().getStringExtra("ATT_DETAILS");
			String attachments[] = attachmentDetails.split("\u001e");
			attachmentLabels = new String[attachments.length];
			for (int i = 0; i < attachments.length; i++) {
				String tmp[] = attachments[i].split("\u001d");
				attachmentLabels[i] = tmp[0] + " (" + tmp[1] + " Bytes)";
			}
			attachmentTags = attachmentDetails.split("\u001e");
			populateAttachmentList();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder alertBuilder = null;
		switch (id) {
		case 1: {
			try {
				alertBuilder = new AlertDialog.Builder(this);
				alertBuilder.setTitle(R.string.Alert).setMessage(R.string.adminblk_ma).setPositiveButton(
						R.string.ok_button, new DismissDialogListener(this)).setCancelable(true);
				dialog = alertBuilder.create();
				return dialog;
			} catch (Exception e) {
				return null;
			}
		}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		// The month flag is only reset when the activity is torn down without finishing.
		if (!finishing) {
			ScheduleManager.monthSet = false;
		}
		try {
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		super.onDestroy();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On Back the screen receiver is dropped before the default handling closes the activity;
		// the empty catch covers a receiver that was never registered.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			try {
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {
			}
		}
			break;
		}
		return super.onKeyDown(keyCode, event);
	}

	BroadcastReceiver screenReceiver = new ScreenReceiver(this);

	@Override
	protected void onPause() {
		super.onPause();
		// Read here because isFinishing() is reliable while pausing.
		finishing = isFinishing();
		EASSync.flgOnPause = true;
		Calendar now = Calendar.getInstance();
		now.setTime(now.getTime());
		pausedAtMillis = now.getTimeInMillis();
	}

	BroadcastReceiver wipeReceiver = new AttachmentsReceiver(this);

	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume and unregistered in onStop.
		registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		try {
			// Unregistering first keeps the screen receiver from being registered twice across
			// repeated resumes.
			unregisterReceiver(screenReceiver);
		} catch (Exception e) {
		}
		IntentFilter screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, screenStateFilter);
		screenStateFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, screenStateFilter);

		if (EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			final AccountDatabase pbdH = new AccountDatabase(this);
			Cursor cursor = null;
			try {
				cursor = pbdH.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
				cursor.moveToFirst();

				String lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int pinExpires = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTime = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
				long allowedLimit = 0L;
				// A positive inactivity time is in minutes for server type "2.5" and in seconds
				// otherwise. For example, 5 gives 300000 ms or 5000 ms. With no inactivity time, a
				// pin-expiry of 1, 3 or 5 gives that many minutes, so 3 gives 180000 ms.
				if (inactiveTime > 0) {
					if ("2.5".equals(serverType)) {
						allowedLimit = inactiveTime * 60 * 1000;
					} else {
						allowedLimit = inactiveTime * 1000;
					}
				} else if (pinExpires == 1 || pinExpires == 3 || pinExpires == 5) {
					allowedLimit = pinExpires * 60 * 1000;
				}
				cursor.close();
				Calendar now = Calendar.getInstance();
				long difference = now.getTimeInMillis() - pausedAtMillis;
				if (firstResume) {
					firstResume = false;
					// && binds tighter than ||. The PIN is asked for when a positive inactivity
					// time has run out, or when the inactivity time is -1 and a 1, 3 or 5 minute
					// expiry has run out.
					if (inactiveTime > 0 && difference >= allowedLimit || inactiveTime == -1 && difference >= allowedLimit
							&& (pinExpires == 1 || pinExpires == 3 || pinExpires == 5)) {
						EASSync.flgPinEntry = true;
						// An existing deviceWipe value is kept; only -1 is replaced with 3.
						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent pinIntent = new Intent(this, PausePinEntry.class);
						startActivityForResult(pinIntent, 25);
					}
				} else {
					// A pin-expiry of 0 asks for the PIN on every checked resume, whatever the
					// elapsed time.
					if (pinExpires == 0) {
						EASSync.flgPinEntry = true;
						if (EASSync.deviceWipe == -1) {
							EASSync.deviceWipe = 3;
						}
						EASSync.passwordExpiration = 1;
						Intent pinIntent = new Intent(this, PausePinEntry.class);
						startActivityForResult(pinIntent, 25);
					} else if (pinExpires == 24) {
						// lastLogin holds a day-of-month string. For example, "14" checked on the
						// 15th differs, so the PIN is asked for.
						if (!lastLogin.equals(String.valueOf(now.get(Calendar.DAY_OF_MONTH)))) {
							EASSync.flgPinEntry = true;
							if (EASSync.deviceWipe == -1) {
								EASSync.deviceWipe = 3;
							}
							EASSync.passwordExpiration = 1;
							Intent pinIntent = new Intent(this, PausePinEntry.class);
							startActivityForResult(pinIntent, 25);
						}
					} else if (difference >= allowedLimit && (pinExpires == 1 || pinExpires == 3 || pinExpires == 5)) {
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
				if (cursor != null) {
					cursor.close();
				}
				pbdH.close();
			}
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			unregisterReceiver(wipeReceiver);
		} catch (Exception ex) {
		}
	}
}
