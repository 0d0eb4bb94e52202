/*
 * SyncMessageHandler starts this on a new thread for message 15, so grid.requestInboxSync does not
 * run on the handler's thread.
 */
package com.galmeren.eas.mobile.ui.activity;

/**
 * Runs requestInboxSync; any exception is dropped silently.
 */
final class DeferredSyncRunnable implements Runnable {
    final SyncMessageHandler outer;

    DeferredSyncRunnable(SyncMessageHandler outer) {
        this.outer = outer;
    }

    @Override
	public final void run() {
        try {
            outer.grid.requestInboxSync();
        } catch (Exception ignore) { }
    }
}
