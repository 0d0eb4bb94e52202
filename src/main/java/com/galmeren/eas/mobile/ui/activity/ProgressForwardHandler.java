/*
 * Handler that relays each message's what code to ProgressView.uiHandler as an empty message,
 * dropping its data, except while EASSync.flgRestoring is set.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.os.Handler;
import android.os.Message;

final class ProgressForwardHandler extends Handler {
    final MenuGrid grid;

    ProgressForwardHandler(MenuGrid grid) {
        this.grid = grid;
    }

    @Override
	public final void handleMessage(Message msg) {
        if(!EASSync.flgRestoring){
            ProgressView.uiHandler.sendEmptyMessage(msg.what);
        }
    }
}
