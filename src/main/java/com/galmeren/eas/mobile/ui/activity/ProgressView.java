/*
 * Full-screen progress indicator with a cancel button and a label that other classes update
 * through setProgressText. It shares static flags with EASSync, PolicyHandler, HashUtil and
 * ScheduleManager to signal pausing, restoring and month scheduling. The newest instance's label
 * and context are kept in static fields. Receivers are registered on each resume; the remote-wipe
 * one is unregistered in onStop. The screen-state one is unregistered in onDestroy, or earlier
 * when a policy update is required.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.Date;

public class ProgressView extends Activity {
	public static Handler uiHandler = new ProgressHandler();
	/**
	 * Holds the label of the most recently created instance; setProgressText does nothing until
	 * some instance has run onCreate.
	 */
	private static TextView progressLabel = null;

	public static void setProgressText(String text) {
		if (progressLabel != null) {
			progressLabel.setText(text);
			progressLabel.requestLayout();
		}
	}

	/**
	 * Set to the current time in onPause.
	 */
	long pausedAtMillis = 0;
	boolean cancelled = false;
	/**
	 * Set in onCreate; showErrorDialog builds its dialog on this, so it relies on an instance
	 * having been created first.
	 */
	static Context appContext;

	static void showErrorDialog(String message) {
		(new AlertDialog.Builder(appContext)).setTitle(R.string.error_label)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, null).create().show();

	}

	BroadcastReceiver screenStateReceiver = new ScreenReceiver(this);
	BroadcastReceiver remoteWipeReceiver = new SyncFinishReceiver(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		try {

			EASSync.flgOnPause = false;

			// A required policy update overrides every request code: the screen receiver is
			// dropped, with any failure from an unregistered receiver ignored, and the activity
			// closes.
			if (PolicyHandler.policyUpdateRequired) {

				try {
					unregisterReceiver(screenStateReceiver);
				} catch (Exception ex) {
				}

				finish();

			} else {

				switch (requestCode) {

				case 25:

					EASSync.flgOnPause = false;

					// The restore path runs when HashUtil.map has no entry for its key or the
					// entry is the Boolean.FALSE instance; it marks restoring and closes the
					// screen.
					if (HashUtil.map.get(HashUtil.key) == null
							|| HashUtil.map.get(HashUtil.key) == Boolean.FALSE) {

						EASSync.flgRestoring = true;
						finish();
					}

					break;
				}
			}

		} catch (Exception ex) {

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EASSync.flgOnPause = false;

		appContext = this;

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.progressbar);

		Button cancelButton = (Button) findViewById(R.id.btnProgBarCancel);
		progressLabel = (TextView) findViewById(R.id.textProgressLabel);

		// A cancelled launch shows the cancel-wait text, sets restoring and disables the button.
		// Otherwise restoring is cleared and the intent extras may change the label and hide the
		// button.
		if (getIntent().getBooleanExtra("IS_CANCELLED", false)) {

			EASSync.flgRestoring = true;
			setProgressText(getString(R.string.cancel_wait_msg));
			cancelButton.setEnabled(false);

		} else {

			EASSync.flgRestoring = false;

			// / ****************Substitute text from intent******************
			if (getIntent().getStringExtra("PROGRESSBAR_LABEL") != null) {
				String subText = getIntent().getStringExtra(

				"PROGRESSBAR_LABEL");
				// An empty string keeps the label text from the layout.
				if (subText.length() > 0) {
					progressLabel.setText(subText);
				}
			}

			if (getIntent().getBooleanExtra("PROGRESSBAR_BUTTON_DISABLE", false)) {
				cancelButton.setVisibility(View.INVISIBLE);
			}

			cancelButton.clearFocus();
			cancelButton.setOnClickListener(new CancelClickListener(this, cancelButton));

		}

	}

	/**
	 * Captured in onPause; if the activity was not finishing then and is destroyed later,
	 * onDestroy resets ScheduleManager.monthSet.
	 */
	boolean wasFinishing;

	@Override
	protected void onDestroy() {
		if (!wasFinishing)
			ScheduleManager.monthSet = false;

		try {

			unregisterReceiver(screenStateReceiver);

		} catch (Exception ex) {

		}

		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// The back key is consumed by returning true, so it cannot dismiss this screen; other keys
		// go to the superclass.
		boolean bChecked = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			bChecked = true;
			break;
		}

		if (bChecked)
			return bChecked;
		else
			return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();

		wasFinishing = isFinishing();

		// Builds a Calendar for the current moment and takes its millis.
		Calendar c1 = Calendar.getInstance();
		Date d1 = c1.getTime();
		c1.setTime(d1);
		pausedAtMillis = c1.getTimeInMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();

		IntentFilter mIntentFilter1 = new IntentFilter();
		mIntentFilter1.addAction("com.galmeren.eas.remotewipe");
		registerReceiver(remoteWipeReceiver, mIntentFilter1);

		/* Screen on/off receiver */
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenStateReceiver, filter);

		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenStateReceiver, filter);

	}

	@Override
	protected void onStop() {
		super.onStop();
		try {

			unregisterReceiver(remoteWipeReceiver);

		} catch (Exception ex) {

		}

	}

}
