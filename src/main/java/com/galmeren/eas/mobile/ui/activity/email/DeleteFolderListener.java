package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

/**
 * OK of "delete all" for a folder's entries: clears the pending deletions and the local mails
 * filed under the folder, then reloads the list.
 */
final class DeleteFolderListener implements DialogInterface.OnClickListener {
	final EmailExpList owner;
	final String folder;

	DeleteFolderListener(EmailExpList owner, String folder) {
		this.owner = owner;
		this.folder = folder;
	}

	public final void onClick(DialogInterface dialog, int which) {
		MailStore.deleteFolder(owner, folder, EmailExpList.account.getEmail());
		dialog.dismiss();
		owner.refreshList();
	}
}
