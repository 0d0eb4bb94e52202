/*
 * OK button of the dialog shown in ReadMailHandler case 4. It posts message 5 to mail.mailHandler,
 * which that handler answers by showing dialogTitle and dialogMessage.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class SyncRetryClickListener
	implements android.content.DialogInterface.OnClickListener
{

	final ReadMailHandler handler;

	SyncRetryClickListener(ReadMailHandler ReadMailhandler)
	{
		super();
		handler = ReadMailhandler;
	}

	@Override
	public final void onClick(DialogInterface dialoginterface, int i)
	{
		handler.mail.mailHandler.sendEmptyMessage(5);
	}
}
