/*
 * In group mode 1, reads the trimmed password field. A non-empty value becomes
 * UserSelection.pendingMessage, later used as the account password, and fetchUserInfo runs. An
 * empty one posts code 7 or opens the provider list, as notifyOnEmpty decides. Any other mode
 * opens the provider list.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.view.View;
import android.widget.EditText;

final class PasswordClickListener implements View.OnClickListener {
	final UserSelection userSelection;
	final boolean notifyOnEmpty;

	PasswordClickListener( UserSelection selection,  boolean notify) {
		this.userSelection = selection;
		this.notifyOnEmpty = notify;
	}

	public final void onClick(View view) {
		String password;
		switch(this.userSelection.groupMode) {
		case 1:
			password = ((EditText)this.userSelection.findViewById(R.id.password)).getText().toString().trim();
			if(password.length() == 0) {
				if(this.notifyOnEmpty) {
					this.userSelection.statusHandler.sendEmptyMessage(7);
				} else {
					UserSelection.openProviderList(this.userSelection);
				}
			} else if(password.length() > 0) {
				UserSelection.pendingMessage = password;
				UserSelection.fetchUserInfo(this.userSelection);
			} else {
				UserSelection.openProviderList(this.userSelection);
			}
			break;
		default:
			UserSelection.openProviderList(this.userSelection);
		}
	}
}
