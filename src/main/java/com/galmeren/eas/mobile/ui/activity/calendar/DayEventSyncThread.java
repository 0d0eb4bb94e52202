/*
 * Background sync for the day-event view that runs under a partial wake lock. If resyncPending is
 * set, it first clears the flag and syncs settings. It then aborts when a policy update is
 * required, and otherwise reloads the calendar folder into view.calendarFolder. Each of the three
 * exits finishes request code 2 and releases the lock. Failures reach the UI as a Message with
 * what 0 and an errMsg string on view.handler.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.sync2.SyncRunner;

final class DayEventSyncThread extends Thread {
	final CalendarDayEventView view;

	DayEventSyncThread(CalendarDayEventView targetActivity) {
		view = targetActivity;
	}

	@Override
	public void run() {
		PowerManager pm = (PowerManager)view.getSystemService(
				Context.POWER_SERVICE);
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, 
				"RemoSync Tag");
		wl.acquire();
		Message m = new Message();
		Bundle b = new Bundle();
		try {
			// syncStarted is set before any work, including the policy check.
			view.syncStarted = true;
			if (view.resyncPending) {
				// The flag is cleared before the settings sync, so a later run does not repeat it
				// even if this one throws.
				view.resyncPending = false;
				SyncRunner.getInstanceForKey(view.itemStore, view.account.getId());
				SyncRunner.syncSettings(view.account, view.calendarSettings);
			}
			// Checked after the optional resync, so a settings sync may already have run before
			// the abort.
			if (PolicyHandler.policyUpdateRequired) {
				view.finishActivity(2);
				wl.release();
				b.putString("errMsg", "Device performed a datawipe." +
						" You must first remove the partnership by accessing" +
				" your web account to proceed. At least one collection" +
				" must be selected for synchronization.");
				m.setData(b);
				m.what = 0;
				view.handler.sendMessage(m);
				return;
			}
			SyncRunner.getInstanceForKey(view.itemStore, view.account.getId());
			view.calendarFolder = SyncRunner.loadItem(view.account, view.calendarFolder);
			view.finishActivity(2);
			wl.release();
		} catch (SyncException e) {
			view.finishActivity(2);
			wl.release();
			b.putString("errMsg", e.getMessage());
			m.setData(b);
			m.what = 0;
			view.handler.sendMessage(m);
			return;
		}		
	}
}
