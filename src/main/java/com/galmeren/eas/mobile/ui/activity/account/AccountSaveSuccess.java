/*
 * Shows the confirmation screen after an account is saved, summarizes the chosen mail window, sync
 * schedules and folders, and can start the first Inbox sync. startSync opens the progress screen
 * with request code 9 and runs runInitialSync on a new thread. That thread reads the stored
 * account row and then either reports a policy error through errorHandler or queues a sync command
 * whose progress syncHandler forwards to the progress screen. Static flags in EASSync and
 * PolicyHandler steer onActivityResult, which can close this screen. onPause records the time, and
 * onResume, reached through the lifecycle or screen broadcasts, compares the elapsed time with the
 * stored PIN and inactivity settings to decide whether to ask for the PIN again.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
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
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.exception.EasException;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mail.SyncParser;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.ProviderList;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AccountSaveSuccess extends Activity {

	/**
	 * Set together with errorMessage only when runInitialSync catches an EasException.
	 */
	boolean syncFailed = false;
	public static boolean active = false;
	public static boolean wasStarted = false;
	/**
	 * Wall-clock milliseconds taken at the last pause; onResume subtracts it from the current
	 * time, and it stays 0 until the first pause.
	 */
	long pauseTime = 0;
	private boolean finishing;
	public static boolean paused = false;
	Account accountSettings = new Account();
	Application application;
	PowerManager.WakeLock wakeLock;
	/**
	 * Set to the current instance in onCreate, so this static field refers to whichever instance
	 * was created most recently.
	 */
	static Context activityContext;
	String errorMessage = "";
	/**
	 * When true, runInitialSync first gets the runner for the account's email and syncs settings,
	 * clearing the flag so this happens once per set.
	 */
	boolean pendingSetup = false;
	/**
	 * When true, the next PIN check in onResume uses the inactivity-timeout rule instead of the
	 * remember-PIN rule, then clears the flag.
	 */
	boolean pinCheckPending = false;

	final View.OnClickListener syncNowListener = new SaveSuccessClickListener(this);

	final View.OnClickListener cancelListener = new CancelAccountSaveClickListener(this);

	/**
	 * Screen-off calls onPause, recording pauseTime and setting flgOnPause; screen-on calls
	 * onResume, which then runs the PIN check as if the user had come back.
	 */
	BroadcastReceiver screenStateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				onPause();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				onResume();
			}
		}
	};

	/**
	 * Registered in onResume for the "com.galmeren.eas.remotewipe" action and unregistered in both
	 * onStop and onDestroy.
	 */
	BroadcastReceiver remoteWipeReceiver = new AccountSaveFinishReceiver(this);

	// Progress of the first sync goes on to the progress screen.
	Handler syncHandler = new Handler() {
		// Only msg.what is forwarded and the message data is dropped; nothing is sent while a
		// restore is flagged or while ProgressView.uiHandler is null.
		public void handleMessage(Message msg) {
			if (!EASSync.flgRestoring && ProgressView.uiHandler != null)
				ProgressView.uiHandler.sendEmptyMessage(msg.what);
		}
	};


	Handler errorHandler = new SyncErrorHandler(this);

	// Shows the progress screen and runs the first Inbox sync in the background.
	void startSync() {
		// Clearing the restore flag lets syncHandler forward progress and keeps the request-9
		// result from being reported as an unfinished sync.
		EASSync.flgRestoring = false;
		Intent progress = new Intent(this, ProgressView.class);
		progress.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
		// Request code 9 is the one finishActivity(9) closes on failure and the one
		// onActivityResult checks for restores.
		startActivityForResult(progress, 9);
		new Thread() {
			public void run() {
				runInitialSync();
			}
		}.start();
	}

	// Loads the stored account and queues the Inbox sync command; errors are reported through errorHandler.
	private void runInitialSync() {
		// The wake lock is released here only on the policy and error branches.
		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		wakeLock.acquire();
		Message msg = new Message();
		Bundle data = new Bundle();
		AccountDatabase ad = new AccountDatabase(this);
		try {
			Cursor cursor = ad.queryAccountTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
			// Only the first row is read; getColumnIndexOrThrow throws IllegalArgumentException
			// for a missing column, which is not an EasException and so escapes this method's
			// catch.
			cursor.moveToFirst();
			accountSettings.setServerName(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_NAME")));
			accountSettings.setSsl(cursor.getInt(cursor.getColumnIndexOrThrow("SSL")));
			accountSettings.setUsername(cursor.getString(cursor.getColumnIndexOrThrow("USERNAME")));
			accountSettings.setPassword(cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD")));
			accountSettings.setDomain(cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN")));
			accountSettings.setServerType(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE")));
			accountSettings.setIgnoreSsl(cursor.getShort(cursor.getColumnIndexOrThrow("IGNORE_SSL")));
			accountSettings.setPolicy(cursor.getString(cursor.getColumnIndexOrThrow("POLICY")));
			accountSettings.setEmail(cursor.getString(cursor.getColumnIndexOrThrow("EMAIL")));
			accountSettings.setPin(cursor.getString(cursor.getColumnIndexOrThrow("PIN")));
			accountSettings.setConfirmPin(cursor.getString(cursor.getColumnIndexOrThrow("CONFIRM_PIN")));
			// A missing CONTACT_NATIVE column is tolerated: the exception is printed and the
			// account keeps its previous value.
			try {
				accountSettings.setContactNative(cursor.getInt(cursor.getColumnIndexOrThrow("CONTACT_NATIVE")));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
			accountSettings.setAccountType(cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			cursor.close();
			ProviderList.selectedProvider = accountSettings.getAccountType();
			MailBatch batch = new MailBatch();
			batch.setHint("Inbox");
			// Resets the shared parse counter so progress for this sync starts from zero.
			SyncParser.processedCount = 0;
			if (pendingSetup) {
				pendingSetup = false;
				SyncRunner.getInstanceForKey(application, accountSettings.getEmail());
				SyncRunner.syncSettings(accountSettings, syncHandler);
			}
			// When a policy update is flagged, nothing is queued; the progress screen is closed
			// and errorHandler gets message 0 carrying the fixed text under "errMsg".
			if (PolicyHandler.policyUpdateRequired) {
				finishActivity(9);
				wakeLock.release();
				data.putString("errMsg",
						"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				msg.setData(data);
				msg.what = 0;
				errorHandler.sendMessage(msg);
			} else {
				// Marks sync as enabled for this email before the command is queued on the worker
				// keyed by the same email.
				SyncManager.syncEnabled.put(accountSettings.getEmail(), Boolean.TRUE);
				SyncCommand command = new SyncCommand();
				command.account = accountSettings;
				command.replyHandler = errorHandler;
				command.context = application.getApplicationContext();
				command.appContext = application;
				command.command = 145;
				command.folderId = "Inbox";
				// The sync key comes from a freshly created batch that only had its hint set.
				command.syncKey = batch.getTitle();
				command.callback = syncHandler;
				CommandWorker.getWorker(accountSettings.getEmail()).enqueue(command);
			}
		} catch (EasException e) {
			e.printStackTrace();
			syncFailed = true;
			errorMessage = e.getMessage();
			finishActivity(9);
			wakeLock.release();
			data.putString("errMsg", e.getMessage());
			msg.setData(data);
			msg.what = 0;
			errorHandler.sendMessage(msg);
			// After reporting the failure, the ping is restarted with HashUtil.key.
			SyncManager.restartPing(HashUtil.key);
		} finally {
			// The database is closed on every path, including the exception path.
			ad.close();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// called when other activities complete...
		super.onActivityResult(requestCode, resultCode, data);
		try {
			EASSync.flgOnPause = false;
			// A flagged policy update ends this screen whatever request returned; unregister
			// errors are ignored because the receiver may not be registered.
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(screenStateReceiver);
				} catch (Exception e) {
				}
				finish();
			} else {
				switch (requestCode) {
					// A result for request 0 passes RESULT_OK back to the caller and finishes; any
					// other result code just returns.
					case 0:
						if (resultCode == Activity.RESULT_OK) {
							setResult(Activity.RESULT_OK, null);
							finish();
						}
						return;
					// Returning from the PIN screen falls through to the second policy check
					// below.
					case 25:
						break;
					case 9:
						// If a restore was flagged while the progress screen was up, the caller
						// receives RESULT_OK with PROCESS_ERROR true and the unfinished-sync
						// message.
						if(EASSync.flgRestoring == true){
							Intent i = new Intent();
							i.putExtra("PROCESS_ERROR", true);
							i.putExtra("ERROR_MSG",getString(R.string.sync_not_completed_msg));
							setResult(Activity.RESULT_OK, i);
							finish();
							return;
						}
						break;
					// Unknown request codes are ignored.
					default:
						return;
				}
				// Rechecks the flag for requests 25 and 9, since it can change while those screens
				// are open.
				if (PolicyHandler.policyUpdateRequired) {
					try {
						unregisterReceiver(screenStateReceiver);
					} catch (Exception e) {
					}
					finish();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		try {
			setContentView(R.layout.success_with_details);
			application = getApplication();
			AccountSaveSuccess.activityContext = this;
			final Button syncOnNow = (Button) findViewById(R.id.btnSuccessSyncNow);
			syncOnNow.setFocusable(true);
			syncOnNow.requestFocus();
			syncOnNow.setOnClickListener(syncNowListener);

			final TextView accSuccMsg = (TextView) findViewById(R.id.lblSuccDetailSuccessMsg);
			final TextView emailLbl = (TextView) findViewById(R.id.txtSuccDetailEmailMsg);
			final TextView autoSyncLbl = (TextView) findViewById(R.id.txtSuccDetailAutoSync);
			final TextView syncFldrLbl = (TextView) findViewById(R.id.txtSuccDetailSyncFdr);
			findViewById(R.id.txtSuccDetailSyncMsg);

			Bundle bundle = getIntent().getExtras();

			// The detailed summary appears only when both extras are non-empty; otherwise the
			// plain message is shown and the three detail labels are hidden.
			if(bundle.getString("MAIL_SETTINGS").length()>0&&bundle.getString("SYNC_COLLECTION").length()>0){
				accSuccMsg.setText(R.string.acc_created_pref_msg);

				String emailLbltxt = (String)emailLbl.getText();

				// Each code appends a period to the email label; for example "3" appends
				// email_1week, while 0 or any unlisted code appends nothing.
				switch (Integer.parseInt(bundle.getString("MAIL_SETTINGS"))) {
					case 0:
						break;
					case 1:
						emailLbltxt += getString(R.string.email_1day);
						break;
					case 2:
						emailLbltxt += getString(R.string.email_3days);
						break;
					case 3:
						emailLbltxt += getString(R.string.email_1week);
						break;
					case 4:
						emailLbltxt += getString(R.string.email_2weeks);
						break;
					case 5:
						emailLbltxt += getString(R.string.email_1month);
						break;
				}

				emailLbl.setText(emailLbltxt);

				String autoSync = (String)autoSyncLbl.getText();
				String direct_push = "";
				String sch_sync = getString(R.string.periodic_sync_message);
				// Direct push and periodic sync are joined with a comma when both extras are "1";
				// if neither is, the no_schedules text is used.
				if(bundle.getString("DIRECT_PUSH").equalsIgnoreCase("1")){
					direct_push = getString(R.string.direct_push_message);
				}
				if(bundle.getString("PERIODIC_SYNC").equalsIgnoreCase("1")){
					if(direct_push.length()==0){
						direct_push = sch_sync;
					}else{
						direct_push = direct_push+","+sch_sync;
					}
				}
				if(direct_push.length()==0)
					direct_push = getString(R.string.no_schedules);

				autoSync += direct_push;
				autoSyncLbl.setText(autoSync);

				// The collection list is appended after a space with "CONTACT" replaced, so
				// "MAIL,CONTACT" appears as "MAIL,CONTACTS".
				syncFldrLbl.setText((String)syncFldrLbl.getText()+" "+bundle.getString("SYNC_COLLECTION").replace("CONTACT", "CONTACTS"));

				emailLbl.setVisibility(View.VISIBLE);
				autoSyncLbl.setVisibility(View.VISIBLE);
				syncFldrLbl.setVisibility(View.VISIBLE);
			}else{
				try {
					accSuccMsg.setText(R.string.acc_created_msg);
					emailLbl.setVisibility(View.GONE);
					autoSyncLbl.setVisibility(View.GONE);
					syncFldrLbl.setVisibility(View.GONE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// finishing was recorded at the last pause, so monthSet is reset only when that pause was
		// not part of finishing.
		if (!finishing) {
			ScheduleManager.monthSet = false;
		}

		// Both receivers may already be unregistered by onStop or onKeyDown, so errors here are
		// caught.
		try {
			unregisterReceiver(remoteWipeReceiver);
		} catch (Exception e) {
		}
		try {
			unregisterReceiver(screenStateReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				try {
					// Back sets policyUpdateRequired, which makes onActivityResult finish this
					// screen and makes runInitialSync report an error instead of syncing.
					EASSync.iMenuCounter += 1;
					ScheduleManager.monthSet = false;
					PolicyHandler.policyUpdateRequired = true;
					this.unregisterReceiver(this.screenStateReceiver);
				} catch (Exception e) {
				}
				break;
		}
		// The key event still goes to the default handling after the flags are set.
		return super.onKeyDown(keyCode, event);
	}
	@Override
	protected void onPause() {
		super.onPause();
		// Stored for onDestroy, which decides from it whether to reset monthSet.
		finishing = isFinishing();
		paused = true;
		EASSync.flgOnPause = true;

		Calendar cal = GregorianCalendar.getInstance();
		cal.setTime(cal.getTime());
		this.pauseTime = cal.getTimeInMillis();
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerReceiver(remoteWipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
		// Unregistering first keeps repeated onResume calls from stacking registrations; the
		// receiver is then registered for screen-on and screen-off separately.
		try { unregisterReceiver(screenStateReceiver); } catch (Exception e) { }
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenStateReceiver, filter);
		filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenStateReceiver, filter);

		// The PIN check runs only after a pause recorded by onPause, and the flag is cleared so a
		// second resume does not repeat it.
		if(EASSync.flgOnPause) {
			EASSync.flgOnPause = false;
			long thresholdTime = 0;
			AccountDatabase ad = new AccountDatabase(this);
			try{

				final String account = "DB_EAS_ACCOUNT"+HashUtil.keyHash();
				Cursor cursor = ad.queryAccountTable(account);
				cursor.moveToFirst();

				String lastLogin = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));
				int rememberPin = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));
				int inactiveTimeout = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
				String serverVersion = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));

				// A positive inactivity timeout counts minutes when SERVER_TYPE is "2.5" and
				// seconds otherwise, so 5 gives 300000 ms or 5000 ms; with no timeout,
				// remember-PIN values 1, 3 or 5 count minutes, so 3 gives 180000 ms.
				if(inactiveTimeout>0) {
					if("2.5".equals(serverVersion))
						thresholdTime = inactiveTimeout*60*1000;
					else
						thresholdTime = inactiveTimeout*1000;
				}
				else if(rememberPin==1||rememberPin==3||rememberPin==5)
					thresholdTime = rememberPin*60*1000;

				cursor.close();

				Calendar cal = GregorianCalendar.getInstance();
				cal.setTime(cal.getTime());

				long lapsedTime = cal.getTimeInMillis()-this.pauseTime;

				// On this path the PIN is asked for when a positive timeout has elapsed, or when
				// the timeout is -1 and the remember-PIN period has elapsed.
				if (pinCheckPending) {
					pinCheckPending = false;
					if ((inactiveTimeout>0&&lapsedTime>=thresholdTime)||
							(inactiveTimeout==-1&&lapsedTime>=thresholdTime&&(rememberPin==1||rememberPin==3||rememberPin==5))) {
						// Before the PIN screen opens, a deviceWipe of -1 becomes 3, and
						// passwordExpiration is set to 1.
						EASSync.flgPinEntry = true;
						if(EASSync.deviceWipe==-1)
							EASSync.deviceWipe = 3;

						EASSync.passwordExpiration = 1;
						final Intent pausePinEntry = new Intent(this,PausePinEntry.class);
						startActivityForResult(pausePinEntry, 25);
					}
				}
				else if (rememberPin == 0||(rememberPin == 24&&!lastLogin.equals(String.valueOf(cal.get(Calendar.DATE))))||(lapsedTime>=thresholdTime&&(rememberPin==1||rememberPin==3||rememberPin==5))) {
					EASSync.flgPinEntry = true;
					if(EASSync.deviceWipe==-1)
						EASSync.deviceWipe = 3;

					EASSync.passwordExpiration = 1;
					final Intent pausePinEntry = new Intent(this,PausePinEntry.class);
					startActivityForResult(pausePinEntry, 25);
				}
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				ad.close();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		try {
			// The receiver may not be registered if onResume never ran, so the error is ignored.
			unregisterReceiver(remoteWipeReceiver);
		} catch (Exception e) {
		}
	}
}
