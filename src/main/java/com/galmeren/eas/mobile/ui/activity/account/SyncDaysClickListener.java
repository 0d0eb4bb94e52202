/*
 * Checks the seven day checkboxes on the choose-days screen when the button is tapped.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.view.View;

import com.galmeren.eas.mobile.ui.activity.R;

final class SyncDaysClickListener implements View.OnClickListener {
	
	final SyncChooseDays activity;
	
	SyncDaysClickListener(final SyncChooseDays act){
		this.activity=act;
	}
	
	 
		public final void onClick(final View v) {
			// With no day checked, nothing is saved; an alert asks for a day and its OK goes to
			// SyncChooseDaysFinishListener.
			if (!this.activity.monBox.isChecked() && !this.activity.tueBox.isChecked()
					&& !this.activity.wedBox.isChecked()
					&& !this.activity.thuBox.isChecked()
					&& !this.activity.friBox.isChecked()
					&& !this.activity.satBox.isChecked()
					&& !this.activity.sunBox.isChecked()) {

				final String message = this.activity.getString(R.string.select_day);
				new AlertDialog.Builder(this.activity)
						.setTitle(R.string.label_chooseday)
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setMessage(message)
						.setPositiveButton(android.R.string.ok,
								new SyncChooseDaysFinishListener(this.activity)).create().show();


			} else {

				// With at least one day checked, SyncChooseDays saves the selection.
				SyncChooseDays.saveSelectedDays(this.activity);
			}
}	}
