/*
 * Click listener for the Yes button of the sync-not-done dialog; it reaches the controller through
 * the handler's looper thread and starts the queued inbox sync.
 */
package com.galmeren.eas.sync2;

import android.content.DialogInterface;

final class RetryClickListener implements DialogInterface.OnClickListener {
    final SyncMessageHandler handler;

    RetryClickListener(SyncMessageHandler smh) {
        handler = smh;
    }

    public final void onClick(DialogInterface dialog, int which) {
        handler.looper.controller.startQueuedInboxSync();
    }
}
