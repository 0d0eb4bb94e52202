/*
 * Background thread that writes three shared per-account flag maps, keyed by the email in
 * TasksFolders.accountSettings, and then calls TaskAddEdit.performSync with the held activity.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class ClearTaskCacheThread extends Thread {
    final TaskAddEdit activity;

    ClearTaskCacheThread(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    @Override
    public final void run() {
        SyncManager.syncEnabled.put(TasksFolders.accountSettings.getEmail(), Boolean.valueOf(false));
        HashUtil.map.put(TasksFolders.accountSettings.getEmail(), Boolean.valueOf(true));
        SyncScheduler.syncFlags.put(TasksFolders.accountSettings.getEmail(), Boolean.valueOf(false));
        // All three flags are written first, so performSync runs on this thread only after they
        // are in place.
        TaskAddEdit.performSync(activity);
    }
}
