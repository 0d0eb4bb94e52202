package com.galmeren.eas.mobile.ui.activity.account;

import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class ResetStatusThread extends Thread {
    public final void run() {
        // When started, marks sync off for HashUtil.key before resync is called.
        SyncManager.syncEnabled.put(HashUtil.key, Boolean.FALSE);
        EmailPreferences.resync(preferences);
    }

    final EmailPreferences preferences;

    ResetStatusThread(EmailPreferences emailpreferences) {
        super();
        this.preferences = emailpreferences;
    }
}
