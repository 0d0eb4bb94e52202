/*
 * Runs a GAL or OWA contact search for the account stored in the local database. onCreate loads
 * that account row into the static accountSettings and attaches listeners to the clear and search
 * buttons. validateSearch checks the typed text, startSearch opens a progress screen and starts
 * SearchGALThread, and runSearch builds a SyncCommand that carries both handlers and queues it on
 * the account's CommandWorker. searchText and accountSettings are static, so the values written by
 * onCreate and validateSearch are the ones runSearch reads. onPause records the pause time, and
 * onResume uses it to decide whether to force PIN re-entry; the screen and wipe receivers are
 * registered on resume and removed on stop, destroy or back.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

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
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.exception.EasException;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.account.PausePinEntry;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.ArrayList;
import java.util.Calendar;

public class SearchGAL extends Activity {

	/**
	 * Static and shared by all instances: validateSearch writes it and runSearch sends it as the
	 * request's folderId.
	 */
	static String searchText = "";
	public static String accountKey = "";
	/**
	 * One static Account object, refilled from the database by each onCreate; runSearch uses it
	 * both as the request account and for its key lookups.
	 */
	public static Account accountSettings = new Account();
	Context context;
	Application application;
	ArrayList<String> results = null;
	/**
	 * When true, runSearch clears it and asks SyncRunner for a settings sync before queueing the
	 * search.
	 */
	boolean syncPending = false;
	/**
	 * Stays "gal_search" unless a non-empty ACTION extra replaces it; onActivityResult checks it
	 * for request code 11 to decide whether to pass a result back.
	 */
	String action = "gal_search";
	String actionSpecific = "";
	/**
	 * Wall-clock milliseconds stored by onPause; onResume subtracts it from the current time to
	 * get how long the screen was away.
	 */
	long pausedTime = 0;
	/**
	 * Selects the pending branch of the PIN check in onResume, and is cleared as soon as that
	 * branch runs.
	 */
	boolean pinCheckPending = false;
	/**
	 * Replaced by a non-empty CLASS extra; a trimmed "OWA" changes the labels, and any value other
	 * than "GAL" makes runSearch use command 116.
	 */
	String searchType = "GAL";
	/**
	 * Captured in onPause so that onDestroy resets ScheduleManager.monthSet only when the activity
	 * was not finishing at its last pause.
	 */
	private boolean wasFinishing;
	BroadcastReceiver screenReceiver = new SearchGALScreenReceiver(this);

	BroadcastReceiver wipeReceiver = new SearchGALFinishReceiver(this);

	/**
	 * syncHandler becomes the request callback and is also passed to syncSettings; errorHandler
	 * becomes the replyHandler and receives the errMsg messages built in runSearch.
	 */
	Handler syncHandler = new ProgressForwardHandler2(this);
	Handler errorHandler = new SearchResultHandler(this);

	/*
	 * Reads the search text from the input field, validates its length and
	 * characters and starts the search when it is valid.
	 */
	static void validateSearch(SearchGAL gal) {
		// The static searchText is overwritten on every attempt, even when validation then fails.
		searchText = ((EditText) gal.findViewById(R.id.txtContactSearch))
				.getText().toString();
		// The checks run in order, and the first one that fails shows an alert and stops. For
		// example, "ab" fails the 3-character rule, and on account type 14 "abc" fails the
		// 4-character rule before the general rule is checked.
		if (searchText.length() == 0) {
			gal.showAlert("Enter the search string");
		} else if (accountSettings.getAccountType() == 14
				&& searchText.length() < 4) {
			gal.showAlert("Your search string must contain at least 4 characters");
		} else if (searchText.length() < 3) {
			gal.showAlert("Your search string must contain at least 3 characters");
		} else if (ScheduleManager.containsNonAscii(searchText)) {
			gal.showAlert(gal.getString(R.string.search_alert));
		} else {
			gal.startSearch();
		}
	}

	/*
	 * Builds the search request (GAL or OWA) and hands it to the sync
	 * executor. Errors are reported to the result handler.
	 */
	static void runSearch(SearchGAL gal) {
		// Builds the request from the shared account, the application context and this activity's
		// two handlers.
		try {
			SyncCommand request = new SyncCommand();
			request.account = accountSettings;
			request.replyHandler = gal.errorHandler;
			request.context = gal.application.getApplicationContext();
			request.appContext = gal.application;
			request.callback = gal.syncHandler;
			// While a policy update is pending nothing is queued: the progress screen started
			// under code 33 is closed and an errMsg message with what 0 goes to errorHandler.
			if (PolicyHandler.policyUpdateRequired) {
				gal.finishActivity(33);
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(bundle);
				msg.what = 0;
				gal.errorHandler.sendMessage(msg);
			} else {
				// A pending settings sync runs at most once, because the flag is cleared before
				// the call.
				if (gal.syncPending) {
					gal.syncPending = false;
					SyncRunner.getInstanceForKey(gal.application,
							accountSettings.getAccountKey());
					SyncRunner.syncSettings(accountSettings, gal.syncHandler);
				}
				// Only a trimmed "GAL" gets command 115; every other searchType, "OWA" included,
				// gets 116. Both put the query in folderId.
				if (gal.searchType.trim().equals("GAL")) {
					request.command = 115;
					request.folderId = searchText;
				} else {
					request.command = 116;
					request.folderId = searchText;
				}
				// The request is queued on the worker that getWorker returns for this account's
				// key.
				CommandWorker.getWorker(accountSettings.getAccountKey())
						.enqueue(request);
			}
		} catch (EasException ex) {
			// An EasException raised while building or queueing the request is reported like the
			// policy case: the progress screen is closed and the message text goes to
			// errorHandler.
			gal.finishActivity(33);
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", ex.getMessage());
			msg.setData(bundle);
			msg.what = 0;
			gal.errorHandler.sendMessage(msg);
		}
	}

	/*
	 * ***************************************************************************
	 * ****** NAME : startSearch DESCRIPTION : This method is called when user
	 * click on the search contact. IN PARAMS : NA OUT PARAMS : NA
	 * ***************
	 * *************************************************************
	 */
	final void startSearch() {
		// The progress label switches to the OWA text only for a trimmed "OWA". The screen is
		// started with request code 33, which is the same code runSearch passes to finishActivity
		// to close it.
		EASSync.flgRestoring = false;
		Intent progIntent = new Intent(this, ProgressView.class);

		String progressLabel = getString(R.string.msg_searching_contacts);
		String oema = searchType;

		if (oema.trim().equals("OWA"))
			progressLabel = getString(R.string.msg_searching_OWA_contacts);

		progIntent.putExtra("PROGRESSBAR_LABEL", progressLabel);

		startActivityForResult(progIntent, 33);

		// The thread is started after the progress screen is requested, so the work begins while
		// that screen comes up.
		new SearchGALThread(SearchGAL.this).start();
	}

	/*
	 * ****************************************
	 * ***********************************************
	 * ********************** NAME : showAlert DESCRIPTION : This method is
	 * called when exception occur or validations. IN PARAMS : string
	 * OUT PARAMS : NA
	 * ****************************************************
	 * ******************************************
	 */
	final void showAlert(String msg) {
		// The OK button is handled by SearchGALDialogListener.
		AlertDialog ad = new AlertDialog.Builder(this).setTitle(
				R.string.search_label).setIcon(
				android.R.drawable.ic_dialog_alert).setMessage(msg)

		.setPositiveButton(android.R.string.ok,
				new SearchGALDialogListener(this)).create();
		ad.show();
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
			// Clearing flgOnPause here, before the onResume that follows a returning child
			// activity, makes that resume skip the inactivity PIN check.
			EASSync.flgOnPause = false;
			// A pending policy update closes this screen whatever child returned. The receiver
			// removal ignores the error thrown when the receiver is not registered.
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenReceiver);
				} catch (Exception e) {

				}
				finish();
			} else {

				switch (requestCode) {
				case 11:
					// For code 11, the child's data is forwarded and this screen finishes only
					// when action is compose_email or email_filters and the child returned
					// RESULT_OK.
					if ((action.equalsIgnoreCase("compose_email") || action
							.equalsIgnoreCase("email_filters"))
							&& resultCode == RESULT_OK) {
						setResult(RESULT_OK, data);
						finish();
					}
					break;
				case 25:

					// Code 25 is the PIN entry started in onResume. Execution falls through to the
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
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The finally block closes the helper, and the cursor if still open, even when reading
		// fails.
		AccountDatabase mDbHelper = new AccountDatabase(this);
		Cursor cursor = null;
		try {
			EASSync.flgOnPause = false;
			context = this;

			this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

			application = getApplication();
			setContentView(R.layout.contact);

			Button continueButton, searchButton;
			TextView searchIndicator = (TextView) findViewById(R.id.txtVwSearchIndicator);

			// Only the first row of the table named "DB_EAS_ACCOUNT" plus keyHash() is read. A
			// missing required column makes getColumnIndexOrThrow throw, and the outer catch then
			// skips the rest of setup.
			cursor = mDbHelper.queryAccountTable(
					"DB_EAS_ACCOUNT" + HashUtil.keyHash());

			cursor.moveToFirst();
			accountSettings.setServerName(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_NAME")));
			accountSettings.setSsl(cursor.getInt(cursor
					.getColumnIndexOrThrow("SSL")));
			accountSettings.setUserName(cursor.getString(cursor
					.getColumnIndexOrThrow("USERNAME")));
			accountSettings.setPassword(cursor.getString(cursor
					.getColumnIndexOrThrow("PASSWORD")));

			accountSettings.setDomain(cursor.getString(cursor
					.getColumnIndexOrThrow("DOMAIN")));
			accountSettings.setServerType(cursor.getString(cursor
					.getColumnIndexOrThrow("SERVER_TYPE")));
			accountSettings.setIgnoreSsl(cursor.getInt(cursor
					.getColumnIndexOrThrow("IGNORE_SSL")));

			accountSettings.setPolicy(cursor.getString(cursor
					.getColumnIndexOrThrow("POLICY")));
			accountSettings.setEmail(cursor.getString(cursor
					.getColumnIndexOrThrow("EMAIL")));

			accountSettings.setPin(cursor.getString(cursor
					.getColumnIndexOrThrow("PIN")));
			accountSettings.setConfirmPin(cursor.getString(cursor
					.getColumnIndexOrThrow("CONFIRM_PIN")));

			try {
				// CONTACT_NATIVE is optional; when the column is absent the exception is swallowed
				// and setContactNative is not called.
				accountSettings.setContactNative(cursor.getInt(cursor
						.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException iae) {

			}

			accountSettings.setAccountType(cursor.getShort(cursor
					.getColumnIndexOrThrow("ACCOUNT_TYPE")));

			cursor.close();

			/*
			 * ***********Initialize the Search Type Indicator based on Account
			 * type***********
			 */
			if (accountSettings.getAccountType() == 14)
			// Account is of LotusNotes Type
			{
				searchIndicator
						.setText(getString(R.string.lotusnotes_search_indicator));
			}

			// CLASS overrides searchType only when it is present and non-empty; ACTION and
			// ACTION_SPECIFIC below follow the same rule.
			if (getIntent() != null
					&& getIntent().getStringExtra("CLASS") != null
					&& getIntent().getStringExtra("CLASS").length() > 0)
				searchType = getIntent().getStringExtra("CLASS").toString();

			TextView lblContactTitle = (TextView) findViewById(R.id.lblContactTitle);

			// The OWA title takes precedence over the title for account type 15.
			if (searchType.trim().equals("OWA"))
				lblContactTitle.setText(getString(R.string.contact_OWA_label));
			else if (SearchGAL.accountSettings.getAccountType() == 15)
				lblContactTitle.setText("Search GAL Contacts");

			final EditText txtSearch = (EditText) findViewById(R.id.txtContactSearch);

			txtSearch.setHint(R.string.default_contact);
			if (getIntent() != null
					&& getIntent().getStringExtra("ACTION") != null
					&& getIntent().getStringExtra("ACTION").length() > 0)
				action = getIntent().getStringExtra("ACTION");

			if (getIntent() != null
					&& getIntent().getStringExtra("ACTION_SPECIFIC") != null
					&& getIntent().getStringExtra("ACTION_SPECIFIC").length() > 0)
				actionSpecific = getIntent()
						.getStringExtra("ACTION_SPECIFIC");

			continueButton = (Button) findViewById(R.id.btnContactClear);

			continueButton
					.setOnClickListener(new ClearSearchClickListener(this,
							txtSearch));

			searchButton = (Button) findViewById(R.id.btnContactDone);

			searchButton.setOnClickListener(new SearchClickListener(this,
					txtSearch));

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			mDbHelper.close();
		}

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

		// Every destroy sets SyncRunner.stopped.
		SyncRunner.stopped = true;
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
		// Every key press clears SyncRunner.stopped, and only back sets it again. The result comes
		// from the superclass, so back still closes the screen.
		SyncRunner.stopped = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			try {
				SyncRunner.stopped = true;
				EASSync.flgOnPause = false;
				unregisterReceiver(screenReceiver);
			} catch (Exception e) {

			}
			break;
		}
		return super.onKeyDown(keyCode, event);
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
			Cursor cursor = null;

			try {
				cursor = mDbHelper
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

				// A positive INACTIVE_TIME takes priority. With 5 it gives 5*60*1000 = 300000 ms
				// when SERVER_TYPE is "2.5", and otherwise 5*1000 = 5000 ms. Without it,
				// REMEMBER_PIN of 1, 3 or 5 counts minutes (3 gives 180000 ms); any other value
				// leaves 0.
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
				if (pinCheckPending) {
					pinCheckPending = false;
					// With a positive INACTIVE_TIME, the only condition is an absence at least as
					// long as timeoutValue.
					if (INACTIVE_TIME > 0) {
						if (timeDiff >= timeoutValue) {

							// Each prompt path sets the same flags, changes deviceWipe to 3 only
							// when it is -1, and opens PausePinEntry under code 25.
							EASSync.flgPinEntry = true;

							if (EASSync.deviceWipe == -1)
								EASSync.deviceWipe = 3;

							EASSync.passwordExpiration = 1;
							Intent inactiveIntent = new Intent(this,
									PausePinEntry.class);
							startActivityForResult(inactiveIntent, 25);
						}

					} else if (INACTIVE_TIME == -1) {
						// With INACTIVE_TIME -1 the timeout comes from REMEMBER_PIN, and the
						// prompt appears only for 1, 3 or 5.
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
					// Because && binds tighter than ||, this prompts when REMEMBER_PIN is 0, or
					// when it is 24 and LAST_LOGIN differs from today's day of month ("7" on the
					// 7th), or when the absence reached the timeout and REMEMBER_PIN is 1, 3 or 5.
					// INACTIVE_TIME is not consulted here.
					if (InActiveTime == 0
							|| ((InActiveTime == 24) && (!lastLogin.equals(String
									.valueOf(calendar.get(Calendar.DATE)))))
							|| (timeDiff >= timeoutValue)
							&& (InActiveTime == 1 || InActiveTime == 3 || InActiveTime == 5)) {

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
				if (cursor != null && !cursor.isClosed())
					cursor.close();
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
