/*
 * Reacts to tab switches in the auto-sync settings. It records the previous and current tab ids in
 * static fields and sets the title text. It then loads the schedule named for the new tab and
 * updates the radio buttons from it.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.widget.TabHost;
import android.widget.TextView;

import com.galmeren.eas.mobile.ui.activity.R;

final class AutoSyncTabChangeListener implements TabHost.OnTabChangeListener {
	final AutoSyncSettings settingsActivity;
	final TextView tabTitleView;

	AutoSyncTabChangeListener(AutoSyncSettings settings, TextView view) {
		this.settingsActivity = settings;
		this.tabTitleView = view;
	}

	@Override
	public final void onTabChanged(String paramString) {// Changes the title
														// text on the selected
														// page
		AutoSyncSettings.statusText = AutoSyncSettings.currentTab;
		AutoSyncSettings.currentTab = paramString;
		if (AutoSyncSettings.currentTab == "tab_DP") {
			tabTitleView.setText(R.string.autosync_directpush);
		} else if (AutoSyncSettings.currentTab == "tab_SYNC") {
			tabTitleView.setText(R.string.autosync_scheduledsync);
		}
		// Tab ids other than tab_DP and tab_SYNC change only the static fields and the title.
		if (paramString.equalsIgnoreCase("tab_DP")) {
			// Either enabled state loads the DirectPush schedule. A value other than 0 or 1 leaves
			// schedule as it was before updateRadioSelection runs.
			if (settingsActivity.directPushEnabled == 1) {
				settingsActivity.schedule = settingsActivity
						.loadSchedule("DirectPush");
			} else if (settingsActivity.directPushEnabled == 0) {
				settingsActivity.schedule = settingsActivity
						.loadSchedule("DirectPush");
			}
			settingsActivity.updateRadioSelection(settingsActivity.schedule);
		} else if (paramString.equalsIgnoreCase("tab_SYNC")) {
			if (settingsActivity.periodicSyncEnabled == 1) {
				settingsActivity.schedule = settingsActivity
						.loadSchedule("ScheduleSync");
			} else if (settingsActivity.periodicSyncEnabled == 0) {
				settingsActivity.schedule = settingsActivity
						.loadSchedule("ScheduleSync");
			}
			settingsActivity.updateRadioSelection(settingsActivity.schedule);

		}

	}
}
