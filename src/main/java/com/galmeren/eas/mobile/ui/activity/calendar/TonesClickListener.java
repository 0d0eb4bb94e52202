/*
 * Builds a notification-sound picker request from the owner activity's ringtonePath and launches
 * it through the owner, so the chosen tone is delivered to that activity rather than to this
 * listener.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;

/** Opens the ringtone picker for the reminder tone; the pick comes back as request 4 */
final class TonesClickListener implements View.OnClickListener {
	final CalendarEventAddEdit owner;

	TonesClickListener(CalendarEventAddEdit targetActivity) {
		owner = targetActivity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		// An empty path is what the long-press listener sets, so no existing tone is passed and
		// the picker opens without a preselection.
		if (owner.ringtonePath != null && owner.ringtonePath.length() > 0)
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(owner.ringtonePath));
		owner.startActivityForResult(intent, 4);
	}
}
