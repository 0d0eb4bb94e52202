package com.galmeren.eas.mobile.service;

import android.app.IntentService;
import android.content.Intent;

import com.galmeren.eas.account.Account;
import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.mail.MailBatch;
import com.galmeren.eas.mobile.ui.activity.email.EmailFolders;
import com.galmeren.eas.mobile.ui.activity.email.MailStore;
import com.galmeren.eas.sync2.SyncRunner;

/**
 * Pushes the read, flag and delete changes the mail screens left in DB_EAS_READSTATUS and
 * DB_EAS_DELETEDITEMS to the server (a Sync of the Inbox with Change/Delete commands), off the UI
 * thread. Started by the mail screens after a local change.
 */
public class ReadDelete_StatusUpdate extends IntentService {

	public ReadDelete_StatusUpdate() {
		super("ReadDelete_StatusUpdate");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Account account = EmailFolders.account;
		if (account == null || account.getEmail().length() <= 0) {
			return;
		}
		MailBatch inbox = MailStore.findInboxFolder(this, account.getAccountId());
		if (inbox == null) {
			return;
		}
		try {
			SyncRunner.getInstanceForKey(getApplication(), account.getSettings());
			SyncRunner.syncEmailFolder(account, "Inbox", inbox.getServerId(), null);
		} catch (SyncException e) {
			e.printStackTrace();
		}
	}
}
