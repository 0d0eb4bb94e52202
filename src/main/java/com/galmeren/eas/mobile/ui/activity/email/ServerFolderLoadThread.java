package com.galmeren.eas.mobile.ui.activity.email;

import com.galmeren.eas.sync.SyncManager;

final class ServerFolderLoadThread extends Thread {
    final int syncMode;
    final ServerFolder folder;

    ServerFolderLoadThread(final ServerFolder folder, final int syncMode) {
        this.folder = folder;
        this.syncMode = syncMode;
    }

    @Override
    public final void run() {
        // Sync is marked disabled for the account before runFolderSync runs with the given mode.
        SyncManager.syncEnabled.put(ServerFolder.account.getAccountId(), Boolean.FALSE);
        this.folder.runFolderSync(this.syncMode);
    }
}
