package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Direct Push check box of the custom schedule: turning it on or off enables or disables the
 * days button, the time buttons and their labels and records the choice in directPushEnabled.
 */
final class DirectPushCheckListener implements View.OnClickListener {
	final Customschedule schedule;
	final View[] controls;

	DirectPushCheckListener(Customschedule schedule, Button daysButton, Button startUp, Button startDown,
			Button endUp, Button endDown, TextView heading, TextView startHeading, TextView endHeading,
			TextView startField, TextView endField) {
		this.schedule = schedule;
		this.controls = new View[] { daysButton, startUp, startDown, endUp, endDown, heading, startHeading,
				endHeading, startField, endField };
	}

	public final void onClick(View v) {
		boolean checked = ((CheckBox) v).isChecked();
		schedule.directPushEnabled = checked ? 1 : 0;
		for (int i = 0; i < controls.length; i++) {
			if (controls[i] != null)
				controls[i].setEnabled(checked);
		}
	}
}
