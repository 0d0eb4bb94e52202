/*
 * Handles the OK button on the account settings screen. Once input validates, it compares the
 * edited server, SSL flag, username, domain and email with the stored account. If none of them
 * changed, it shows a warning and stays on the screen. Otherwise it puts the entered email into
 * HashUtil.key and opens Advanced for a result.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;

final class AccountSettingsOkClickListener implements
		View.OnClickListener {

	final AccountSettings settings;
	final Button button;

	AccountSettingsOkClickListener(AccountSettings In1, Button button) {
		this.settings = In1;
		this.button = button;
	}

	public final void onClick(View view) {
		if (this.settings.validateInput()) 
		{
			
			// Server values are trimmed on both sides before comparing, but username, domain and
			// email must match exactly, so a trailing space in those counts as a change.
			if (this.settings.server.trim().equals(this.settings.account.getServer().trim())	&& this.settings.ssl == this.settings.account.getSsl()
					&& this.settings.username.equals(this.settings.account.getUsername())
					&& this.settings.domain.equals(this.settings.account.getDomain())
					&& this.settings.email.equals(this.settings.account.getEmail())) 
			{
				Button button = (Button) settings.findViewById(R.id.btnAccSetOk);
				if (button != null) {
					button.setClickable(true);
				}
				
				AlertDialog.Builder alert = new AlertDialog.Builder(this.settings);
				alert.setTitle(R.string.title_account_setup).setMessage(R.string.warning_advanced).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, null).create().show();

				return;
			}
			
			HashUtil.key = ((EditText) settings.findViewById(R.id.txtAccSetEmailAdd)).getText().toString();
			Intent intent = new Intent(this.settings.context, Advanced.class);
			this.settings.startActivityForResult(intent, 0);
		}
		// Runs after a failed validation and after opening Advanced, but not in the unchanged
		// case, which returns early.
		this.button.requestFocusFromTouch();
	}
}
