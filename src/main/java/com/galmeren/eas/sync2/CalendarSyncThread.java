/*
 * Runs a calendar sync for the owning SyncController on a background thread. It marks the account
 * busy by writing its id into three shared flag maps, swaps in a fresh partial wake lock, and
 * resyncs settings if asked. It then either reports the policy-update error or queues a
 * SyncCommand on the CommandWorker for HashUtil.key. Failures reach the client through
 * owner.messageHandler with what 3, after the ProgressView opened with request code 9 is closed.
 */
package com.galmeren.eas.sync2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class CalendarSyncThread extends Thread {
	final SyncController owner;

	CalendarSyncThread(SyncController owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		// The outer try also covers the flag writes and wake lock setup; exceptions other than
		// SyncException end the thread without a message to the client.
		try {
			// Disable any secondary sync requests
			SyncManager.syncEnabled.put(owner.account.getId(),
					Boolean.FALSE);
			HashUtil.map.put(owner.account.getId(), true);
			SyncScheduler.syncFlags.put(owner.account.getId(),
					Boolean.FALSE);
			// Disable sleep and get new wakelock
			owner.releaseWakeLock();
			// The old lock is released before a new one is made, so this controller holds at most
			// one. releaseWakeLock skips a null or unheld lock, so this also works on first use.
			owner.wakeLock = null;
			owner.wakeLock = ((PowerManager) owner.activity.getSystemService(Context.POWER_SERVICE))
					.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
			owner.wakeLock.acquire();
			try {
				MailBatch batch = new MailBatch();
				batch.setHint("Inbox");
				// The settings sync is a one-time step per raised flag: the flag is cleared before
				// the call, so a failure inside syncSettings is not retried on the next run.
				if (owner.syncing) {
					owner.syncing = false;
					SyncRunner.getInstance(owner.activity.getApplication());
					SyncRunner.syncSettings(owner.account, owner.syncHandler);
				}
				Message msg = new Message();
				Bundle bundle = new Bundle();
				// On this path and the SyncException path the thread releases the lock itself; the
				// queued-command path leaves it held.
				if (PolicyHandler.policyUpdateRequired) {
					// Close the progress view activity
					owner.activity.finishActivity(9);
					owner.releaseWakeLock();
					bundle.putString("errMsg", "Device performed a datawipe. You must "
							+ "first remove the partnership by accessing your web account to proceed. At least "
							+ "one collection must be selected for synchronization.");
					msg.setData(bundle);
					msg.what = 3;
					// Notify client
					owner.messageHandler.sendMessage(msg);
				} else {
					// Queue a sync request
					com.galmeren.eas.sync2.SyncCommand syncReq = new com.galmeren.eas.sync2.SyncCommand();
					syncReq.account = owner.account;
					syncReq.replyHandler = owner.messageHandler;
					syncReq.context = owner.appContext;
					syncReq.appContext = owner.activity.getApplication();
					syncReq.command = 109;
					syncReq.callback = owner.syncHandler;
					CommandWorker worker = CommandWorker.getWorker(HashUtil.key);
					worker.enqueue(syncReq);
					// The account's HashUtil.map entry is set to true again after queuing, and
					// syncEnabled stays FALSE on this path.
					HashUtil.map.put(owner.account.getId(),
							true);
				}
			} catch (SyncException e) {
				// Close the progress view activity
				owner.activity.finishActivity(9);
				// A SyncException from the settings sync or the queuing step ends here. The
				// exception text is reported with what 3, and PingService is restarted with
				// START_SYNC.
				owner.releaseWakeLock();
				Message msg = new Message();
				Bundle bundle = new Bundle();
				bundle.putString("errMsg", e.getMessage());
				msg.setData(bundle);
				msg.what = 3;
				// Notify client
				owner.messageHandler.sendMessage(msg);
				// Restart ping service
				Intent intent = new Intent(owner.appContext, PingService.class);
				intent.setAction("START_SYNC");
				owner.appContext.startService(intent);
			}
		} catch (Exception e) {
		}
	}

}
