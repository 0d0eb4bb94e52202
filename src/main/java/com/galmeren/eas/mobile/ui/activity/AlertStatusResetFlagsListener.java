/*
 * Dialog handler that clears whichever pending flag is set on AlertStatus: active unchecks direct
 * push, paused unchecks periodic sync, and each flag is then reset to false.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

final class AlertStatusResetFlagsListener implements DialogInterface.OnClickListener {
    private final AlertStatus status;
    
    AlertStatusResetFlagsListener(AlertStatus status) {
        this.status = status;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int id) {
        StringBuilder debugString = new StringBuilder("directpush");
        debugString.append(status.active);
        debugString = new StringBuilder("shedulesync");
        debugString.append(status.paused);
        // The two checks are independent, so when both flags are true both toggles are unchecked.
        if (status.active) {
            status.directPushToggle.setChecked(false);
            status.active = false;
        }
        if (status.paused) {
            status.periodicSyncToggle.setChecked(false);
            status.paused = false;
        }
    }
}
