/*
 * Forwards only each message's what code to ProgressView.uiHandler and drops messages entirely
 * while EASSync.flgRestoring is set.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class ProgressForwardHandler3 extends Handler {
	final UniversalContacts contacts;

	ProgressForwardHandler3(UniversalContacts contacts) {
		this.contacts = contacts;
	}

	@Override
	public final void handleMessage(Message message) {
		if (!EASSync.flgRestoring)
			ProgressView.uiHandler.sendEmptyMessage(message.what);
	}
}
