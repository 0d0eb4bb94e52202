/*
 * Runs when a delete is confirmed in the mail box and picks the store operation by tab. The inbox
 * tab moves the message to deleted in the current folder, while archive, outbox and drafts update
 * their folder items. Afterwards it reloads the inbox into PingService.accounts, sends refresh
 * message 1000, starts ReadDelete_StatusUpdate and dismisses the dialog. A tab outside these four
 * skips the store step but still does the rest.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;
import android.content.Intent;

import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.service.ReadDelete_StatusUpdate;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mail.MailMessage;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {

	final EmailBox box;
	final String tab;
	final MailMessage item;
	
	DeleteConfirmListener(final EmailBox box, final String tab, final MailMessage item) {
        this.box = box;
        this.tab = tab;
        this.item = item;
    }

	public final void onClick(DialogInterface arg0, int arg1) {
		if (tab.equalsIgnoreCase("tab_inbox")) {
			try {
				// Failures are printed here, and the rest of onClick still runs.
				MailStore.moveToDeleted(EmailBox.context,
						item, EmailBox.boxState.getFolderId());
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (tab.equalsIgnoreCase("tab_personal_archive")) {
			// Archive passes the message id, while outbox and drafts pass its name.
			MailStore.updateFolderItems(EmailBox.context, item.getId(),
					"tab_personal_archive", EmailFolders.account.getAccountId());
		} else if (tab.equalsIgnoreCase("tab_personal_outbox")) {
			MailStore.updateFolderItems(EmailBox.context, item.getName(),
					"tab_personal_outbox", EmailFolders.account.getAccountId());
		} else if (tab.equalsIgnoreCase("tab_personal_drafts")) {
			MailStore.updateFolderItems(EmailBox.context, item.getName(),
					"tab_personal_drafts", EmailFolders.account.getAccountId());
		}
		
		// A trimmed end date of "0" lowers PingService.syncCount by one.
		if(item.getDateEnd().trim().equals("0")) {
			--PingService.syncCount;
		}
		
		PingService.accounts = null;
		
		PingService.accounts = MailStore.loadMessages(
				EmailBox.context, EASSync.dateLabel, "tab_inbox",
				EmailFolders.account.getAccountId(), "-1");
		EmailBox.refreshHandler.sendEmptyMessage(1000);
		final Intent intent = new Intent(EmailBox.context, ReadDelete_StatusUpdate.class);
		EmailBox.context.startService(intent);
		arg0.dismiss();
	}
}
