package com.galmeren.eas.sync;

import android.os.Looper;

final class PingLooperThread extends Thread {

	@Override
	public final void run() {
		Looper.prepare();
		instanceCopy.handler = new SyncMessageHandler(this);
		Looper.loop();
	}
         final SyncManager instanceCopy;

	PingLooperThread(SyncManager syncmanager) {
		super();
		instanceCopy = syncmanager;
	}
}
