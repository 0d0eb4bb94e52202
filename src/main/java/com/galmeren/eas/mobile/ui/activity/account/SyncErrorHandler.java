/*
 * Handles the results of the account setup sync for AccountSaveSuccess. Code 0 is an error with
 * its text under "errMsg": most errors are written onto the folder sync keys and returned to the
 * caller, while provisioning and sync-not-enabled errors start the setup again. Code 145 turns on
 * syncing for the account, starts PingService and then sends code 1 to errorHandler. Code 1
 * finishes the screen with either the stored error or plain success.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class SyncErrorHandler extends Handler {
	
	final AccountSaveSuccess owner;
	
	SyncErrorHandler(final AccountSaveSuccess owner) {
		
		this.owner = owner;
	}

	/** {@inheritDoc} */
	@Override
	public final void handleMessage(final Message msg) {
		// Opened for every message and closed in the finally block, even when the code matches no
		// case.
		SyncKeyStore local = new SyncKeyStore(
				AccountSaveSuccess.activityContext);
		// Used only by case 145, to send the follow-up success code.
		Message currentMsg = new Message();
		try {
			switch (msg.what) {
			/* Error case */
			case 0:
				/* Closing progress bar */
				this.owner.finishActivity(9);
				if (!msg.getData().getString("errMsg")
						.equals("Device Provisioning required")
						&& !msg.getData().getString("errMsg")
								.equals("Synchronization not enabled")) {
					/* Something went wrong, show error message */
					local.updateSyncKeysByName("Inbox", new String[] { "ERROR" },
							new String[] { msg.getData().getString("errMsg") },
							HashUtil.key);
					local.updateSyncKeysByName("Contacts",
							new String[] { "ERROR" },
							new String[] { msg.getData().getString("errMsg") },
							HashUtil.key);
					local.updateSyncKeysByName("Calendar",
							new String[] { "ERROR" },
							new String[] { msg.getData().getString("errMsg") },
							HashUtil.key);
					// Accounts of type 14, 15 or 16 get no Tasks error entry; for example, type 14
					// updates only Inbox, Contacts and Calendar.
					if ((this.owner.accountSettings.getType() != 16)
							&& (this.owner.accountSettings.getType() != 14)
							&& (this.owner.accountSettings.getType() != 15)) {
						local.updateSyncKeysByName("Tasks",
								new String[] { "ERROR" },
								new String[] { msg.getData().getString("errMsg") },
								HashUtil.key);
					}
					// The caller gets RESULT_OK with PROCESS_ERROR set to true and the message, so
					// errors come back as data rather than as a cancel.
					Intent data = new Intent();
					data.putExtra("PROCESS_ERROR", true);
					data.putExtra("ERROR_MSG", msg.getData().getString("errMsg"));
					this.owner.setResult(Activity.RESULT_OK, data);
					this.owner.finish();
				} else {
					/* Provisioning or sync not enabled, run the setup again */
					this.owner.pendingSetup = true;
					if (msg.getData().getString("errMsg")
							.equals("Device Provisioning required")) {
						this.owner.accountSettings.setProvisioningKey("");
					}
					// Setup is started again with pendingSetup already set.
					this.owner.startSync();
				}
				break;
			/* Success message, show success and proceed accordingly */
			case 1:
				/* Error message exists */
				if (this.owner.syncFailed) {
					// Cleared first so that a later success does not report the same error again.
					this.owner.syncFailed = false;
					Intent data = new Intent();
					data.putExtra("PROCESS_ERROR", true);
					data.putExtra("ERROR_MSG", this.owner.errorMessage);
					this.owner.setResult(Activity.RESULT_OK, data);
					this.owner.finish();
				} else {
					// While a restore runs, success leaves the screen open and sets no result.
					if (!EASSync.flgRestoring) {
						AccountSaveSuccess.active = true;
						AccountSaveSuccess.wasStarted = true;
						this.owner.setResult(Activity.RESULT_OK, null);
						this.owner.finish();
					}
				}
				break;
			case 145:
				this.owner.wakeLock.release();
				// Syncing is turned on and the scheduler flag turned off for the account key
				// before PingService is asked to start.
				SyncManager.syncEnabled.put(HashUtil.key, Boolean.TRUE);
				SyncScheduler.syncFlags.put(HashUtil.key, Boolean.FALSE);
				/* Start sync in ping service */
				Intent mEintent = new Intent(AccountSaveSuccess.activityContext,
						PingService.class);
				mEintent.setAction("START_SYNC");
				mEintent.putExtra("EMAIL", HashUtil.key);
				AccountSaveSuccess.activityContext.startService(mEintent);
				/* Closing progress bar */
				this.owner.finishActivity(9);
				/* Report success */
				currentMsg.what = 1;
				this.owner.errorHandler.sendMessage(currentMsg);
				break;
			}
		} finally {
			local.close();
		}
	}
}
