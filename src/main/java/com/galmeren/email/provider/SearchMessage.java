/*
 * Maps one message between a Java object and the provider's searchMessage path, using the same
 * columns, encryption and save logic as Message2. Writing encrypts the display name, subject,
 * address lists and meeting info with a StringCipher, and readFields, which readFromCursor calls,
 * passes them through decryptIfEnabled. A new message carrying body fields or attachments is saved
 * as one batch: the message insert, a body row under SyncedBody.bodyUri and one insert per
 * attachment, each later row taking messageKey by back reference to the first. Other new messages
 * go to the base class save, and saved ones update only their own row.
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

public final class SearchMessage extends EmailContent {
	
	
		
	  /**
	   * Builds the values for the message row alone; the body fields and attachments are written
	   * only by addSaveOperations. Exceptions from initKey or clear are printed, not rethrown.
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
	        
	        // Text fields are encrypted; flags, ids, keys and timestamps stay plain.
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
				// Runs after the last encrypt call, since the same cipher serves all fields.
				sc.clear();
			} catch (Exception e) {
				e.printStackTrace();
			}
	        return values;
	    }

    /**
     * searchUri is the table for this class's rows, both for loadMessage and for the batch message
     * insert.
     */
    public static final Uri searchUri =
        Uri.parse(EmailContent.CONTENT_URI + "/searchMessage");
    public static final Uri syncedUri =
            Uri.parse(EmailContent.CONTENT_URI + "/syncedMessage");
    
    
    /**
     * Column order here must match the index constants further down, for example meetingInfo at
     * 20.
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
     * Its order differs from fullProjection after position 8, so it does not fit readFields'
     * indexes.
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
     * Persisted columns written by toContentValues and read by readFields.
     */
    public String displayName;
    public long timeStamp;
    public String subject;
    /**
     * New objects start with false booleans and zero integer flags.
     */
    public boolean flagRead = false;
    public int flagLoaded = 0;
    public boolean flagFavorite = false;
    public boolean flagAttachment = false;
    public int flags = 0;
    public String clientId;
    public String messageId;
    public String syncServerId;
    public long syncServerTimeStamp;
    public long mailboxKey;
    public long accountKey;
    public String fromList;
    public String toList;
    public String ccList;
    public String bccList;
    public String replyToList;
    public String meetingInfo;
    /**
     * Transient body and attachment data, written only by the batch branch of save.
     */
    public transient String textContent;
    public transient String htmlContent;
    public transient String textReply;
    public transient String htmlReply;
    public transient long   sourceMessageKey;
    public transient String introText;
    /**
     * Raw list cast to Attachment where it is used; null or empty means there are no attachment
     * rows.
     */
    public transient ArrayList attachments = null;

    /**
     * Sets baseUri, which addSaveOperations uses as the insert target for the message row.
     */
    public SearchMessage() {
        super((byte) 0);
        baseUri = searchUri;
    }

    /**
     * Reads one row by id under searchUri and returns null when there is none; the cursor is
     * closed in the finally block on every path.
     */
    public static SearchMessage loadMessage(Context context, long messageId) {
    	Uri uri =  ContentUris.withAppendedId(searchUri, messageId);
        Cursor cursor = context.getContentResolver().query(uri, SearchMessage.fullProjection, null, null,
                null);
        try {
            if (cursor.moveToFirst()) {
                return (SearchMessage) getContent(cursor, SearchMessage.class);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }
    /**
     * The order of ops is the contract with save: the message first, the body second, then the
     * attachments in list order.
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
		// Only body fields that are set are written; null text and a sourceMessageKey of 0 are
		// skipped, but the body insert happens regardless.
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
        // Unlike Message2, the body row goes under SyncedBody.bodyUri.
        ContentProviderOperation.Builder b =
            ContentProviderOperation.newInsert(SyncedBody.bodyUri);
        b.withValues(cv);
        // A new map carries only the back reference, separate from the body values given to the
        // builder above.
        cv = new ContentValues();
        // The body row takes its messageKey from the result of the message insert
        int messageBackValue = ops.size() - 1;
        // With ops empty on entry the message insert is at index 0, so the body's messageKey is
        // filled from result 0's id.
        cv.put("messageKey", messageBackValue);
        ops.add(b.withValueBackReferences(cv).build());
        if (attachments != null) {
            for (Attachment attach: (ArrayList<Attachment>)attachments) {
                b = ContentProviderOperation.newInsert(Attachment.CONTENT_URI);
                b.withValues(attach.toContentValues());
                // Each attachment reuses the message's back reference index.
                b.withValueBackReference("messageKey", messageBackValue);
                ops.add(b.build());
            }
        }
    }

    /**
     * Indexes into fullProjection as readFields reads them.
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

    /**
     * Populates this object from the current cursor row by the index constants and returns this;
     * text columns are passed through decryptIfEnabled.
     */
    private SearchMessage readFields(Cursor c) {
    	StringCipher sc = new StringCipher();
		try {
			sc.initKey();
		} catch (Exception e) {
			e.printStackTrace();
		}
        // baseUri is reset to searchUri on every read.
        baseUri = SearchMessage.searchUri;
        
        this.id = c.getLong(ID_COLUMN_ID);
        
        this.displayName = sc.decryptIfEnabled(c.getString(DISPLAY_NAME_COLUMN_IDX));
        this.timeStamp = c.getLong(TIMESTAMP_COLUMN_ID);
        this.subject = sc.decryptIfEnabled(c.getString(SUBJECT_COLUMN_ID));
        // A stored value of 1 gives true, and anything else gives false.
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
     * Delegates to readFields.
     */
    @Override
    public final EmailContent readFromCursor(Cursor cursor) {
        return readFields(cursor);
    }
    
    
    
    /**
     * The batch is used when a new message has body text or attachments. On insert it returns the
     * last URI read, which is the last attachment's if there are any. An already saved message
     * only has its own row updated. Both batch exceptions give null.
     */
    @Override
    public final Uri save(Context context) {
        // The batch applies only to unsaved messages, so in this branch doInsert is always true.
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
                // One batch through the provider authority; the results line up with ops by index.
                ContentProviderResult[] results =
                        context.getContentResolver().
                        applyBatch("com.galmeren.email.provider", ops);
                // On insert, take the new ids from the batch results; result 1 is the body
                if (doInsert) {
                    // The message id is parsed from the second path segment of result 0's URI.
                    Uri u = results[0].uri;
                    id = Long.parseLong(u.getPathSegments().get(1));
                    // Attachments begin at result 2, after the message at 0 and the body at 1;
                    // three attachments use results 2, 3 and 4.
                    int resultOffset = 2;
                    if (attachments != null) {
                        for (Attachment attach: (ArrayList<Attachment>)attachments) {
                            u = results[resultOffset++].uri;
                            // When an attachment's URI is null its id stays as it was, though
                            // messageKey is still set.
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
            // Either caught exception ends here with null and leaves every id unchanged.
            return null;
        } else if (doInsert)
            return super.save(context);
        else {
            // Updating a saved message writes only its message-row columns, and success means
            // exactly one row changed; a new message without extras took the base class save
            // above.
            if (update(context, toContentValues()) == 1) {
                return getUri();
            } else {
                return null;
            }
        }
    }
}
