/*
 * Removes the open mail according to the current EmailBox folder, then refreshes the list, starts
 * the ReadDelete_StatusUpdate service and closes ReadMail.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.content.DialogInterface;
import android.content.Intent;

import com.galmeren.eas.mobile.service.ReadDelete_StatusUpdate;

final class ReadMailDeleteListener implements android.content.DialogInterface.OnClickListener {
	final ReadMail mail;

	ReadMailDeleteListener(ReadMail aThis) {
		this.mail = aThis;
	}

	public final void onClick(DialogInterface dialog, int which) {
		/**
		 * Inbox messages are moved to the deleted items, local folder
		 * items are updated locally, other messages are moved on the server.
		 */
        if (EmailBox.currentFolder.getFolderName().equalsIgnoreCase("Inbox")) {
            try {
                // A failure here is only printed; the refresh, the service start and finish below
                // still run.
                MailStore.moveToDeleted(mail, mail.mail, EmailBox.currentFolder.getFolderId());
            }
            catch (Exception e)
            {
                try {
                    e.printStackTrace();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } else if (EmailBox.currentFolder.getFolderName().startsWith("Local -")) {
            // Unlike the Inbox match, this prefix match is case-sensitive, so a name such as
            // "local - x" takes the server branch.
            MailStore.updateFolderItems(mail.context, mail.mail.getId(),
                    EmailFolders.currentTab, mail.account.getAccountName());
        } else {
            try {
                MailStore.moveToFolder(mail.context, mail.mail, mail.account.getAccountName(), EmailBox.currentFolder.getFolderId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Message 6 is sent only when EmailBox.refreshHandler is set; the service starts either
        // way.
        if (EmailBox.refreshHandler != null) {
            EmailBox.refreshHandler.sendEmptyMessage(6);
        }
        Intent easIntent1 = new Intent(mail.context, ReadDelete_StatusUpdate.class);
        mail.context.startService(easIntent1);
        
        mail.finish();
	}
}
