/*
 * Copies the checkbox's state into settings.externalUnknownEnabled on each click, then gives the
 * box touch focus.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

final class OofExternalReplyToggleListener implements
		android.view.View.OnClickListener {

	final OutOfOfficeSettings settings;
	final CheckBox box;

	OofExternalReplyToggleListener(OutOfOfficeSettings outofofficesettings,
			CheckBox checkbox) {
		settings = outofofficesettings;
		box = checkbox;
	}

	public final void onClick(View view) {
		// isChecked already reflects the toggle made by this click, so the flag takes the new
		// state.
		if (box.isChecked()) {
			settings.externalUnknownEnabled = true;
			if (!settings.externalKnownEnabled
					|| !settings.oofEnabled) {
			}
		} else {
			settings.externalUnknownEnabled = false;
		}
		box.requestFocusFromTouch();
	}
}
