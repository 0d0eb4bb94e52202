package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

/**
 * Periodic sync check box of the custom schedule: turning it on or off enables or disables the
 * days button, the time and frequency buttons and their labels and records the choice in
 * periodicEnabled.
 */
final class PeriodicCheckListener implements View.OnClickListener {
	final Customschedule schedule;
	final View[] controls;

	PeriodicCheckListener(Customschedule schedule, Button daysButton, Button startUp, Button startDown,
			Button endUp, Button endDown, Button frequencyUp, Button frequencyDown, TextView startHeading,
			TextView endHeading, TextView frequencyHeading, TextView startField, TextView endField,
			TextView frequencyField) {
		this.schedule = schedule;
		this.controls = new View[] { daysButton, startUp, startDown, endUp, endDown, frequencyUp, frequencyDown,
				startHeading, endHeading, frequencyHeading, startField, endField, frequencyField };
	}

	public final void onClick(View v) {
		boolean checked = ((CheckBox) v).isChecked();
		schedule.periodicEnabled = checked ? 1 : 0;
		for (int i = 0; i < controls.length; i++) {
			if (controls[i] != null)
				controls[i].setEnabled(checked);
		}
	}
}
