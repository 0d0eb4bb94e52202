/*
 * Dialog handler that calls results.storeContacts(true); SearchNoRefreshListener is the
 * counterpart passing false.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class SearchRefreshListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults results;

	SearchRefreshListener(ContactSearchResults results)
	{
		super();
		this.results = results;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		results.storeContacts(true);
	}
}
