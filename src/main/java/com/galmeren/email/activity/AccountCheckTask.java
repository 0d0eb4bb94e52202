package com.galmeren.email.activity;

import android.os.AsyncTask;

import com.galmeren.eas.mobile.ui.activity.Email;
import com.galmeren.email.provider.MailboxFinder;

/**
 * Finds the account's mailbox of the wanted type (the Inbox is made when missing) and shows it;
 * with checkMail, when the mailbox is new or when the last check is over five minutes old, the
 * account's mail is checked too.
 */
final class AccountCheckTask extends AsyncTask<Void, Void, Long> {
    private final MessageList messageList;
    private final long accountId;
    private final int mailboxType;
    private final boolean checkMail;
    private boolean created;

    AccountCheckTask(MessageList messageList, long accountId, int mailboxType, boolean checkMail) {
        this.messageList = messageList;
        this.accountId = accountId;
        this.mailboxType = mailboxType;
        this.checkMail = checkMail;
    }

    @Override
    protected Long doInBackground(Void... params) {
        long id = MailboxFinder.findMailboxOfType(messageList, accountId, mailboxType);
        if (id == -1L && mailboxType == MailboxFinder.TYPE_INBOX) {
            id = messageList.controller.getInbox(accountId);
            created = true;
        }
        return Long.valueOf(id);
    }

    @Override
    protected void onPostExecute(Long mailboxId) {
        if (isCancelled()) {
            return;
        }
        messageList.showMailbox(accountId, mailboxId.longValue());
        if (checkMail || created || Email.needsRefresh(accountId)) {
            messageList.checkMail();
        }
    }
}
