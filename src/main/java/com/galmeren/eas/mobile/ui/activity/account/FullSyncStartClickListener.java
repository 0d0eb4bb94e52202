package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

import com.galmeren.eas.mobile.ui.activity.R;

/**
 * Proceed button of the full resync screen: with at least one collection chosen the user is
 * asked to confirm, otherwise told to choose one.
 */
final class FullSyncStartClickListener implements View.OnClickListener {
	final FullSync sync;

	FullSyncStartClickListener(FullSync sync) {
		this.sync = sync;
	}

	public final void onClick(View view) {
		if (sync.emailSelected || sync.contactsSelected || sync.calendarSelected
				|| (!sync.zlAccount && sync.tasksSelected)) {
			sync.showConfirm(sync.getString(R.string.warning_fullsync));
		} else {
			sync.showError(sync.getString(R.string.select_one_collection));
		}
	}
}
