/*
 * Moves focus to the server field of the given AccountSettings screen when clicked.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.EditText;

import com.galmeren.eas.mobile.ui.activity.R;

final class ServerFocusClickListener implements View.OnClickListener
{
	final AccountSettings settings;

	ServerFocusClickListener(AccountSettings settings)
	{
		this.settings = settings;
	}

	@Override
	public final void onClick(View v)
	{
		( (EditText) settings.findViewById( R.id.txtAccSetServer)).requestFocus();
	}
}
