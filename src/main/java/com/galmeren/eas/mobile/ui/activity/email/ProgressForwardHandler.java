/*
 * Passes each message's what code to ProgressView.uiHandler, but drops every message while
 * EASSync.flgRestoring is set.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class ProgressForwardHandler extends Handler {

	final ContactCompose compose;
	
	ProgressForwardHandler(final ContactCompose compose) {
        this.compose = compose;
    }

	public final void handleMessage(Message msg) {
        if(!EASSync.flgRestoring) {
        	ProgressView.uiHandler.sendEmptyMessage(msg.what);
        }
	}
}
