/*
 * Dialog handler that calls results.storeContacts(false), the same call as
 * SearchNoRefreshListener; SearchRefreshListener passes true instead.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class SearchCancelListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults results;

	SearchCancelListener(ContactSearchResults results)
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
