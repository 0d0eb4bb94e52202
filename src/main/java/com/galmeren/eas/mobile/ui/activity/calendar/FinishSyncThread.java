/*
 * Background thread that resets the account's three status maps, sends meeting requests, posts
 * message 8 to the progress view and then runs the sync.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class FinishSyncThread extends Thread {
	final CalendarEventAddEdit owner;

	FinishSyncThread(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void run() {
		SyncManager.syncEnabled.put(owner.account.getId(), false);
		HashUtil.map.put(owner.account.getId(), true);
		SyncScheduler.syncFlags.put(owner.account.getId(), false);
		// These are the same steps as SyncFinishThread, except that here the maps are reset before
		// the meeting requests are sent.
		owner.sendMeetingRequests();
		ProgressView.uiHandler.sendEmptyMessage(8);
		owner.runSync();
	}		
}
