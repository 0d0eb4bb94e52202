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
     * Returns a selection for the message's mailbox. The caller's query takes no arguments, so the
     * mailbox id (a number read from the provider) is written into it.
     */
    public static String getAccountSelection(ContentResolver resolver, long messageId) {
        Cursor cursor = resolver.query(ContentUris.withAppendedId(Message2.messageUri, messageId),
                Message2.mailboxKeyProjection, null, null, null);
        try {
            if (cursor.moveToFirst()) {
                return "mailboxKey=" + cursor.getLong(1);
            }
            return "_id=" + messageId;
        } finally {
            cursor.close();
        }
    }
}
