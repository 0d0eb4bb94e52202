/*
 * Handles messages posted on behalf of a PinEntry activity. A message with what 0 opens the PIN
 * prompt screen, what 1 shows a wrong-password alert, and any other code is ignored.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.R;

final class PinEntryHandler extends Handler {

    final PinEntry entry;

    PinEntryHandler(PinEntry pinEntry) {
        super();
        entry = pinEntry;
    }

    @Override
    public final void handleMessage(Message message) {
        switch (message.what) {
        case 0: //Prompt user for PIN entry
            Intent pin = new Intent(entry.context, PinPrompt.class);
            pin.putExtra("IS_PIN", true);
            // The prompt's result comes back to PinEntry under request code 25.
            entry.startActivityForResult(pin, 25);
            break;
        case 1: //Wrong PIN found
            PinEntry pinEntry = entry;
            // Pressing OK hands control to PinEntryClearDialogListenerAlt, which is built on the
            // same PinEntry.
            new AlertDialog.Builder(pinEntry).setTitle(R.string.security_label).setMessage("Wrong password").setIcon(
                    android.R.drawable.ic_dialog_alert).
                    setPositiveButton(android.R.string.ok, new PinEntryClearDialogListenerAlt(pinEntry)).create().show();
            break;
        default:
            break;
        }
    }
}
