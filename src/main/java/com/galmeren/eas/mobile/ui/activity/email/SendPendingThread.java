package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Bundle;
import android.os.Message;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.sync2.SyncRunner;

/**
 * Sends every mail of the Outbox off the UI thread, each as SendMailThread sends one, and takes a
 * sent mail out of the Outbox. The result goes to sendHandler: 1 when all went out, 3 with
 * "errMsg" at the first failure (the mail stays in the Outbox).
 */
final class SendPendingThread extends Thread {
	final EmailExpList owner;

	SendPendingThread(EmailExpList owner) {
		this.owner = owner;
	}

	@Override
	public final void run() {
		Message message = new Message();
		Bundle bundle = new Bundle();
		Account account = EmailExpList.account;
		try {
			MailMessage[] pending = MailStore.loadOutbox(owner.context, account.getAccountKey());
			SyncRunner.getInstanceForKey(owner.getApplication(), account.getAccountKey());
			for (int i = 0; pending != null && i < pending.length; i++) {
				String command = "SendMail";
				switch (pending[i].getLevel()) {
				case 0:
				case 1:
					command = "SmartReply";
					break;
				case 2:
					if (!account.getProtocolVersion().equals("2.5")) {
						command = "SmartForward";
					}
				}
				SyncRunner.sendAttachment(account, pending[i], command,
						MailStore.getSaveSentSetting(owner.context, account.getAccountKey()), null);
				MailStore.updateFolderItems(owner.context, pending[i].getName(), "tab_personal_outbox",
						account.getAccountKey());
			}
			owner.finishActivity(9);
			message.what = 1;
		} catch (Exception e) {
			owner.finishActivity(9);
			bundle.putString("errMsg", e.getMessage());
			message.what = 3;
		}
		message.setData(bundle);
		owner.sendHandler.sendMessage(message);
	}
}
