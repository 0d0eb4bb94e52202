/*
 * Validates and returns the out-of-office period chosen on the date picker screen. On click it
 * first unregisters the screen receiver. It then checks that all four date and time fields hold
 * text and that the end calendar is strictly after the start. Valid input goes back as formatted
 * strings in a result -1 Intent and the screen finishes; otherwise a warning dialog appears and
 * the screen stays open.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.view.View;

import com.galmeren.eas.mobile.ui.activity.R;

final class OutOfOfficeDoneClickListener implements
		android.view.View.OnClickListener {

	final OutOfOfficeDatePicker picker;

	OutOfOfficeDoneClickListener(
			OutOfOfficeDatePicker outofofficedatepicker) {
		picker = outofofficedatepicker;
	}

	public final void onClick(View view) {
		try {
			picker.unregisterReceiver(picker.screenReceiver);
		} catch (Exception exception) {
		}
		// Each field is checked for null text and for zero length; any one empty field shows the
		// enter-values warning and stops here.
		if (picker.startDateEdit.getText() == null
				|| picker.startDateEdit.getText().toString().length() == 0
				|| picker.startTimeEdit.getText() == null
				|| picker.startTimeEdit.getText().toString().length() == 0
				|| picker.endDateEdit.getText() == null
				|| picker.endDateEdit.getText().toString().length() == 0
				|| picker.endTimeEdit.getText() == null
				|| picker.endTimeEdit.getText().toString().length() == 0) {
			(new android.app.AlertDialog.Builder(picker))
					.setTitle(R.string.titleOutOfOffice)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.oof_enter_values_warning)
					.setPositiveButton(android.R.string.ok, null)
					.create().show();
			return;
		}
		// The calendars decide this, not the field text; after is strict, so an end equal to the
		// start to the millisecond gets the duration warning.
		if (picker.endCalendar.after(picker.startCalendar)) {
			Intent intent = new Intent();
			(new StringBuilder(" startDate.getText().toString(): ")).append(
					picker.startDateEdit.getText().toString()).toString();
			(new StringBuilder(" endDate.getText().toString(): ")).append(
					picker.endDateEdit.getText().toString()).toString();
			// Dates use dateFormat, while times use timeFormat24, a different formatter from the
			// timeFormat12 that fills the start-time field, so returned times need not match the
			// displayed text.
			intent.putExtra("START_DATE", picker.dateFormat.format(picker.startCalendar
					.getTime()));
			intent.putExtra("END_DATE", picker.dateFormat.format(picker.endCalendar
					.getTime()));
			intent.putExtra("START_TIME", picker.timeFormat24.format(picker.startCalendar
					.getTime()));
			intent.putExtra("END_TIME", picker.timeFormat24.format(picker.endCalendar
					.getTime()));
			picker.setResult(-1, intent);
			picker.finish();
			return;
		} else {
			(new android.app.AlertDialog.Builder(picker))
					.setTitle(R.string.titleOutOfOffice)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage(R.string.oof_duration_warning)
					.setPositiveButton(android.R.string.ok, null)
					.create().show();
			return;
		}
	}
}
