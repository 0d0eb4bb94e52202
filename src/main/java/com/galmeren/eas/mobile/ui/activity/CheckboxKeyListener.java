/*
 * Key listener for a dialog on the AlertStatus screen: when the back key is released it
 * unregisters status.screenReceiver and inverts one of three toggles chosen by mode, then lets the
 * dialog handle the key as usual.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CheckboxKeyListener implements DialogInterface.OnKeyListener {
    final AlertStatus status;
    final int mode;

    CheckboxKeyListener(AlertStatus status, int mode) {
        this.status = status;
        this.mode = mode;
    }

    @Override
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            // A failure to unregister is ignored, so the toggle below still flips.
            try { status.unregisterReceiver(status.screenReceiver); } catch(Exception ignore) { }
            // Mode 1 flips directPushToggle, 2 periodicSyncToggle and 3 alertsToggle; any other
            // mode only unregisters the receiver.
            switch (mode) {
                case 1:
                    if(status.directPushToggle.isChecked()) {
                        status.directPushToggle.setChecked(false);
                    } else {
                        status.directPushToggle.setChecked(true);
                    }
                    break;
                case 2:
                    if(status.periodicSyncToggle.isChecked()) {
                        status.periodicSyncToggle.setChecked(false);
                    } else {
                        status.periodicSyncToggle.setChecked(true);
                    }
                    break;
                case 3:
                    if(status.alertsToggle.isChecked()) {
                        status.alertsToggle.setChecked(false);
                    } else {
                        status.alertsToggle.setChecked(true);
                    }
                    break;
            }
        }
        // Returning false leaves the event unconsumed, so the dialog's default back handling still
        // runs.
        return false;
    }
}
