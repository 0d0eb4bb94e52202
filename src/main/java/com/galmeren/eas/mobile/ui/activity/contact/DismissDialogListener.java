/*
 * Click handler for a dialog on the ContactSearchResults screen whose onClick does nothing, so
 * pressing the button adds no work of its own.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.DialogInterface;

final class DismissDialogListener implements DialogInterface.OnClickListener
{
	final ContactSearchResults results;

	DismissDialogListener(ContactSearchResults results)
	{
		super();
		this.results = results;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
	}
}
