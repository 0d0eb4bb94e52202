/*
 * Button click that asks the advanced screen to show its managed dialog with id 1.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class ShowSecondDialogClickListener implements View.OnClickListener {
	final Advanced advanced;

	ShowSecondDialogClickListener(Advanced advanced) {
		this.advanced = advanced;
	}

	@Override
	final public void onClick(View v) {
		advanced.showDialog(1);

	}

}
