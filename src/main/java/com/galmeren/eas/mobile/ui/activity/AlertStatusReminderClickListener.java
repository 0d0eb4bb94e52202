/*
 * Click handler for the alerts toggle: it sets the activity's statusText to the reminder label and
 * opens a warning dialog whose message depends on whether the toggle is now checked or unchecked.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.view.View;
import com.galmeren.eas.mobile.R;

final class AlertStatusReminderClickListener implements View.OnClickListener {
    private final AlertStatus status;
    
    AlertStatusReminderClickListener(AlertStatus status) {
        this.status = status;
    }
    
    @Override
    public final void onClick(View v) {
        status.statusText = status.getString(R.string.label_reminder);
        String message = status.alertsToggle.isChecked() ? status.getString(R.string.alerts_reminders_alert_message_ON) : status.getString(R.string.alerts_reminders_alert_message_OFF);
        status.showWarningDialog(message);
    }
}
