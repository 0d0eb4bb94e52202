package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Handler;
import android.os.Message;

/**
 * EmailExpList's spare handler; messages are dropped.
 */
final class NoopHandler extends Handler {
	@Override
	public final void handleMessage(Message msg) {
	}
}
