package com.galmeren.eas.mobile.ui.activity;

import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class EASSyncStateUpdater extends Thread {
    private final EASSync        sync;
    
    EASSyncStateUpdater(EASSync sync) {
        this.sync = sync;
    }
    
    @Override
    public final void run() {
        // Sync is marked enabled and the scheduler flag cleared for this account before the
        // restored account is synced.
        SyncManager.syncEnabled.put(sync.account.getEmail(), true);
        HashUtil.map.put(sync.account.getEmail(), true);
        SyncScheduler.syncFlags.put(sync.account.getEmail(), false);
        EASSync.restoreAccount(sync);
    }
}
