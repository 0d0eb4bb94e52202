/*
 * Button listener for the Yes button of the message 12 warning in SyncMessageHandler; it calls
 * grid.startFullSync.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class RetrySyncClickListener implements DialogInterface.OnClickListener {
    final SyncMessageHandler outer;

    RetrySyncClickListener(SyncMessageHandler outer) {
        this.outer = outer;
    }

    @Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        outer.grid.startFullSync();
    }
}
