package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Bundle;
import android.os.Message;

import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.sync2.SyncRunner;

/**
 * Syncs the server folder fid (the folder picked on the move screen) off the UI thread. The
 * outcome goes to the screen's syncHandler: 106 when done, 0 with "errMsg" on failure.
 */
final class FolderSyncThread extends Thread {
	final EmailExpList owner;
	final String fid;

	FolderSyncThread(EmailExpList owner, String fid) {
		this.owner = owner;
		this.fid = fid;
	}

	@Override
	public final void run() {
		try {
			SyncRunner.getInstanceForKey(owner.getApplication(), EmailExpList.account.getEmail());
			SyncRunner.syncEmail(EmailExpList.account, "", fid, owner.mHandler);
			owner.syncHandler.sendEmptyMessage(106);
		} catch (SyncException e) {
			Message message = new Message();
			Bundle data = new Bundle();
			data.putString("errMsg", e.getMessage());
			message.setData(data);
			message.what = 0;
			owner.syncHandler.sendMessage(message);
		}
	}
}
