package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

/**
 * OK of "delete all" in a local folder: removes the folder's local mails and reloads the list.
 */
final class SetButtonListener implements DialogInterface.OnClickListener {
	final EmailExpList owner;
	final String folder;

	SetButtonListener(EmailExpList owner, String folder) {
		this.owner = owner;
		this.folder = folder;
	}

	public final void onClick(DialogInterface dialog, int which) {
		MailStore.deleteLocalFolderItems(owner, folder, EmailExpList.account.getEmail());
		dialog.dismiss();
		owner.refreshList();
	}
}
