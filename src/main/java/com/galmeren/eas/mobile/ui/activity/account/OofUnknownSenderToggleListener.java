/*
 * Copies a checkbox's state into settings.oofEnabled on each click, then gives the box touch
 * focus.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

final class OofUnknownSenderToggleListener implements
		android.view.View.OnClickListener {

	final OutOfOfficeSettings settings;
	final CheckBox box;

	OofUnknownSenderToggleListener(
			OutOfOfficeSettings outofofficesettings, CheckBox checkbox) {
		settings = outofofficesettings;
		box = checkbox;
	}

	public final void onClick(View view) {
		// isChecked already holds the state after this click's toggle, so oofEnabled follows what
		// the user now sees.
		if (box.isChecked()) {
			settings.oofEnabled = true;
			if (!settings.externalUnknownEnabled
					|| !settings.externalKnownEnabled) {
			}
		} else {
			settings.oofEnabled = false;
		}
		box.requestFocusFromTouch();
	}
}
