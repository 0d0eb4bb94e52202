/*
 * Maps one message between a Java object and the provider's message table. Writing encrypts the
 * display name, subject, address lists and meeting info with a StringCipher, and reading passes
 * them through decryptIfEnabled. loadMessage fetches one row by id with fullProjection and builds
 * the object with getContent, and readFromCursor delegates to readFields. save updates the row of
 * a message that is already saved and sends a plain new message to the base class. Otherwise it
 * applies one batch: the message insert, its body row and one insert per attachment, where the
 * body and attachments get messageKey by back reference to the message insert.
 */
package com.galmeren.email.provider;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import java.util.ArrayList;

public final class Message2 extends EmailContent {
	  /**
	   * Covers only the message row's columns; the transient body fields and the attachments are
	   * written by addSaveOperations instead. A failure in initKey or clear is printed and not
	   * rethrown.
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
	        
	        // Only the text fields pass through encrypt; timestamps, flags, ids and keys are
	        // stored plain.
	        values.put("displayName", sc.encrypt(this.displayName));
	        values.put("timeStamp", this.timeStamp);
	        values.put("subject", sc.encrypt(this.subject));
	        values.put("flagRead", this.flagRead);
	        values.put("flagLoaded", this.flagLoaded);
	        values.put("flagFavorite", this.flagFavorite);
	        values.put("flagAttachment", this.flagAttachment);
	        values.put("flags", this.flags);
	        values.put("syncServerId", this.syncServerId);
	        values.put("syncServerTimeStamp", this.syncServerTimeStamp);
	        values.put("clientId", this.clientId);
	        values.put("messageId", this.messageId);
	        values.put("mailboxKey", this.mailboxKey);
	        values.put("accountKey", this.accountKey);
	        values.put("fromList", sc.encrypt(this.fromList));
	        values.put("toList", sc.encrypt(this.toList));
	        values.put("ccList", sc.encrypt(this.ccList));
	        values.put("bccList", sc.encrypt(this.bccList));
	        values.put("replyToList", sc.encrypt(this.replyToList));
	        values.put("meetingInfo", sc.encrypt(this.meetingInfo));
	       
	        try {
				// clear is called once, after the last encrypt call, because one cipher serves
				// every field.
				sc.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return values;
	    }

    /**
     * Each URI appends a path to the provider's CONTENT_URI. messageUri is the baseUri of new
     * objects and is the table that loadMessage reads.
     */
    public static final Uri messageUri =
        Uri.parse(EmailContent.CONTENT_URI + "/message");
    public static final Uri syncedMessageUri =
            Uri.parse(EmailContent.CONTENT_URI + "/syncedMessage");
    public static final Uri deletedMessageUri =
        Uri.parse(EmailContent.CONTENT_URI + "/deletedMessage");
    public static final Uri updatedMessageUri =
        Uri.parse(EmailContent.CONTENT_URI + "/updatedMessage");

    /**
     * The order here sets the index constants below; for example, syncServerTimeStamp sits at 19
     * after replyToList, not beside syncServerId at 9.
     */
    public static final String[] fullProjection =
        {
            "_id", "displayName",
            "timeStamp", "subject",
            "flagRead",
            "flagLoaded", "flagFavorite",
            "flagAttachment", "flags", "syncServerId",
            "clientId", "messageId", "mailboxKey",
            "accountKey", "fromList", "toList",
            "ccList", "bccList", "replyToList",
            "syncServerTimeStamp", "meetingInfo"
        };

    /**
     * This projection orders columns differently (mailboxKey at 9, syncServerId at 11), so a
     * cursor built from it cannot go through readFields, which reads fullProjection indexes up to
     * 20.
     */
    public static final String[] summaryProjection =
        {
            "_id", "displayName",
            "timeStamp", "subject",
            "flagRead",
            "flagLoaded", "flagFavorite",
            "flagAttachment", "flags", "mailboxKey",
            "accountKey", "syncServerId"
        };

    public static final String[] syncIdProjection =
        {
            "_id", "syncServerId"
        };

    public static final String[] mailboxKeyProjection =
        {
            "_id", "mailboxKey"
        };

    public static final String[] idProjection =
        {
            "_id"
        };

    /**
     * Indexes into fullProjection, read by readFields; changing either list means changing the
     * other.
     */
    public static final int ID_COLUMN_ID = 0;
    public static final int DISPLAY_NAME_COLUMN_IDX = 1;
    public static final int TIMESTAMP_COLUMN_ID = 2;
    public static final int SUBJECT_COLUMN_ID = 3;
    public static final int FLAG_READ_COLUMN_ID = 4;
    public static final int FLAG_LOADED_COLUMN_ID = 5;
    public static final int FLAG_FAVORITE_COLUMN_ID = 6;
    public static final int FLAG_ATTACHMENT_COLUMN_ID = 7;
    public static final int FLAGS_COLUMN_ID = 8;
    public static final int SYNC_SERVER_ID_COLUMN_ID = 9;
    public static final int CLIENT_ID_COLUMN_ID = 10;
    public static final int MESSAGE_ID_COLUMN_ID = 11;
    public static final int MAILBOX_KEY_COLUMN_ID = 12;
    public static final int ACCOUNT_KEY_COLUMN_ID = 13;
    public static final int FROM_LIST_COLUMN_ID = 14;
    public static final int TO_LIST_COLUMN_ID = 15;
    public static final int CC_LIST_COLUMN_ID = 16;
    public static final int BCC_LIST_COLUMN_ID = 17;
    public static final int REPLY_TO_LIST_COLUMN_ID = 18;
    public static final int SYNC_SERVER_TIME_STAMP_COLUMN_ID = 19;
    public static final int MEETING_INFO_COLUMN_ID = 20;

