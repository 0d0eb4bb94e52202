/*
 * Thread that sets three per-account flags, with syncEnabled FALSE, HashUtil.map TRUE and the
 * scheduler flag FALSE, and then runs the controller's inbox sync on this thread instead of the
 * caller's.
 */
package com.galmeren.eas.sync2;

import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.util.HashUtil;

final class SyncStartThread extends Thread {
    final SyncController controller;

    SyncStartThread(SyncController sc) {
        controller = sc;
    }

    public final void run() {
        SyncManager.syncEnabled.put(controller.account.getAccountKey(), Boolean.FALSE);
        HashUtil.map.put(controller.account.getAccountKey(), Boolean.TRUE);
        SyncScheduler.syncFlags.put(controller.account.getAccountKey(), Boolean.FALSE);
        controller.runInboxSync();
    }
}
