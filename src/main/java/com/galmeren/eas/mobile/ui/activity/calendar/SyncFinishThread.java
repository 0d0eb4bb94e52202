/*
 * Background thread that sends meeting requests, posts message 8 to the progress view, resets the
 * account's three status maps and then runs the sync.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class SyncFinishThread extends Thread {
	final CalendarEventAddEdit owner;

	SyncFinishThread(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void run() {
		owner.sendMeetingRequests();
		ProgressView.uiHandler.sendEmptyMessage(8);
		// Unlike FinishSyncThread, which resets the maps first, this thread resets them only after
		// the meeting requests.
		SyncManager.syncEnabled.put(owner.account.getId(), false);
		SyncScheduler.syncFlags.put(owner.account.getId(), false);
		HashUtil.map.put(owner.account.getId(), true);		
		owner.runSync();
	}
}
