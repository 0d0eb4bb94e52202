/*
 * Serves the mail store's tables through the content resolver. sMatcher turns each URI into a
 * match code: half the code indexes TABLES, and the low bit tells a whole table (even) from one
 * row (odd). query, update and delete hand the table name to SQLite, and for a row URI whereWithId
 * and argsWithId put the _id test first. insert returns the new row's URI and notifies observers
 * only on success, while update and delete always notify. The static schema methods build the
 * tables and then their indexes, which need the tables to exist first.
 */
package com.galmeren.email.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Content provider of the IMAP/POP mail store (authority com.galmeren.email.provider). Each path
 * names one table; a trailing number selects one row by _id.
 */
public class EmailProvider extends ContentProvider {
    /**
     * Package-private; onCreate passes it to EmailDatabaseHelper as the database file name.
     */
    static final String DATABASE_NAME = "EmailProvider.db";

    /**
     * Appended by createTables to all five message tables, so the synced, deleted, updated and
     * search copies keep Message's exact layout.
     */
    private static final String MESSAGE_COLUMNS = " (_id integer primary key autoincrement, "
            + "displayName text, timeStamp integer, subject text, flagRead integer, flagLoaded integer, "
            + "flagFavorite integer, flagAttachment integer, flags integer, syncServerId text, "
            + "syncServerTimeStamp integer, clientId text, messageId text, mailboxKey integer, "
            + "accountKey integer, fromList text, toList text, ccList text, bccList text, "
            + "replyToList text, meetingInfo text)";
    /**
     * Appended to both Body and SyncedBody, so the two share one layout.
     */
    private static final String BODY_COLUMNS = " (_id integer primary key autoincrement, "
            + "messageKey integer, htmlContent text, textContent text, htmlReply text, textReply text, "
            + "sourceMessageKey integer, introText text)";

    /** Path segment and table name, by match code. */
    private static final String[][] TABLES = new String[][] {
        {"account", "Account"},
        {"mailbox", "Mailbox"},
        {"message", "Message"},
        {"syncedMessage", "SyncedMessage"},
        {"deletedMessage", "DeletedMessage"},
        {"updatedMessage", "UpdatedMessage"},
        {"searchMessage", "SearchMessage"},
        {"body", "Body"},
        {"sbody", "SyncedBody"},
        {"attachment", "Attachment"},
    };

