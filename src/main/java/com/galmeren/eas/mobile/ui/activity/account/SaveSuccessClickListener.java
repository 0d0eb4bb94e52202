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
		// Starts the first sync on the owning screen; holds no state.
		owner.startSync();
	}
}
