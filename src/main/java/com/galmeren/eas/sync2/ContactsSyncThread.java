/*
 * Runs a contacts sync on a background thread for the owning SyncController, calling
 * SyncRunner.syncContacts directly rather than queuing a command. It marks the account busy in
 * shared flag maps, takes a fresh partial wake lock and resyncs settings if asked. On success it
 * restores the flags, restarts PingService and closes the ProgressView opened with request code 9.
 * It then releases the lock and reports what 10 with the completion text. The policy-update and
 * SyncException paths report what 9 with an errMsg.
 */
package com.galmeren.eas.sync2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class ContactsSyncThread extends Thread {
	final SyncController owner;

	ContactsSyncThread(SyncController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// Disable any secondary sync requests
		SyncManager.syncEnabled.put(owner.account.getId(), Boolean.FALSE);
		// All three maps are keyed by account id. The success path below sets syncEnabled and
		// HashUtil.map back, but SyncScheduler.syncFlags is not reset in this class.
		HashUtil.map.put(owner.account.getId(), true);
		SyncScheduler.syncFlags.put(owner.account.getId(), Boolean.FALSE);
		// Disable sleep and get new wakelock
		owner.releaseWakeLock();
		owner.wakeLock = null;
		owner.wakeLock = ((PowerManager) owner.activity.getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		owner.wakeLock.acquire();
		// Only SyncException is handled here; any other exception propagates out of run().
		try {
			if (owner.syncing) {
				owner.syncing = false;
				SyncRunner.getInstance(owner.activity.getApplication());
				SyncRunner.syncSettings(owner.account, owner.syncHandler);
			}
			Message msg = new Message();
			Bundle bundle = new Bundle();
			if (PolicyHandler.policyUpdateRequired) {
				// Close the progress view activity
				owner.activity.finishActivity(9);
				owner.releaseWakeLock();
				bundle.putString("errMsg", "Device performed a datawipe. You must "
						+ "first remove the partnership by accessing your web account to proceed. At least "
						+ "one collection must be selected for synchronization.");
				msg.setData(bundle);
				msg.what = 9;
				// Notify client
				owner.messageHandler.sendMessage(msg);
			} else {
				// The return value of getInstance is ignored; it is called before each static
				// SyncRunner use, even when the settings branch already called it.
				SyncRunner.getInstance(owner.activity.getApplication());
				// Dispatch sync request
				SyncRunner.syncContacts(owner.account, owner.syncHandler);
				// Re-initialize the sync flag
				SyncManager.syncEnabled.put(owner.account.getId(), Boolean.TRUE);
				HashUtil.map.put(owner.account.getId(), false);
				// Start ping service
				Intent intent = new Intent(owner.appContext, PingService.class);
				intent.setAction("START_SYNC");
				owner.appContext.startService(intent);
				// Close the progress view activity
				owner.activity.finishActivity(9);
				owner.releaseWakeLock();
				// Success puts its text under the key Msg, while both failure paths use errMsg, so
				// the handler must read the key that matches what.
				bundle.putString("Msg", owner.activity.getString(R.string.sync_completed_msg));
				msg.setData(bundle);
				msg.what = 10;
				// Notify client
				owner.messageHandler.sendMessage(msg);
			}
		} catch (SyncException e) {
			// Close the progress view activity
			owner.activity.finishActivity(9);
			owner.releaseWakeLock();
			Message msg = new Message();
			Bundle bundle = new Bundle();
			bundle.putString("errMsg", e.getMessage());
			msg.setData(bundle);
			// what 9 is shared by the policy-update path and this exception path; only the bundle
			// text tells them apart.
			msg.what = 9;
			// Notify client
			owner.messageHandler.sendMessage(msg);
			// Restart ping service
			Intent intent = new Intent(owner.appContext, PingService.class);
			intent.setAction("START_SYNC");
			owner.appContext.startService(intent);
		}
	}

}
