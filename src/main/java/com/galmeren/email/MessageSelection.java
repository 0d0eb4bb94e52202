package com.galmeren.email;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.database.Cursor;

import com.galmeren.email.provider.Message2;

/**
 * Builds the selection of the messages shown beside one message: those of its mailbox.
 */
public class MessageSelection {
    private MessageSelection() {
    }

    /**
     * Returns a selection for the message's mailbox. Its value, the mailbox id (or the message id
     * when the message has no row), goes into selectionArgs[0] for the caller's query.
     */
    public static String getAccountSelection(ContentResolver resolver, long messageId, String[] selectionArgs) {
        Cursor cursor = resolver.query(ContentUris.withAppendedId(Message2.messageUri, messageId),
                Message2.mailboxKeyProjection, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                selectionArgs[0] = Long.toString(cursor.getLong(1));
                return "mailboxKey=?";
            }
            selectionArgs[0] = Long.toString(messageId);
            return "_id=?";
        } finally {
            cursor.close();
        }
    }
}
