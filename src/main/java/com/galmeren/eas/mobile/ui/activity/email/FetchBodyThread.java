/*
 * Runs ReadMail.fetchMoreBody on its own thread instead of the caller's.
 */
package com.galmeren.eas.mobile.ui.activity.email;

final class FetchBodyThread extends Thread
{
	final ReadMail mail;

	FetchBodyThread(ReadMail readmail)
	{
		super();
		mail = readmail;
	}

	@Override
	public final void run()
	{
		mail.fetchMoreBody();
	}
}
