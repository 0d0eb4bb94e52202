/*
 * Button listener with no action; SyncMessageHandler attaches it to the No button of the message
 * 12 warning, so the dialog just closes.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class EmptyClickListener implements DialogInterface.OnClickListener {
    final SyncMessageHandler outer;

    EmptyClickListener(SyncMessageHandler outer) {
        this.outer = outer;
    }

    @Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        // Do nothing.
    }
  }
