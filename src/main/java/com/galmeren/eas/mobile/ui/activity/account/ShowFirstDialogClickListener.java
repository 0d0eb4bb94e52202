/*
 * Button click that asks the advanced screen to show its managed dialog with id 0.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class ShowFirstDialogClickListener implements View.OnClickListener {
	final Advanced advanced;

	ShowFirstDialogClickListener(Advanced advanced) {
		this.advanced = advanced;
	}

	@Override
	final public void onClick(View v) {
		advanced.showDialog(0);

	}

}
