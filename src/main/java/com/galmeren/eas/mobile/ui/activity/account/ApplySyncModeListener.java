/*
 * Handles the confirm button of the dialog that switches an account between direct push and
 * periodic sync. It first saves the schedule on the settings screen, then issues two single-field
 * updates to the settings table, one turning the old mode off and one turning the new mode on, and
 * finally reopens the scheduled list. The key and value arrays it writes into are shared fields of
 * the settings screen and are replaced here.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class ApplySyncModeListener implements DialogInterface.OnClickListener {
    final AutosyncTimeSettings settings;
    final AccountDatabase database;

    ApplySyncModeListener(AutosyncTimeSettings settings, AccountDatabase database) {
        this.settings = settings;
        this.database = database;
    }

    @Override
    public final void onClick(DialogInterface dialog, int whichButton) {
        // The schedule is saved before either mode flag is written: saveSyncSettings when
        // startFlag is -1, and savePeriodicSettings for any other value.
        if (settings.startFlag == -1) {
            settings.saveSyncSettings();
        } else {
            settings.savePeriodicSettings();
        }

        // Turn one of direct push / periodic sync off and the other on
        if (AutosyncTimeSettings.pendingAction == 1) {

            // Writes into slot 0 of the existing arrays, so holderL (keys) and holderM (values) must
            // already hold at least one element.
            settings.holderL[0] = "DIRECT_PUSH";
            settings.holderM[0] = "0";

            database.updateRecord(
                    "DB_EAS_SETTINGS"
                            + HashUtil.keyHash(),
                    settings.holderL, settings.holderM);

            settings.holderL = null;
            settings.holderM = null;
            // Fresh one-element arrays make the second update carry exactly one key/value pair,
            // whatever length the earlier arrays had.
            settings.holderL = new String[1];
            settings.holderM = new String[1];

            settings.holderL[0] = "PERIODIC_SYNC";
            settings.holderM[0] = "1";

            database.updateRecord(
                    "DB_EAS_SETTINGS"
                            + HashUtil.keyHash(),
                    settings.holderL, settings.holderM);
        } else {

            // This branch mirrors the one above in reverse order: periodic sync is switched off
            // first, then direct push is switched on.
            settings.holderL[0] = "PERIODIC_SYNC";
            settings.holderM[0] = "0";

            database.updateRecord(
                    "DB_EAS_SETTINGS"
                            + HashUtil.keyHash(),
                    settings.holderL, settings.holderM);

            settings.holderL = null;
            settings.holderM = null;
            settings.holderL = new String[1];
            settings.holderM = new String[1];

            settings.holderL[0] = "DIRECT_PUSH";
            settings.holderM[0] = "1";

            database.updateRecord(
                    "DB_EAS_SETTINGS"
                            + HashUtil.keyHash(),
                    settings.holderL, settings.holderM);
        }

        // The list reopens only after both updates have been issued.
        settings.openScheduledList(settings.context);
    }
}
