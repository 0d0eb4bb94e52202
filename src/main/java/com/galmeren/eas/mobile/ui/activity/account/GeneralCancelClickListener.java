package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

/**
 * Cancel of the week days screen: closes it without keeping the choice.
 */
final class GeneralCancelClickListener implements View.OnClickListener {
	final General owner;

	GeneralCancelClickListener(General owner) {
		this.owner = owner;
	}

	public final void onClick(View v) {
		owner.setResult(android.app.Activity.RESULT_CANCELED);
		owner.finish();
	}
}
