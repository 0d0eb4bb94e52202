package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.widget.Button;

/**
 * Opens the system ringtone picker for the calendar reminder alert tone; the picked tone comes back to
 * NewMailAlerts.onActivityResult under request code 6.
 */
final class CalendarToneListener implements View.OnClickListener {
	final NewMailAlerts alerts;
	final Button button;

	CalendarToneListener(NewMailAlerts alerts, Button button) {
		this.alerts = alerts;
		this.button = button;
	}

	public final void onClick(View v) {
		Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_NOTIFICATION);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
		intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
		// The stored tone is preselected; an empty value preselects silence.
		if (alerts.calendarAlertTone != null && alerts.calendarAlertTone.length() > 0)
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(alerts.calendarAlertTone));
		else
			intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
		alerts.startActivityForResult(intent, 6);
		button.requestFocusFromTouch();
	}
}
