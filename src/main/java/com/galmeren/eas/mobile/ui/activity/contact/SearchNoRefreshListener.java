/*
 * Dialog handler that calls results.storeContacts(false); SearchRefreshListener is the counterpart
 * passing true.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class SearchNoRefreshListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults results;

	SearchNoRefreshListener(ContactSearchResults results)
	{
		super();
		this.results = results;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		results.storeContacts(false);
	}
}
