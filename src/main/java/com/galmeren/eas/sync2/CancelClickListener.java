/*
 * Click listener for the No button of the sync-not-done dialog; its click callback takes no
 * action.
 */
package com.galmeren.eas.sync2;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    final SyncMessageHandler handler;

    CancelClickListener(SyncMessageHandler smh) {
        handler = smh;
    }

    public final void onClick(DialogInterface dialog, int which) {
    }
}
