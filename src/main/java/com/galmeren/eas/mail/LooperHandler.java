/*
 * Runs the owning FolderSyncManager's syncLoop on the looper thread when a message with what 1
 * arrives; other codes do nothing, and sync exceptions are only printed.
 */
package com.galmeren.eas.mail;

import android.os.Handler;
import android.os.Message;

final class LooperHandler extends Handler {

	final LooperThread thread;

	LooperHandler(LooperThread thread) {
		this.thread = thread;

	}

	@Override
	public final void handleMessage(Message msg) {

		switch (msg.what) {
		case 1: {
			try {
				thread.owner.syncLoop(thread.owner.context,
						thread.owner.account, thread.owner.folder,
						thread.owner.folderKey, thread.owner.syncHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

			break;

		}
	}
}
