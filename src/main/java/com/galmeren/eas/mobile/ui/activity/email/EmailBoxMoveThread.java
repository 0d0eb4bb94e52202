package com.galmeren.eas.mobile.ui.activity.email;

import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.sync2.SyncRunner;

/**
 * Moves the mails ids from folder fromId to folder toId on the server, then posts 1002 so the
 * box syncs its folder.
 */
final class EmailBoxMoveThread extends Thread {

	final String fromId;
	final String[] ids;
	final String toId;

	EmailBoxMoveThread(String fromId, String[] ids, String toId) {
		super();
		this.fromId = fromId;
		this.ids = ids;
		this.toId = toId;
	}

	@Override
	public final void run() {
		try {
			SyncRunner.getInstanceForKey(EmailBox.context.getApplicationContext(), EmailFolders.account.getSettings());
			SyncRunner.moveItems(EmailBox.context, EmailFolders.account, fromId, ids, toId);
		} catch (SyncException e) {
			e.printStackTrace();
		}
		EmailBox.handler.sendEmptyMessage(1002);
	}
}
