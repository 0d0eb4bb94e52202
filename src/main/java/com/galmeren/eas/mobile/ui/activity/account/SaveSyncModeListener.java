/*
 * Confirms turning one sync mode on. It writes PERIODIC_SYNC=1 on the tab_SYNC tab and
 * DIRECT_PUSH=1 on any other tab, in a table named by the fixed prefix plus HashUtil.keyHash(). It
 * then saves the schedule and opens the scheduled list. Only one flag is set, and it is written
 * before the schedule is saved.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class SaveSyncModeListener implements DialogInterface.OnClickListener {
    final AutosyncTimeSettings settings;
    final AccountDatabase database;

    SaveSyncModeListener(AutosyncTimeSettings settings, AccountDatabase database) {
        this.settings = settings;
        this.database = database;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // enabling periodic sync or direct push depending on the current tab
        if (AutoSyncSettings.currentTab.equalsIgnoreCase("tab_SYNC")) {
            // Only index 0 is overwritten, so both shared arrays must be non-null with at least
            // one element; any further entries are passed to updateRecord as they are.
            settings.holderL[0] = "PERIODIC_SYNC";
            settings.holderM[0] = "1";

            database.updateRecord(
                    "DB_EAS_SETTINGS"
                            + HashUtil.keyHash(),
                    settings.holderL, settings.holderM);
        } else {
            settings.holderL[0] = "DIRECT_PUSH";
            settings.holderM[0] = "1";

            database.updateRecord(
                    "DB_EAS_SETTINGS"
                            + HashUtil.keyHash(),
                    settings.holderL, settings.holderM);
        }

        // saveSyncSettings runs when startFlag is -1; any other value uses savePeriodicSettings.
        if (settings.startFlag == -1) {
            settings.saveSyncSettings();
        } else {
            settings.savePeriodicSettings();
        }

        settings.openScheduledList(settings.context);
    }
}
