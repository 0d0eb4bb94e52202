/*
 * Forwards a click to ReadMail.selectOption with option 1, adding no logic of its own.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;

final class ReadMailOption1ClickListener
	implements android.view.View.OnClickListener
{
	final ReadMail mail;

	ReadMailOption1ClickListener(ReadMail readmail)
	{
		super();
		mail = readmail;
	}

	@Override
	public final void onClick(View view)
	{
		mail.selectOption(1);
	}
}
