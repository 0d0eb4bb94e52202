/*
 * Dialog button handler that does nothing, so pressing the button only lets the dialog close as
 * AlertDialog buttons do by default.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class SearchDialogNoopClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final SearchMail mail;

	SearchDialogNoopClickListener(SearchMail searchmail)
	{
		super();
		mail = searchmail;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
	}
}
