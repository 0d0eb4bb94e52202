/*
 * Cancel handler for the periodic sync dialog that sets result code 0 on AlertStatus and resets
 * periodicSyncToggle from the stored periodicSync value.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class AlertStatusCancelListener implements DialogInterface.OnClickListener {
    private final AlertStatus status;
    
    AlertStatusCancelListener(AlertStatus status) {
        this.status = status;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        status.setResult(0);
        // Only 1 counts as on; 0 or any other value unchecks the toggle.
        if (status.periodicSync == 1) {
            status.periodicSyncToggle.setChecked(true);
        } else {
            status.periodicSyncToggle.setChecked(false);
        }
    }
}
