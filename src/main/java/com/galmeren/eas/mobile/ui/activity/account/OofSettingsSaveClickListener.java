/*
 * Saves the out-of-office choices. It unregisters the screen receiver and copies both message
 * fields into the settings activity. It then returns those messages and the checkbox states in an
 * Intent with result -1, and finishes.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

final class OofSettingsSaveClickListener implements
		android.view.View.OnClickListener {

	final OutOfOfficeSettings settings;
	final EditText internalMessageField;
	final EditText externalMessageField;
	final CheckBox knownSenderBox;
	final CheckBox unknownSenderBox;

	OofSettingsSaveClickListener(OutOfOfficeSettings outofofficesettings,
			EditText edittext, EditText edittext1, CheckBox checkbox,
			CheckBox checkbox1) {
		settings = outofofficesettings;
		internalMessageField = edittext;
		externalMessageField = edittext1;
		knownSenderBox = checkbox;
		unknownSenderBox = checkbox1;
	}

	public final void onClick(View view) {
		// Any exception from unregistering is ignored, so a receiver that is already gone does not
		// block the save.
		try {
			settings.unregisterReceiver(settings.screenReceiver);
		} catch (Exception exception) {
		}
		// The messages are kept on settings as well as being sent back in the Intent.
		settings.internalMessage = internalMessageField.getText().toString();
		settings.externalMessage = externalMessageField.getText().toString();
		Intent intent = new Intent();
		intent.putExtra("INTERNAL_MSG", settings.internalMessage);
		intent.putExtra("EXTERNAL_MSG", settings.externalMessage);
		// SENDER_INSIDE is always sent as true; only the two external-sender flags come from
		// checkboxes.
		intent.putExtra("SENDER_INSIDE", true);
		intent.putExtra("EXTERNAL_KNOWN_SENDER", knownSenderBox.isChecked());
		intent
				.putExtra("EXTERNAL_UNKNOWN_SENDER", unknownSenderBox
						.isChecked());
		settings.setResult(-1, intent);
		settings.finish();
	}
}
