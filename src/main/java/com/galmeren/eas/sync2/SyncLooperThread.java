/*
 * Thread that prepares a Looper, creates the controller's two handlers so they bind to it, and
 * then blocks in Looper.loop; the controller's messageHandler and syncHandler stay unset until
 * this thread has got that far.
 */
package com.galmeren.eas.sync2;

import android.os.Looper;

final class SyncLooperThread extends Thread {
    final SyncController controller;

    SyncLooperThread(SyncController sc) {
        controller = sc;
    }

    public final void run() {
        Looper.prepare();
        controller.messageHandler = new SyncMessageHandler(this);
        controller.syncHandler = new ProgressMessageHandler(this);
        Looper.loop();
    }
}
