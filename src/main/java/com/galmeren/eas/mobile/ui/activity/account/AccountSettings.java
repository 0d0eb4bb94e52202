/*
 * Runs the screen where an Exchange ActiveSync account is created or edited, then checks it
 * against the server and stores it. onCreate reads the ACTION and account-type extras. It then
 * either loads the stored account row, decrypting the password and keeping a snapshot of the
 * loaded values, or prepares a form tailored to the account type, and wires the listeners. Entered
 * text flows through validateInput and checkEmailAddress into the shared account object. The
 * static helpers take the activity as a parameter and do the follow-up work: they write the
 * settings tables, enqueue a SyncCommand on the worker for the account's e-mail, store the
 * encrypted password and start PingService. A progress screen opened with request code 33 is
 * closed with finishActivity(33). The static HashUtil.key selects the per-account tables through
 * keyHash(), and onPause/onResume use EASSync flags to time how long the user was away and may
 * demand a PIN.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.PolicyValues;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.exception.EasException;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.email.provider.StringCipher;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.ProviderList;
import com.galmeren.eas.mobile.ui.activity.R;

import java.util.Calendar;

public class AccountSettings extends Activity {
	
	/**
	 * Default sync choices, replaced by the extras returned for request code 0 in onActivityResult
	 * and read by saveSyncSettings and buildSyncBundle. The variant without TASKS is used for
	 * account types 14, 15 and 16.
	 */
	String syncCollections = "EMAIL,CONTACT,CALENDAR,TASKS";
	String syncCollectionsNoTasks = "EMAIL,CONTACT,CALENDAR";
	String directPush = "1";
	String periodicSync = "0";
	String mailSettings = "2";
	
	/**
	 * Overwritten in onCreate from the ACTION extra. A value of 5 with at least one stored account
	 * loads the stored account, locks the e-mail field and skips the address check in
	 * validateInput. Values 6 and 31 hide the signature widgets.
	 */
	int action = 5;

	// To Store Account Property , Initialization
	Account account = new Account();
	/**
	 * Row count of the current account table, read in onCreate. When it is zero, the load path,
	 * the e-mail lock and the pause/PIN timing in onPause/onResume are all skipped.
	 */
	int accountCount = 0;
	/**
	 * server, ssl, username, domain and email are a snapshot of the stored row taken in onCreate.
	 * saveAccountChanges compares them with the edited account to detect a connection change that
	 * needs a reset.
	 */
	String server = "";
	int ssl = 0;
	String username = "";
	String domain = "";
	String email = "";
	String savedSignature = "";
	/**
	 * Stores the signature entered in the account setup panel.
	 */
	private String signatureText = "";
	/**
	 * Decrypted stored password. saveAccountChanges compares it with the entered password to
	 * decide whether the new password must be validated first.
	 */
	String oldPassword = "";

	/**
	 * Holds the partial wake lock while validateAccount or validateHotmailAccount runs.
	 * validateAccount swaps it to null inside a block synchronized on the activity, so only one
	 * party releases it.
	 */
	PowerManager.WakeLock wakeLock;
	Application application ;
	Context context ;
	TextView settingsLabel;

	/**
	 * Wall-clock time of the last onPause, taken only when accounts exist. onResume subtracts it
	 * from the current time to get the time spent away.
	 */
	long pauseTimeMillis = 0;
	/**
	 * Selects which of the two PIN rules onResume applies, and is reset to false before that rule
	 * runs. Shown code only ever sets it false.
	 */
	boolean pendingPinCheck = false;

	/**
	 * Request code for the PIN screen launched by onResume's regular rule. On return the screen
	 * stays open unless a PROCESS_ERROR result is passed back.
	 */
	final int pinRequestCode = 10;
	// To Know the Type of Account , Initialization
	short accountType = -1;
	/**
	 * From the "provider" extra. When true, onCreate does not copy the account values into the
	 * text fields.
	 */
	boolean providerFlag = false;
	private final int pausePinRequestCode = 11;

	/**
	 * The receivers and handlers are built here rather than in onCreate. They are therefore
	 * non-null before onResume registers them and before any helper posts to syncHandler.
	 */
	public AccountSettings()
	{
		screenReceiver = new ScreenReceiver2(this);
		remoteWipeReceiver = new AccountSettingsSyncReceiver(this);
		validationHandler = new AccountSettingsProgressHandler(this);
		syncHandler = new AccountSettingsMessageHandler(this);
	}

	/**
	 * 	Validate all input fields. If data is valid then return true.
	 * @return boolean
	 * 		To specify that data entered by user is valid or not.
	 */
	final boolean validateInput()
	{
		// Copies every field into the account object before checking anything. Callers such as
		// saveAccountChanges rely on the account reflecting the form even when validation fails.
		boolean validationError = false;
		
		// Keeps the account's SSL value from before this pass; it is the snapshot from onCreate,
		// or the value left by the previous pass. saveAccountChanges compares it with the newly
		// read checkbox.
		ssl = account.getSsl();
		
		account.setServer(((EditText) findViewById(R.id.txtAccSetServer)).getText().toString().trim());
		
		if(((CheckBox)findViewById(R.id.chckBxAccSetSsl)).isChecked())
			account.setSsl(1);
		else
			account.setSsl(0);
		
		account.setUsername(((EditText) findViewById(R.id.txtAccSetUsername)).getText().toString().trim());
		account.setPassword(((EditText) findViewById(R.id.txtAccSetPassword)).getText().toString().trim());
		new StringBuilder().append("text pass    ").append(account.getPassword());
		
		account.setDomain(((EditText) findViewById(R.id.txtAccSetDomain)).getText().toString().trim());
		account.setEmail(((EditText) findViewById(R.id.txtAccSetEmailAdd)).getText().toString().trim());
		// For types 15 and 17, onCreate hides the e-mail field and relabels the username as the
		// e-mail address, so the username stands in for the address here.
		if(accountType == (short) 17||accountType == (short) 15){
			account.setEmail(account.getUsername());
		}
		// Server, username, password and e-mail are required; domain is not part of this test. A
		// value made only of spaces counts as empty because every value is trimmed.
		validationError = account.getServer().trim().length() == 0 || account.getUsername().trim().length() == 0 || account.getPassword().trim().length() == 0 || account.getEmail().trim().length() == 0 ;
		// Take over the signature when editing an account
		if(action == 5)
		{
			signatureText = ((EditText) findViewById(R.id.txtAccSetSignature)).getText().toString();
			new StringBuilder().append("mSignature   ").append(signatureText);
			account.setSignature(signatureText);
		} 
		
		if(validationError)
		{
			String errorMsg = getResources().getString(R.string.alert_no_information);
			showAlert(errorMsg);
			// Focus moves to the first empty field in form order, so the user lands on the field
			// the alert refers to.
			if(account.getServer().trim().length() == 0)
			{
				((EditText) findViewById(R.id.txtAccSetServer)).requestFocus();
			}
			else if(account.getUsername().trim().length() == 0)
			{
				((EditText) findViewById(R.id.txtAccSetUsername)).requestFocus();
			}
			else if(account.getPassword().trim().length() == 0)
			{
				((EditText) findViewById(R.id.txtAccSetPassword)).requestFocus();
			}
			else if(account.getDomain().trim().length() == 0)
			{
				((EditText) findViewById(R.id.txtAccSetDomain)).requestFocus();
			}
			else if(account.getEmail().trim().length() == 0)
			{
				((EditText) findViewById(R.id.txtAccSetEmailAdd)).requestFocus();
			}
		}
		else
		{
			// checking proper email id syntax
			boolean[] emailCheck = checkEmailAddress(account.getEmail().trim());
			// When editing (action 5) the address check is ignored. The account's own address is
			// already stored in DB_EAS_ACCOUNTSLIST and would otherwise report "already exists".
			if(!emailCheck[0] || action == 5)
			{
				validationError = false;
				
			}
			else 
			{
				validationError = true;
				if(emailCheck[1])
				{
					String errorMsg = getResources().getString(R.string.account_exist);//"Email address already exists";
					showAlert(errorMsg);
					((EditText) findViewById(R.id.txtAccSetEmailAdd)).requestFocus();
				
				}
				else
				{
					String errorMsg = getResources().getString(R.string.alert_NotValid_Email);
					showAlert(errorMsg);
					((EditText) findViewById(R.id.txtAccSetEmailAdd)).requestFocus();
				}
			} 
		}
		return !validationError;
	}  

	
	
	/**
	 * 	to check email address syntax
	 * @param emailaddress
	 * 		email address to validate
	 * @return boolean[]
	 * 		[0] true if the address is invalid or already used, [1] true if an account with it already exists
	 */
	private boolean[] checkEmailAddress(String emailaddress)
	{
		boolean emailEntryError[] ={false,false};	 
		// bPos is the first '.' anywhere in the address, including the part before '@'. That is
		// why "first.last@host" is judged by the dot in the local part.
		int aPos = emailaddress.trim().indexOf("@");
		int bPos = emailaddress.trim().indexOf(".");
		int cPos = emailaddress.trim().indexOf("@");
		int counter = 0;
		do
		{
			counter++;
			cPos = emailaddress.trim().indexOf("@", cPos+1);
			
		}while(cPos != -1);
		if(emailaddress.length() == 0)
		{
			emailEntryError[0] = true;
		}
		else if ( counter>1)
		{
			emailEntryError[0] = true;
		}
		else if (aPos < 0 || bPos < 0 || aPos > 0 || bPos > 0 || bPos == 0)
		{ 
			// The condition above holds for every index value, so any nonempty address with at
			// most one '@' reaches this branch. A missing '@' (-1) or a leading '@' (0) fails
			// here.
			if ( aPos <= 0 ) 
			{
				emailEntryError[0] = true;
			} 
			else if (aPos > 0)
			{ 
				String myStrB = emailaddress.trim().substring(aPos + 1);
				if (myStrB.length() == 0)
				{
					emailEntryError[0] = true;
				} 
				else if (bPos < 0 || bPos == 0) 
				{ 
					emailEntryError[0] = true;
				} 
				else if (bPos > 0) 
				{
				
					String atConcat = emailaddress.trim();
					String dotConcat = atConcat.substring(bPos);		
					atConcat = atConcat.substring(aPos,atConcat.length());
					
					String withoutAtR = emailaddress.trim();
					withoutAtR = withoutAtR.substring(0, aPos+1);
					
					String dotConcat1 = atConcat.trim();				
					
					// Dot search after the '@'. For "first.last@host", atConcat is "@host" and
					// secondDot is -1, so the address is rejected even though a dot exists before
					// the '@'.
					int secondDot = atConcat.indexOf(".");				
	
					String lastCharacter = emailaddress.trim().substring(emailaddress.trim().lastIndexOf(".") + 1);
					
					int dotatConcatflag = withoutAtR.indexOf(".@");					
	
					int atdotConcatflag = dotConcat1.indexOf("@.");		
	
					int incorrectFormatflag = atConcat.trim().indexOf("..");				 	  		
	
					// The first dot is the last character, e.g. "ab@c." gives dotConcat ".", so
					// nothing follows it.
					if (dotConcat.length() == 1)
					{
						emailEntryError[0] = true;				
					}
					else if ((dotatConcatflag > 0) || (atdotConcatflag != -1))
					{
						emailEntryError[0] = true;
					}
					else if (lastCharacter.length() == 0) 
					{
						emailEntryError[0] = true;
					}
					else if (secondDot<0) 
					{
						emailEntryError[0] = true;
					}
					else if (incorrectFormatflag > 0) 
					{
						emailEntryError[0] = true;
					}
					else if (aPos > 0 && emailaddress.length() > 0) 
					{ 
						String prefixLeftvalidationConcat = emailaddress.substring(0, aPos);
						int posIncrctPrefix = prefixLeftvalidationConcat.indexOf("..");
						if (posIncrctPrefix > 0) 
						{
							emailEntryError[0] = true;						
						}
					}
				
				}
			}
		}
		// A syntactically valid address is checked against the stored accounts
		if(!emailEntryError[0])
		{
			// Looks the address up in the USERNAME column of the accounts list. A match sets both
			// flags, so an address that is already used also reads as invalid in [0]. A database
			// exception is swallowed and leaves [1] false.
			RecordDatabase db = new RecordDatabase(this);
		    try
		    {
		    	Cursor cursor = db.queryByColumnValue("DB_EAS_ACCOUNTSLIST", "USERNAME", emailaddress);
		        if(cursor.moveToFirst())
		        {
		        	emailEntryError[1] = true;
		        }
		        cursor.close();
		    }
		    catch(Exception e)
		    {
		    }
		    finally
		    {
		        db.close();
		    }
		    
			if(emailEntryError[1])
			{
				emailEntryError[0] = true;
			}
		}
		return emailEntryError;
	}

	/**
	 * Clears the input fields; the server, SSL, domain and signature fields are kept for Hotmail accounts.
	 */
	static void clearFields(AccountSettings settings)
	{
		((EditText) settings.findViewById(R.id.txtAccSetPassword)).setText("");
		((EditText) settings.findViewById(R.id.txtAccSetUsername)).setText("");
		((EditText) settings.findViewById(R.id.txtAccSetEmailAdd)).setText("");
		if(settings.accountType != 17)
		{
			((EditText) settings.findViewById(R.id.txtAccSetServer)).setText("");
			((CheckBox) settings.findViewById(R.id.chckBxAccSetSsl)).setChecked(false);
			((EditText) settings.findViewById(R.id.txtAccSetDomain)).setText("");
			((EditText) settings.findViewById(R.id.txtAccSetSignature)).setText("");
		}
	}

	/**
	 * Inserts or updates the sync settings row of the current account.
	 */
	static void saveSyncSettings(AccountSettings settings)
	{
		// Builds the settings row for the current key: one value per column, in column order.
		AccountDatabase db = new AccountDatabase(settings.context);
		try
		{
			String[] values = new String[10];
			String[] columns = { "COLLECTION", "DIRECT_PUSH", "PERIODIC_SYNC", "EMAIL_FILTERS", "SAVE_SENT_MESSAGES",
					"MAIL_ALERT_VIBRATE", "MAIL_ALERT_TONE", "EMAIL_ALERT_FILTERS", "REMINDERS", "EMAIL" };
			values[0] = settings.syncCollections;
			values[1] = "" + settings.directPush;
			values[2] = "" + settings.periodicSync;
			values[3] = "" + settings.mailSettings;
			values[4] = "1";
			// These account types have no task sync
			switch(settings.accountType)
			{
			// Types 14 and 16 drop TASKS and set SAVE_SENT_MESSAGES to "0".
			case 14:
			case 16:
				values[0] = settings.syncCollectionsNoTasks;
				values[4] = "0";
				break;
			// Type 15 drops TASKS but keeps SAVE_SENT_MESSAGES at "1".
			case 15:
				values[0] = settings.syncCollectionsNoTasks;
				break;
			default:
				break;
			}
			values[5] = "0";
			values[6] = "";
			values[7] = "";
			values[8] = "1";
			// The EMAIL column receives the current HashUtil.key, which runSyncAfterSave sets to
			// the account e-mail before calling this method.
			values[9] = HashUtil.key;
			// The table name depends on keyHash(), so HashUtil.key must already name the account.
			// An empty table gets an insert; otherwise the existing rows are updated.
			if(db.countTableRows("DB_EAS_SETTINGS" + HashUtil.keyHash()) == 0)
			{
				db.insertRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), columns, values);
			}
			else
			{
				db.updateRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), columns, values);
			}
			// Marks the Advanced screen's saved flag false after this write.
			Advanced.settingsSaved = false;
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			db.close();
		}
	}

	/**
	 * After a confirmed connection change the account is set up anew under its (new) address:
	 * the key follows the address, its tables are created and the sync settings row is written.
	 */
	static void runSyncAfterSave(AccountSettings settings)
	{
		// The key must change before addAccount and saveSyncSettings, because both address the
		// account's tables through it.
		HashUtil.key = settings.account.getEmail().trim();
		com.galmeren.eas.account.SyncManager.getInstance().addAccount(settings.context, HashUtil.key);
		saveSyncSettings(settings);
	}

	static void fetchVersionInfo(AccountSettings settings)
	{
		// Opens the progress screen under request code 33, which the worker path later closes with
		// finishActivity(33). Only then does it start the thread that fetches the version info.
		Intent intent = new Intent(settings, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", settings.getString(R.string.fetching_version_info));
		settings.startActivityForResult(intent, 33);
		new VersionInfoThread(settings).start();
	}

	/**
	 * Saves the changes made to an existing account. Changed connection data asks for a reset,
	 * a changed password is validated first, otherwise signature or domain are stored.
	 */
	static void saveAccountChanges(AccountSettings settings)
	{
		AccountDatabase db = new AccountDatabase(settings.context);
		try
		{
			boolean signatureUnchanged;
			try
			{
				new StringBuilder().append(" sOldPass: ").append(settings.oldPassword);
				new StringBuilder().append(" account.getPassword(): ").append(settings.account.getPassword());
				// validateInput both loads the form into the account and may show an alert. A
				// false result leaves all tables untouched.
				if(!settings.validateInput())
				{
					new StringBuilder().append(" account.getPassword(): ").append(settings.account.getPassword());
					return;
				}
				// Any change to server, SSL, username, domain or e-mail counts as a connection
				// change. Nothing is saved here; the user must confirm the reset dialog, and
				// Cancel leaves the stored account as it was.
				if(!settings.server.trim().equals(settings.account.getServer().trim()) || settings.ssl != settings.account.getSsl()
						|| !settings.username.equals(settings.account.getUsername()) || !settings.domain.equals(settings.account.getDomain())
						|| !settings.email.equals(settings.account.getEmail()))
				{
					// Types 14, 15 and 16 get a different reset warning from all other types.
					int messageId = settings.account.getAccountType() != 14 && settings.account.getAccountType() != 16 && settings.account.getAccountType() != 15
							? R.string.account_reset_alert : R.string.account_reset_alert_zim_lot;
					Button okButton = (Button) settings.findViewById(R.id.btnAccSetOk);
					if(okButton != null)
					{
						okButton.setClickable(true);
					}
					new AlertDialog.Builder(settings)
					.setTitle(R.string.title_account_setup)
					.setMessage(messageId)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new AccountResetConfirmListener(settings))
					.setNegativeButton(R.string.cancel_button, null)
					.create().show();
					return;
				}
				// A changed password is not written here. The progress screen (request 33) is
				// shown and AccountSettingsCleanupThread runs, and this method returns without
				// saving the signature or domain.
				if(settings.oldPassword != null && !settings.oldPassword.equals(settings.account.getPassword()))
				{
					new StringBuilder().append("sOldPass  == ").append(settings.oldPassword);
					new StringBuilder().append("spass  == ").append(settings.account.getPassword());
					Intent intent = new Intent(settings, ProgressView.class);
					intent.putExtra("PROGRESSBAR_LABEL", settings.getString(R.string.pass_validating_info));
					settings.startActivityForResult(intent, 33);
					new AccountSettingsCleanupThread(settings).start();
					return;
				}
				// Reached only when the connection data and password are unchanged; the next step
				// depends only on the signature.
				signatureUnchanged = settings.savedSignature.equals(settings.account.getSignature());
			}
			catch(Exception exception)
			{
				exception.printStackTrace();
				return;
			}
			// A changed signature is stored and confirmed with a dialog. Otherwise the domain is
			// rewritten and the screen closes with RESULT_OK.
			if(!signatureUnchanged)
			{
				try
				{
					String[] values = new String[1];
					String[] columns = { "SIGNATURE" };
					values[0] = settings.account.getSignature();
					db.updateRecord("DB_EAS_ACCOUNT" + HashUtil.keyHash(), columns, values);
					Button okButton = (Button) settings.findViewById(R.id.btnAccSetOk);
					if(okButton != null)
					{
						okButton.setClickable(true);
					}
					new AlertDialog.Builder(settings)
					.setTitle(R.string.title_account_setup)
					.setMessage(R.string.account_signature)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setPositiveButton(android.R.string.ok, new AccountSettingsOkListener(settings))
					.setOnKeyListener(new AccountSettingsKeyListener(settings))
					.create().show();
				}
				catch(Exception exception)
				{
				}
			}
			else
			{
				try
				{
					String[] values = new String[1];
					String[] columns = { "DOMAIN" };
					values[0] = settings.account.getDomain();
					// By this point the domain equals the snapshot, because a differing domain
					// took the reset branch above.
					db.updateRecord("DB_EAS_ACCOUNT" + HashUtil.keyHash(), columns, values);
					settings.setResult(Activity.RESULT_OK);
					settings.finish();
				}
				catch(Exception exception)
				{
				}
			}
		}
		finally
		{
			db.close();
		}
	}

	/**
	 * Validates the entered account with the server while holding a wake lock.
	 */
	static void validateAccount(AccountSettings settings)
	{
		// A partial wake lock keeps the CPU running while the request is built and handed to the
		// worker.
		settings.wakeLock = ((PowerManager) settings.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		settings.wakeLock.acquire();
		try
		{
			EASSync.flgRestoring = false;
			settings.account.setPolicyKey("");
			SyncCommand request = new SyncCommand();
			request.account = settings.account;
			request.replyHandler = settings.syncHandler;
			request.context = settings.application.getApplicationContext();
			request.appContext = settings.application;
			// Command choice: types other than 13 with an empty domain get command 144 if the
			// server is m.hotmail.com, and command 101 for any other server. Everything else gets
			// command 100.
			if(settings.account.getAccountType() != 13 && settings.account.getDomain().trim().length() == 0)
			{
				if(settings.account.getServer().equals("m.hotmail.com"))
				{
					// The m.hotmail.com server switches the account to type 17 with server version
					// 4 and provision flag 1, the same settings validateHotmailAccount applies.
					settings.account.setAccountType((short) 17);
					settings.account.setServerVersion(4);
					settings.account.setProvisionFlag(1);
					settings.account.setAccountType((short) 17);
					// Message 2 reaches syncHandler before the request is enqueued, so the handler
					// sees it before any reply from the worker.
					settings.syncHandler.sendEmptyMessage(2);
					request.command = 144;
				}
				else
				{
					settings.syncHandler.sendEmptyMessage(2);
					request.command = 101;
				}
			}
			else
			{
				request.command = 100;
				settings.syncHandler.sendEmptyMessage(2);
			}
			// Each e-mail address has its own worker, so requests for one account are queued
			// behind each other. Replies go to syncHandler through request.replyHandler.
			CommandWorker.getWorker(settings.account.getEmail()).enqueue(request);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			// Failures are reported as message 0 with the exception text under "errMsg", the same
			// format saveAccount and validateHotmailAccount use.
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", exception.getMessage());
			message.setData(bundle);
			message.what = 0;
			settings.syncHandler.sendMessage(message);
		}
		finally
		{
			// The wake lock is released and dropped whether execute returned or threw, unless
			// syncHandler already took it on an earlier message.
			PowerManager.WakeLock lock;
			synchronized (settings) {
				lock = settings.wakeLock;
				settings.wakeLock = null;
			}
			if(lock != null && lock.isHeld())
				lock.release();
		}
	}

	static void startAccountThread(AccountSettings settings)
	{
		new AccountSettingsSetupThread(settings).start();
	}

	/**
	 * Validates the entered account as a Hotmail account while holding a wake lock.
	 */
	static void validateHotmailAccount(AccountSettings settings)
	{
		// Like validateAccount, but it always uses command 144 with server version 4 and provision
		// flag 1, whatever the server or domain.
		settings.wakeLock = ((PowerManager) settings.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		settings.wakeLock.acquire();
		try
		{
			EASSync.flgRestoring = false;
			settings.account.setPolicyKey("");
			SyncCommand request = new SyncCommand();
			request.account = settings.account;
			request.replyHandler = settings.syncHandler;
			request.context = settings.application.getApplicationContext();
			request.appContext = settings.application;
			settings.account.setServerVersion(4);
			settings.account.setProvisionFlag(1);
			settings.syncHandler.sendEmptyMessage(2);
			request.command = 144;
			CommandWorker.getWorker(settings.account.getEmail()).enqueue(request);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
			// Only this failure path releases the lock and closes the request-33 progress screen
			// here. On success the lock stays in settings.wakeLock.
			settings.wakeLock.release();
			settings.finishActivity(33);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", exception.getMessage());
			message.setData(bundle);
			message.what = 0;
			settings.syncHandler.sendMessage(message);
		}
	}

	/**
	 * Builds the sync settings bundle; account types 14, 15 and 16 sync no tasks.
	 */
	static Bundle buildSyncBundle(AccountSettings settings)
	{
		Bundle bundle = new Bundle();
		new StringBuilder().append("&&&&&&&&&&2 account.getAccount_Type() ").append(settings.accountType);
		// The account's own type takes precedence. The accountType field from the launch extras is
		// used only when there is no account object.
		if(settings.account != null)
		{
			new StringBuilder().append("&&&&&&&&&&7 account.getAccount_Type() ").append(settings.account.getAccountType());
			switch(settings.account.getAccountType())
			{
			case 14:
			case 15:
			case 16:
				bundle.putString("SYNC_COLLECTION", settings.syncCollectionsNoTasks);
				break;
			default:
				bundle.putString("SYNC_COLLECTION", settings.syncCollections);
				break;
			}
		}
		else
		{
			switch(settings.accountType)
			{
			case 14:
			case 15:
			case 16:
				bundle.putString("SYNC_COLLECTION", settings.syncCollectionsNoTasks);
				break;
			default:
				bundle.putString("SYNC_COLLECTION", settings.syncCollections);
				break;
			}
		}
		// The other three values are passed through unchanged, together with the ACTION value, so
		// the receiving screen knows whether it is creating or editing.
		bundle.putString("DIRECT_PUSH", settings.directPush);
		bundle.putString("PERIODIC_SYNC", settings.periodicSync);
		bundle.putString("MAIL_SETTINGS", settings.mailSettings);
		bundle.putInt("ACTION", settings.action);
		return bundle;
	}

	/**
	 * Encrypts the password, stores the account and starts the sync service.
	 */
	static void saveAccount(AccountSettings settings)
	{
		Message message = new Message();
		Bundle bundle = new Bundle();
		// This lock is local and released on both the success path and the EasException path
		// before the service is started.
		PowerManager.WakeLock lock = ((PowerManager) settings.getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		lock.acquire();
		StringCipher stringCipher = new StringCipher();
		try
		{
			// If the backup key fails to initialise, the failure is only logged and encryption is
			// still attempted.
			stringCipher.initBackupKey();
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		try
		{
			EASSync.flgRestoring = false;
			settings.account.setPolicyKey("");
			String[] values = new String[2];
			String[] columns = { "PASSWORD" };
			// After this the account holds the ciphertext, not the plain password, and that is
			// what the SyncRunner calls receive.
			values[0] = stringCipher.encrypt(settings.account.getPassword());
			settings.account.setPassword(values[0]);
			// The m.hotmail.com server goes through prepareAccount; every other server goes
			// through syncSettings. Both first bind the SyncRunner instance for this e-mail.
			if(settings.account.getServer().equals("m.hotmail.com"))
			{
				SyncRunner.getInstanceForKey(settings.application, settings.account.getEmail());
				SyncRunner.prepareAccount(settings.account);
			}
			else
			{
				SyncRunner.getInstanceForKey(settings.application, settings.account.getEmail());
				SyncRunner.syncSettings(settings.account, null);
			}
			// Closes the progress screen opened under request code 33.
			settings.finishActivity(33);
			lock.release();
			// These static maps are keyed by the account e-mail. The account is marked
			// sync-enabled and not pinging before PingService starts.
			SyncManager.syncEnabled.put(settings.account.getEmail(), Boolean.TRUE);
			SyncManager.isPinging.put(settings.account.getEmail(), Boolean.FALSE);
			HashUtil.map.put(settings.account.getEmail(), Boolean.FALSE);
			// PingService is started with START_SYNC and the current key, which may differ from
			// the account e-mail if the key was not updated.
			Intent intent = new Intent(settings.context, PingService.class);
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", HashUtil.key);
			settings.context.startService(intent);
			// Message 3 tells syncHandler that saving finished.
			settings.syncHandler.sendEmptyMessage(3);
		}
		catch(EasException exception)
		{
			// Failures from the SyncRunner calls are sent as message 0, but PingService is still
			// started with START_SYNC.
			exception.printStackTrace();
			lock.release();
			bundle.putString("errMsg", exception.getMessage());
			message.setData(bundle);
			message.what = 0;
			settings.syncHandler.sendMessage(message);
			Intent intent = new Intent(settings.context, PingService.class);
			intent.setAction("START_SYNC");
			intent.putExtra("EMAIL", HashUtil.key);
			settings.context.startService(intent);
		}
		finally
		{
			// Runs on every exit, so the cipher is cleared whether encryption succeeded or not.
			stringCipher.clear();
		}
	}

	/**
	 * Store the default 'DirectPush' and 'ScheduleSync' schedule rows.
	 */
	public final void saveSyncSchedules()
	{
		// PolicyValues is used only to carry values. Label goes to SYNC_TYPE, policy type to
		// START_TIME, policy value to END_TIME, wipe threshold to SYNC_DAYS, min pass length to
		// FREQUENCY and frequencyType to ISACTIVE.
		AccountDatabase db = new AccountDatabase(context);
		try
		{
			final String tableName = "DB_EAS_PERIODIC_SYNC";
			final String[] RECORD_COLUMNS_PERIODIC_SYNC = { "SYNC_TYPE", "START_TIME", "END_TIME", "SYNC_DAYS", "FREQUENCY", "ISACTIVE", "DAY_SELECTION" };
			PolicyValues policy = new PolicyValues();
			// The label is used to distinguish between types of sync schedules.
			policy.setLabel("DirectPush");
			policy.setPolicyType(0);
			policy.setPolicyValue(23);
			policy.setWipeThreshold(127);
			policy.frequencyType = 1;

			// DirectPush row: START_TIME 0, END_TIME 23, SYNC_DAYS 127, FREQUENCY the default min
			// pass length, ISACTIVE 1, DAY_SELECTION "Every". It goes into the table named by
			// hashOf(account e-mail).
			String[] RECORD_VALUES_PERIODIC_SYNC = new String[7];
			RECORD_VALUES_PERIODIC_SYNC[0] = policy.getLabel();
			RECORD_VALUES_PERIODIC_SYNC[1] = String.valueOf(policy.getPolicyType());
			RECORD_VALUES_PERIODIC_SYNC[2] = String.valueOf(policy.getPolicyValue());
			RECORD_VALUES_PERIODIC_SYNC[3] = String.valueOf(policy.getWipeThreshold());
			RECORD_VALUES_PERIODIC_SYNC[4] = String.valueOf(policy.getMinPassLength());
			RECORD_VALUES_PERIODIC_SYNC[5] = String.valueOf(policy.frequencyType);
			RECORD_VALUES_PERIODIC_SYNC[6] = "Every";

			// Put the row into the table for this account.
			db.insertRecord(tableName + HashUtil.hashOf(account.getEmail()), RECORD_COLUMNS_PERIODIC_SYNC, RECORD_VALUES_PERIODIC_SYNC);
			
			// Default schedule sync row.
			policy = new PolicyValues();
			// ScheduleSync row: START_TIME 23, END_TIME 0, SYNC_DAYS 127, FREQUENCY 60, ISACTIVE
			// 0. It goes into the table named by keyHash(), which matches the first table only
			// when HashUtil.key equals the account e-mail.
			policy.setLabel("ScheduleSync");
			policy.setPolicyType(23);
			policy.setPolicyValue(0);
			policy.setWipeThreshold(127);
			policy.setMinPassLength(60);
			policy.frequencyType = 0;
			String[] RECORD_VALUES_SCHEDULE_SYNC = new String[8];
			RECORD_VALUES_SCHEDULE_SYNC[0] = policy.getLabel();
			RECORD_VALUES_SCHEDULE_SYNC[1] = String.valueOf(policy.getPolicyType());
			RECORD_VALUES_SCHEDULE_SYNC[2] = String.valueOf(policy.getPolicyValue());
			RECORD_VALUES_SCHEDULE_SYNC[3] = String.valueOf(policy.getWipeThreshold());
			RECORD_VALUES_SCHEDULE_SYNC[4] = String.valueOf(policy.getMinPassLength());
			RECORD_VALUES_SCHEDULE_SYNC[5] = String.valueOf(policy.frequencyType);
			RECORD_VALUES_SCHEDULE_SYNC[6] = "Every";
			// Put the row into the table of the current account.
			db.insertRecord(tableName + HashUtil.keyHash(), RECORD_COLUMNS_PERIODIC_SYNC, RECORD_VALUES_SCHEDULE_SYNC);
		}
		catch(Exception exception)
		{
			exception.printStackTrace();
		}
		finally
		{
			// Free up our resources.
			db.close();
		}
	}

	final void showAlert(String pMessage)
	{
		// No dialog is built once the activity is finishing, because showing a dialog on a
		// finishing activity can fail. The OK button is made clickable so it can be used after the
		// alert.
		if(!isFinishing())
		{
			Button bt = (Button)findViewById(R.id.btnAccSetOk);
			if(bt != null)
			{
				bt.setClickable(true);
			}
			new AlertDialog.Builder(this)
			.setTitle(R.string.title_account_setup)
			.setMessage(pMessage)
			.setIcon(android.R.drawable.ic_dialog_alert)
			.setPositiveButton(android.R.string.ok, new AccountSettingsDoneListener(this))
			.create().show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Android calls this before onResume when a launched screen returns. Clearing the flag
		// here stops onResume's PIN check from firing on that return.
		EASSync.flgOnPause=false;
		try
		{
			// A required policy update closes this screen.
			if(PolicyHandler.policyUpdateRequired)
			{
				// The receiver may not be registered at this point, so an exception from
				// unregistering is ignored.
				try
				{
					unregisterReceiver(screenReceiver);
				}
				catch(Exception exception)
				{
				}
				finish();
			} // end if
			else
			{
				switch(requestCode)
				{
				// Request code 0 returns the sync settings chosen on another screen. The returned
				// values replace the defaults that saveSyncSettings and buildSyncBundle use.
				case 0:
					// Returning with the selected sync settings.
					if(data != null)
					{
						// Is there something in the bundle?
						if(data.getExtras() != null)
						{
							// Retrieve the information selected for synching.
							Bundle bundle = data.getExtras();
							syncCollections = bundle.getString("SYNC_COLLECTION");
							directPush = bundle.getString("DIRECT_PUSH");
							periodicSync = bundle.getString("PERIODIC_SYNC");
							mailSettings = bundle.getString("MAIL_SETTINGS");
						} // end if
					} // end if
					// Move the focus to the OK button
					((Button)findViewById(R.id.btnAccSetOk)).setFocusableInTouchMode(true);
					((Button)findViewById(R.id.btnAccSetOk)).requestFocusFromTouch();
					
					break;
				// Request code 10 is the PIN screen from onResume's regular rule. This screen
				// closes only if the result carries PROCESS_ERROR, which is passed on to the
				// caller.
				case pinRequestCode:
					// The pause pin keeps this screen open; only a PROCESS_ERROR result is passed on.
					if(resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra("PROCESS_ERROR", false))
					{
						setResult(Activity.RESULT_OK, data);
						finish();
					}
					break;
				// Request code 25 is the PIN screen from the pendingPinCheck rule. RESULT_OK
				// always closes this screen, passing on PROCESS_ERROR when present; a cancel keeps
				// it open.
				case 25:    // Returning from the pin entry screen.
					if(resultCode != RESULT_CANCELED)
					{
						if(resultCode == Activity.RESULT_OK)
						{
							if(data != null && data.getBooleanExtra("PROCESS_ERROR", false))
								setResult(Activity.RESULT_OK, data);
							else
								setResult(Activity.RESULT_OK);
							finish();
						}
					}
					break;
				// For request code 9 the screen closes on any result. With RESULT_OK, the result
				// (and PROCESS_ERROR, if set) is passed on.
				case 9:
					if(resultCode == Activity.RESULT_OK)
					{
						if(data != null && data.getBooleanExtra("PROCESS_ERROR", false))
							setResult(Activity.RESULT_OK, data);
						else
							setResult(Activity.RESULT_OK);
						finish();
					}
					else
						finish();
					break;
				}
			} // end else
		} // end try
		catch(Exception exception)
		{
		}
	}

	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);
		// Hide the title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Use the layout for the screen.
        setContentView(R.layout.accountsettings);
		AccountDatabase accountDatabase = new AccountDatabase(this);
		EASSync.flgOnPause=false;
        try
        {
        	Bundle extras = getIntent().getExtras();
        	// The launch intent must carry extras. Without them this line throws before the form
        	// is set up, though the finally block still closes the database and clears the cipher.
        	action = extras.getInt("ACTION");
        	accountType = extras.getShort("Account Type");
        	providerFlag = extras.getBoolean("provider", false);
        	settingsLabel = (TextView)findViewById(R.id.lblAccSettings);
        	context = getApplicationContext();
        	application = getApplication();
        	
        	// A failed count is only logged and leaves accountCount at 0, which sends onCreate
        	// down the new-account path.
        	try
        	{
        		// Number of stored accounts.
        		accountCount =  accountDatabase.countTableRows("DB_EAS_ACCOUNT" + HashUtil.keyHash());
        	}
        	catch(Exception exception)
        	{
        		exception.printStackTrace();
        	}
     
	        ((TextView)findViewById(R.id.lblAccSetServer)).setOnClickListener(new ServerFocusClickListener(this));
	        ((TextView)findViewById(R.id.lblAccSetUsername)).setOnClickListener(new FocusUsernameClickListener(this));
	        ((TextView)findViewById(R.id.lblAccSetPassword)).setOnClickListener(new FocusPasswordClickListener(this));
	        ((TextView)findViewById(R.id.lblAccSetDomain)).setOnClickListener(new FocusDomainClickListener(this));
	        ((TextView)findViewById(R.id.lblAccSetEmailAdd)).setOnClickListener(new FocusEmailAddClickListener(this));
	        ((TextView)findViewById(R.id.lblAccSetSignature)).setOnClickListener(new SignatureFocusClickListener(this));
	               
	        // Editing with a stored account: the first row of the current account's table fills
	        // both the account object and the snapshot fields compared later by
	        // saveAccountChanges.
	        if(action == 5 && accountCount > 0)
	        {
	        	// Get the extant account information from the database.
	        	try
	        	{
		        	// The cipher set up here is cleared in this method's finally block, so it
		        	// lives only while onCreate runs.
		        	ScheduleManager.initCipher();
	        	}
	        	catch(Exception exception)
	        	{
	        		exception.printStackTrace();
	        	}
		        Cursor cursor = accountDatabase.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
		        cursor.moveToFirst();
	        	server = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_NAME"));
				account.setServer(server);
				ssl = cursor.getInt(cursor.getColumnIndexOrThrow("SSL"));
				account.setSsl(ssl);
				username = cursor.getString(cursor.getColumnIndexOrThrow("USERNAME"));
				account.setUsername(username);
				new StringBuilder().append("DBManager.PASSWORD  ").append(cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD")));
				StringCipher stringCipher = new StringCipher();
				try
				{
					stringCipher.initBackupKey();
				}
				catch(Exception exception)
				{
					exception.printStackTrace();
				}
				// The stored password is decrypted once. It fills both oldPassword and the
				// password field, so an unchanged field matches oldPassword in saveAccountChanges.
				oldPassword = stringCipher.decrypt(cursor.getString(cursor.getColumnIndexOrThrow("PASSWORD")));
				stringCipher.clear();
				account.setPassword(oldPassword);
				domain = cursor.getString(cursor.getColumnIndexOrThrow("DOMAIN"));
				account.setDomain(domain);
				account.setServerType(cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE")));
				email = cursor.getString(cursor.getColumnIndexOrThrow("EMAIL"));
				account.setEmail(email);
				// A null signature becomes an empty string, so the equals check in
				// saveAccountChanges cannot throw on it.
				savedSignature = cursor.getString(cursor.getColumnIndexOrThrow("SIGNATURE"));
				if(savedSignature == null)
				{
					savedSignature = "";
				}
				account.setSignature(savedSignature);
				
				account.setMailFlag(0);
				account.setPin(cursor.getString(cursor.getColumnIndexOrThrow("PIN")));
				account.setConfirmPin(cursor.getString(cursor.getColumnIndexOrThrow("CONFIRM_PIN")));
				
				// If the CONTACT_NATIVE column is absent, getColumnIndexOrThrow throws
				// IllegalArgumentException; it is logged and the account keeps its current value.
				try{
					account.setContactNative(cursor.getInt(cursor.getColumnIndexOrThrow("CONTACT_NATIVE")));
				}catch(IllegalArgumentException ex){
					ex.printStackTrace();
				}
				// The stored type replaces the type from the extras. Later type checks and
				// ProviderList.selectedProvider follow the stored account.
				account.setAccountType(cursor.getShort(cursor.getColumnIndexOrThrow("ACCOUNT_TYPE")));
				ProviderList.selectedProvider=account.getAccountType();
				cursor.close();
				accountType = account.getAccountType() ;
	        } // End if
	        else
	        {
				// New accounts of types 15 and 17 default MAIL_SETTINGS to "3"; all others use
				// "2".
				if(accountType !=(short) 17 && accountType != (short) 15) {
		        	mailSettings = "2";
		        }
		        else {
		        	mailSettings = "3";
		        }
				
				switch(accountType) {
				case  (short) 14:
					((EditText)findViewById(R.id.txtAccSetServer)).setHint("traveler.lotus.com/servlet/traveler");
					break;
				case (short)15:
						
						// Type 15 gets a fixed server and SSL. Server, SSL, domain and e-mail
						// widgets are hidden, and the username label becomes the e-mail address
						// label.
						account.setServer("m.google.com");
						
						account.setSsl(1);
						((EditText)findViewById(R.id.txtAccSetDomain)).setHint("Blank if not known");

						TextView example = (TextView) findViewById(R.id.ex_textView1);
						// Android visibility constants: 0 is VISIBLE and 8 is GONE, so hidden
						// widgets take no layout space.
						example.setVisibility(0);
						example.setTextColor(Color.WHITE);
						example.setText("  example@gmail.com  or  example@business.com");
						((CheckBox)findViewById(R.id.chckBxAccSetSsl)).setChecked(true);
												
						((TextView)findViewById(R.id.lblAccSetServer)).setVisibility(8);
						((TextView)findViewById(R.id.lblAccSetEmailAdd)).setVisibility(8);
						((CheckBox)findViewById(R.id.chckBxAccSetSsl)).setVisibility(8);
						((TextView)findViewById(R.id.lblAccSetUsername)).setText(R.string.email_address_string);
						((EditText)findViewById(R.id.txtAccSetServer)).setText("m.google.com");
						((EditText)findViewById(R.id.txtAccSetServer)).setVisibility(8);
						((EditText)findViewById(R.id.txtAccSetEmailAdd)).setVisibility(8);
						((TextView) findViewById(R.id.lblAccSetSsl)).setVisibility(8);
						((TextView)findViewById(R.id.lblAccSetDomain)).setVisibility(8);
						((EditText)findViewById(R.id.txtAccSetDomain)).setVisibility(8);
					
					break;
				case 16:
					((EditText)findViewById(R.id.txtAccSetServer)).setHint("testzimbra.com");
					break;
				case (short)17:
						
						// Type 17 gets the fixed server m.hotmail.com with SSL and hides the same
						// widgets as type 15. This matches the server test used in validateAccount
						// and saveAccount.
						account.setServer("m.hotmail.com");
						
						TextView hotmailExample = (TextView) findViewById(R.id.ex_textView1);
						hotmailExample.setVisibility(0);
						hotmailExample.setTextColor(Color.WHITE);
						account.setSsl(1);
						hotmailExample.setText(" example@hotmail.com  or  example@live.com");
						((CheckBox)findViewById(R.id.chckBxAccSetSsl)).setChecked(true);
						
						
						((TextView)findViewById(R.id.lblAccSetServer)).setVisibility(8);
						((TextView)findViewById(R.id.lblAccSetDomain)).setVisibility(8);
						((TextView)findViewById(R.id.lblAccSetEmailAdd)).setVisibility(8);
						((CheckBox)findViewById(R.id.chckBxAccSetSsl)).setVisibility(8);
						((TextView)findViewById(R.id.lblAccSetUsername)).setText(R.string.email_address_string);
						
						((EditText)findViewById(R.id.txtAccSetServer)).setText("m.hotmail.com");
						((EditText)findViewById(R.id.txtAccSetServer)).setVisibility(8);
						((EditText)findViewById(R.id.txtAccSetDomain)).setVisibility(8);
						((EditText)findViewById(R.id.txtAccSetEmailAdd)).setVisibility(8);
						((TextView) findViewById(R.id.lblAccSetSsl)).setVisibility(8);
						
					break;
				}
			// The type from the extras is stored on the new account, so buildSyncBundle and
			// validateAccount see it.
			account.setAccountType(accountType);
	        }
	        // With providerFlag true, the text fields keep their layout or hint values instead of
	        // the account values.
	        if(!providerFlag)
			{
				// Initialize the text field values from the account object.
				((EditText)findViewById(R.id.txtAccSetServer)).setText(account.getServer());
				if(account.getSsl() == 1)
				{
					((CheckBox)findViewById(R.id.chckBxAccSetSsl)).setChecked(true);
				}
				((EditText)findViewById(R.id.txtAccSetUsername)).setText(account.getUsername());
				((EditText)findViewById(R.id.txtAccSetPassword)).setText(account.getPassword());
				((EditText)findViewById(R.id.txtAccSetDomain)).setText(account.getDomain());
				((EditText)findViewById(R.id.txtAccSetEmailAdd)).setText(account.getEmail());
				((EditText) findViewById(R.id.txtAccSetSignature)).setText(account.getSignature());
			}

			// The e-mail address of an existing account cannot be edited.
			if(action == 5 && accountCount > 0)
			{
				((EditText)findViewById(R.id.txtAccSetEmailAdd)).setFocusable(false);
				((EditText)findViewById(R.id.txtAccSetEmailAdd)).setEnabled(false);
			}
			else {((CheckBox)findViewById(R.id.chckBxAccSetSsl)).setChecked(true);}
			
			   Button btnAdvance = (Button) findViewById(R.id.btnAccSetAdvance);
			   
			   // Actions 6 and 31 hide the signature field, its label and the divider.
			   // validateInput reads the signature only for action 5.
			   if(action == 6 || action == 31)
			   {
				   ((EditText)findViewById(R.id.txtAccSetSignature)).setVisibility(8);
				   ((TextView)findViewById(R.id.lblAccSetSignature)).setVisibility(8);
				   findViewById(R.id.signatureDivider).setVisibility(8);
			   }
		        		      
		       
			btnAdvance.setFocusable(true);
			btnAdvance.setOnClickListener(new AccountSettingsOkClickListener(this, btnAdvance));
		    ((CheckBox)findViewById(R.id.chckBxAccSetSsl)).setOnClickListener(new AccountSettingsCheckBoxListener(this,((CheckBox)findViewById(R.id.chckBxAccSetSsl))));
			((Button)findViewById(R.id.btnAccSetCancel)).setOnClickListener(new AccountSettingsClearListener(this));
	        
	        Button btnOk = (Button) findViewById(R.id.btnAccSetOk);
	        btnOk.setFocusable(true);
	        btnOk.setOnClickListener(new SaveAccountClickListener(this,btnOk,accountDatabase));
        }
        finally
        {
        	// The database and cipher are released on every exit from onCreate, including a
        	// missing-extras exception.
        	accountDatabase.close();
        	ScheduleManager.clearCipher();
        }
	}

	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog;
		switch(id)
		{
		// Dialog 19 is an indeterminate progress dialog that the user cannot dismiss; it must be
		// closed from code.
		case 19:
			ProgressDialog progress = new ProgressDialog(this);
			dialog = progress;
			progress.setMessage("Trying to detect settings");
			progress.setIndeterminate(true);
			progress.setCancelable(false);
			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		} // end switch
		return(dialog);
	}
	/**
	 * Whether the activity was finishing at its last onPause; onDestroy reads it.
	 */
	private boolean wasFinishing;
	@Override
	protected void onDestroy()
	{
		// ScheduleManager.monthSet is reset only when the activity was not already finishing at
		// pause time. The back key path in onKeyDown resets it itself.
		if(!wasFinishing)
		{
			ScheduleManager.monthSet = false;
		}
		try
		{
			// The screen receiver may already have been unregistered by onActivityResult or
			// onKeyDown, so the exception is ignored.
			unregisterReceiver(screenReceiver);
		}
		catch(Exception exception)
		{
		}
		super.onDestroy();
	}

	public  boolean onKeyDown(int keyCode, KeyEvent event)
	{
		AccountDatabase dbManager = new AccountDatabase(context);
		
		switch (keyCode)
		{
		// Back resets monthSet and unregisters the screen receiver before the default handling
		// finishes the activity.
		case KeyEvent.KEYCODE_BACK:
			
			try{
				ScheduleManager.monthSet = false;
				unregisterReceiver(screenReceiver);
			}
			catch(Exception e){e.printStackTrace();}
			finally
			{
				dbManager.close();
			}
			return super.onKeyDown( keyCode, event);
		}
		dbManager.close();
		return super.onKeyDown( keyCode, event);
	}
	
	/**
	* Receives screen on/off broadcasts. 
	*/
	BroadcastReceiver screenReceiver;
	
	/**
	* Receives remote wipe broadcasts. 
	*/
	BroadcastReceiver remoteWipeReceiver;
	
	Handler validationHandler;
	
	/**
	* Receives the progress and error messages of the account validation and saving.  
	*/
	Handler syncHandler;

	@Override
	protected void onPause()
	{
		super.onPause();
		wasFinishing = isFinishing();
		// Time away is recorded only when an account exists, because PIN re-entry applies only to
		// stored accounts.
		if( accountCount > 0)
		{
			EASSync.flgOnPause=true;
			Calendar calSend = Calendar.getInstance();
		    calSend.setTime(calSend.getTime()); 
		    pauseTimeMillis = calSend.getTimeInMillis(); 
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		Button okButton = (Button)findViewById(R.id.btnAccSetOk);
		if(okButton != null)
		{
			okButton.setClickable(true);
		}
		
		// Registered on every resume and unregistered in onStop, so remote wipe broadcasts are
		// received only while the screen is visible.
		IntentFilter intentFilter = new IntentFilter("com.galmeren.eas.remotewipe");
		registerReceiver(remoteWipeReceiver, intentFilter);
		
		try
		{
			// Unregistering first keeps the receiver from being registered twice across repeated
			// resumes.
			unregisterReceiver(screenReceiver);
		}
		catch(Exception exception)
		{
		}
		intentFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, intentFilter);
		
		intentFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		registerReceiver(screenReceiver, intentFilter);
		
		// The check runs only after a real pause. onActivityResult clears flgOnPause when a
		// launched screen returns, which suppresses the check for that resume.
		if(accountCount > 0 && EASSync.flgOnPause)
		{
			EASSync.flgOnPause =false;
			AccountDatabase dbManager = new AccountDatabase(context);
			try
			{
				String lastLoginDate;
				int rememberPinMinutes;
				int inactiveMinutes;
				String serverType;
		        Cursor cursor = dbManager.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
		        cursor.moveToFirst();
		        
		        lastLoginDate = cursor.getString(cursor.getColumnIndexOrThrow("LAST_LOGIN"));			        
		        rememberPinMinutes = cursor.getInt(cursor.getColumnIndexOrThrow("REMEMBER_PIN"));	   
		        inactiveMinutes = cursor.getInt(cursor.getColumnIndexOrThrow("INACTIVE_TIME"));
		        serverType = cursor.getString(cursor.getColumnIndexOrThrow("SERVER_TYPE"));
		        // Holds milliseconds despite its name. INACTIVE_TIME 5 becomes 300000 ms for
		        // server type "2.5" and 5000 ms otherwise. When INACTIVE_TIME is not positive,
		        // REMEMBER_PIN 1, 3 or 5 gives minutes, e.g. 3 becomes 180000 ms.
		        long inMinutes = 0;
	        	// Version 2.5 servers give the inactivity time in minutes, others in seconds
	        		if(inactiveMinutes > 0)
	        		{
	        			if("2.5".equals(serverType))
            			{
            				inMinutes = inactiveMinutes * 60 * 1000;
            			}else inMinutes = inactiveMinutes * 1000;
	        		}
	        		else if((rememberPinMinutes == 1) || (rememberPinMinutes == 3) || (rememberPinMinutes == 5))
	        			inMinutes = rememberPinMinutes * 60 * 1000;
	        		
		        cursor.close();
		        
				Calendar calendar = Calendar.getInstance();
				// Milliseconds since the last onPause, compared against the limit derived above.
				long inactiveTime = calendar.getTimeInMillis() - pauseTimeMillis;
				// pendingPinCheck rule: a PIN is needed when a positive INACTIVE_TIME limit is
				// reached, or when INACTIVE_TIME is -1, REMEMBER_PIN is 1, 3 or 5 and that limit
				// is reached. The PIN screen uses request 25, whose RESULT_OK closes this screen.
				if(pendingPinCheck)
				{
					pendingPinCheck = false;
	            	if(((inactiveMinutes > 0) && (inactiveTime >= inMinutes)) ||((inactiveMinutes == -1 ) && (inactiveTime >= inMinutes) && ((rememberPinMinutes == 1) || (rememberPinMinutes == 3) || (rememberPinMinutes == 5))))
	            	{
	            		EASSync.flgPinEntry = true;
	            		if(EASSync.deviceWipe==-1)
	            			EASSync.deviceWipe = 3;
	            		EASSync.passwordExpiration=1;
	            		
						Intent pauseEntry = new Intent(this, PausePinEntry.class);
			            startActivityForResult(pauseEntry, 25);
	            	}
				}
				else
				{
		            // Requested every login or daily and it's a new day.
		            if((rememberPinMinutes == 0) || (rememberPinMinutes == 24 && !lastLoginDate.equals(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)))) || (((rememberPinMinutes == 1) || (rememberPinMinutes == 3)|| (rememberPinMinutes == 5)) && (inactiveTime >= inMinutes)))
		            {
		            	// Example: INACTIVE_TIME 0, REMEMBER_PIN 3 and four minutes away gives
		            	// 240000 >= 180000, so the PIN is requested. REMEMBER_PIN 24 requires it
		            	// when LAST_LOGIN differs from today's day of month, e.g. "14" against 15.
		            	EASSync.flgPinEntry = true;
		            	if(EASSync.deviceWipe==-1)
		            		EASSync.deviceWipe =3;
		            	EASSync.passwordExpiration=1;
		    	        Intent pauseEntry = new Intent(this, PausePinEntry.class);
		                // Launched with request code 10, so after a correct PIN the user stays on
		                // this screen.
		                startActivityForResult(pauseEntry, pinRequestCode);
		            }
				}
			} // end try
	        catch(Exception exception)
	        {
	        	exception.printStackTrace();
	        }
	        finally
	        {
	        	dbManager.close();
	        }
		}
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		try
		{
			// Pairs with the registration in onResume. If the receiver is not registered, the
			// exception is ignored.
			unregisterReceiver(remoteWipeReceiver);
		}
		catch(Exception exception)
		{
		}
	}


	

}// end AccountSettings Class
