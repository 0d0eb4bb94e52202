/*
 * On confirm, deletes the local items of the named folder for the current account and reloads the
 * inbox messages into PingService.accounts. It then sends refresh message 1000 to the box and
 * dismisses the dialog. The reload follows the delete, so the shared list is built after the
 * folder's items are removed.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;

final class FolderRefreshClickListener implements DialogInterface.OnClickListener {

	final EmailBox box;
	final String folderName;
	
	FolderRefreshClickListener(final EmailBox box, final String folderName) {
        this.box = box;
        this.folderName = folderName;
    }

	public final void onClick(final DialogInterface arg0, int arg1) {
		MailStore.deleteLocalFolderItems(EmailBox.context,
				folderName, EmailFolders.account.getAccountId());
		PingService.accounts = MailStore.loadMessages(
				EmailBox.context, EASSync.dateLabel, "tab_inbox",
				EmailFolders.account.getAccountId(), "-1");
		EmailBox.refreshHandler.sendEmptyMessage(1000);
		arg0.dismiss();
	}

}
