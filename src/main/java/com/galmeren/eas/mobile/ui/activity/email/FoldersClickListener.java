package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;

/**
 * Dialog click handler tied to an EmailFolders screen; a click does nothing.
 */
final class FoldersClickListener implements DialogInterface.OnClickListener {
	final EmailFolders folders;

	FoldersClickListener(EmailFolders aThis) {
		this.folders = aThis;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}
