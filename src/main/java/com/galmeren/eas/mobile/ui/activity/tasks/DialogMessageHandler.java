package com.galmeren.eas.mobile.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;

final class DialogMessageHandler extends Handler {

	final TaskExpList owner;
	
	DialogMessageHandler(TaskExpList taskExpList) {
		super();
		this.owner = taskExpList;
	}

	@Override
	public final void handleMessage(Message msg) {
		try {
			// No dialog is shown once the list is finishing. Message 13 opens dialog 5, 14 opens
			// dialog 6, others do nothing.
			if (!this.owner.isFinishing()) {
				switch (msg.what) {
					case 13:
						this.owner.showDialog(5);
						break;	
					case 14:
						this.owner.showDialog(6);
						break;
					default:
						break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
