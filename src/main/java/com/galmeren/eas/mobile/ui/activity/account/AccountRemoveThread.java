/*
 * Removes the current account on a worker thread. It first marks sync as off for the HashUtil.key
 * entry, then has the account SyncManager remove the account. After that it closes any activity
 * started with request code 9, resets shared EASSync, ScheduleManager and PolicyHandler flags, and
 * finishes the owning SettingsExpList.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Context;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.account.SyncManager;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

final class AccountRemoveThread extends Thread {
    AccountRemoveThread(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final void run() {
        com.galmeren.eas.sync.SyncManager.syncEnabled.put(HashUtil.key, Boolean.valueOf(false));
        EASSync.flgAllowed = true;
        SyncManager syncmanager = SyncManager.getInstance();
        Context context = owner.context;
        String s = HashUtil.key;
        syncmanager.removeAccount(context);
        owner.finishActivity(9);
        ScheduleManager.monthSet = false;
        PolicyHandler.policyUpdateRequired = true;
        EASSync.flgOnPause = false;
        owner.finish();
    }

    final SettingsExpList owner;
}
