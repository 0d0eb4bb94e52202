/*
 * Dialog button handler that finishes SearchMail only when a policy update is pending. Unlike
 * ReadMailFinishClickListener, it leaves that flag set.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.account.PolicyHandler;

final class SearchDialogFinishClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final SearchMail mail;

	SearchDialogFinishClickListener(SearchMail searchmail)
	{
		super();
		mail = searchmail;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		if (PolicyHandler.policyUpdateRequired)
			mail.finish();
	}
}
