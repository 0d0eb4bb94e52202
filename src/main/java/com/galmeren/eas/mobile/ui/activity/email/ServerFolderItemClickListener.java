/*
 * Handles a tap on a folder row in one of two modes. In move mode it returns the tapped folder's
 * server id, taken from the row's tag, as an OK result (-1) and closes the screen, unless that
 * folder's link equals "2", ignoring case. Otherwise it opens a nested folder screen for the
 * tapped folder and waits for a result with request code 0.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ServerFolderItemClickListener implements AdapterView.OnItemClickListener {
    final ServerFolder serverFolder;

    ServerFolderItemClickListener(final ServerFolder serverFolder) {
        this.serverFolder = serverFolder;
    }

    @Override
    public final void onItemClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
        if (ServerFolder.moveMode) {
            // The result intent is created once and reused across taps.
            if (this.serverFolder.launchIntent == null) {
                this.serverFolder.launchIntent = new Intent();
            }
            // The row view's id indexes EmailFolders.folders, so rows must carry their folder's
            // array index as their id.
            if (!EmailFolders.folders[view.getId()].getLink().equalsIgnoreCase("2")) {
                this.serverFolder.launchIntent.putExtra("SID", (String) view.getTag());
                this.serverFolder.setResult(-1, this.serverFolder.launchIntent);
                this.serverFolder.finish();
            }
        } else {
            final Intent intent = new Intent(this.serverFolder.context, ServerFolder.class);
            intent.putExtra("DISPLAY_FOLDER", false);
            intent.putExtra("DISPLAY_PARENT_SID", (String) view.getTag());
            intent.putExtra("DISPLAY_FOLDER_INDEX", view.getId());
            intent.putExtra("FOLDER_PATH", ServerFolder.shortenPath(this.serverFolder.folderPath).toString());
            this.serverFolder.startActivityForResult(intent, 0);
        }
    }
}
