/*
 * Queues a save of eventToSave on the account's CommandWorker while holding a partial wake lock
 * stored in owner.wakeLock. If restartSync is set, it first clears the flag and syncs settings.
 * When a policy update is required or a SyncException occurs, it releases the lock, finishes
 * request code 2 and posts an errMsg Message with what 0 to messageHandler. On the normal path the
 * lock is not released here.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;

final class SyncWakeLockThread extends Thread {
	final CalendarEventAddEdit owner;

	SyncWakeLockThread(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void run() {
		PowerManager pm = (PowerManager)owner.getSystemService(Context.POWER_SERVICE);
		// Stored on the activity, unlike DayEventSyncThread's local lock, so other code holding
		// owner can reach it.
		owner.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RemoSync Tag");
		owner.wakeLock.acquire();
		Message m = new Message();
		Bundle b = new Bundle();
		try {
			if (owner.restartSync) {
				owner.restartSync = false;
				SyncRunner.getInstanceForKey(owner.application, owner.account.getId());
				SyncRunner.syncSettings(owner.account, owner.syncHandler);
			}
			// Checked after the optional resync, so a settings sync may already have run before
			// the abort.
			if (PolicyHandler.policyUpdateRequired) {
				owner.wakeLock.release();
				owner.finishActivity(2);
				b.putString("errMsg", "Device performed a datawipe." +
				" You must first remove the partnership by accessing" +
				" your web account to proceed. At least one collection" +
				" must be selected for synchronization.");
				m.setData(b);
				m.what = 0;
				owner.messageHandler.sendMessage(m);
				return;
			}
			// With an empty folder id nothing is queued, and the thread ends without a message and
			// with the lock still held.
			if (!owner.eventToSave.getFolderId().equals("")) {	
				// The account's entry in HashUtil.map is set to true before the command is queued.
				HashUtil.map.put(owner.account.getId(), true);	
				SyncCommand c = new SyncCommand();
				c.account = owner.account;
				c.replyHandler = owner.messageHandler;
				c.context = owner.context;
				c.appContext = owner.getApplication();
				c.command = 150;
				c.settings = owner.eventToSave;
				// pageOffset carries the modeFlag that ChoiceSelectListener stored.
				c.pageOffset = owner.modeFlag;
				c.folderId = owner.eventToSave.getFolderId();
				c.callback = owner.syncHandler;
				CommandWorker worker = CommandWorker.getWorker(owner.account.getId());
				worker.enqueue(c);
			}
		} catch (SyncException e) {
			owner.wakeLock.release();
			owner.finishActivity(2);
			b.putString("errMsg", e.getMessage());
			m.setData(b);
			m.what = 0;
			owner.messageHandler.sendMessage(m);
			return;
		}		
	}
}
