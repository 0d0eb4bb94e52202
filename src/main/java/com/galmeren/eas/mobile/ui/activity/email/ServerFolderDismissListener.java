/*
 * Dialog button listener that finishes the folder screen on any click, ignoring which button index
 * was pressed.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

final class ServerFolderDismissListener implements DialogInterface.OnClickListener {
    final ServerFolder serverFolder;

    ServerFolderDismissListener(final ServerFolder serverFolder) {
        this.serverFolder = serverFolder;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        this.serverFolder.finish();
    }
}
