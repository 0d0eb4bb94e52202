/*
 * Closes the Security screen and reports result code -1, which is Activity.RESULT_OK, with no
 * result data to the activity that started it.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class SecurityCloseClickListener implements View.OnClickListener {

	final Security security;

	SecurityCloseClickListener(Security security) {
		super();
		this.security = security;
	}

	//Close this activity when Close button clicked
	@Override
	public final void onClick(View v) {
		security.setResult(-1, null);
		security.finish();
	}
}
