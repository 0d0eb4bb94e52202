/*
 * Stores and reads the body row of a message through the content resolver at BODY_URI, with one
 * row looked up by its messageKey column. The five text columns go through StringCipher:
 * toContentValues encrypts them, and both populateFromCursor and getDecryptedColumn pass them to
 * decryptIfEnabled. saveForMessage finds an existing row id with findBodyId, then updates that
 * row, or inserts a new one when none exists. Each method that builds a StringCipher calls initKey
 * first and clear afterwards.
 */
package com.galmeren.email.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class Body
extends EmailContent {
    /**
     * populateFromCursor reads by position in this order (1 messageKey through 7 introText), so
     * reordering this array breaks those reads.
     */
    public static final String[] PROJECTION;
    public static final Uri BODY_URI;
    /**
     * Every query here passes the message key as the single selection argument, formatted with
     * Long.toString.
     */
    private static final String SELECTION_BY_MESSAGE_KEY = "messageKey=?";
    /**
     * Each single-column projection puts _id first so the wanted column sits at index 1, the index
     * getDecryptedColumn reads.
     */
    public static final String[] TEXT_CONTENT_PROJECTION;
    public static final String[] HTML_CONTENT_PROJECTION;
    public static final String[] TEXT_REPLY_PROJECTION;
    public static final String[] HTML_REPLY_PROJECTION;
    public static final String[] INTRO_TEXT_PROJECTION;
    /**
     * Holds one column, read at index 0 by getSourceMessageKey.
     */
    private static final String[] SOURCE_KEY_PROJECTION;
    public String htmlContent;
    public String htmlReply;
    public String introText;
    public long messageKey;
    public long sourceMessageKey;
    public String textContent;
    public String textReply;

    public Body() {
        super((byte)0);
        this.baseUri = BODY_URI;
    }

    /**
     * Gives the _id of the first row for message key l, or -1 when none matches; saveForMessage
     * uses -1 to choose insert over update.
     */
    private static long findBodyId(ContentResolver contentResolver, long l) {
        Cursor cursor = contentResolver.query(BODY_URI, ID_PROJECTION, SELECTION_BY_MESSAGE_KEY, new String[]{Long.toString(l)}, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            long l2 = -1;
            return l2;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Returns null when no body row exists for the message; fromCursor closes the cursor in both
     * cases.
     */
    public static Body findByMessageKey(Context context, long l) {
        return Body.fromCursor(context.getContentResolver().query(BODY_URI, PROJECTION, SELECTION_BY_MESSAGE_KEY, new String[]{Long.toString(l)}, null));
    }

    /**
     * Returns null when no row matches; otherwise decrypts index 1 of the given two-column
     * projection, and a null column stays null because decryptIfEnabled passes null through.
     */
    private static String getDecryptedColumn(Context context, long l, String[] arrstring) {
        String string = null;
        Cursor cursor = context.getContentResolver().query(BODY_URI, arrstring, SELECTION_BY_MESSAGE_KEY, new String[]{Long.toString(l)}, null);
        StringCipher stringCipher = null;
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            stringCipher = new StringCipher();
            try {
                stringCipher.initKey();
            } catch (Exception e) { e.printStackTrace(); }
            string = stringCipher.decryptIfEnabled(cursor.getString(1));
        }
        finally {
            // The cipher stays null when no row was found, so clear runs only after a cipher was
            // created.
            if (stringCipher != null) {
                try {
                    stringCipher.clear();
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            cursor.close();
        }
        return string;
    }

    /**
     * Upserts the body: the caller's ContentValues gets messageKey added. Example: for message 42
     * with no row, findBodyId gives -1 and a row is inserted. A later call finds that row's id and
     * updates BODY_URI/id instead.
     */
    public static void saveForMessage(Context context, long l, ContentValues contentValues) {
        ContentResolver contentResolver = context.getContentResolver();
        long l2 = Body.findBodyId(contentResolver, l);
        // Added before both branches so an inserted row is linked to its message and an update
        // keeps the same key.
        contentValues.put("messageKey", Long.valueOf(l));
        if (l2 == -1) {
            contentResolver.insert(BODY_URI, contentValues);
            return;
        }
        contentResolver.update(ContentUris.withAppendedId(BODY_URI, l2), contentValues, null, null);
    }

    /**
     * Returns 0, not -1, when the message has no body row.
     */
    public static long getSourceMessageKey(Context context, long l) {
        Cursor cursor = context.getContentResolver().query(BODY_URI, SOURCE_KEY_PROJECTION, SELECTION_BY_MESSAGE_KEY, new String[]{Long.toString(
                l)}, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
            long l2 = 0;
            return l2;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Only the first row is used, and the finally block closes the cursor whether or not a row was
     * found.
     */
    private static Body fromCursor(Cursor cursor) {
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            Body body = (Body)getContent(cursor, Body.class);
            return body;
        }
        finally {
            cursor.close();
        }
    }

    /**
     * Column indexes follow PROJECTION. When ScheduleManager.encryptionEnabled is false,
     * decryptIfEnabled hands the stored text back unchanged.
     */
    private Body populateFromCursor(Cursor cursor) {
        StringCipher stringCipher = new StringCipher();
        try {
            stringCipher.initKey();
        } catch (Exception e) { e.printStackTrace(); }

        this.baseUri = BODY_URI;
        this.messageKey = cursor.getLong(1);
        this.htmlContent = stringCipher.decryptIfEnabled(cursor.getString(2));
        this.textContent = stringCipher.decryptIfEnabled(cursor.getString(3));
        this.htmlReply = stringCipher.decryptIfEnabled(cursor.getString(4));
        this.textReply = stringCipher.decryptIfEnabled(cursor.getString(5));
        this.sourceMessageKey = cursor.getLong(6);
        this.introText = stringCipher.decryptIfEnabled(cursor.getString(7));

        // Drops the key, cipher and working buffers once all five columns are decoded.
        try {
            stringCipher.clear();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public static String getTextContent(Context context, long l) {
        return Body.getDecryptedColumn(context, l, TEXT_CONTENT_PROJECTION);
    }

    public static String getHtmlContent(Context context, long l) {
        return Body.getDecryptedColumn(context, l, HTML_CONTENT_PROJECTION);
    }

    public static String getTextReply(Context context, long l) {
        return Body.getDecryptedColumn(context, l, TEXT_REPLY_PROJECTION);
    }

    public static String getHtmlReply(Context context, long l) {
        return Body.getDecryptedColumn(context, l, HTML_REPLY_PROJECTION);
    }

    public static String getIntroText(Context context, long l) {
        return Body.getDecryptedColumn(context, l, INTRO_TEXT_PROJECTION);
    }

    @Override
    public final ContentValues toContentValues() {
        ContentValues contentValues = new ContentValues();

        StringCipher stringCipher = new StringCipher();
        try {
            stringCipher.initKey();
        } catch (Exception e) { e.printStackTrace(); }

        // Both key columns are stored as plain longs without encryption.
        contentValues.put("messageKey", this.messageKey);
        contentValues.put("htmlContent", stringCipher.encrypt(this.htmlContent));
        contentValues.put("textContent", stringCipher.encrypt(this.textContent));
        contentValues.put("htmlReply", stringCipher.encrypt(this.htmlReply));
        contentValues.put("textReply", stringCipher.encrypt(this.textReply));
        contentValues.put("sourceMessageKey", this.sourceMessageKey);
        contentValues.put("introText", stringCipher.encrypt(this.introText));

        try {
            stringCipher.clear();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return contentValues;
    }

    @Override
    public final EmailContent readFromCursor(Cursor cursor) {
        return this.populateFromCursor(cursor);
    }
    
    static {
        // The body table's URI is EmailContent.CONTENT_URI with "/body" appended; row URIs add the
        // id to this.
        BODY_URI = Uri.parse(EmailContent.CONTENT_URI + "/body");
        PROJECTION = new String[]{"_id", "messageKey", "htmlContent", "textContent", "htmlReply", "textReply", "sourceMessageKey", "introText"};
        // The one local variable is reassigned to a fresh array each time, so no two projection
        // constants share an array.
        String[] arrstring = new String[]{"_id", "textContent"};
        TEXT_CONTENT_PROJECTION = arrstring;
        arrstring = new String[]{"_id", "htmlContent"};
        HTML_CONTENT_PROJECTION = arrstring;
        arrstring = new String[]{"_id", "textReply"};
        TEXT_REPLY_PROJECTION = arrstring;
        arrstring = new String[]{"_id", "htmlReply"};
        HTML_REPLY_PROJECTION = arrstring;
        arrstring = new String[]{"_id", "introText"};
        INTRO_TEXT_PROJECTION = arrstring;
        arrstring = new String[]{"sourceMessageKey"};
        SOURCE_KEY_PROJECTION = arrstring;
    }
}
