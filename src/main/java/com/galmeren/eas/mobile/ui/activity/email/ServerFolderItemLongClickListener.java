/*
 * Long-press handler that makes the pressed folder the screen's current folder and recomputes
 * folderPath and hasSubfolders for it. The row's view id selects the folder from
 * EmailFolders.folders, which is loaded for the account on first use. It always returns false, so
 * the long press is not reported as consumed.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;
import android.widget.AdapterView;

import com.galmeren.eas.mail.MailBatch;

final class ServerFolderItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final ServerFolder serverFolder;

    ServerFolderItemLongClickListener(final ServerFolder serverFolder) {
        this.serverFolder = serverFolder;
    }

    @Override
    public final boolean onItemLongClick(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
        try {
            final int id = ((ServerFolder$FolderHeaderView) view).getId();
            // A negative id skips all work, leaving the current folder and path as they were.
            if (id >= 0) {
                if (EmailFolders.folders == null) {
                    EmailFolders.folders = MailStore.loadFoldersWithParents(this.serverFolder.context, ServerFolder.account.getAccountId());
                }
                int n3;
                // Ids past the end clamp to the last folder: with 5 folders, an id of 7 selects
                // index 4.
                if (id >= EmailFolders.folders.length) {
                    n3 = EmailFolders.folders.length - 1;
                } else {
                    n3 = id;
                }
                final MailBatch mailBatch = EmailFolders.folders[n3];
                this.serverFolder.currentFolder = null;
                this.serverFolder.currentFolder = mailBatch;
                // folderPath is reset to empty before the inherited FOLDER_PATH is appended. For a
                // folder with children, a slash is added only when the path is non-empty, then the
                // folder's hint is appended.
                if (ServerFolder.hasChildFolders(this.serverFolder.currentFolder.getTitle())) {
                    this.serverFolder.hasSubfolders = true;
                    this.serverFolder.folderPath = "";
                    if (this.serverFolder.getIntent().getStringExtra("FOLDER_PATH") != null && this.serverFolder.getIntent().getStringExtra("FOLDER_PATH").length() > 0) {
                        this.serverFolder.folderPath += this.serverFolder.getIntent().getStringExtra("FOLDER_PATH");
                    }
                    // For example, a FOLDER_PATH of "Inbox" and a hint of "Work" give
                    // "Inbox/Work", while no FOLDER_PATH gives just "Work".
                    this.serverFolder.folderPath = (this.serverFolder.folderPath.length() == 0) ? "" : (this.serverFolder.folderPath + "/");
                    this.serverFolder.folderPath += this.serverFolder.currentFolder.getHint();
                } else {
                    // A folder without children gets only the inherited path, without its own
                    // hint.
                    this.serverFolder.hasSubfolders = false;
                    this.serverFolder.folderPath = "";
                    if (this.serverFolder.getIntent().getStringExtra("FOLDER_PATH") != null && this.serverFolder.getIntent().getStringExtra("FOLDER_PATH").length() > 0) {
                        this.serverFolder.folderPath += this.serverFolder.getIntent().getStringExtra("FOLDER_PATH");
                    }
                }
            }
        }
        catch (Exception ex) {
            // Any failure, such as a row that is not a header view or a failed folder load, is
            // printed and swallowed, and fields already changed keep their new values.
            ex.printStackTrace();
        }
        return false;
    }
}
