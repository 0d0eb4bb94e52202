/*
 * Relays progress messages to ProgressView's UI handler by their what code, dropping them while a
 * restore is running.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class ProgressForwardHandler extends Handler {

	final SettingsExpList activity;
	
	ProgressForwardHandler(final SettingsExpList act){
		this.activity=act;
	}
	
	 
		public final void handleMessage(final Message msg) {
            if (!EASSync.flgRestoring) {
                    // Only the what code is forwarded; any bundle or object on the message is not
                    // passed on.
                    ProgressView.uiHandler.sendEmptyMessage(msg.what);
            }
}	}
