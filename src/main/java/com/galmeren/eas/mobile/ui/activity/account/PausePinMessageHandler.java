/*
 * Handles messages for the pause PIN screen on the handler's thread: what 0 opens PinPrompt with
 * IS_PIN for request code 25, and what 1 shows a wrong-password alert. Other codes are ignored.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

final class PausePinMessageHandler extends Handler {

	final PausePinEntry entry;

	PausePinMessageHandler(PausePinEntry pausepinentry) {
		entry = pausepinentry;
	}

	public final void handleMessage(Message message) {
		switch (message.what) {
		case 0:
			Intent intent = new Intent(entry.context, PinPrompt.class);
			intent.putExtra("IS_PIN", true);
			entry.startActivityForResult(intent, 25);
			break;
		case 1:
			entry.showAlert("Wrong password");
			break;
		}
	}
}
