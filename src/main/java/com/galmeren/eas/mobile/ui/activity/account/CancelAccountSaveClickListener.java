/*
 * Cancel button on the save-success screen. It returns RESULT_CANCELED with no data intent to the
 * caller and closes the screen.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.Activity;
import android.view.View;

final class CancelAccountSaveClickListener implements View.OnClickListener {
	final AccountSaveSuccess successActivity;

	CancelAccountSaveClickListener(AccountSaveSuccess success) {
		this.successActivity = success;
	}

	@Override
	public final void onClick(View view) {
		successActivity.setResult(Activity.RESULT_CANCELED, null);
		successActivity.finish();
	}
}
