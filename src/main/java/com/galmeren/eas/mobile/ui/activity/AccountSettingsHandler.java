/*
 * Turns setup status codes into UI outcomes for the owning UserSelection activity. Failure codes
 * show an error dialog and finish the sub-activity started with request code 33; code 0 may also
 * remove the account on a background thread and wipe the MDMUSER preferences. Code 1 checks the
 * stored account row and opens the device-lock controller, and code 3 stores the new password.
 * Codes 100, 101 and 144 set the account's HashUtil.map entry to false and post code 1, except
 * that 100 and 144 skip the post while EASSync.flgRestoring is set. Any exception during handling
 * finishes the request-33 activity the same way.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

/**
 * Handles setup status messages. Each message first releases the set-up wake lock, and each opens
 * its own database that finally closes.
 */
final class AccountSettingsHandler extends Handler {
	/**
	 * Activity whose wake lock, account, dialogs and child activities every case acts on.
	 */
	final UserSelection userSelection;

	AccountSettingsHandler( UserSelection selection) {
		this.userSelection = selection;
	}

	/**
	 * db is opened before the switch so the finally block closes it on every path, including the
	 * early return in code 1.
	 */
	public final void handleMessage(Message message) {

		SharedPreferences.Editor editor;
		new StringBuilder("Account Settings Handler: ").append(message.what);
		AccountDatabase db = new AccountDatabase(UserSelection.appContext);

		String errorText;
		new StringBuilder("Account Settings Handler: ").append(message.what);
		// Setting the field to null keeps a later message from releasing the same lock a second
		// time.
		if( this.userSelection.wakeLock != null) {
			this.userSelection.wakeLock.release();
			this.userSelection.wakeLock = null;
		}
		
		try {
			switch(message.what) {
			case 0:
				String errMsg;
				if(message.getData() == null) {
					new AccountCleanupThread(this).start();
					editor = UserSelection.appContext.getSharedPreferences("MDMUSER", 0).edit();
					editor.clear();
					editor.commit();
				} else {
					errMsg = message.getData().getString("errMsg");
					
					// Certificate trust errors show the unsupported-SSL alert, and an error
					// containing 601 goes to runSetupCommand. Any other error is shown, the account
					// is removed and the MDM preferences are cleared.
					if (errMsg != null
							&& (errMsg.equalsIgnoreCase("Not trusted server certificate")
							|| errMsg.contains("Trust anchor for certification path not found")
							|| errMsg.contains("No peer"))) {
						UserSelection.showErrorDialog(this.userSelection,
								this.userSelection.getString(R.string.unsupported_ssl));
						this.userSelection.finishActivity(33);
					} else if (errMsg != null && errMsg.contains("601")) {
						UserSelection.runSetupCommand(this.userSelection);
					} else {
						// A bundle without an errMsg string still gets a generic retry text in the
						// dialog.
						if (errMsg == null)  { 
							errMsg = "Error, Please Retry.";
						}

						UserSelection.showErrorDialog(this.userSelection, errMsg);
						// Removal runs on its own thread while the dialog is up, but the
						// preferences are committed at once on this thread, so they can be empty
						// before the removal finishes.
						new AccountResetThread(this).start();
						editor = UserSelection.appContext.getSharedPreferences("MDMUSER", 0).edit();
						editor.clear();
						editor.commit();
						// Writes false for this email, the same map entry that SyncStartThread
						// sets to true.
						HashUtil.map.put(this.userSelection.easAccount.getEmail(), false);
					}
				}
				break;
			case 1:
				// policyUpdateRequired is a static flag; while it is set, code 1 stops after the
				// dialog and never opens the device-lock controller.
				if(PolicyHandler.policyUpdateRequired) {
					UserSelection.showErrorDialog(
							this.userSelection,
							"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
					return;
				} else {
					// Each account has its own table, named by the prefix plus the hash of the
					// email. If the cursor is empty or a column is missing, getInt or
					// getColumnIndexOrThrow throws and control reaches the outer catch.
					Cursor cursor = db.queryAll(
							"DB_EAS_ACCOUNT"
									+ HashUtil.hashOf(this.userSelection.easAccount.getEmail()));
					try {
						cursor.moveToFirst();
						cursor.getInt(cursor
								.getColumnIndexOrThrow("DEV_PASS_ENABLED"));
						cursor.getInt(cursor
								.getColumnIndexOrThrow("PASS_COMPLEXCITY"));
					} finally {
						// Closing in finally keeps the cursor from leaking when a column read
						// throws.
						cursor.close();
					}
					Intent intent = new Intent(UserSelection.appContext, DeviceLock.Controller.class);
					// The same 141 is both the ACTION extra and the request code, so the
					// controller's result comes back under 141.
					Bundle bundle = this.userSelection.buildSyncBundle();
					bundle.putInt("ACTION", 141);
					intent.putExtras(bundle);
					this.userSelection.finishActivity(33);
					this.userSelection.startActivityForResult(intent, 141);
				}

				break;
			case 2:
				// Code 2 only changes the progress text and touches no account state.
				ProgressView.setProgressText(this.userSelection
						.getString(R.string.fetching_server_policy_info));
				break;
			case 3:
				if(PolicyHandler.policyUpdateRequired) {
					this.userSelection.finishActivity(33);
					UserSelection.showErrorDialog(
							this.userSelection,
							"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
				} else {
					// The table suffix here comes from HashUtil.keyHash(), not from hashOf(email)
					// as in code 1.
					String[] args = new String[2];
                    String[] whereClauses = new String[1];

					args[0] = this.userSelection.easAccount.getPassword();
					whereClauses[0] = "PASSWORD";
                    db.updateRecord("DB_EAS_ACCOUNT"  + HashUtil.keyHash(), whereClauses, args);
					// Duration 1 is Toast.LENGTH_LONG and gravity 1 is Gravity.CENTER_HORIZONTAL.
					Toast toast = Toast.makeText(this.userSelection.getBaseContext(), R.string.pass_updated_msg, 1);
					toast.setGravity(1, 0, 0);
					toast.show();
					// finish() closes UserSelection itself, unlike the finishActivity(33) calls in
					// the other cases.
					this.userSelection.finish();
				}
				break;
			case 6: // error message
				errorText = "";
				if(message.getData() != null) {
					errorText = message.getData().getString("msg");
				}

				// Bundle.getString returns null for a missing key; resetting to empty keeps the
				// word null out of the dialog text.
				if(errorText == null) {
					errorText = "";
				}

				UserSelection.showErrorDialog(this.userSelection,
						this.userSelection.phoneNumber
								+ " getting error response " + errorText);
				this.userSelection.finishActivity(33);
				break;
			case 7:
				// Code 7 is what PasswordClickListener posts when the password field is empty.
				UserSelection.showErrorDialog(this.userSelection,
						"Enter account password!");
				this.userSelection.finishActivity(33);
				break;
			case 100:
				// Outside a restore, code 1 is queued on this same handler, so the device-lock
				// step runs later as a separate message.
				if(EASSync.flgRestoring) {
					this.userSelection.finishActivity(33);
				} else {
					HashUtil.map.put(this.userSelection.easAccount.getEmail(), false);
					if(!EASSync.flgRestoring) {
						sendEmptyMessage(1);
					}
				}
				break;
			case 101:
				HashUtil.map
						.put(this.userSelection.easAccount.getEmail(), false);
				// Unlike case 100, code 1 goes to userSelection.statusHandler rather than to this
				// handler.
				this.userSelection.statusHandler.sendEmptyMessage(1);
				break;
			case 144:
				// The account is persisted with the new password settings before its map entry and
				// the code-1 post are handled.
				this.userSelection.easAccount.setPasswordComplexity(4);
				this.userSelection.easAccount.setPasswordEnabled(1);
				PolicyHandler.saveAccount(this.userSelection.easAccount, UserSelection.appContext);
				HashUtil.map.put(this.userSelection.easAccount.getEmail(), false);
				if(!EASSync.flgRestoring) {
					this.userSelection.statusHandler.sendEmptyMessage(1);
				}
				break;
			default:
				// Unknown codes go to Handler's default handleMessage, which does nothing.
				super.handleMessage(message);
			}
		} catch (Exception e) {
			// Any exception, such as a cursor or database error, finishes the request-33 activity
			// and is only logged; no dialog is shown.
			this.userSelection.finishActivity(33);
			e.printStackTrace();
		} finally {
			db.close();
		}
	}
}
