package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

/**
 * "Buy license" button of Help: opens the unlicensed dialog with the subscription choice.
 */
final class HelpRefreshClickListener implements View.OnClickListener {
	final Help owner;

	HelpRefreshClickListener(Help owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		Help.showUnlicensedDialog(owner);
	}
}
