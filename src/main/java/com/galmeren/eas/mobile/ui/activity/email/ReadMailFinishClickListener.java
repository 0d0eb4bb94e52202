/*
 * Dialog button handler that finishes ReadMail when a policy update is pending, clearing that flag
 * first. It also finishes when a meeting response type has been set, with 1 for accept and 2 for
 * decline.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class ReadMailFinishClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final ReadMail mail;

	ReadMailFinishClickListener(ReadMail readmail)
	{
		super();
		mail = readmail;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		if (PolicyHandler.policyUpdateRequired)
		{
			PolicyHandler.policyUpdateRequired = false;
			mail.finish();
		} else
		if (ReadMail.responseType > 0)
			mail.finish();
	}
}
