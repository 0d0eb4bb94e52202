/*
 * Handler that forwards each message's what code, with no other data, to ProgressView.uiHandler as
 * an empty message, unless a restore is in progress.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class ProgressRelayHandler extends Handler {
    public final void handleMessage(Message message) {
        // While EASSync.flgRestoring is true, messages are dropped and not queued for later.
        if (!EASSync.flgRestoring) {
            ProgressView.uiHandler.sendEmptyMessage(message.what);
            return;
        } else {
            return;
        }
    }

    final EmailPreferences activity;

    ProgressRelayHandler(EmailPreferences emailpreferences) {
        super();
        this.activity = emailpreferences;
    }
}
