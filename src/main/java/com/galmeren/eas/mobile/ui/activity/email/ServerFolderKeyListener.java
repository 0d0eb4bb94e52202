/*
 * Dialog key listener that finishes the folder screen on any key event, both press and release. It
 * returns false so the dialog still handles the key.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class ServerFolderKeyListener implements DialogInterface.OnKeyListener {
    final ServerFolder serverFolder;

    ServerFolderKeyListener(final ServerFolder serverFolder) {
        this.serverFolder = serverFolder;
    }

    @Override
    public final boolean onKey(final DialogInterface dialogInterface, final int n, final KeyEvent keyEvent) {
        this.serverFolder.finish();
        return false;
    }
}
