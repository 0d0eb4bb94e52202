package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.mobile.ui.activity.R;

//Set focus on EditText for Account Signature
final class SignatureFocusClickListener implements View.OnClickListener {

	final AccountSettings settings;
	
	SignatureFocusClickListener(AccountSettings accountSettings) {
		super();
		settings = accountSettings;
	}

	/**
	 * R.id.txtAccSetSignature must be an EditText in the AccountSettings layout, or the lookup or
	 * the cast fails.
	 */
	@Override
	public final void onClick(View param1View) {
		//Take focus to Signature EditText
		((EditText) settings.findViewById(R.id.txtAccSetSignature)).requestFocus();
	}
}
