/*
 * Background thread that sets the grid account's entries to false, true and false in three shared
 * maps, then runs grid.runAccountSync; completion and error messages in SyncMessageHandler put the
 * first two back to true and false.
 */
package com.galmeren.eas.mobile.ui.activity;

import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class TasksSyncThread extends Thread {
    final MenuGrid grid;

    TasksSyncThread(MenuGrid grid) {
        this.grid = grid;
    }

    @Override
    public final void run() {
        SyncManager.syncEnabled.put(grid.account.getAccountId(), false);
        HashUtil.map.put(grid.account.getAccountId(), true);
        // Forcefully change the sync flag to false.
        SyncScheduler.syncFlags.put(grid.account.getAccountId(), false);
        // Perform synchronization.
        grid.runAccountSync();
    }
}
