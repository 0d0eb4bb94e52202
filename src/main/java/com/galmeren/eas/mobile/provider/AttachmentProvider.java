/*
 * Serves stored mail attachments through a content provider. Their rows live in a SQLite table and
 * their bytes in files named by row ID. The static context, set in onCreate or by
 * deleteAttachments, feeds both the lazily built database helper and the attachment folder path,
 * so the static helpers need one of those to have run first. A URI ending in an ID addresses one
 * row for query, delete and getType. openFile takes the last segment as the file name, and the
 * bare CONTENT_URI uses the caller's selection.
 */
package com.galmeren.eas.mobile.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Downloaded mail attachments. One row per attachment in "Attachment.db" (ID, MAILID,
 * CONTENT_URI, ATT_SIZE, ATT_NAME, MIME_TYPE); the data itself is the file named after the
 * row's ID in the "Attachment.db_att" folder beside the database (MailStore.saveAttachment
 * writes it). CONTENT_URI/<ID> opens that file for reading.
 */
public class AttachmentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.galmeren.eas.mobile.provider.attachment";

	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/attachments");

	static final String DATABASE_NAME = "Attachment.db";

	static final String TABLE_NAME = "ATTACHMENTS";

	/**
	 * Set by onCreate or by deleteAttachments; db() and attachmentDir() both read it.
	 */
	static Context context;

	/**
	 * Built once by db() and then reused for every call.
	 */
	static AttachmentDatabase database;

	static final class AttachmentDatabase extends SQLiteOpenHelper {

		AttachmentDatabase(Context context) {
			// Version 1; onCreate builds the table the first time the file is opened.
			super(context, DATABASE_NAME, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME
					+ " (ID INTEGER PRIMARY KEY AUTOINCREMENT, MAILID TEXT, CONTENT_URI TEXT,"
					+ " ATT_SIZE TEXT, ATT_NAME TEXT, MIME_TYPE TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		context = getContext();
		return true;
	}

	static synchronized SQLiteDatabase db() {
		// synchronized so that two threads reaching this at once cannot build two helpers.
		if (database == null) {
			database = new AttachmentDatabase(context);
		}
		return database.getWritableDatabase();
	}

	/** Folder holding the attachment files, named after the database. */
	static File attachmentDir() {
		// getDatabasePath gives the file in the app's databases folder; appending "_att" names a
		// sibling folder, "Attachment.db_att".
		return new File(context.getDatabasePath(DATABASE_NAME).getPath() + "_att");
	}

	/** Rows stored for one mail and attachment name, with their ID column. */
	public static Cursor queryByMailIdAndName(String mailId, String name) {
		return db().query(TABLE_NAME, null, "MAILID = ? AND ATT_NAME = ?",
				new String[] { mailId, name }, null, null, null);
	}

	public static Uri buildAttachmentUri(String id) {
		return Uri.withAppendedPath(CONTENT_URI, id);
	}

	/** Removes the rows and files of one mail's attachments. */
	public static void deleteAttachments(Context ctx, String mailId) {
		// The provider may not be created yet, so the caller's application context is taken
		// instead.
		if (context == null) {
			context = ctx.getApplicationContext();
		}
		// File names are row IDs, so files are deleted while the rows still exist; deleting the
		// rows first would lose the names.
		Cursor cursor = db().query(TABLE_NAME, new String[] { "ID" }, "MAILID = ?",
				new String[] { mailId }, null, null, null);
		try {
			while (cursor.moveToNext()) {
				new File(attachmentDir(), cursor.getString(0)).delete();
			}
		} finally {
			cursor.close();
		}
		db().delete(TABLE_NAME, "MAILID = ?", new String[] { mailId });
	}

	/** Removes every stored attachment, rows and files. */
	public static void deleteAllAttachments() {
		if (context == null) {
			return;
		}
		// Rows go first, and clearCache then removes every file in the folder.
		db().delete(TABLE_NAME, null, null);
		clearCache();
	}

	/** Deletes the attachment files. */
	public static void clearCache() {
		if (context == null) {
			return;
		}
		// listFiles returns null when the folder does not exist, and then nothing is deleted.
		File[] files = attachmentDir().listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
			String sortOrder) {
		// For ".../attachments/7" the segments are "attachments" and "7", so the size is 2 and the
		// row with ID 7 is chosen; the caller's selection is ignored.
		if (uri.getPathSegments().size() > 1) {
			return db().query(TABLE_NAME, projection, "ID = ?",
					new String[] { uri.getLastPathSegment() }, null, null, sortOrder);
		}
		return db().query(TABLE_NAME, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db().insert(TABLE_NAME, null, values);
		// SQLite insert returns -1 on failure, which this turns into a null URI.
		return id < 0 ? null : ContentUris.withAppendedId(CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if (uri.getPathSegments().size() > 1) {
			// The file is removed whether or not a row with that ID exists.
			new File(attachmentDir(), uri.getLastPathSegment()).delete();
			return db().delete(TABLE_NAME, "ID = ?", new String[] { uri.getLastPathSegment() });
		}
		return db().delete(TABLE_NAME, selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// The URI is not read, so an ID in it does not narrow the update.
		return db().update(TABLE_NAME, values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		if (uri.getPathSegments().size() > 1) {
			Cursor cursor = query(uri, new String[] { "MIME_TYPE" }, null, null, null);
			try {
				if (cursor.moveToFirst()) {
					return cursor.getString(0);
				}
			} finally {
				cursor.close();
			}
		}
		return null;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// The mode argument is not read; the file always opens read-only, and a missing file
		// throws FileNotFoundException.
		File file = new File(attachmentDir(), uri.getLastPathSegment());
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}
}
