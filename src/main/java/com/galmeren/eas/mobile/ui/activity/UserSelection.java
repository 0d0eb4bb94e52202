/*
 * Account-setup screen where the user picks a group mode with radio buttons, followed by helper
 * routines that carry the setup forward. The static helpers take the activity as an argument and
 * fill its fields: they launch a ProgressView under request code 33, start background threads,
 * queue SyncCommand objects on the account's CommandWorker with statusHandler as the reply
 * handler, and write settings rows to AccountDatabase tables named with HashUtil hashes.
 * onActivityResult then routes each child activity's result by request code and usually finishes
 * with that result. Fields such as easAccount, account, provider, duplicateAccountName and
 * wakeLock are shared between the helpers, the dialogs and the result handling.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.PolicyValues;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.service.SMSReceiver;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.account.Advanced;
import com.galmeren.eas.mobile.ui.activity.account.PinPrompt;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.email.AccountUtility;
import com.galmeren.email.MailCleaner;
import com.galmeren.email.activity.setup.AccountSettingsUtils;
import com.galmeren.email.activity.setup.AccountSetupCheckSettings;
import com.galmeren.email.activity.setup.AccountSetupNames;
import com.galmeren.email.provider.EmailContent;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.concurrent.ConcurrentHashMap;

public class UserSelection extends Activity implements RadioGroup.OnCheckedChangeListener {

	/**
	 * Filled from TelephonyManager in onCreate.
	 */
	private String deviceId = null;

	/**
	 * phoneNumber falls back to the subscriber id and is shortened in onCreate; operatorName is
	 * the network operator name.
	 */
	String phoneNumber = null, operatorName = null;

	Context context = null;

	/**
	 * Stays -1 until a choice is made; radio0 sets 0, and radio1 or an MDMPUSH launch sets 1.
	 */
	short groupMode = -1;

	/**
	 * Set in onCreate and used to open AccountDatabase and to build the PinPrompt intent, so
	 * onCreate must run before the settings writers or the result handling.
	 */
	static Context appContext;

	static String pendingMessage = null;

	long timestamp = 0;

	private String unusedText = "";

	PowerManager.WakeLock wakeLock;

	Application application;

	EmailContent.Account account;

	/**
	 * buildSyncBundle and saveSyncSettings pick this full list or the shorter emailSyncCollections
	 * by account type.
	 */
	String fullSyncCollections = "EMAIL,CONTACT,CALENDAR,TASKS";

	String emailSyncCollections = "EMAIL,CONTACT,CALENDAR";

	/**
	 * These three flags go into the PinPrompt extras and into the DIRECT_PUSH, PERIODIC_SYNC and
	 * EMAIL_FILTERS columns of the settings row.
	 */
	String directPushFlag = "1";

	String periodicSyncFlag = "0";

	String mailSettingsFlag = "2";

	/**
	 * Sent under "ACTION" in the PinPrompt extras.
	 */
	private int actionCode = 5;

	/**
	 * Used by buildSyncBundle only when easAccount is null; saveSyncSettings always switches on
	 * it.
	 */
	short accountType = -1;

	/**
	 * runSetupCommand, runPolicyCommand and createPeriodicSyncSettings all dereference this, so it
	 * must be set before they run.
	 */
	Account easAccount = null;

	private final int retryLimit = 10;

	/**
	 * Builds the extras passed on to the PIN prompt.
	 */
	final Bundle buildSyncBundle() {
		Bundle bundle = new Bundle();

		// The type of easAccount takes precedence over the accountType field. For example, type 15
		// gives "EMAIL,CONTACT,CALENDAR", while type 13 gives the full list with TASKS.
		if (easAccount != null) {
			new StringBuilder("&&&&&&&&&&7 account.getAccount_Type() ")
					.append(easAccount.getAccountType());

			switch (easAccount.getAccountType()) {
			case 14:
			case 15:
			case 16:
				bundle.putString("SYNC_COLLECTION", emailSyncCollections);
				break;
			default:
				bundle.putString("SYNC_COLLECTION", fullSyncCollections);
				break;
			}
		} else {

			switch (accountType) {
			case 14:
			case 15:
			case 16:
				bundle.putString("SYNC_COLLECTION", emailSyncCollections);
				break;
			default:
				bundle.putString("SYNC_COLLECTION", fullSyncCollections);
				break;
			}

		}

		// Flags are copied as strings exactly as stored in the fields.
		bundle.putString("DIRECT_PUSH", directPushFlag);
		bundle.putString("PERIODIC_SYNC", periodicSyncFlag);
		bundle.putString("MAIL_SETTINGS", mailSettingsFlag);

		bundle.putInt("ACTION", actionCode);

		return bundle;
	}

	/**
	 * Yes goes to UserSelectionResetListener and No to UserSelectionSaveListener;
	 * selection.context must already have been set in onCreate.
	 */
	static void showConfirmDialog(UserSelection selection, String message) {
		new AlertDialog.Builder(selection.context)
				.setTitle(selection.getString(R.string.title_account_setup))
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("Yes", new UserSelectionResetListener(selection))
				.setNegativeButton("No", new UserSelectionSaveListener(selection))
				.create().show();
	}

	/**
	 * The single OK button hands control to UserSelectionExitListener.
	 */
	static void showErrorDialog(UserSelection selection, String message) {
		new AlertDialog.Builder(selection.context)
				.setTitle(R.string.title_account_setup)
				.setMessage(message)
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton(android.R.string.ok,
						new UserSelectionExitListener(selection))
				.create().show();
	}

	/**
	 * Starts ProviderList with ACTION 6 under request code 7. Case 7 of onActivityResult then
	 * finishes this activity with the same OK or CANCELED result.
	 */
	static void openProviderList(UserSelection selection) {
		Intent intent = new Intent(selection.context, ProviderList.class);
		Bundle bundle = new Bundle();
		bundle.putInt("ACTION", 6);
		intent.putExtras(bundle);
		selection.startActivityForResult(intent, 7);
	}

	/**
	 * Shows the progress screen under code 33 while MdmResponseParser runs on its own thread; that
	 * screen is closed later through finishActivity(33), as in case 141.
	 */
	static void fetchUserInfo(UserSelection selection) {
		Intent intent = new Intent(selection, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL",
				selection.getString(R.string.fetching_user_info));
		selection.startActivityForResult(intent, 33);
		new Thread(new MdmResponseParser(selection)).start();
	}

	/**
	 * Builds the incoming and outgoing server URIs from the provider templates. It removes $email
	 * and fills $user and $domain with the two halves of the '@' split, then keeps each template's
	 * scheme, host, port and path with user info of "username:".
	 */
	static void setupEmailAccount(UserSelection selection) {
		String[] emailParts = "".split("@");
		String user = emailParts[0];
		String domain = emailParts[1];
		URI incomingUri;
		URI outgoingUri;
		try {
			String incomingUsername = selection.provider.incomingUsernameTemplate
					.replaceAll("\\$email", "").replaceAll("\\$user", user)
					.replaceAll("\\$domain", domain);
			URI incomingUriTemplate = selection.provider.incomingUriTemplate;
			incomingUri = new URI(incomingUriTemplate.getScheme(),
					incomingUsername + ":", incomingUriTemplate.getHost(),
					incomingUriTemplate.getPort(),
					incomingUriTemplate.getPath(), null, null);

			String outgoingUsername = selection.provider.outgoingUsernameTemplate
					.replaceAll("\\$email", "").replaceAll("\\$user", user)
					.replaceAll("\\$domain", domain);
			URI outgoingUriTemplate = selection.provider.outgoingUriTemplate;
			outgoingUri = new URI(outgoingUriTemplate.getScheme(),
					outgoingUsername + ":", outgoingUriTemplate.getHost(),
					outgoingUriTemplate.getPort(),
					outgoingUriTemplate.getPath(), null, null);

			// If an account with the same incoming host and username already exists, dialog 2
			// names it and setup stops before any account object is made.
			selection.duplicateAccountName = AccountUtility
					.findDuplicateAccount(selection, -1L,
							incomingUri.getHost(), incomingUsername);
			if (selection.duplicateAccountName != null) {
				selection.showDialog(2);
				return;
			}
		} catch (URISyntaxException ex) {
			return;
		}

		selection.account = new EmailContent.Account();
		selection.account.emailAddress = "";
		selection.account.setStoreUri(selection, incomingUri.toString());
		selection.account.setSenderUri(selection, outgoingUri.toString());
		// IMAP store URIs get delete policy 2. Every new account gets a 15-minute sync interval
		// before AccountSetupCheckSettings validates it.
		if (incomingUri.toString().startsWith("imap")) {
			selection.account.setDeletePolicy(2);
		}
		selection.account.syncInterval = 15;
		AccountSetupCheckSettings.actionValidateSettings(selection,
				selection.account, true, true);
	}

	/**
	 * Takes a partial wake lock before queuing an initial command 144 for easAccount on that
	 * account's CommandWorker.
	 */
	static void runSetupCommand(UserSelection selection) {
		selection.wakeLock = ((PowerManager) selection
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		selection.wakeLock.acquire();
		try {
			EASSync.flgRestoring = false;
			// Clearing the sync key makes the queued command start without a prior sync state.
			selection.easAccount.setSyncKey("");
			SyncCommand command = new SyncCommand();
			command.account = selection.easAccount;
			command.replyHandler = selection.statusHandler;
			command.context = selection.application.getApplicationContext();
			command.appContext = selection.application;

			new StringBuilder("account ").append(selection.easAccount
					.getAccountName());
			new StringBuilder("getAccount_Type ").append(selection.easAccount
					.getAccountType());

			selection.easAccount.setSyncMode(4);
			selection.easAccount.setSyncStatus(1);
			// The what=2 message reaches statusHandler before the command is queued, so it comes
			// before any reply from the worker.
			selection.statusHandler.sendEmptyMessage(2);
			command.command = 144;

			new StringBuilder(
					"@@@@@@@@@@handlePolicycmd.cmdType ******************")
					.append(command.command);
			CommandWorker.getWorker(selection.easAccount.getAccountId())
					.enqueue(command);
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.toString();
			selection.wakeLock.release();
			selection.finishActivity(33);
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", ex.getMessage());
			new StringBuilder(
					"@@@@@@@@@@handlePolicycmd.cmdType ******************")
					.append(ex.getMessage());
			message.setData(bundle);
			message.what = 0;
			selection.statusHandler.sendMessage(message);
		}
	}

	/**
	 * The static maps on SyncRunner and SyncScheduler are created lazily here, so SyncStartThread
	 * finds them non-null.
	 */
	static void fetchVersionInfo(UserSelection selection) {
		if (SyncRunner.instancesByKey == null) {
			SyncRunner.instancesByKey = new ConcurrentHashMap<>();
		}
		if (SyncScheduler.instances == null) {
			SyncScheduler.instances = new ConcurrentHashMap<>();
		}
		Intent intent = new Intent(selection, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL",
				selection.getString(R.string.fetching_version_info));
		selection.startActivityForResult(intent, 33);
		new SyncStartThread(selection).start();
	}

	/**
	 * Same wake-lock and command setup as runSetupCommand, but the command code is chosen from the
	 * account's state.
	 */
	static void runPolicyCommand(UserSelection selection) {
		selection.wakeLock = ((PowerManager) selection
				.getSystemService(Context.POWER_SERVICE)).newWakeLock(
				PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		selection.wakeLock.acquire();
		try {
			EASSync.flgRestoring = false;
			selection.easAccount.setSyncKey("");
			SyncCommand command = new SyncCommand();
			command.account = selection.easAccount;
			command.replyHandler = selection.statusHandler;
			command.context = selection.application.getApplicationContext();
			command.appContext = selection.application;

			new StringBuilder("account ").append(selection.easAccount
					.getAccountName());
			new StringBuilder("getAccount_Type ").append(selection.easAccount
					.getAccountType());

			// the command type depends on the account type, the policy key
			// and the server
			if (selection.easAccount.getAccountType() != 13
					&& selection.easAccount.getPolicyKey().trim().length() == 0) {
				if (selection.easAccount.getServer().equals("m.hotmail.com")) {
					selection.easAccount.setAccountType((short) 17);
					selection.easAccount.setSyncMode(4);
					selection.easAccount.setSyncStatus(1);
					selection.easAccount.setAccountType((short) 17);
					selection.statusHandler.sendEmptyMessage(2);
					command.command = 144;
				} else {
					selection.statusHandler.sendEmptyMessage(2);
					command.command = 101;
				}
			} else {
				command.command = 100;
				selection.statusHandler.sendEmptyMessage(2);
			}

			new StringBuilder(
					"@@@@@@@@@@handlePolicycmd.cmdType ******************")
					.append(command.command);
			CommandWorker.getWorker(selection.easAccount.getAccountId())
					.enqueue(command);
		} catch (Exception ex) {
			ex.printStackTrace();
			ex.toString();
			selection.wakeLock.release();
			Message message = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", ex.getMessage());
			message.setData(bundle);
			message.what = 0;
			selection.statusHandler.sendMessage(message);
		}
	}

	/**
	 * Writes one ten-column row to the DB_EAS_SETTINGS table named with HashUtil.keyHash(). It
	 * inserts when the table is empty and updates otherwise, so repeated calls keep a single row.
	 */
	static void saveSyncSettings(UserSelection selection) {
		AccountDatabase mAccountDatabase = new AccountDatabase(appContext);

		try {
			String[] params = new String[10];
			String[] colmn = new String[] { "COLLECTION", "DIRECT_PUSH",
					"PERIODIC_SYNC", "EMAIL_FILTERS", "SAVE_SENT_MESSAGES",
					"MAIL_ALERT_VIBRATE", "MAIL_ALERT_TONE",
					"EMAIL_ALERT_FILTERS", "REMINDERS", "EMAIL" };
			params[0] = selection.fullSyncCollections;
			params[1] = "" + selection.directPushFlag;
			params[2] = "" + selection.periodicSyncFlag;
			params[3] = "" + selection.mailSettingsFlag;
			params[4] = "1";

			// Types 14 and 16 store the email-only list with SAVE_SENT_MESSAGES "0". Type 15
			// stores the email-only list but keeps "1". Every other type keeps the full list and
			// "1".
			switch (selection.accountType) {
			case 14:
			case 16:
				params[0] = selection.emailSyncCollections;
				params[4] = "0";
				break;
			case 15:
				params[0] = selection.emailSyncCollections;
				break;
			default:
				break;
			}

			params[5] = "0";
			params[6] = "";
			params[7] = "";
			params[8] = "1";
			params[9] = HashUtil.key;

			if (mAccountDatabase.getRecordCount("DB_EAS_SETTINGS"
					+ HashUtil.keyHash()) == 0) {
				mAccountDatabase.insertRecord(
						"DB_EAS_SETTINGS" + HashUtil.keyHash(), colmn, params);
			} else {
				mAccountDatabase.updateRecord(
						"DB_EAS_SETTINGS" + HashUtil.keyHash(), colmn, params);
			}
			// Cleared only after a successful write, because an exception skips this line.
			Advanced.settingsSaved = false;
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// The database is closed whether or not the write threw.
			mAccountDatabase.close();
		}
	}

	/**
	 * Inserts two schedule rows, using PolicyValues only as a carrier. Label, policy type, policy
	 * value, wipe threshold, min pass length and frequencyType map in order to SYNC_TYPE through
	 * ISACTIVE, and DAY_SELECTION is "Every". The first row ("DirectPush", "0", "23", "127",
	 * default length, "1") goes to the table keyed by keyHash().
	 */
	public final void createPeriodicSyncSettings() {
		AccountDatabase mAccountDatabase = new AccountDatabase(appContext);

		try {
			String tableName = "DB_EAS_PERIODIC_SYNC" + HashUtil.keyHash();

			String[] colmn = new String[] { "SYNC_TYPE", "START_TIME",
					"END_TIME", "SYNC_DAYS", "FREQUENCY", "ISACTIVE",
					"DAY_SELECTION" };
			PolicyValues values = new PolicyValues();
			String[] params = new String[7];
			values.setLabel("DirectPush");
			values.setPolicyType(0);
			values.setPolicyValue(23);
			values.setWipeThreshold(127);
			values.frequencyType = 1;
			params[0] = values.getLabel();
			params[1] = String.valueOf(values.getPolicyType());
			params[2] = String.valueOf(values.getPolicyValue());
			params[3] = String.valueOf(values.getWipeThreshold());
			params[4] = String.valueOf(values.getMinPassLength());
			params[5] = String.valueOf(values.frequencyType);
			params[6] = "Every";
			mAccountDatabase.insertRecord(tableName, colmn, params);

			// The second row ("ScheduleSync", "23", "0", "127", "60", "0") goes to a table keyed
			// by the hash of easAccount's id. If easAccount is null, the first row is already
			// written when this throws.
			PolicyValues values2 = new PolicyValues();
			String[] params2 = new String[8];
			values2.setLabel("ScheduleSync");
			values2.setPolicyType(23);
			values2.setPolicyValue(0);
			values2.setWipeThreshold(127);
			values2.setMinPassLength(60);
			values2.frequencyType = 0;
			params2[0] = values2.getLabel();
			params2[1] = String.valueOf(values2.getPolicyType());
			params2[2] = String.valueOf(values2.getPolicyValue());
			params2[3] = String.valueOf(values2.getWipeThreshold());
			params2[4] = String.valueOf(values2.getMinPassLength());
			params2[5] = String.valueOf(values2.frequencyType);
			params2[6] = "Every";
			tableName = "DB_EAS_PERIODIC_SYNC"
					+ HashUtil.hashOf(this.easAccount.getAccountId());
			mAccountDatabase.insertRecord(tableName, colmn, params2);
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			mAccountDatabase.close();
		}
	}

	/**
	 * Set by setupEmailAccount and read when dialog 2 is created or prepared.
	 */
	String duplicateAccountName;

	/**
	 * Receives the what=2 and what=0 messages from the command helpers and serves as reply handler
	 * for the queued commands.
	 */
	Handler statusHandler = new AccountSettingsHandler(this);

	Handler setupHandler = new UserSelectionProgressHandler(this);

	/**
	 * Supplies the URI templates for setupEmailAccount and the note shown in dialog 1.
	 */
	AccountSettingsUtils.Provider provider;

	boolean dialogShown = false;

	/**
	 * Unregistered in onActivityResult when a policy update is required.
	 */
	BroadcastReceiver syncReceiver = new ProviderFinishReceiver(this);

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {

		new StringBuilder().append(resultCode).append("requestCode")
				.append(requestCode);

		new StringBuilder("Intent data").append(data);

		super.onActivityResult(requestCode, resultCode, data);
		// Cleared on every returned result, before any routing.
		EASSync.flgOnPause = false;

		try {

			// A pending policy update overrides every request code. Unregistering may throw if the
			// receiver is not registered, so that is ignored, and the activity simply finishes.
			if (PolicyHandler.policyUpdateRequired) {
				try {
					unregisterReceiver(syncReceiver);

				} catch (Exception e) {

				}

				finish();

			} else {

				switch (requestCode) {
				// A validated account is named after its email address, saved as non-default, and
				// cleanup and the naming step are started before returning OK.
				case 1:
					if (resultCode == RESULT_OK) {
						this.account.displayName = this.account.emailAddress;
						this.account.isDefault = false;
						this.account.save(getApplicationContext());

						MailCleaner.start(this);
						Email.updateComponentStates(this);
						AccountSetupNames.actionSetNames(this, account.id,
								false);

						setResult(RESULT_OK);
						finish();

					}
					break;
				// A PROCESS_ERROR extra is passed back to the caller in the returned intent. Any
				// non-OK result also just finishes.
				case 9:
					if (resultCode == RESULT_OK) {
						if (data != null
								&& data.getBooleanExtra("PROCESS_ERROR", false))
							setResult(RESULT_OK, data);
						else
							setResult(RESULT_OK);

						finish();
					} else
						finish();

					break;

				// Result codes other than OK and CANCELED leave this screen open.
				case 7:
					if (resultCode == RESULT_OK) {
						setResult(RESULT_OK);
						finish();
					} else if (resultCode == RESULT_CANCELED) {
						setResult(RESULT_CANCELED);
						finish();
					}
					break;
				// Result of the PinPrompt started in case 141. Cancel keeps this screen open, and
				// OK is forwarded like case 9.
				case 25:
					if (resultCode == RESULT_CANCELED) {
						;
					} else if (resultCode == RESULT_OK) {
						if (data != null
								&& data.getBooleanExtra("PROCESS_ERROR", false))
							setResult(RESULT_OK, data);
						else
							setResult(RESULT_OK);
						finish();
					}

					break;
				// Whatever the result code, this opens the PinPrompt with buildSyncBundle's extras
				// under code 25 and closes the progress screen.
				case 141:
					Intent intent = new Intent(UserSelection.appContext,
							PinPrompt.class);
					intent.putExtras(buildSyncBundle());
					startActivityForResult(intent, 25);

					finishActivity(33);
					break;

				// Same save steps as case 1. finish() only schedules closing, so the save code
				// after it still runs.
				case 122:
					if (resultCode == RESULT_OK) {
						setResult(RESULT_OK);
						finish();
						this.account.displayName = this.account.emailAddress;
						this.account.isDefault = false;
						this.account.save(getApplicationContext());

						MailCleaner.start(this);
						Email.updateComponentStates(this);
						AccountSetupNames.actionSetNames(this, account.id,
								false);

						setResult(RESULT_OK);
						finish();
					}
					break;

				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// radio0 disables the group field and hides the password. radio1 enables both fields and
		// shows the password and its label.
		switch (checkedId) {
		case R.id.radio0:
			((EditText) findViewById(R.id.grouptext)).setEnabled(false);
			((EditText) findViewById(R.id.password)).setEnabled(false);
			((TextView) findViewById(R.id.passlbl)).setVisibility(View.GONE);
			((EditText) findViewById(R.id.password)).setVisibility(View.GONE);
			groupMode = 0;
			break;
		case R.id.radio1:
			((EditText) findViewById(R.id.grouptext)).setEnabled(true);
			((EditText) findViewById(R.id.password)).setEnabled(true);
			((TextView) findViewById(R.id.passlbl))
					.setVisibility(View.VISIBLE);
			((EditText) findViewById(R.id.password)).setVisibility(View.VISIBLE);
			groupMode = 1;
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.userselect);

		// Stops a pending SMSReceiver timer so it no longer fires once setup is on screen.
		if (SMSReceiver.timer != null) {

			SMSReceiver.timer.cancel();
			SMSReceiver.timer = null;
		}

		context = this;
		appContext = getApplicationContext();
		application = this.getApplication();
		TelephonyManager tmm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		phoneNumber = tmm.getLine1Number();

		if (phoneNumber == null)
			phoneNumber = tmm.getSubscriberId();

		// Numbers longer than 10 characters lose their first character, so "15551234567" becomes
		// "5551234567".
		if (!(phoneNumber == null) && phoneNumber.length() > 10)
			phoneNumber = phoneNumber.substring(1, phoneNumber.length());

		Intent ii = getIntent();

		new StringBuilder("sPhoneNo ").append(phoneNumber);

		// An MDMPUSH launch forces group mode 1 and hides the radio group; the flag is also passed
		// to PasswordClickListener.
		boolean isWipe = ii.getBooleanExtra("MDMPUSH", false);

		operatorName = tmm.getNetworkOperatorName();

		deviceId = tmm.getDeviceId();

		RadioGroup rdoButton = (RadioGroup) findViewById(R.id.radiouserselect);
		rdoButton.setOnCheckedChangeListener(this);

		if (isWipe) {
			groupMode = 1;
			rdoButton.setVisibility(View.GONE);
		}

		Button btnuserselect = (Button) findViewById(R.id.btnuserselect);
		btnuserselect.setOnClickListener(new PasswordClickListener(this, isWipe));
	}

	@Override
	public Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 1:
			if (this.provider != null && this.provider.note != null) {
				dialog = new AlertDialog.Builder(this)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setTitle(android.R.string.dialog_alert_title)
						.setMessage(this.provider.note)
						.setPositiveButton(getString(R.string.okay_action),
								new OkDialogListener(this))

						.setNegativeButton(
								getString(R.string.cancel_action), null)
						.create();
			}
			break;

		case 2:
			dialog = new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle(R.string.account_duplicate_dlg_title)
					.setMessage(
							getString(
									R.string.account_duplicate_dlg_message_fmt,
									this.duplicateAccountName))
					.setPositiveButton(R.string.okay_action,
							new DismissDialogListener2(this))

					.create();
			break;
		}
		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Managed dialogs are created once and then reused, so their messages are refreshed here from
	 * the current provider note and duplicate name.
	 */
	@Override
	public void onPrepareDialog(int id, Dialog dialog) {
		switch (id) {
		case 1:
			if (this.provider != null && this.provider.note != null) {
				AlertDialog alert = (AlertDialog) dialog;
				alert.setMessage(this.provider.note);
			}
			break;

		case 2:
			if (this.duplicateAccountName != null) {
				AlertDialog alert = (AlertDialog) dialog;
				alert.setMessage(getString(
						R.string.account_duplicate_dlg_message_fmt,
						this.duplicateAccountName));
			}
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
