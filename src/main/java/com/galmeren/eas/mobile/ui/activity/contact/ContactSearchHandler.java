/*
 * Handler created with the no-argument constructor, so it runs on the looper of the constructing
 * thread; on message 0 it sets resultAdapter on resultList.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.os.Handler;
import android.os.Message;

final class ContactSearchHandler extends Handler
{
	final ContactSearchResults results;

	ContactSearchHandler(ContactSearchResults results)
	{
		super();
		this.results = results;
	}

	@Override
	public final void handleMessage(Message msg)
	{
		switch (msg.what) {
		case 0:
			results.resultList.setAdapter(results.resultAdapter);
		}
	}
}
