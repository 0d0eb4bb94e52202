/*
 * Confirm handler for the reminders dialog. It sets reminders to 1 or 0 from alertsToggle and
 * writes that value to the REMINDERS column through AccountDatabase.updateRecord. The table name
 * is DB_EAS_SETTINGS joined with the result of HashUtil.keyHash().
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class AlertStatusReminderSaveListener implements DialogInterface.OnClickListener {
    private final AlertStatus status;
    
    AlertStatusReminderSaveListener(AlertStatus status) {
        this.status = status;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        String[] colNames;
        String[] colValues;
        new StringBuilder("tglAR.isChecked(): ").append(status.alertsToggle.isChecked());
        // reminders mirrors the toggle: 1 when checked, 0 when not.
        if (status.alertsToggle.isChecked()) {
            status.reminders = 1;
            status.alertsToggle.setChecked(true);
        } else {
            status.reminders = 0;
            status.alertsToggle.setChecked(false);
        }
        // Persist the reminder setting
        AccountDatabase acctsDB = new AccountDatabase(status);
        // Every click opens its own AccountDatabase, which is closed in finally whether or not the
        // update throws.
        try {
            new StringBuilder("in SetReminders iReminders: ").append(status.reminders);
            colNames = new String[1];
            colValues = new String[1];
            colNames[0] = "REMINDERS";
            // The value is stored as text, so reminders 1 is written as "1".
            colValues[0] = String.valueOf(status.reminders);
            acctsDB.updateRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), colNames, colValues);
        } catch (Exception e) {
            // A failed write is printed and dropped. The toggle and reminders keep the new
            // state.
            e.printStackTrace();
        } finally {
            acctsDB.close();
        }
    }
}
