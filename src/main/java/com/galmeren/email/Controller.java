package com.galmeren.email;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.galmeren.email.mail.CertificateValidationException2;
import com.galmeren.email.mail.MessagingException;
import com.galmeren.email.mail.Sender;
import com.galmeren.email.mail.Store;
import com.galmeren.email.provider.Attachment;
import com.galmeren.email.provider.EmailContent;
import com.galmeren.email.provider.MailboxFinder;
import com.galmeren.email.provider.Message2;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.HashSet;

import javax.mail.internet.InternetAddress;

/**
 * Runs the mail work of the IMAP/POP accounts: checking the Inbox, sending and deleting mail.
 * Listeners hear of the results through MessagingListener.
 */
public class Controller {
    private static Controller sInstance;
    private final Context mContext;
    private final HashSet<Long> mSyncing = new HashSet<Long>();
    private final HashSet<Long> mDeleting = new HashSet<Long>();

    private Controller(Context context) {
        mContext = context;
    }

    public static synchronized Controller getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Controller(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return sInstance;
    }

    public boolean isSyncing(EmailContent.Account account) {
        synchronized (mSyncing) {
            return mSyncing.contains(Long.valueOf(account.id));
        }
    }

    /**
     * Keeps the account out of further mail checks while it is being deleted.
     */
    public void prepareAccountDeletion(long accountId) {
        synchronized (mSyncing) {
            mDeleting.add(Long.valueOf(accountId));
        }
    }

    /**
     * Returns the account's Inbox, made when the account has none yet.
     */
    public long getInbox(long accountId) {
        return MailboxFinder.findOrCreateMailbox(mContext, accountId, MailboxFinder.TYPE_INBOX, "Inbox");
    }

    /**
     * Checks the account's Inbox on the server. Runs on the calling thread and returns the number
     * of new messages.
     */
    public int synchronizeAccount(long accountId, MessagingListener listener) {
        Long key = Long.valueOf(accountId);
        synchronized (mSyncing) {
            if (mDeleting.contains(key) || !mSyncing.add(key)) {
                return 0;
            }
        }
        long mailboxId = -1;
        try {
            EmailContent.Account account = EmailContent.Account.loadById(mContext, accountId);
            if (account == null) {
                return 0;
            }
            mailboxId = getInbox(accountId);
            if (listener != null) {
                listener.onFetchComplete(null, accountId, mailboxId, 0, 0);
            }
            int count = Store.getInstance(account.getStoreUri(mContext), mContext, null)
                    .synchronize(accountId, mailboxId, account.syncLookback);
            if (listener != null) {
                listener.onFetchComplete(null, accountId, mailboxId, 100, count);
            }
            return count;
        } catch (CertificateValidationException2 e) {
            if (listener != null) {
                listener.onFetchComplete(e, accountId, mailboxId, 100, 0);
            }
            return 0;
        } finally {
            synchronized (mSyncing) {
                mSyncing.remove(key);
            }
        }
    }

    /**
     * Checks the account's Inbox on a background thread.
     */
    public void synchronizeAccountAsync(final long accountId, final MessagingListener listener) {
        new Thread("Sync " + accountId) {
            @Override
            public void run() {
                synchronizeAccount(accountId, listener);
            }
        }.start();
    }

    /**
     * Sends a message over the account's SMTP server and keeps a copy in its Sent mailbox.
     */
    public void sendMessage(long accountId, String to, String cc, String bcc, String subject, String text)
            throws MessagingException {
        EmailContent.Account account = EmailContent.Account.loadById(mContext, accountId);
        if (account == null) {
            throw new MessagingException("No account " + accountId);
        }
        // The sender name given at setup is shown with the address
        String from = account.emailAddress;
        if (account.senderName != null && account.senderName.length() > 0) {
            try {
                from = new InternetAddress(account.emailAddress, account.senderName, "utf-8").toString();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        Sender.getInstance(mContext, account.getSenderUri(mContext))
                .sendMessage(from, to, cc, bcc, subject, text);
        Message2 message = new Message2();
        message.accountKey = accountId;
        message.mailboxKey = MailboxFinder.findOrCreateMailbox(mContext, accountId, MailboxFinder.TYPE_SENT, "Sent");
        message.fromList = account.emailAddress;
        message.displayName = to;
        message.toList = to;
        message.ccList = cc;
        message.bccList = bcc;
        message.subject = subject;
        message.textContent = text;
        message.timeStamp = System.currentTimeMillis();
        message.flagRead = true;
        message.flagLoaded = 1;
        message.save(mContext);
    }

    /**
     * Deletes a message here and, when the account's delete policy says so, on the server.
     */
    public void deleteMessage(final long messageId) {
        new Thread("Delete " + messageId) {
            @Override
            public void run() {
                Message2 message = Message2.loadMessage(mContext, messageId);
                if (message == null) {
                    return;
                }
                EmailContent.Account account = EmailContent.Account.loadById(mContext, message.accountKey);
                Store.deleteLocalMessage(mContext, messageId);
                if (account == null || message.syncServerId == null) {
                    return;
                }
                if (account.getDeletePolicy() == 2) {
                    try {
                        Store.getInstance(account.getStoreUri(mContext), mContext, null)
                                .deleteMessage(message.syncServerId);
                    } catch (CertificateValidationException2 e) {
                        e.printStackTrace();
                        // Still on the server: remembered so the next check does not fetch it again
                        ContentValues values = new ContentValues();
                        values.put("syncServerId", message.syncServerId);
                        values.put("mailboxKey", message.mailboxKey);
                        values.put("accountKey", message.accountKey);
                        mContext.getContentResolver().insert(Message2.deletedMessageUri, values);
                    }
                } else {
                    // Kept on the server: remembered so the next check does not fetch it again
                    ContentValues values = new ContentValues();
                    values.put("syncServerId", message.syncServerId);
                    values.put("mailboxKey", message.mailboxKey);
                    values.put("accountKey", message.accountKey);
                    mContext.getContentResolver().insert(Message2.deletedMessageUri, values);
                }
            }
        }.start();
    }

    /**
     * Marks a message read in the local store.
     */
    public void setMessageRead(long messageId) {
        ContentValues values = new ContentValues();
        values.put("flagRead", 1);
        mContext.getContentResolver().update(
                Uri.withAppendedPath(Message2.messageUri, Long.toString(messageId)), values, null, null);
    }

    /**
     * Makes an attachment ready to view. Attachments are saved with their message during the
     * Inbox check, so this confirms the saved file is there.
     */
    public void loadAttachment(long messageId, long attachmentId, MessagingListener listener) {
        listener.onLoadComplete(null, messageId, attachmentId, 0);
        Attachment found = null;
        for (Attachment attachment : Attachment.loadForMessage(mContext, messageId)) {
            if (attachment.id == attachmentId) {
                found = attachment;
            }
        }
        if (found != null && found.contentUri != null && new File(Uri.parse(found.contentUri).getPath()).exists()) {
            listener.onLoadComplete(null, messageId, attachmentId, 100);
        } else {
            listener.onLoadComplete(new MessagingException("Attachment not saved"), messageId, attachmentId, 100);
        }
    }
}
