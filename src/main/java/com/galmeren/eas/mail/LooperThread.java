/*
 * Prepares this thread's looper, publishes a LooperHandler as owner.handler, then blocks in
 * Looper.loop.
 */
package com.galmeren.eas.mail;

import android.os.Looper;

final class LooperThread extends Thread {
	
	final FolderSyncManager owner;

	LooperThread(FolderSyncManager owner) {
		this.owner = owner;

	}

	@Override
	public final void run() {
		Looper.prepare();

		owner.handler = new LooperHandler(this);

		Looper.loop();
	}

}
