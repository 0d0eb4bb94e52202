/*
 * Click handler that copies the hour and minute from the start and end time pickers into the
 * SyncDuration fields, then returns the hours as the result and finishes.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.TimePicker;

final class SyncDurationOkListener implements View.OnClickListener {
	final SyncDuration duration;
	final TimePicker startPicker;
	final TimePicker endPicker;

	SyncDurationOkListener(SyncDuration syncDuration,
                                   TimePicker start, TimePicker end) {
		this.duration = syncDuration;
		this.startPicker = start;
		this.endPicker = end;
	}

	public final void onClick(View view) {
		// The minutes are kept on the screen object but are not put in the result, so a start of
		// 8:30 and an end of 17:45 come back as STIME 8 and ETIME 17.
		this.duration.startHour = this.startPicker.getCurrentHour()
				.intValue();
		this.duration.startMinute = this.startPicker.getCurrentMinute()
				.intValue();
		this.duration.endHour = this.endPicker.getCurrentHour().intValue();
		this.duration.endMinute = this.endPicker.getCurrentMinute()
				.intValue();
		// -1 is RESULT_OK; the chosen hours go back under the STIME and ETIME extras the screen takes.
		this.duration.setResult(-1, new Intent().putExtra("STIME", this.duration.startHour).putExtra("ETIME", this.duration.endHour));
		this.duration.finish();
	}
}
