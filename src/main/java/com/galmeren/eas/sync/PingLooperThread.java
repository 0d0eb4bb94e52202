/*
 * Runs an Android message loop on its own thread and gives the owning SyncManager a handler bound
 * to it.
 */
package com.galmeren.eas.sync;

import android.os.Looper;

final class PingLooperThread extends Thread {

	@Override
	public final void run() {
		Looper.prepare();
		owner.handler = new SyncMessageHandler(this);
		Looper.loop();
	}
         final SyncManager owner;

	PingLooperThread(SyncManager syncmanager) {
		super();
		owner = syncmanager;
	}
}
