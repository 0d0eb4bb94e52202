/*
 * Forwards each message code it gets to ProgressView's UI handler, dropping all of them while
 * EASSync reports a restore in progress.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class RefreshHandler2 extends Handler {

	final OutOfOffice owner;

	/**
	 * Constructor of the class
	 * 
	 * @param owner
	 */
	RefreshHandler2(final OutOfOffice owner) {

		this.owner = owner;
	}

	/** {@inheritDoc} */
	@Override
	public final void handleMessage(final Message msg) {
		if (!EASSync.flgRestoring) {
			// Only the what code is passed on; any data or arguments are not forwarded.
			ProgressView.uiHandler.sendEmptyMessage(msg.what);
		}
	}
}
