/*
 * Runs ReadMail.fetchMoreBody off the UI thread behind a progress screen. onPreExecute opens
 * ProgressView for a result with request code 9 and a fetching label, and doInBackground does the
 * fetch. onPostExecute then closes that screen with finishActivity(9), so the two request codes
 * must match.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Intent;
import android.os.AsyncTask;

import com.galmeren.eas.mobile.ui.activity.ProgressView;
import com.galmeren.eas.mobile.ui.activity.R;

final class FetchMoreBodyTask extends AsyncTask
{
	final ReadMail mail;

	private FetchMoreBodyTask(ReadMail readmail)
	{
		super();
		mail = readmail;
	}

	/**
	 * The byte argument is ignored; this constructor only delegates to the private one.
	 */
	FetchMoreBodyTask(ReadMail readmail, byte byte0)
	{
		this(readmail);
	}

	@Override
	protected final Object doInBackground(Object aobj[])
	{
		mail.fetchMoreBody();
		return null;
	}

	@Override
	protected final void onPostExecute(Object obj)
	{
		super.onPostExecute((Void)obj);
		mail.finishActivity(9);
	}

	@Override
	protected final void onPreExecute()
	{
		super.onPreExecute();
		Intent intent = new Intent(mail, ProgressView.class);
		intent.putExtra("PROGRESSBAR_LABEL", mail.getString(R.string.fetching_more_body));
		mail.startActivityForResult(intent, 9);
	}
}
