/*
 * Cancels the advanced settings. It unregisters the screen receiver, ignoring the error if it is
 * not registered, then clears settingsSaved and returns RESULT_CANCELED.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class CancelAdvancedClickListener implements View.OnClickListener {
	final Advanced advanced;

	CancelAdvancedClickListener(Advanced advanced) {
		this.advanced = advanced;
	}

	@Override
	final public void onClick(View v) {
		try{
		advanced.unregisterReceiver(advanced.screenReceiver);
		}catch(Exception e){}
		Advanced.settingsSaved = false;
		advanced.setResult(Activity.RESULT_CANCELED, null);
		advanced.finish();
	}

}
