package com.galmeren.eas.mobile.ui.activity.email;

import android.os.AsyncTask;
import android.widget.Toast;

import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.sync2.SyncRunner;

/**
 * Sends the composed mail after the screen has closed: SendMail for a new mail, SmartReply for a
 * reply or reply all, SmartForward for a forward (SendMail on a 2.5 server, whose forward carries
 * the original inline). A mail that cannot be sent is kept in the Outbox.
 */
final class SendMailTask extends AsyncTask<Object, Integer, Boolean> {
	final ComposeEmail composeEmail;
	final MailMessage mail;

	SendMailTask(ComposeEmail composeEmail) {
		this.composeEmail = composeEmail;
		// Read from the views now, on the UI thread.
		this.mail = composeEmail.buildMail();
		if (composeEmail.mailBean != null) {
			mail.setCollectionId(composeEmail.mailBean.getCollectionId());
		}
	}

	@Override
	protected final Boolean doInBackground(Object... params) {
		String command = "SendMail";
		switch (mail.getTypeOfSend()) {
		case 0:
		case 1:
			command = "SmartReply";
			break;
		case 2:
			if (!composeEmail.account.getProtocolVersion().equals("2.5")) {
				command = "SmartForward";
			}
		}
		try {
			SyncRunner.getInstanceForKey(composeEmail.application, composeEmail.account.getEmail());
			SyncRunner.sendAttachment(composeEmail.account, mail, command,
					MailStore.getSaveSentSetting(composeEmail.application, composeEmail.account.getEmail()),
					composeEmail.attachments);
			return Boolean.TRUE;
		} catch (Exception e) {
			e.printStackTrace();
			MailStore.insertLocalEmail(composeEmail.application, mail, "tab_personal_outbox", "",
					composeEmail.account.getEmail());
			return Boolean.FALSE;
		}
	}

	@Override
	protected final void onPostExecute(Boolean sent) {
		Toast.makeText(composeEmail.application, sent.booleanValue() ? R.string.mail_sent_successfully
				: R.string.warning_mail_not_send, Toast.LENGTH_LONG).show();
	}
}
