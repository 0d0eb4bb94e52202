package com.galmeren.email.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * The mailboxes (folders) of the accounts and the look-up of an account's mailbox by type.
 */
public final class MailboxFinder {
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/mailbox");
    public static final int TYPE_INBOX = 0;
    public static final int TYPE_DRAFTS = 3;
    public static final int TYPE_OUTBOX = 4;
    public static final int TYPE_SENT = 5;
    public static final int TYPE_TRASH = 6;

    private MailboxFinder() {
    }

    /**
     * Returns the id of the account's mailbox of this type, or -1 when it has none.
     */
    public static long findMailboxOfType(Context context, long accountId, int type) {
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, EmailContent.ID_PROJECTION,
                "accountKey=? AND type=?", new String[] {Long.toString(accountId), Integer.toString(type)}, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns the account's mailbox of this type, made under the given name when missing.
     */
    public static long findOrCreateMailbox(Context context, long accountId, int type, String name) {
        long id = findMailboxOfType(context, accountId, type);
        if (id == -1L) {
            ContentValues values = new ContentValues();
            values.put("displayName", name);
            values.put("accountKey", accountId);
            values.put("type", type);
            Uri uri = context.getContentResolver().insert(CONTENT_URI, values);
            id = Long.parseLong(uri.getLastPathSegment());
        }
        return id;
    }
}
