/*
 * Maps one attachment row of the email provider to fields and back. loadForMessage queries every
 * row of one message and builds each through EmailContent.getContent, which sets id from column 0
 * and then calls readFromCursor for the rest.
 */
package com.galmeren.email.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * One attachment of a message. contentUri points at the downloaded file; contentId is the MIME
 * Content-ID that an HTML body refers to as cid:.
 */
public final class Attachment extends EmailContent {
    public static final Uri CONTENT_URI = Uri.parse(EmailContent.CONTENT_URI + "/attachment");
    /**
     * readFromCursor reads by position, so this column order must stay in step with indexes 1 to 7
     * there, with _id first for getContent.
     */
    public static final String[] CONTENT_PROJECTION = new String[] {
        "_id", "fileName", "mimeType", "size", "contentId", "contentUri", "messageKey", "accountKey"
    };

    public String fileName;
    public String mimeType;
    public long size;
    public String contentId;
    public String contentUri;
    public long messageKey;
    public long accountKey;

    public Attachment() {
        super((byte) 0);
        baseUri = CONTENT_URI;
    }

    public static Attachment[] loadForMessage(Context context, long messageId) {
        Cursor cursor = context.getContentResolver().query(CONTENT_URI, CONTENT_PROJECTION,
                "messageKey=?", new String[] {Long.toString(messageId)}, null);
        try {
            // The array is sized from the row count and filled in cursor order, so a message
            // without attachments yields an empty array.
            Attachment[] attachments = new Attachment[cursor.getCount()];
            for (int i = 0; cursor.moveToNext(); i++) {
                attachments[i] = (Attachment) getContent(cursor, Attachment.class);
            }
            return attachments;
        } finally {
            cursor.close();
        }
    }

    @Override
    public ContentValues toContentValues() {
        // _id is left out so the provider assigns it on insert; EmailContent.save then reads the
        // new id back from the returned URI.
        ContentValues values = new ContentValues();
        values.put("fileName", fileName);
        values.put("mimeType", mimeType);
        values.put("size", size);
        values.put("contentId", contentId);
        values.put("contentUri", contentUri);
        values.put("messageKey", messageKey);
        values.put("accountKey", accountKey);
        return values;
    }

    @Override
    public EmailContent readFromCursor(Cursor cursor) {
        baseUri = CONTENT_URI;
        fileName = cursor.getString(1);
        mimeType = cursor.getString(2);
        size = cursor.getLong(3);
        contentId = cursor.getString(4);
        contentUri = cursor.getString(5);
        messageKey = cursor.getLong(6);
        accountKey = cursor.getLong(7);
        return this;
    }
}
