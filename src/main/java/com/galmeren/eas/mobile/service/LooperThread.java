package com.galmeren.eas.mobile.service;

import android.os.Looper;

/**
 * The message loop of one SyncScheduler: the commands it queues reply to owner.handler, and
 * SyncMessageHandler turns each reply into the next step on this thread.
 */
final class LooperThread extends Thread {
	final SyncScheduler owner;

	LooperThread(SyncScheduler owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Looper.prepare();
		owner.handler = new SyncMessageHandler(this);
		Looper.loop();
	}
}
