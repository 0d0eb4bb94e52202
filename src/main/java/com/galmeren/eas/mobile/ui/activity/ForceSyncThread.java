/*
 * Background thread that flags the account in the same three shared maps as the other sync
 * threads, then calls grid.requestAccountSync.
 */
package com.galmeren.eas.mobile.ui.activity;

import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class ForceSyncThread extends Thread {
    final MenuGrid grid;

    ForceSyncThread(MenuGrid grid) {
        this.grid = grid;
    }

    @Override
    public final void run() {
        // Unlike the other sync threads, any exception from the flag updates or the sync request
        // is swallowed, so a failure ends the thread without a trace.
        try {
            SyncManager.syncEnabled.put(grid.account.getAccountId(), false);
            HashUtil.map.put(grid.account.getAccountId(), true);
            // Forcefully change the sync flag to false.
            SyncScheduler.syncFlags.put(grid.account.getAccountId(), false);
            // Perform synchronization.
            grid.requestAccountSync();
        } catch (Exception ignore) { }
    }
}
