/*
 * Confirms the advanced settings. It unregisters the screen receiver, ignoring any failure, then
 * hands the activity to Advanced.saveAndFinish.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class ConfirmAdvancedClickListener implements View.OnClickListener {
	final Advanced advanced;

	ConfirmAdvancedClickListener(Advanced advanced) {
		this.advanced = advanced;
	}

	@Override
	final public void onClick(View v) {
		try{
		advanced.unregisterReceiver(advanced.screenReceiver);
		}catch(Exception e){}
		Advanced.saveAndFinish(advanced);

	}

}
