/*
 * Back-key listener for an AlertStatus dialog. When Back is released it stops the activity's
 * screen receiver, then inverts one of three toggles chosen by index.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class AlertStatusFixedToggleKeyListener implements DialogInterface.OnKeyListener {
    private final AlertStatus status;
    /**
     * Fixed at 3, so only the case 3 branch runs and each Back release inverts alertsToggle.
     */
    private final int index = 3;
    
    AlertStatusFixedToggleKeyListener(AlertStatus status) {
        this.status = status;
    }
    
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Acting only on ACTION_UP means one press inverts the toggle once, not once on down and
        // again on up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            try {
                // Any exception from unregistering, such as a receiver that is not registered, is
                // ignored so the toggle is still inverted.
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
        // False leaves the event unconsumed, so the dialog's own Back handling still runs.
        return false;
    }
}
