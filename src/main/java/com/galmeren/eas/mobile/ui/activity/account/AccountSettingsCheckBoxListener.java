/*
 * Click listener that, whatever view was clicked, moves focus in touch mode to the check box it
 * was built with, and keeps a reference to the owning settings screen.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.CheckBox;

final class AccountSettingsCheckBoxListener implements View.OnClickListener {
	final AccountSettings settings;
	 
        final CheckBox checkBox;
	 
   
	AccountSettingsCheckBoxListener(AccountSettings accountSettings, CheckBox cb) {
		this.settings = accountSettings;
		checkBox = cb;
	}

	public final void onClick(View view) {
		checkBox.requestFocusFromTouch();
	}
}
