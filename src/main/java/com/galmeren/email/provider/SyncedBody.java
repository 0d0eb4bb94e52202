/*
 * Maps the body of a message (HTML and plain content, HTML and plain reply, intro text and a
 * source message key) to rows under the sbody path, linked to a message by messageKey. Writing
 * encrypts every text field with a StringCipher. Reading passes text through decryptIfEnabled,
 * whether a whole row comes in through getContent and populateFromCursor or one column through
 * loadColumn. The static helpers each look a body up by messageKey, and save uses findBodyId to
 * choose between updating the existing row and inserting a new one.
 */
package com.galmeren.email.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public final class SyncedBody extends EmailContent {
	/**
	 * Writes every column whether set or not, unlike the batch body inserts in Message2 and
	 * SearchMessage, which skip unset fields; keys stay plain, and failures in initKey or clear
	 * are only printed.
	 */
	@Override
    public final ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        StringCipher sc = new StringCipher();
		try {
			sc.initKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
        values.put("messageKey", this.messageKey);
        values.put("htmlContent", sc.encrypt(this.htmlContent));
        values.put("textContent", sc.encrypt(this.textContent));
        values.put("htmlReply", sc.encrypt(this.htmlReply));
        values.put("textReply", sc.encrypt(this.textReply));
        values.put("sourceMessageKey", this.sourceMessageKey);
        values.put("introText", sc.encrypt(this.introText));
        try {
			sc.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return values;
    }

    /**
     * SearchMessage's batch also inserts its body rows here.
     */
    public static final Uri bodyUri =
        Uri.parse(EmailContent.CONTENT_URI + "/sbody");

    /**
     * Its order fixes the CONTENT_ indexes below, with _id at 0.
     */
    public static final String[] fullProjection =
        {
            "_id", "messageKey",
            "htmlContent",
            "textContent", "htmlReply",
            "textReply", "sourceMessageKey", "introText"
        };
    /**
     * Each single-column projection puts the wanted column second, which is where loadColumn reads
     * it, at index 1.
     */
    public static final String[] textContentProjection =
        new String[] {"_id", "textContent"};
    public static final String[] htmlContentProjection =
        new String[] {"_id", "htmlContent"};
    public static final String[] textReplyProjection =
        new String[] {"_id", "textReply"};
    public static final String[] htmlReplyProjection =
        new String[] {"_id", "htmlReply"};
    public static final String[] introTextProjection =
        new String[] {"_id", "introText"};
    /**
     * Has no _id column, so getSourceMessageKey reads the key at index 0.
     */
    private static final String[] sourceKeyProjection =
        new String[] {"sourceMessageKey"};

    /**
     * Positions in fullProjection used by populateFromCursor.
     */
    public static final int CONTENT_MESSAGE_KEY_COLUMN = 1;
    public static final int CONTENT_HTML_CONTENT_COLUMN = 2;
    public static final int CONTENT_TEXT_CONTENT_COLUMN = 3;
    public static final int CONTENT_HTML_REPLY_COLUMN = 4;
    public static final int CONTENT_TEXT_REPLY_COLUMN = 5;
    public static final int CONTENT_SOURCE_KEY_COLUMN = 6;
    public static final int CONTENT_INTRO_TEXT_COLUMN = 7;

    /**
     * The id of the owning message row; every lookup in this class selects on it.
     */
    public long messageKey;
    public String htmlContent;
    public String textContent;
    public String htmlReply;
    public String textReply;
    public long   sourceMessageKey;
    public String introText;

    public SyncedBody() {
        super((byte) 0);
        baseUri = bodyUri;
    }

    /**
     * Returns the id of the first body row for the message, or -1 when there is none; save takes
     * -1 to mean insert.
     */
    private static long findBodyId(ContentResolver resolver, long messageId) {
        Cursor c = resolver.query(bodyUri, EmailContent.ID_PROJECTION,
                "messageKey=?", new String[] {Long.toString(messageId)}, null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            } else {
                return -1;
            }
        } finally {
            c.close();
        }
    }

    /**
     * Closes the cursor it is given and returns null for an empty result; otherwise it builds a
     * body from the first row.
     */
    private static SyncedBody cursorToBody(Cursor c) {
        try {
            if (c.moveToFirst()) {
                return (SyncedBody)getContent(c, SyncedBody.class);
            } else {
                return null;
            }
        } finally {
            c.close();
        }
    }

    /**
     * Returns null when the message has no body. The query uses fullProjection so that
     * populateFromCursor's indexes line up.
     */
    public static SyncedBody loadByMessageKey(Context context, long messageId) {
        ContentResolver resolver = context.getContentResolver();
        return cursorToBody(resolver.query(bodyUri, fullProjection,
                "messageKey=?", new String[] {Long.toString(messageId)}, null));
    }

    /**
     * Loads and decrypts the second column of the projection for the body of a message.
     *
     * @param projection the columns to pick
     * @param context the context to use
     * @param messageId the message id to use
     * @return the decrypted text or null if none was found
     */
    private static String loadColumn(Context context, long messageId, String[] projection) {
        String text = null;
        Cursor c = context.getContentResolver().query(
                bodyUri,
                projection,
                "messageKey=?",
                new String[] {Long.toString(messageId)}, null);
        try {
            if (c.moveToFirst()) {
    			// The cipher is created only when a row exists. The inner finally clears it even
    			// if decryption throws, and the outer finally then closes the cursor.
    			StringCipher sc = new StringCipher();
    			try {
    				try {
    					sc.initKey();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    				text = sc.decryptIfEnabled(c.getString(1));
    			} finally {
    				try {
    					sc.clear();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}
    			}
            }
        } finally {
            c.close();
        }
        return text;
    }

    /**
     * Updates or creates a Body for a particular messageId.
     *
     * @param context the context to the provider
     * @param messageId the message id for this body
     * @param values a partial column mapping (only set columns are updated)
     */
    public static void save(Context context, long messageId, ContentValues values) {
        ContentResolver resolver = context.getContentResolver();
        long id = findBodyId(resolver, messageId);

        // The key is put into the caller's map, so the passed values are changed, and the row
        // always carries this messageId.
        values.put("messageKey", messageId);
        // The values are written as given, and no encryption is applied here. When a row already
        // exists, only the first body row found for the message is updated.
        if (id == -1) {
            resolver.insert(bodyUri, values);
        } else {
            resolver.update(ContentUris.withAppendedId(bodyUri, id), values, null, null);
        }
    }

    /**
     * Restores the sourceMessageKey field from the Body associated with the passed in
     * messageId. If there is no such message, returns 0.
     * @param context the context
     * @param messageId the message id
     * @return the source message key, or 0
     */
    public static long getSourceMessageKey(Context context, long messageId) {
        ContentResolver resolver = context.getContentResolver();
        Cursor c = resolver.query(bodyUri, sourceKeyProjection,
                "messageKey=?", new String[] {Long.toString(messageId)},
                null);
        try {
            if (c.moveToFirst()) {
                return c.getLong(0);
            } else {
                return 0L;
            }
        } finally {
            c.close();
        }
    }

    /**
     * Fills this object from a fullProjection row and returns this. Text columns pass through
     * decryptIfEnabled, while messageKey and sourceMessageKey are read as stored.
     */
    private SyncedBody populateFromCursor(Cursor c) {
        baseUri = bodyUri;
        
		StringCipher sc = new StringCipher();
		try {
			sc.initKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
        messageKey = c.getLong(CONTENT_MESSAGE_KEY_COLUMN);
        htmlContent = sc.decryptIfEnabled(c.getString(CONTENT_HTML_CONTENT_COLUMN));
        textContent = sc.decryptIfEnabled(c.getString(CONTENT_TEXT_CONTENT_COLUMN));
        htmlReply = sc.decryptIfEnabled(c.getString(CONTENT_HTML_REPLY_COLUMN));
        textReply = sc.decryptIfEnabled(c.getString(CONTENT_TEXT_REPLY_COLUMN));
        sourceMessageKey = c.getLong(CONTENT_SOURCE_KEY_COLUMN);
        introText = sc.decryptIfEnabled(c.getString(CONTENT_INTRO_TEXT_COLUMN));
        try {
			sc.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
        

        return this;
    }

    /**
     * Delegates to populateFromCursor.
     */
    @Override
    public final EmailContent readFromCursor(Cursor cursor) {
        return populateFromCursor(cursor);
    }

    /**
     * Each getter returns one decrypted column of the message's body, or null when the message has
     * no body row.
     */
    public static String getTextContent(Context context, long messageId) {
        return loadColumn(context, messageId, textContentProjection);
    }

    public static String getHtmlContent(Context context, long messageId) {
        return loadColumn(context, messageId, htmlContentProjection);
    }

    public static String getTextReply(Context context, long messageId) {
        return loadColumn(context, messageId, textReplyProjection);
    }

    public static String getHtmlReply(Context context, long messageId) {
        return loadColumn(context, messageId, htmlReplyProjection);
    }

    public static String getIntroText(Context context, long messageId) {
        return loadColumn(context, messageId, introTextProjection);
    }
}
