/*
 * Handler that forwards each message code to ProgressView.uiHandler while EASSync.flgRestoring is
 * unset; only the what code is passed on, and any attached data is dropped.
 */
package com.galmeren.eas.sync2;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class ProgressMessageHandler extends Handler {
    final SyncLooperThread looper;

    ProgressMessageHandler(SyncLooperThread slt) {
        looper = slt;
    }

    public final void handleMessage(Message msg) {
        if (!EASSync.flgRestoring) {
            ProgressView.uiHandler.sendEmptyMessage(msg.what);    
        }
    }
}
