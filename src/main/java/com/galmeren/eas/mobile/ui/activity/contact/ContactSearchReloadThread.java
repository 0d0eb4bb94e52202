package com.galmeren.eas.mobile.ui.activity.contact;

final class ContactSearchReloadThread extends Thread
{
	final ContactSearchResults results;
	final boolean refresh;

	ContactSearchReloadThread(ContactSearchResults results, boolean refresh)
	{
		super();
		this.results = results;
		this.refresh = refresh;
	}

	@Override
	public final void run()
	{
		// actionPending clears and request 9 finishes only after the copy returns.
		results.copyToNativeContacts(refresh);
		results.actionPending = false;
		results.finishActivity(9);
	}
}
