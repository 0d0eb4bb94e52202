/*
 * Passes each message's what code on to ProgressView.uiHandler as an empty message, unless
 * EASSync.flgRestoring is set, in which case the message is dropped.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.os.Handler;
import android.os.Message;

final class UserSelectionProgressHandler extends Handler {
    private final UserSelection selection;

    UserSelectionProgressHandler(UserSelection selection) {
        super();
        this.selection = selection;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!EASSync.flgRestoring)
            ProgressView.uiHandler.sendEmptyMessage(msg.what);
    }
}
