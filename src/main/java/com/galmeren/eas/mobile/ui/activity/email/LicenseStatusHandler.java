package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Handler;
import android.os.Message;

/**
 * EmailExpList's licence messages: 13 shows dialog 5 (trial expired), 14 dialog 6 (trial
 * running), neither while the screen is finishing.
 */
final class LicenseStatusHandler extends Handler {
	final EmailExpList owner;

	LicenseStatusHandler(EmailExpList owner) {
		this.owner = owner;
	}

	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 13:
			if (!owner.isFinishing())
				owner.showDialog(5);
			break;
		case 14:
			if (!owner.isFinishing())
				owner.showDialog(6);
			break;
		}
	}
}
