/*
 * Main-thread handler for the results of account setup and validation, chosen by message.what.
 * Every code except 2 first releases the activity's wake lock. Code 0 reports an error: SSL trust
 * failures get a retry dialog, and texts containing 601 go back to validateHotmailAccount. Code 1
 * opens PinPrompt, and code 3 stores the new password. Codes 100, 101 and 144 reset the account's
 * HashUtil.map entry and send code 1 onward. A fresh AccountDatabase is opened for each message
 * and closed in the finally block.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.Gravity;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

final class AccountSettingsMessageHandler extends Handler {
	final AccountSettings settings;

	AccountSettingsMessageHandler(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void handleMessage(Message message) {

		String alertMessage;

		// This is opened for every message, even those that never touch it; the finally block
		// closes it on each path.
		AccountDatabase db = new AccountDatabase(this.settings.context);
		new StringBuilder("Account Settings Handler: ").append(
				message.what);
		// The wake lock is taken from the field and released on every message except progress code 2,
		// so neither a later message nor validateAccount's own release on its thread can release it
		// a second time.
		PowerManager.WakeLock lock = null;
		if (message.what != 2) synchronized (settings) {
			lock = settings.wakeLock;
			settings.wakeLock = null;
		}
		if (lock != null && lock.isHeld()) {
			lock.release();
		}

		try {

			switch (message.what) {
			case 0:
				((EditText) this.settings
						.findViewById(R.id.txtAccSetServer)).requestFocus();
				// Three error texts count as SSL trust failures: an exact, case-insensitive match
				// on the untrusted certificate text, or a text containing the trust-anchor phrase
				// or "No peer". Any of them closes the activity started with request code 33 and
				// shows a Yes/No dialog instead of the plain alert.
				if ((message.getData() != null && message.getData()
						.getString("errMsg")
						.equalsIgnoreCase("Not trusted server certificate"))
						|| message.getData().getString("errMsg")
								.contains("Trust anchor for certification path not found")
						|| message.getData().getString("errMsg")
								.contains("No peer")) {
					this.settings.finishActivity(33);
					alertMessage = this.settings
							.getString(R.string.unsupported_ssl);
					AccountSettings activity = this.settings;
					String str = alertMessage;
					// The dialog is only built while the activity is not finishing, since a dialog
					// cannot be shown on an activity that is going away.
					if (!this.settings.isFinishing()) {
						Button okButton = (Button) activity
								.findViewById(R.id.btnAccSetOk);
						if (okButton != null)
							okButton.setClickable(true);
						// Yes sets retries to 1 and restarts from fetchVersionInfo through
						// AccountSettingsRetryListener2. No removes the account and clears the
						// fields through AccountSettingsResetListener.
						AlertDialog alertDialog = new AlertDialog.Builder(
								activity)
								.setTitle(
										activity
												.getString(R.string.title_account_setup))
								.setMessage(str)
								.setIcon(android.R.drawable.ic_dialog_alert)
								.setPositiveButton(
										"Yes",
										new AccountSettingsRetryListener2(
												activity))
								.setNegativeButton("No",
										new AccountSettingsResetListener(
												activity)).create();
						alertDialog.show();
					}
					break;
				}
				// An error text containing 601 skips the alert and runs validation again through
				// validateHotmailAccount.
				if ((message.getData() != null)
						&& (message.getData().getString("errMsg")
								.contains("601"))) {
					AccountSettings.validateHotmailAccount(this.settings);
					break;
				}
				// Any other error resets the account's HashUtil.map entry to false before the
				// alert. With action 6 or 31, the account is also removed from SyncManager and the
				// fields are cleared, so the account is not kept after the failure.
				this.settings.finishActivity(33);
				HashUtil.map.put(this.settings.account.getId(),
						Boolean.valueOf(false));
				this.settings.showAlert(message.getData().getString(
						"errMsg"));
				if ((this.settings.action == 6)
						|| (this.settings.action == 31)) {
					SyncManager.getInstance().removeAccount(
							this.settings.context,
							this.settings.account.getId());
					AccountSettings.clearFields(this.settings);
					break;
				}

				break;
			// Only the progress view's text changes here; the account and the stored records are
			// not touched.
			case 2:
				ProgressView
						.setProgressText(this.settings
								.getString(R.string.fetching_server_policy_info));
				break;
			case 1:
				// While a policy update is pending, the datawipe alert takes the place of the PIN
				// step.
				if (PolicyHandler.policyUpdateRequired) {
					this.settings.showAlert("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				} else {
					Cursor c;
					// getColumnIndexOrThrow throws if either column is missing. The catch below
					// then swallows the exception, so PinPrompt does not start.
					c = db.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
					c.moveToFirst();
					c.getInt(c.getColumnIndexOrThrow("DEV_PASS_ENABLED"));
					c.getInt(c.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
					c.close();
					// PinPrompt gets the bundle from buildSyncBundle and reports back under
					// request code 25. The activity started under code 33 is closed after
					// PinPrompt starts.
					Intent intent = new Intent(this.settings.context,
							PinPrompt.class);
					intent
							.putExtras(AccountSettings.buildSyncBundle(this.settings));
					this.settings.startActivityForResult(intent, 25);
					this.settings.finishActivity(33);
				}

				break;
			case 3:
				if (PolicyHandler.policyUpdateRequired) {
					this.settings.finishActivity(33);
					this.settings.showAlert("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				} else {
					// The value array has two slots, but only the first, which holds the account's
					// current password, pairs with the single PASSWORD column.
					String str[] = new String[2];
					String arrayOfString[] = new String[1];
					arrayOfString[0] = "PASSWORD";
					str[0] = this.settings.account.getPassword();
					db.updateRecord("DB_EAS_ACCOUNT"
							+ HashUtil.keyHash(), arrayOfString, str);
					// Toast duration 1 is Toast.LENGTH_LONG.
					Toast localToastHelper = Toast
							.makeText(this.settings.getBaseContext(),
									R.string.pass_updated_msg, 1);
					localToastHelper.setGravity(Gravity.CENTER_HORIZONTAL,
							0, 0);
					localToastHelper.show();
					this.settings.finish();
				}

				break;
			// Unlike code 100, code 101 sends its follow-up code 1 to syncHandler rather than to
			// this handler.
			case 101:
				HashUtil.map.put(this.settings.account.getId(),
						Boolean.valueOf(false));
				this.settings.syncHandler.sendEmptyMessage(1);
				break;
			case 100:
				// When EASSync.flgRestoring is unset, the entry is reset and code 1 goes to this
				// same handler, which then takes the case 1 branch above (the PIN prompt or the
				// datawipe alert). While restoring, the account is removed for action 6 or 31, and
				// the activity under code 33 is closed.
				if (!EASSync.flgRestoring) {
					if (!EASSync.flgRestoring) {
						HashUtil.map.put(
								this.settings.account.getId(),
								Boolean.valueOf(false));
						sendEmptyMessage(1);
					} else {
						if ((this.settings.action == 6)
								|| (this.settings.action == 31)) {
							SyncManager.getInstance().removeAccount(
									this.settings.context,
									this.settings.account.getId());
							AccountSettings.clearFields(this.settings);
						}
						this.settings.finishActivity(33);
					}
				} else {
					if ((this.settings.action == 6)
							|| (this.settings.action == 31)) {
						SyncManager.getInstance().removeAccount(
								this.settings.context,
								this.settings.account.getId());
						AccountSettings.clearFields(this.settings);
					}
					this.settings.finishActivity(33);
				}

				break;
			// The cipher is set up before the save and cleared at the end. If saveAccount throws,
			// the catch means clearCipher, the HashUtil.map reset and the code 1 message are all
			// skipped.
			case 144:
				ScheduleManager.initCipher();
				this.settings.account.setStage(4);
				this.settings.account.setFlag(1);
				PolicyHandler.saveAccount(this.settings.account,
						this.settings.context);
				HashUtil.map.put(this.settings.account.getId(),
						Boolean.valueOf(false));
				this.settings.syncHandler.sendEmptyMessage(1);
				ScheduleManager.clearCipher();
				break;
			default:
				super.handleMessage(message);
			}

		} catch (Exception ex1) {

			// Exceptions from any case are caught here so they do not leave handleMessage; the
			// stack trace is printed only for code 0.
			if (message.what == 0)
				ex1.printStackTrace();
		} finally {

			db.close();
		}
	}
}
