/*
 * Shows and saves the email sync window and the save-sent-items option for the account whose
 * tables are picked by HashUtil.keyHash(). onCreate loads the account row and any settings row,
 * checks the radio button that matches the stored code (1 to 5 maps to case 0 to 4) and wires the
 * listeners. saveSettings either writes the choice or, when an existing row's window changed,
 * opens a confirmation dialog and sets resyncPending. startSync opens ProgressView under request
 * code 9 and starts a background thread, and onActivityResult handles that code and the PIN
 * screen's code 25. onPause and onResume share pausedAt and EASSync.flgOnPause to decide when
 * PausePinEntry is shown.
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
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.sync2.FolderSyncStore;
import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.exception.EasException;
import com.galmeren.eas.mobile.provider.AttachmentProvider;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

import java.io.File;
import java.util.Calendar;

public class EmailPreferences extends Activity {
	/**
	 * Selected window code from 1 (one-day button) to 5 (month button), as set by saveSettings; 2
	 * until the user saves.
	 */
	int syncWindow = 2;
	/**
	 * Window code read from the settings row in onCreate, or 0 when no row exists; saveSettings
	 * compares it with syncWindow to decide whether to prompt for a resync.
	 */
	int savedWindow =0;
	/**
	 * 1 when the sent-items checkbox is checked at save time, else 0; written to
	 * SAVE_SENT_MESSAGES.
	 */
	int saveSentFlag = 0;
	/**
	 * Set to the newest instance in onCreate; the static helpers use it for databases and dialogs,
	 * so they must run after onCreate.
	 */
	static Context context;
	/**
	 * Filled together with hasError when resync catches an EasException, and read in
	 * onActivityResult for request code 9.
	 */
	String errorMessage= "";
	boolean hasError = false;
	/**
	 * Set when saveSettings shows the resync confirmation dialog.
	 */
	static boolean resyncPending = false;
	/**
	 * When true, resync runs SyncRunner.syncSettings once before the mail sync; onActivityResult
	 * sets it before retrying after a provisioning or sync-not-enabled error.
	 */
	boolean setupPending = false;
	Account account = null;
	Application application;
	/**
	 * Starting checkbox state: true unless the stored SAVE_SENT_MESSAGES is "0" or the account
	 * type is 14 or 16; saveSettings writes the row only when the box differs from it.
	 */
	boolean saveSentChecked = true;
	/**
	 * Time in milliseconds of the last onPause, used by onResume to measure how long the screen
	 * was away.
	 */
	long pausedAt = 0;
	/**
	 * When true, onResume applies only the inactivity-timeout rule, once, and clears the flag.
	 */
	boolean checkPending = false;
	BroadcastReceiver screenReceiver = new EmailScreenReceiver(this);
	BroadcastReceiver wipeReceiver = new EmailPreferencesFinishReceiver(this);
	/**
	 * Passed to every SyncRunner call in resync.
	 */
	Handler handler = new ProgressRelayHandler(this);
	
	/**
	 * Built on the static context; the OK button runs a FinishOnFlagListener for this activity.
	 */
	private void showError(String msg) {
		new AlertDialog.Builder(context).setTitle(getString(R.string.title_email_sync))
		.setIcon(android.R.drawable.ic_dialog_alert).setMessage(msg)
		.setPositiveButton(android.R.string.ok, new FinishOnFlagListener(this))
		.create().show();
	}
	
	/**
	 * Clears the static caches PingService.accounts, ContactLoader.contacts and
	 * CalendarCache.cache, then opens ProgressView under code 9; resync closes it through
	 * finishActivity(9), which brings control to onActivityResult.
	 */
	final void startSync() {
		PingService.accounts = null;
		ContactLoader.contacts = null;
		CalendarCache.cache = null;
		EASSync.flgRestoring = false;
		Intent intent = new Intent(this, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", getString(R.string.alert_synchronizing));
		startActivityForResult(intent, 9);
		new ResetStatusThread(this).start();
	}

	// Stores the selected sync window and sent-items option; asks before a resync when the window changed
	static void saveSettings(EmailPreferences preferences) {
		AccountDatabase aDB = new AccountDatabase(context);
		try {
			// COLLECTION is read first: when a row exists and lacks EMAIL, only a warning is shown
			// and nothing is saved; when no row exists, hasRow is false and saving goes on.
			Cursor c = aDB.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
			boolean hasRow = c.moveToFirst();
			String collection = hasRow ? c.getString(c.getColumnIndexOrThrow("COLLECTION")) : null;
			c.close();
			if (hasRow && collection.indexOf("EMAIL") == -1) {
				new AlertDialog.Builder(context).setTitle(preferences.getString(R.string.title_preferences))
				.setMessage(R.string.warning_email_preferences).setPositiveButton(android.R.string.ok, null)
				.create().show();
				return;
			}
			RadioButton rdbtnEmPrefoneDay = (RadioButton)preferences.findViewById(R.id.RadiobtnEmPrefoneDay);
			RadioButton rdbtnEmPrefthreeDays = (RadioButton)preferences.findViewById(R.id.RadiobtnEmPrefthreeDays);
			RadioButton rdbtnEmPrefWeek = (RadioButton)preferences.findViewById(R.id.RadiobtnEmPrefWeek);
			RadioButton rdbtnEmPref2Weeks = (RadioButton)preferences.findViewById(R.id.RadiobtnEmPref2Weeks);
			RadioButton rdbtnEmPrefmonth = (RadioButton)preferences.findViewById(R.id.RadiobtnEmPrefmonth);
			// If no button is checked, syncWindow keeps its previous value.
			if (rdbtnEmPrefoneDay.isChecked()) preferences.syncWindow = 1;
			else if (rdbtnEmPrefthreeDays.isChecked()) preferences.syncWindow = 2;
			else if (rdbtnEmPrefWeek.isChecked()) preferences.syncWindow = 3;
			else if (rdbtnEmPref2Weeks.isChecked()) preferences.syncWindow = 4;
			else if (rdbtnEmPrefmonth.isChecked()) preferences.syncWindow = 5;
			CheckBox cbSaveSent = (CheckBox)preferences.findViewById(R.id.CheckBoxSentMails);
			if (cbSaveSent.isChecked()) preferences.saveSentFlag = 1;
			else preferences.saveSentFlag = 0;
			// Both the insert and the update write all three fields, so the EMAIL column always
			// gets HashUtil.key.
			String[] valueList = new String[3];
			String[] fieldList = { "EMAIL_FILTERS", "SAVE_SENT_MESSAGES", "EMAIL" };
			valueList[0] = "" + preferences.syncWindow;
			valueList[1] = "" + preferences.saveSentFlag;
			valueList[2] = HashUtil.key;
			// With no settings row yet, the choice is inserted at once with no resync prompt.
			if (aDB.countTableRows("DB_EAS_SETTINGS" + HashUtil.keyHash()) == 0) {
				aDB.insertRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), fieldList, valueList);
			} else {
				// On an existing row a changed window is not written here: the dialog's yes button
				// runs ResetNotificationsListener and the activity stays open. E.g. savedWindow 2
				// and the week button give syncWindow 3, so the prompt appears.
				if (preferences.savedWindow != preferences.syncWindow) {
					String msg = preferences.getString(R.string.alert_pref_modified_resync);
					resyncPending = true;
					new AlertDialog.Builder(context).setTitle(preferences.getString(R.string.title_email_sync))
					.setIcon(android.R.drawable.ic_dialog_alert).setMessage(msg)
					.setPositiveButton(android.R.string.yes, new ResetNotificationsListener(preferences))
					.setNegativeButton(android.R.string.no, new NoopDialogListener(preferences)).create().show();
					return;
				}
				// With the window unchanged, the row is updated only when the sent-items box
				// changed; otherwise nothing is written and the activity still finishes with
				// RESULT_OK.
				if (cbSaveSent.isChecked() != preferences.saveSentChecked) {
					aDB.updateRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), fieldList, valueList);
				}
			}
			preferences.setResult(RESULT_OK, null);
			preferences.finish();
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			aDB.close();
		}
	}

	// Clears the local mail store and synchronizes the inbox again with the new settings
	static void resync(EmailPreferences preferences) {
		AccountDatabase aDB = new AccountDatabase(context);
		MailDatabase2 mailDB = new MailDatabase2(context);
		// The partial wake lock keeps the CPU running through the network and database work; each
		// path releases it, and finally releases it again only if it is still held.
		PowerManager.WakeLock wakeLock = ((PowerManager) preferences.getSystemService(Context.POWER_SERVICE))
		.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		try {
			wakeLock.acquire();
			// The flag is consumed before the settings sync, so a later resync does not repeat it.
			if (preferences.setupPending) {
				preferences.setupPending = false;
				SyncRunner.getInstanceForKey(preferences.application, preferences.account.getEmail());
				SyncRunner.syncSettings(preferences.account, preferences.handler);
			}
			// If PolicyHandler.policyUpdateRequired is set, only the progress screen is closed and
			// no local mail is touched.
			if (PolicyHandler.policyUpdateRequired) {
				preferences.finishActivity(9);
				wakeLock.release();
			} else {
				MailBatch request = new MailBatch();
				request.setHint("Inbox");
				SyncRunner.getInstanceForKey(preferences.application, preferences.account.getEmail());
				// This first Inbox sync runs before anything is cleared, so an EasException here
				// leaves the local tables as they were.
				SyncRunner.syncEmail(preferences.account, "Inbox", request.getTitle(), preferences.handler);
				// Empties the email, read-status and deleted-items tables for this account.
				mailDB.clearTable("DB_EAS_EMAIL" + HashUtil.keyHash());
				mailDB.clearTable("DB_EAS_READSTATUS" + HashUtil.keyHash());
				mailDB.clearTable("DB_EAS_DELETEDITEMS" + HashUtil.keyHash());
				// Deletes each file under the attachment database path; listFiles returns null
				// when that path is not a readable directory, and then nothing is deleted.
				File[] files = context.getDatabasePath("Attachment.db_att").listFiles();
				if (files != null) {
					for (File file : files) {
						file.delete();
					}
				}
				AttachmentProvider.clearCache();
				// Only the window and sent flag are updated; COLLECTION and EMAIL keep their
				// values.
				String[] valueList = new String[2];
				String[] fieldList = { "EMAIL_FILTERS", "SAVE_SENT_MESSAGES" };
				valueList[0] = "" + preferences.syncWindow;
				valueList[1] = "" + preferences.saveSentFlag;
				aDB.updateRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), fieldList, valueList);
				// Under the ActiveSync protocol a sync key of "0" asks the server to start the
				// folder's sync over, so the next Inbox sync is an initial one.
				FolderSyncStore.getInstance().updateSyncKey(context, "Inbox", "0", HashUtil.key, null);
				// SyncManager.syncEnabled is false for this key during the second sync and set
				// back to true after it.
				HashUtil.map.put(HashUtil.key, Boolean.TRUE);
				com.galmeren.eas.sync.SyncManager.syncEnabled.put(HashUtil.key, Boolean.FALSE);
				SyncRunner.getInstance(preferences.application);
				// The second Inbox sync runs after the reset sync key has been stored.
				SyncRunner.syncEmail(preferences.account, "Inbox", request.getTitle(), preferences.handler);
				preferences.finishActivity(9);
				wakeLock.release();
				com.galmeren.eas.sync.SyncManager.syncEnabled.put(HashUtil.key, Boolean.TRUE);
				HashUtil.map.put(HashUtil.key, Boolean.TRUE);
				// PingService is started with START_SYNC and the account key both here on success
				// and below on EasException.
				Intent intent = new Intent(context, PingService.class);
				intent.setAction("START_SYNC");
				intent.putExtra("EMAIL", HashUtil.key);
				context.startService(intent);
			}
		} catch(EasException ex) {
			preferences.hasError = true;
			preferences.errorMessage = ex.getMessage();
			preferences.finishActivity(9);
			wakeLock.release();
			Intent intent = new Intent(context, PingService.class);
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", HashUtil.key);
			context.startService(intent);
		} finally {
			if (wakeLock.isHeld()) wakeLock.release();
			aDB.close();
			mailDB.close();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Used only to store the error text; closed in finally.
		SyncKeyStore db = new SyncKeyStore(context);
		try {
			EASSync.flgOnPause = false;
			// A pending policy update closes this screen whatever the request code.
			if (PolicyHandler.policyUpdateRequired == true) {
				try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
				finish(); return;
			}
			switch(requestCode) {
			case 25:
				if (PolicyHandler.policyUpdateRequired == true) {
					try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
					finish();
				}
				break;
			// Code 9 returns from the ProgressView opened by startSync.
			case 9:
				if (hasError == true) {
					hasError = false;
					// These two messages lead to a retry: setupPending makes resync sync settings
					// first, and for the provisioning message the stored policy is blanked before
					// startSync runs again.
					if (errorMessage.equals("Device Provisioning required") || errorMessage.equals("Synchronization not enabled")) {
						if (PolicyHandler.policyUpdateRequired == false) setupPending = true;
						if (errorMessage.equals("Device Provisioning required")) account.setPolicy("");
						startSync(); return;
					}
					// Any other error re-enables sync, sets this key to false in HashUtil.map,
					// stores the message in the Inbox row's ERROR field and shows it.
					com.galmeren.eas.sync.SyncManager.syncEnabled.put(HashUtil.key, true);
					HashUtil.map.put(HashUtil.key, false);
					String[] tables2 = new String[1]; String[] values2 = new String[1];
					tables2[0] = "ERROR"; values2[0] = errorMessage;
					db.updateSyncKeysByName("Inbox", tables2, values2, HashUtil.key);
					showError(errorMessage);
				} else if (PolicyHandler.policyUpdateRequired == true) {
					try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
					showError("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				} else {
					// Success: AccountSaveSuccess.active is set unless a restore is in progress,
					// and the caller gets RESULT_OK.
					if (EASSync.flgRestoring == false) AccountSaveSuccess.active = true;
					setResult(RESULT_OK, null);
					finish();
				}
				break;
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
			db = null;
		}
	}

	/**
	 * Makes COLLECTION include EMAIL: a lone CONTACT or CALENDAR gets EMAIL in front, and any two
	 * entries become all three. E.g. "CONTACT" becomes "EMAIL,CONTACT" and "EMAIL,CALENDAR"
	 * becomes "EMAIL,CONTACT,CALENDAR"; an empty split result, as from ",", becomes "EMAIL"; other
	 * values are written back unchanged. With no settings row, getString throws and the error is
	 * only logged.
	 */
	static void normalizeCollections() {
		AccountDatabase aDB = new AccountDatabase(context);
		try {
            Cursor c = aDB.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
            c.moveToFirst();
            String collection = c.getString(c.getColumnIndexOrThrow("COLLECTION"));
	        c.close();
        	String[] collections = collection.split(",");
        	if (collections.length == 0) collection = "EMAIL";
        	else if (collections.length == 1) {
        		if (collections[0].equals("CONTACT")) collection = "EMAIL,CONTACT";
        		else if (collections[0].equals("CALENDAR")) collection = "EMAIL,CALENDAR";
        	} else if (collections.length == 2) collection = "EMAIL,CONTACT,CALENDAR"; 
			String[] fieldList = { "COLLECTION" };
			String[] valueList = { collection };
			aDB.updateRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), fieldList, valueList);
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			aDB.close();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		RadioButton rdbtnEmPrefoneDay;
		RadioButton rdbtnEmPrefthreeDays;
		RadioButton rdbtnEmPrefWeek;
		RadioButton rdbtnEmPref2Weeks;
		RadioButton rdbtnEmPrefmonth;
		Cursor c;

		super.onCreate(savedInstanceState);
		EASSync.flgOnPause = false;
		// Must be set before any static helper in this class runs.
		context = this;
		account = new Account();
		application = getApplication();
		CheckBox cbSaveSent;
		// requestFeature has to come before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.email_preferences);
        AccountDatabase aDB = new AccountDatabase(context);
        try
        {
        	// moveToFirst is not checked, so an empty account table throws; the error is only
        	// logged and the screen gets no listeners.
        	c = aDB.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
            c.moveToFirst();

            account.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
			account.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
			account.setUsername(c.getString(c.getColumnIndexOrThrow("USERNAME")));
			account.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
			account.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));
			account.setServerType(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));
			account.setIgnoreSsl(c.getShort(c.getColumnIndexOrThrow("IGNORE_SSL")));
			account.setSignature(c.getString(c.getColumnIndexOrThrow("SIGNATURE")));
			account.setPolicy(c.getString(c.getColumnIndexOrThrow("POLICY")));
			account.setEmail(c.getString(c.getColumnIndexOrThrow("EMAIL")));
			account.setPin(c.getString(c.getColumnIndexOrThrow("PIN")));
			account.setConfirmPin(c.getString(c.getColumnIndexOrThrow("CONFIRM_PIN")));
			// When the table has no CONTACT_NATIVE column, getColumnIndexOrThrow throws
			// IllegalArgumentException and the value is left unset.
			try { account.setContactNative(c.getInt(c.getColumnIndexOrThrow("CONTACT_NATIVE"))); }
			catch(IllegalArgumentException e) { }
			account.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			c.close();

			// Code 2 is used when no settings row exists.
			int selectedWindow = 2;
	        if(aDB.countTableRows("DB_EAS_SETTINGS"+HashUtil.keyHash())>0)
	            {
	             c = aDB.queryTable("DB_EAS_SETTINGS"+HashUtil.keyHash());
	             c.moveToFirst();
	             String saveSentMessages = c.getString(c.getColumnIndexOrThrow("SAVE_SENT_MESSAGES"));
	             String filterValue = c.getString(c.getColumnIndexOrThrow("EMAIL_FILTERS"));
	             c.close();
	            if(saveSentMessages.equals("0"))
	              {
	                  saveSentChecked = false;
	              }
	            // Stored EMAIL_FILTERS is 1-based: e.g. "3" gives savedWindow 3 and, after the
	            // decrement below, case 2, the week button.
	            int tmp = Integer.parseInt(filterValue);
	            savedWindow = tmp;
	            selectedWindow = tmp;
	        }
	        selectedWindow--;
	        cbSaveSent = (CheckBox)findViewById(R.id.CheckBoxSentMails);
	        // Account types 14 and 16 hide the save-sent option and force it unchecked.
	        if ((account.getAccountType() == 14) || (account.getAccountType() == 16)) {
	      	  saveSentChecked = false;
	      	  cbSaveSent.setVisibility(View.GONE);
	      	  findViewById(R.id.txtSaveinSentItems).setVisibility(View.GONE);
	        }
	      	cbSaveSent.setChecked(saveSentChecked);
	      	// A code outside 1 to 5 checks no button.
	      	switch(selectedWindow)
	      	  {
	      	     case 0 :
	      	          rdbtnEmPrefoneDay=(RadioButton)findViewById(R.id.RadiobtnEmPrefoneDay);
	      	          rdbtnEmPrefoneDay.setSelected(true);
	      	          rdbtnEmPrefoneDay.setChecked(true);
	      	          break;
	      	      case 1 :
	      	          rdbtnEmPrefthreeDays=(RadioButton)findViewById(R.id.RadiobtnEmPrefthreeDays);
	      	          rdbtnEmPrefthreeDays.setSelected(true);
	      	          rdbtnEmPrefthreeDays.setChecked(true);
	      	          break;
	      	      case 2 :
	      	          rdbtnEmPrefWeek=(RadioButton)findViewById(R.id.RadiobtnEmPrefWeek);
	      	          rdbtnEmPrefWeek.setSelected(true);
	      	          rdbtnEmPrefWeek.setChecked(true);
	      	          break;
	      	      case 3 :
	      	          rdbtnEmPref2Weeks=(RadioButton)findViewById(R.id.RadiobtnEmPref2Weeks);
	      	          rdbtnEmPref2Weeks.setSelected(true);
	      	          rdbtnEmPref2Weeks.setChecked(true);
	      	          break;
	      	      case 4 :
	      	          rdbtnEmPrefmonth=(RadioButton)findViewById(R.id.RadiobtnEmPrefmonth);
	              	  rdbtnEmPrefmonth.setSelected(true);
	      	          rdbtnEmPrefmonth.setChecked(true);
	      	          break;
	      	      default:
	              	  break;

	       }
        // Each radio listener is given its own button first and the other four after it.
        Button setButton = (Button)findViewById(R.id.btnEmPrefSet);
        setButton.setOnClickListener(new EmailPreferencesCancelListener(this));
        Button cancelButton = (Button)findViewById(R.id.btnEmPrefCancel);
        cancelButton.setOnClickListener(new CancelResultListener2(this));
	    cbSaveSent.setOnClickListener(new CheckBoxFocusListener(this, cbSaveSent));
	    rdbtnEmPrefoneDay=(RadioButton)findViewById(R.id.RadiobtnEmPrefoneDay);
	    rdbtnEmPrefthreeDays=(RadioButton)findViewById(R.id.RadiobtnEmPrefthreeDays);
	    rdbtnEmPrefWeek=(RadioButton)findViewById(R.id.RadiobtnEmPrefWeek);
	    rdbtnEmPref2Weeks=(RadioButton)findViewById(R.id.RadiobtnEmPref2Weeks);
	    rdbtnEmPrefmonth=(RadioButton)findViewById(R.id.RadiobtnEmPrefmonth);
	    rdbtnEmPrefoneDay.setOnClickListener(new RadioGroupFirstListener(this, rdbtnEmPrefoneDay,rdbtnEmPrefthreeDays, rdbtnEmPrefWeek, rdbtnEmPref2Weeks,rdbtnEmPrefmonth));
	    rdbtnEmPrefthreeDays.setOnClickListener(new RadioGroupSecondListener(this, rdbtnEmPrefthreeDays,rdbtnEmPrefoneDay, rdbtnEmPrefWeek, rdbtnEmPref2Weeks,rdbtnEmPrefmonth));
	    rdbtnEmPrefWeek.setOnClickListener(new RadioGroupThirdListener(this, rdbtnEmPrefWeek,rdbtnEmPrefoneDay,rdbtnEmPrefthreeDays, rdbtnEmPref2Weeks,rdbtnEmPrefmonth));
	    rdbtnEmPref2Weeks.setOnClickListener(new RadioGroupFirstListener(this, rdbtnEmPref2Weeks,rdbtnEmPrefoneDay,rdbtnEmPrefthreeDays, rdbtnEmPrefWeek,rdbtnEmPrefmonth));
	    rdbtnEmPrefmonth.setOnClickListener(new RadioGroupFirstListener(this, rdbtnEmPrefmonth,rdbtnEmPrefoneDay,rdbtnEmPrefthreeDays, rdbtnEmPrefWeek,rdbtnEmPref2Weeks));
         }
        catch(Exception e) {
         	e.printStackTrace();
         }
         finally{
         aDB.close();
         aDB = null;
         }

    }
    
    @Override
    protected void onDestroy() {
    	// finishing comes from onPause; ScheduleManager.monthSet is cleared only when the activity
    	// was not finishing at pause time.
    	if (finishing == false) ScheduleManager.monthSet = false;
    	// unregisterReceiver throws when the receiver is not registered, so the empty catch lets
    	// it be called more than once.
    	try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
    	super.onDestroy();
    }

    /**
     * Value of isFinishing() captured in onPause and read in onDestroy.
     */
    private boolean finishing;
    
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent msg) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
        	try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
        	break;
        }
        return super.onKeyDown(keyCode, msg);
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	// Read here because onDestroy needs it.
    	finishing = isFinishing();
    	EASSync.flgOnPause = true;
		// pausedAt is the current time; setTime with the calendar's own time leaves it unchanged.
		Calendar cal = Calendar.getInstance();
		cal.setTime(cal.getTime());
		pausedAt = cal.getTimeInMillis();
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	// Registered on each resume and unregistered in onStop.
    	registerReceiver(wipeReceiver, new IntentFilter("com.galmeren.eas.remotewipe"));
    	// Unregistering first keeps the receiver from being added twice; it is then registered
    	// once for SCREEN_ON and once for SCREEN_OFF.
    	try { unregisterReceiver(screenReceiver); } catch(Exception e) { }
        IntentFilter localIntentFilter1 = new IntentFilter("android.intent.action.SCREEN_ON");
    	registerReceiver(screenReceiver, localIntentFilter1);
        IntentFilter localIntentFilter2 = new IntentFilter("android.intent.action.SCREEN_OFF");
    	registerReceiver(screenReceiver, localIntentFilter2);
		// The PIN check runs only if onPause ran since the last check; onCreate and
		// onActivityResult clear the flag, so their paths skip it.
		if (EASSync.flgOnPause == false) return;
		EASSync.flgOnPause = false;
		AccountDatabase aDB = new AccountDatabase(context);
		try {
	    	Cursor c = aDB.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
	    	c.moveToFirst();
			String lastLogin = c.getString(c.getColumnIndexOrThrow("LAST_LOGIN"));
			int rememberPin = c.getInt(c.getColumnIndexOrThrow("REMEMBER_PIN"));
			int inActiveTime = c.getInt(c.getColumnIndexOrThrow("INACTIVE_TIME"));
			long timeout = 0;
			String serverType = c.getString(c.getColumnIndexOrThrow("SERVER_TYPE"));
			// Timeout in milliseconds: INACTIVE_TIME counts minutes for server type "2.5" and
			// seconds otherwise; without it, REMEMBER_PIN 1, 3 or 5 counts minutes. E.g.
			// INACTIVE_TIME 300 on another server type gives 300000 ms, and REMEMBER_PIN 3 gives
			// 180000 ms.
			if (inActiveTime > 0) {
				if ("2.5".equals(serverType)) timeout = inActiveTime*60*1000;
				else timeout = inActiveTime*1000;
			} else if (rememberPin == 1 || rememberPin == 3 || rememberPin == 5) timeout = rememberPin*60*1000;
	    	c.close();
	   		Calendar cal = Calendar.getInstance();
	   		long duration = cal.getTimeInMillis() - pausedAt;
			if (checkPending == true) {
				checkPending = false;
				if (inActiveTime > 0 && duration >= timeout || inActiveTime == -1 && duration >= timeout && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5)) {
					EASSync.flgPinEntry = true;
	       			// deviceWipe is set to 3 only when it is still -1.
	       			if (EASSync.deviceWipe == -1) EASSync.deviceWipe = 3;
	       			EASSync.passwordExpiration = 1;
	       			startActivityForResult(new Intent(this, PausePinEntry.class), 25);
				}
			} else {
		    	// Otherwise the PIN is asked when REMEMBER_PIN is 0, when it is 24 and LAST_LOGIN
		    	// is not today's day of month, or when a 1, 3 or 5 minute period has passed. E.g.
		    	// REMEMBER_PIN 5 and a six-minute pause (360000 ms, at least 300000) open
		    	// PausePinEntry under code 25.
		    	if ((rememberPin == 0) || ((rememberPin == 24) && !lastLogin.equals(String.valueOf(cal.get(Calendar.DAY_OF_MONTH)))) || (duration >= timeout && (rememberPin == 1 || rememberPin == 3 || rememberPin == 5))) {
					EASSync.flgPinEntry = true;
		       		if (EASSync.deviceWipe == -1) EASSync.deviceWipe = 3;
		       		EASSync.passwordExpiration = 1;
		       		startActivityForResult(new Intent(this, PausePinEntry.class), 25);
		    	}
			}
		} catch(Exception e) {
			e.printStackTrace();
		} finally {
			aDB.close();
			aDB = null;
	    }
    }
    
    @Override
    protected void onStop() {
    	super.onStop();
    	// Pairs with the registration in onResume; the empty catch covers a receiver that is not
    	// registered.
    	try { unregisterReceiver(wipeReceiver); } catch(Exception e) { }
    }
    
}
