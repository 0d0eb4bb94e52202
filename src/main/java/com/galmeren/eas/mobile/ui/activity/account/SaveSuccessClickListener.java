package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class SaveSuccessClickListener implements View.OnClickListener
{
	final AccountSaveSuccess owner;
	
	SaveSuccessClickListener(AccountSaveSuccess owner)
	{
		this.owner = owner;
	}
	
	@Override
	public final void onClick(View v)
	{
		// Delegates to the owning screen's static accessor; holds no state.
		AccountSaveSuccess.access$1200(owner);
	}
}