    private static final UriMatcher sMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Row i of TABLES gets code 2i for the bare path and 2i+1 for path/#; e.g. body is row 7,
        // so body gives 14 and body/9 gives 15. Every handler recovers the table as code / 2 and
        // the row case from the low bit, so reordering TABLES renumbers every code.
        for (int i = 0; i < TABLES.length; i++) {
            sMatcher.addURI(EmailContent.AUTHORITY, TABLES[i][0], i * 2);
            sMatcher.addURI(EmailContent.AUTHORITY, TABLES[i][0] + "/#", i * 2 + 1);
        }
    }

    private EmailDatabaseHelper mHelper;

    /**
     * A new table needs both an entry in TABLES and a statement here, since upgradeDatabase drops
     * only the tables TABLES names.
     */
    static void createTables(SQLiteDatabase db) {
        db.execSQL("create table Account (_id integer primary key autoincrement, displayName text, "
                + "emailAddress text, syncLookback integer, syncInterval integer, flags integer, "
                + "isDefault integer, senderName text, signature text, storeUri text, senderUri text)");
        db.execSQL("create table Mailbox (_id integer primary key autoincrement, displayName text, "
                + "accountKey integer, type integer)");
        for (String table : new String[] {"Message", "SyncedMessage", "DeletedMessage", "UpdatedMessage", "SearchMessage"}) {
            db.execSQL("create table " + table + MESSAGE_COLUMNS);
        }
        db.execSQL("create table Body" + BODY_COLUMNS);
        db.execSQL("create table SyncedBody" + BODY_COLUMNS);
        db.execSQL("create table Attachment (_id integer primary key autoincrement, fileName text, "
                + "mimeType text, size integer, contentId text, contentUri text, messageKey integer, "
                + "accountKey integer)");
    }

    /**
     * Indexes for the look-ups the mail screens make by message and mailbox.
     */
    static void initializeTables(SQLiteDatabase db) {
        db.execSQL("create index message_mailbox on Message (mailboxKey)");
        db.execSQL("create index body_message on Body (messageKey)");
        db.execSQL("create index sbody_message on SyncedBody (messageKey)");
        db.execSQL("create index attachment_message on Attachment (messageKey)");
    }

    /**
     * Older layouts are dropped and made anew.
     */
    static void upgradeDatabase(SQLiteDatabase db, int oldVersion) {
        // Dropping by TABLES names with "if exists" tolerates tables an older layout never had;
        // all stored rows are lost before the rebuild.
        for (String[] table : TABLES) {
            db.execSQL("drop table if exists " + table[1]);
        }
        createTables(db);
        initializeTables(db);
    }

    @Override
    public boolean onCreate() {
        mHelper = new EmailDatabaseHelper(this, getContext(), DATABASE_NAME);
        return true;
    }

    /**
     * UriMatcher gives NO_MATCH (-1) for an unknown path; failing here keeps the handlers from
     * indexing TABLES with a negative code.
     */
    private int match(Uri uri) {
        int code = sMatcher.match(uri);
        if (code < 0) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return code;
    }

    /**
     * For a row code, puts the _id test first and wraps the caller's selection in parentheses, so
     * an OR inside it stays under the _id limit; e.g. message/42 with flagRead=0 gives "_id=? AND
     * (flagRead=0)".
     */
    private static String whereWithId(Uri uri, int code, String selection) {
        if ((code & 1) == 0) {
            return selection;
        }
        String where = "_id=?";
        return selection == null || selection.length() == 0 ? where : where + " AND (" + selection + ")";
    }

    /**
     * Mirrors whereWithId: the URI's trailing id becomes the first argument to match the leading
     * _id=?, and the caller's arguments follow, shifted by one; e.g. message/42 with {"0"} gives
     * {"42", "0"}.
     */
    private static String[] argsWithId(Uri uri, int code, String[] selectionArgs) {
        if ((code & 1) == 0) {
            return selectionArgs;
        }
        int n = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[n + 1];
        args[0] = Long.toString(ContentUris.parseId(uri));
        if (n > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, n);
        }
        return args;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int code = match(uri);
        // Code 5 (message/42) gives 5 / 2 = 2, so this reads table Message.
        Cursor cursor = mHelper.getReadableDatabase().query(TABLES[code / 2][1], projection,
                whereWithId(uri, code, selection), argsWithId(uri, code, selectionArgs), null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        int code = match(uri);
        // For example, body/9 (code 15) gives vnd.android.cursor.item/vnd.galmeren.email.body.
        return ((code & 1) == 0 ? "vnd.android.cursor.dir/" : "vnd.android.cursor.item/")
                + "vnd.galmeren.email." + TABLES[code / 2][0];
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        int code = match(uri);
        // Any id in the URI is ignored: message/7 inserts into Message like the bare path, and
        // SQLite assigns the new _id.
        long id = mHelper.getWritableDatabase().insert(TABLES[code / 2][1], null, values);
        // SQLiteDatabase.insert reports failure as -1; the caller then gets null and no observer
        // is notified.
        if (id == -1) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // Built from the table's path rather than the given URI, so an insert through message/7
        // still returns message/<new id>.
        return ContentUris.withAppendedId(Uri.parse(EmailContent.CONTENT_URI + "/" + TABLES[code / 2][0]), id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int code = match(uri);
        // With a row URI, the combined clause deletes at most that row, whatever else the
        // selection matches.
        int count = mHelper.getWritableDatabase().delete(TABLES[code / 2][1],
                whereWithId(uri, code, selection), argsWithId(uri, code, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int code = match(uri);
        int count = mHelper.getWritableDatabase().update(TABLES[code / 2][1], values,
                whereWithId(uri, code, selection), argsWithId(uri, code, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }
}
