/*
 * Back-key listener for AlertStatus dialogs, built with an index naming the toggle to invert; on
 * Back release it first unregisters the screen receiver, then inverts that toggle.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AlertStatusToggleKeyListener implements DialogInterface.OnKeyListener {
    private final AlertStatus status;
    private final int index;
    
    AlertStatusToggleKeyListener(AlertStatus status, int index) {
        this.status = status;
        // 1 selects directPushToggle, 2 periodicSyncToggle and 3 alertsToggle; other values invert
        // nothing.
        this.index = index;
    }
    
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Requires both the Back key code and ACTION_UP, so a single press produces exactly one
        // inversion.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            try {
                // Wrapped so that an exception, such as unregistering a receiver that is not
                // registered, cannot stop the toggle from being inverted.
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
        // Returning false lets the dialog go on to its default Back behaviour.
        return false;
    }
}
