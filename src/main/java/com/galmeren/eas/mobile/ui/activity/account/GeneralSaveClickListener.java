package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

/**
 * Save of the week days screen: keeps the chosen first and last day and returns them to the
 * caller as START_DAY and END_DAY.
 */
final class GeneralSaveClickListener implements View.OnClickListener {
	final General owner;
	final TextView startView;
	final TextView endView;

	GeneralSaveClickListener(General owner, TextView startView, TextView endView) {
		this.owner = owner;
		this.startView = startView;
		this.endView = endView;
	}

	public final void onClick(View v) {
		owner.startDay = startView.getText().toString();
		owner.endDay = endView.getText().toString();
		Intent data = new Intent();
		data.putExtra("START_DAY", owner.startDay);
		data.putExtra("END_DAY", owner.endDay);
		owner.setResult(Activity.RESULT_OK, data);
		owner.finish();
	}
}
