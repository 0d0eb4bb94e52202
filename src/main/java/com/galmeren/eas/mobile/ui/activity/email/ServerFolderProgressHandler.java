/*
 * Handler that forwards each message's code to ProgressView.uiHandler as an empty message,
 * dropping it while EASSync.flgRestoring is set. Only the code is passed on; the arguments and
 * data are not.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class ServerFolderProgressHandler extends Handler {
    final ServerFolder serverFolder;

    ServerFolderProgressHandler(final ServerFolder serverFolder) {
        this.serverFolder = serverFolder;
    }

    @Override
    public final void handleMessage(final Message message) {
        if (!EASSync.flgRestoring) {
            ProgressView.uiHandler.sendEmptyMessage(message.what);
        }
    }
}
