/*
 * Forwards a click to ReadMail.reloadMail, adding no logic of its own.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;

final class ReadMailRefreshClickListener
	implements android.view.View.OnClickListener
{
	final ReadMail mail;

	ReadMailRefreshClickListener(ReadMail readmail)
	{
		super();
		mail = readmail;
	}

	@Override
	public final void onClick(View view)
	{
		mail.reloadMail();
	}
}