    public String displayName;
    public String subject;
    public long timeStamp;
    public long syncServerTimeStamp;
    /**
     * Booleans default to false and the integer flags to 0 for a new object.
     */
    public boolean flagRead = false;
    public int flagLoaded = 0;
    public boolean flagFavorite = false;
    public boolean flagAttachment = false;
    public int flags = 0;
    public String clientId;
    public String messageId;
    public String syncServerId;
    public long mailboxKey;
    public long accountKey;
    public String fromList;
    public String toList;
    public String ccList;
    public String bccList;
    public String replyToList;
    public String meetingInfo;
  
    
    /**
     * Transient fields feed the body and attachment rows. toContentValues leaves them out, and
     * only the batch path of save writes them.
     */
    public transient String textContent;
    public transient String htmlContent;
    public transient String textReply;
    public transient String htmlReply;
    public transient long   sourceMessageKey;
    public transient String introText;
    /**
     * A raw list whose elements save and addSaveOperations cast to Attachment; null and empty both
     * mean no attachments.
     */
    public transient ArrayList attachments = null;

    /**
     * baseUri is where addSaveOperations inserts the message row.
     */
    public Message2() {
        super((byte) 0);
        baseUri = messageUri;
    }

    /**
     * Returns null when no row matches. The finally block closes the cursor whether a message is
     * returned, null is returned or getContent throws.
     */
    public static Message2 loadMessage(Context context, long messageId) {
    	Uri uri =  ContentUris.withAppendedId(messageUri, messageId);
        Cursor cursor = context.getContentResolver().query(uri, Message2.fullProjection, null, null,
                null);
        try {
            if (cursor.moveToFirst()) {
                return (Message2) getContent(cursor, Message2.class);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Appends in a fixed order: the message insert, the body insert, then one insert per
     * attachment. save reads the results by that order, so the message must sit at index 0 of ops,
     * which holds when ops starts empty.
     */
    private void addSaveOperations(ArrayList<ContentProviderOperation> ops) {
        ops.add(ContentProviderOperation.newInsert(baseUri)
                .withValues(toContentValues()).build());
        ContentValues cv = new ContentValues();
        StringCipher sc = new StringCipher();
		try {
			sc.initKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only set body fields go in: a null text field or a sourceMessageKey of 0 is left out.
		// The body row is still inserted even when every field is unset, and then it carries only
		// messageKey.
		if (textContent != null) cv.put("textContent", sc.encrypt(textContent));
        if (htmlContent != null) cv.put("htmlContent", sc.encrypt(htmlContent));
        if (textReply != null) cv.put("textReply", sc.encrypt(textReply));
        if (htmlReply != null) cv.put("htmlReply", sc.encrypt(htmlReply));
        if (sourceMessageKey != 0) cv.put("sourceMessageKey", sourceMessageKey);
        if (introText != null) cv.put("introText", sc.encrypt(introText));
        try {
			sc.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // The body goes to Body.BODY_URI, while SearchMessage sends its body to
        // SyncedBody.bodyUri.
        ContentProviderOperation.Builder b =
            ContentProviderOperation.newInsert(Body.BODY_URI);
        b.withValues(cv);
        // A fresh map holds only the back reference, kept apart from the body values already
        // passed to the builder.
        cv = new ContentValues();
        // The body row takes its messageKey from the result of the message insert
        int messageBackValue = ops.size() - 1;
        // messageBackValue is the index of the message insert. With ops empty on entry it is 0, so
        // the body's messageKey becomes the id from result 0.
        cv.put("messageKey", messageBackValue);
        ops.add(b.withValueBackReferences(cv).build());

        if (attachments != null) {
            for (Attachment attach: (ArrayList<Attachment>)attachments) {
                b = ContentProviderOperation.newInsert(Attachment.CONTENT_URI);
                b.withValues(attach.toContentValues());
                // Every attachment takes the same back reference, so all of them point at the new
                // message.
                b.withValueBackReference("messageKey", messageBackValue);
                ops.add(b.build());
            }
        }
    }
    

    /**
     * Fills this object from the cursor's current row by fullProjection indexes and returns this.
     * Text columns go through decryptIfEnabled, and the rest are read as stored.
     */
    private Message2 readFields(Cursor c) {
    	StringCipher sc = new StringCipher();
		try {
			sc.initKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // Resets baseUri to messageUri, whatever the object held before.
        baseUri = Message2.messageUri;
        
        this.id = c.getLong(ID_COLUMN_ID);
        
        this.displayName = sc.decryptIfEnabled(c.getString(DISPLAY_NAME_COLUMN_IDX));
        this.timeStamp = c.getLong(TIMESTAMP_COLUMN_ID);
        this.subject = sc.decryptIfEnabled(c.getString(SUBJECT_COLUMN_ID));
        // Only a stored 1 reads as true; 0 and any other integer read as false.
        this.flagRead = c.getInt(FLAG_READ_COLUMN_ID) == 1;
        this.flagLoaded = c.getInt(FLAG_LOADED_COLUMN_ID);
        this.flagFavorite = c.getInt(FLAG_FAVORITE_COLUMN_ID) == 1;
        this.flagAttachment = c.getInt(FLAG_ATTACHMENT_COLUMN_ID) == 1;
        this.flags = c.getInt(FLAGS_COLUMN_ID);
        this.syncServerId = c.getString(SYNC_SERVER_ID_COLUMN_ID);
        this.syncServerTimeStamp = c.getLong(SYNC_SERVER_TIME_STAMP_COLUMN_ID);
        this.clientId = c.getString(CLIENT_ID_COLUMN_ID);
        this.messageId = c.getString(MESSAGE_ID_COLUMN_ID);
        this.mailboxKey = c.getLong(MAILBOX_KEY_COLUMN_ID);
        this.accountKey = c.getLong(ACCOUNT_KEY_COLUMN_ID);
        
        this.fromList = sc.decryptIfEnabled(c.getString(FROM_LIST_COLUMN_ID));
        this.toList = sc.decryptIfEnabled(c.getString(TO_LIST_COLUMN_ID));
        this.ccList = sc.decryptIfEnabled(c.getString(CC_LIST_COLUMN_ID));
        this.bccList = sc.decryptIfEnabled(c.getString(BCC_LIST_COLUMN_ID));
        this.replyToList = sc.decryptIfEnabled(c.getString(REPLY_TO_LIST_COLUMN_ID));
        this.meetingInfo = sc.decryptIfEnabled(c.getString(MEETING_INFO_COLUMN_ID));
        try {
			sc.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
        return this;
    }
    
    /**
     * Delegates cursor reading to readFields.
     */
    @Override
    public final EmailContent readFromCursor(Cursor cursor) {
        return readFields(cursor);
    }
    
    
    
    /**
     * On insert, the batch path returns the URI it read last: the last attachment's when there are
     * any, otherwise the message's. An already saved message only has its own row updated. Either
     * batch exception gives null.
     */
    @Override
    public final Uri save(Context context) {
        // A saved message never takes the batch branch, so the batch only ever inserts.
        boolean doInsert = !isSaved();
        // A new message with body or attachments needs a batch; otherwise a plain insert or update is enough
        if (doInsert && (textContent != null || htmlContent != null ||
                textReply != null || htmlReply != null ||
                sourceMessageKey != 0 || introText != null ||
                (attachments != null && !attachments.isEmpty()))) {
            ArrayList<ContentProviderOperation> ops =
                    new ArrayList<ContentProviderOperation>();
            addSaveOperations(ops);
            try {
                // All operations run as one batch against the provider authority, and the results
                // come back in the order of ops.
                ContentProviderResult[] results =
                        context.getContentResolver().
                        applyBatch("com.galmeren.email.provider", ops);
                // On insert, take the new ids from the batch results; result 1 is the body
                if (doInsert) {
                    // Result 0 is the message insert, and the second path segment of its URI is
                    // parsed as the id; for example, the segments message and 42 give id 42.
                    Uri u = results[0].uri;
                    id = Long.parseLong(u.getPathSegments().get(1));
                    // Starts at 2 because result 1 is the body; with two attachments, they are
                    // results 2 and 3.
                    int resultOffset = 2;
                    if (attachments != null) {
                        for (Attachment attach: (ArrayList<Attachment>)attachments) {
                            u = results[resultOffset++].uri;
                            // A null URI keeps that attachment's old id, yet its messageKey is
                            // still set to the new message id.
                            if (u != null) {
                                attach.id = Long.parseLong(u.getPathSegments().get(1));
                            }
                            attach.messageKey = id;
                        }
                    }
                    return u;
                } else {
                    return null;
                }
            } catch (RemoteException e) {
                // fail by returning null
            } catch (OperationApplicationException e) {
                // fail by returning null
            }
            // Reached after either caught exception; id and the attachment ids keep their previous
            // values.
            return null;
        } else if (doInsert)
            return super.save(context);
        else {
            // A saved message updates all of its message-row columns and counts as saved only when
            // exactly one row changed, in which case its URI is returned. A new message without
            // body fields or attachments has already gone to the base class save.
            if (update(context, toContentValues()) == 1) {
                return getUri();
            } else {
                return null;
            }
        }
    }
}
