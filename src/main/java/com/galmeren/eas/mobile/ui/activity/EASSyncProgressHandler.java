/*
 * Handler that forwards each message's what code to ProgressView.uiHandler as an empty message,
 * and drops it while EASSync.flgRestoring is true.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.os.Handler;
import android.os.Message;

final class EASSyncProgressHandler extends Handler {
    private final EASSync        sync;

    EASSyncProgressHandler(EASSync sync) {
        super();
        this.sync = sync;
    }

    @Override
    public final void handleMessage(Message msg) {
        if (!EASSync.flgRestoring)
            ProgressView.uiHandler.sendEmptyMessage(msg.what);
    }
}
