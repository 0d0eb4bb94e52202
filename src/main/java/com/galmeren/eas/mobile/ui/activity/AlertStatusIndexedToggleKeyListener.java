/*
 * Back-key listener whose target toggle is picked by the caller. On Back release it unregisters
 * the screen receiver and inverts the toggle matching index.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AlertStatusIndexedToggleKeyListener implements DialogInterface.OnKeyListener {
    private final AlertStatus status;
    private final int index;
    
    AlertStatusIndexedToggleKeyListener(AlertStatus status, int index) {
        this.status = status;
        // Index 1 means direct push, 2 periodic sync and 3 alerts; any other value leaves every
        // toggle as it is.
        this.index = index;
    }
    
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Key-down events fall through untouched; only the release acts, so each press inverts the
        // toggle once.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            try {
                // Failures here, such as a receiver that was already unregistered, are swallowed
                // so the toggle change still happens.
                status.unregisterReceiver(status.screenReceiver);
            } catch (Exception e) {}
            switch (index) {
                case 2:
                    if (status.periodicSyncToggle.isChecked()) {
                        status.periodicSyncToggle.setChecked(false);
                    } else {
                        status.periodicSyncToggle.setChecked(true);
                    }
                    break;
                case 3:
                    if (status.alertsToggle.isChecked()) {
                        status.alertsToggle.setChecked(false);
                    } else {
                        status.alertsToggle.setChecked(true);
                    }
                    break;
                case 1:
                    if (status.directPushToggle.isChecked()) {
                        status.directPushToggle.setChecked(false);
                    } else {
                        status.directPushToggle.setChecked(true);
                    }
                    break;
            }
        }
        // The event is never consumed, letting the dialog handle Back as usual.
        return false;
    }
}
