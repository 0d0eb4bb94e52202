/*
 * Dialog button handler that sets result code 0 on AlertStatus and inverts alertsToggle, checked
 * becoming unchecked and back, without touching reminders or the database.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class AlertStatusReminderToggleListener implements DialogInterface.OnClickListener {
    private final AlertStatus status;
    
    AlertStatusReminderToggleListener(AlertStatus status) {
        this.status = status;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        status.setResult(0);
        if (status.alertsToggle.isChecked()) {
            status.alertsToggle.setChecked(false);
        } else {
            status.alertsToggle.setChecked(true);
        }
    }
}
