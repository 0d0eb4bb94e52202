package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

/**
 * Dialog click handler tied to an EmailFolders screen; a click does nothing. On EmailExpList it is
 * the Folders button, which opens the server folder list.
 */
final class FoldersClickListener implements DialogInterface.OnClickListener, android.view.View.OnClickListener {
	final EmailFolders folders;
	EmailExpList list;

	FoldersClickListener(EmailFolders aThis) {
		this.folders = aThis;
	}

	FoldersClickListener(EmailExpList list) {
		this.folders = null;
		this.list = list;
	}

	@Override
	public final void onClick(android.view.View view) {
		EmailExpList.currentFolderKey = "tab_server";
		EmailExpList.folderBatches = MailStore.loadFoldersWithParents(list, EmailExpList.account.getEmail());
		android.content.Intent intent = new android.content.Intent(list, ServerFolder.class);
		intent.putExtra("DISPLAY_FOLDER", true);
		intent.putExtra("DISPLAY_PARENT_SID", "0");
		list.startActivityForResult(intent, 8);
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
