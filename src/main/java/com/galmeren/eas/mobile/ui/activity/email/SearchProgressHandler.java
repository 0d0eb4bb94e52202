/*
 * Relays each message's what code to ProgressView.uiHandler as an empty message, losing its
 * arguments and data. While EASSync.flgRestoring is set, the message is dropped.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class SearchProgressHandler extends Handler
{

	final SearchMail mail;

	SearchProgressHandler(SearchMail searchmail)
	{
		super();
		mail = searchmail;
	}

	@Override
	public final void handleMessage(Message message)
	{
		if (!EASSync.flgRestoring)
			ProgressView.uiHandler.sendEmptyMessage(message.what);
	}
}
