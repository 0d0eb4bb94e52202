/*
 * Moves input focus to the domain text field of the account settings screen when the view it is
 * attached to is clicked. Nothing else changes.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.mobile.ui.activity.R;

final class FocusDomainClickListener implements View.OnClickListener {
	final AccountSettings settings;

	FocusDomainClickListener(AccountSettings settings) {
		this.settings = settings;
	}

	@Override
	final public void onClick(View v) {
		((EditText) settings.findViewById(R.id.txtAccSetDomain)).requestFocus();
	}

}
