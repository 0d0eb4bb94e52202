/*
 * Deletes all provider rows that belong to accounts no longer in the account table. It reads the
 * remaining account ids, builds one "accountKey NOT IN (...)" clause from them and applies it to
 * the attachment, mailbox, message and search-message tables. It then removes bodies whose message
 * row is gone. Callers either run it on its own thread through start or call clean directly.
 */
package com.galmeren.email;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;

import com.galmeren.email.provider.Attachment;
import com.galmeren.email.provider.Body;
import com.galmeren.email.provider.EmailContent;
import com.galmeren.email.provider.MailboxFinder;
import com.galmeren.email.provider.Message2;
import com.galmeren.email.provider.SearchMessage;
import com.galmeren.email.provider.SyncedBody;

import java.util.ArrayList;

/**
 * Removes the mailboxes, messages, bodies and attachments of accounts that no longer exist.
 */
public class MailCleaner {
    private MailCleaner() {
    }

    /**
     * Cleans on a background thread.
     */
    public static void start(final Context context) {
        // Uses the application context, when there is one, so the worker thread holds no reference
        // to a short-lived Activity.
        final Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        new Thread("MailCleaner") {
            @Override
            public void run() {
                clean(appContext);
            }
        }.start();
    }

    /**
     * Static and synchronized, so a cleaning started by start and one called directly run one
     * after the other, never interleaved.
     */
    public static synchronized void clean(Context context) {
        ContentResolver resolver = context.getContentResolver();
        ArrayList<String> accounts = new ArrayList<String>();
        Cursor cursor = resolver.query(EmailContent.Account.CONTENT_URI, EmailContent.ID_PROJECTION, null, null, null);
        try {
            while (cursor.moveToNext()) {
                accounts.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        // With two accounts, ids 3 and 7, this builds "accountKey NOT IN (?,?)" with args
        // {"3","7"}. With no accounts it becomes "accountKey NOT IN ()" with an empty args array.
        StringBuilder where = new StringBuilder("accountKey NOT IN (");
        for (int i = 0; i < accounts.size(); i++) {
            where.append(i == 0 ? "?" : ",?");
        }
        where.append(")");
        String[] args = accounts.toArray(new String[accounts.size()]);
        String orphans = where.toString();
        resolver.delete(Attachment.CONTENT_URI, orphans, args);
        resolver.delete(MailboxFinder.CONTENT_URI, orphans, args);
        resolver.delete(Message2.messageUri, orphans, args);
        resolver.delete(Message2.syncedMessageUri, orphans, args);
        resolver.delete(Message2.deletedMessageUri, orphans, args);
        resolver.delete(Message2.updatedMessageUri, orphans, args);
        resolver.delete(SearchMessage.searchUri, orphans, args);
        // Runs after the message deletes above, so bodies of the messages just removed also match
        // the subquery and go.
        resolver.delete(Body.BODY_URI, "messageKey NOT IN (SELECT _id FROM Message)", null);
        resolver.delete(SyncedBody.bodyUri, "messageKey NOT IN (SELECT _id FROM SearchMessage)", null);
    }
}
