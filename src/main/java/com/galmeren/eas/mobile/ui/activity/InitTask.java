/*
 * Background setup for a MenuGrid. It builds the schedule date key and sets up time-zone
 * transitions only when syncType is null or empty. It loads the initial sync date unless the
 * account type is 18, and silently swallows any exception.
 */
package com.galmeren.eas.mobile.ui.activity;

import com.galmeren.eas.calendar.TimeZoneHelper;
import com.galmeren.eas.util.ScheduleManager;

final class InitTask implements Runnable {

	InitTask(MenuGrid menuGrid) {

		super();
		grid = menuGrid;
	}

	@Override
	public final void run() {
		try {
			ScheduleManager.buildDateKey();
			if (ScheduleManager.syncType == null || ScheduleManager.syncType.equals("")) {
				TimeZoneHelper.getInstance(grid.context).initTimeZone(ScheduleManager.dateKey);
				TimeZoneHelper.getInstance(grid.context)
						.setTransitions(ScheduleManager.dateKey);
			}
			if (grid.account.getAccountType() != 18) {
				grid.loadInitSyncDate();
			}
		} catch (Exception ex) {
		}
	}

	final MenuGrid grid;
}
