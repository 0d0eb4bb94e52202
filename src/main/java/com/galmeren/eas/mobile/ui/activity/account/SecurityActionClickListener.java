package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class SecurityActionClickListener implements View.OnClickListener {

	final Security security;

	SecurityActionClickListener(Security security) {
		super();
		this.security = security;
	}

	//Action to be taken when user presses action button
	@Override
	public final void onClick(View v) {
		// All the work is done by the static Security.performAction on this activity.
		Security.performAction(security);
	}
}
