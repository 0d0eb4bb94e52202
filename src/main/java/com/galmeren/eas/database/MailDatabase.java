/*
 * Wraps one writable SQLite database behind query, count, insert, update, delete and table calls
 * for mail, folder, contact, task and calendar tables. The constructor opens the database through
 * SyncDatabaseHelper. Every method that touches it does so inside synchronized (lock) on one
 * static string, so calls from different threads and from different MailDatabase instances run one
 * at a time. Table and sort column names are spliced into the SQL text, while most values go in as
 * bound ? arguments. Some mail and contact table names get a suffix from HashUtil.hashOf or
 * HashUtil.keyHash. Returned Cursors stay open for the caller to close, and close2 and its aliases
 * shut the database.
 */
package com.galmeren.eas.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import com.galmeren.eas.util.HashUtil;

public class MailDatabase {
	/**
	 * Set once by open(); every query and write below goes through this handle.
	 */
	private SQLiteDatabase database;
	private SyncDatabaseHelper helper;
	/**
	 * Static, so each new instance replaces the context held for the whole class; open() reads it
	 * right after the constructor assigns it.
	 */
	private static Context appContext = null;

	public MailDatabase(Context context) {
		appContext = context;
		open();
	}

	/**
	 * Static, so every instance synchronizes on this one object; the methods that write
	 * MailDatabase.lock use the same monitor.
	 */
	public static String lock = "Lock";

	/**
	 * Only the constructor calls this, so the handle is never reopened after close2; the returned
	 * this goes unused.
	 */
	private MailDatabase open() {
		synchronized (lock) {
			helper = new SyncDatabaseHelper(appContext);
			database = helper.getWritableDatabase();
			return this;
		}
	}

	/**
	 * id is an int, so it is spliced into the text as a number; the caller must close the returned
	 * cursor.
	 */
	public final Cursor queryById(String tableName, int id) {
		synchronized (lock) {
			String query = "select * from " + tableName + " where _id="
					+ id;
			Cursor cursor = database.rawQuery(query, null);
			return cursor;
		}
	}

	/**
	 * Names and values are paired by index, and the null where clause updates every row. Any
	 * exception, including one from a values array shorter than the names array, is printed and
	 * returns false. An update that changes no rows, as on an empty table, also returns false.
	 */
	public final boolean updateAll(String tableName, String[] column_names,
			String[] column_values) {
		synchronized (lock) {
			ContentValues updateValues = new ContentValues();
			try {
				for (int i = 0, length = column_names.length; i < length; i++)
					updateValues.put(column_names[i], column_values[i]);

				if (database.update(tableName, updateValues, null, null) > 0)
					return true;
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
	}

	/**
	 * Only rows whose serverid is exactly '' change; a NULL serverid does not compare equal to ''
	 * in SQLite, so such rows are left as they are.
	 */
	public final void assignServerId(String tableName, String serverId) {
		synchronized (lock) {
			String query = "update " + tableName
					+ " set serverid=? where serverid = ''";
			database.execSQL(query, new Object[] { serverId });
		}
	}

	/**
	 * Bind order follows the ? marks: new id, then status, then the old id in the where clause;
	 * every row with the old id is rewritten.
	 */
	public final void updateServerIdAndEventStatus(String tableName,
			String oldServerId, String newServerId, String eventStatus) {
		synchronized (lock) {
			String query = "update " + tableName
					+ " set serverid=?,event_status=? where serverid=?";
			database.execSQL(query, new Object[] { newServerId, eventStatus,
					oldServerId });
		}
	}

	/**
	 * min is a long and goes into the text as a number; among rows sharing this SERVERID, only
	 * those with this REM_MINS are set to FIRED.
	 */
	public final void markFired(String tableName, String serverId, long min) {
		synchronized (lock) {
			String query = "update " + tableName
					+ " set REM_STATUS='FIRED' where SERVERID = ?"
					+ " and REM_MINS = " + min;
			database.execSQL(query, new Object[] { serverId });
		}
	}

	public final void updateOffType(String tableName, String serverId,
			String offType) {
		synchronized (lock) {
			String query = "update " + tableName
					+ " set OFF_TYPE=? where SERVERID=?";
			database.execSQL(query, new Object[] { offType, serverId });
		}
	}

	/**
	 * Task counterpart of updateServerIdAndEventStatus, with the same bind order: new id, status,
	 * old id.
	 */
	public final void updateServerIdAndTaskStatus(String tableName,
			String oldServerId, String newServerId, String taskStatus) {
		synchronized (lock) {
			String query = "update " + tableName
					+ " set serverid=?,task_status=? where serverid=?";
			database.execSQL(query, new Object[] { newServerId, taskStatus,
					oldServerId });
		}
	}

	/**
	 * Moves every row from event_status '2' back to '0' and leaves all other statuses untouched;
	 * resetTaskStatus does the same for task_status.
	 */
	public final void resetEventStatus(String tableName) {
		synchronized (lock) {
			String query = "update " + tableName
					+ " set event_status='0' where event_status = '2'";
			database.execSQL(query);
		}
	}

	public final void resetTaskStatus(String tableName) {
		synchronized (lock) {
			String query = "update " + tableName
					+ " set task_status='0' where task_status = '2'";
			database.execSQL(query);
		}
	}

	/**
	 * Opens a cursor over the whole table only to read its row count; finally closes it even if
	 * getCount throws.
	 */
	public final int countTableRows(String tableName) {
		synchronized (lock) {
			Cursor cursor = null;
			try {
				cursor = database.query(tableName, null, null, null, null,
						null, null);
				return cursor.getCount();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * The leading true makes the query DISTINCT, so fully identical rows count once; both values
	 * are bound as strings.
	 */
	public final int countMatching(String tableName, String col1, String value1,
			String col2, String value2) {

		synchronized (lock) {
			Cursor cursor = null;
			try {
				cursor = database.query(true, tableName, null, col1
						+ "=? and " + col2 + "=?", new String[] { value1,
						value2 }, null, null, null, null);
				return cursor.getCount();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * Same DISTINCT count as countMatching, on a single column.
	 */
	public final int countByColumn(String tableName, String column_name,
			String column_value) {

		synchronized (lock) {
			Cursor cursor = null;
			try {
				cursor = database.query(true, tableName, null, column_name
						+ "=?", new String[] { column_value }, null, null,
						null, null);
				int count = cursor.getCount();
				cursor.close();
				return count;

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
	}

	/**
	 * An aggregate such as max(ID) yields one row even when no row has this FOLDER_NAME, and that
	 * row holds NULL. The 0 default is kept only when moveToFirst finds no row at all.
	 */
	public final int queryMaxIdInFolder(String tableName, String folderName) {
		synchronized (lock) {
			String sql = "select max(ID) from " + tableName
					+ " where FOLDER_NAME=?";

			Cursor cursor = null;
			int maxId = 0;
			try {
				String[] args = { folderName };
				cursor = database.rawQuery(sql, args);
				if (cursor.moveToFirst())
					maxId = cursor.getInt(0);
			} finally {
				if (cursor != null)
					cursor.close();
			}
			return maxId;
		}
	}

	/**
	 * clientId is wrapped in % on both sides, so it matches anywhere in the text; a clientId of 12
	 * also matches a RECENT_CONTACTS value containing 123.
	 */
	public final Cursor queryRecentContacts(String tableName, String clientId) {
		synchronized (lock) {
			String query = "select * from " + tableName
					+ " where RECENT_CONTACTS like ?";
			Cursor cursor = database.rawQuery(query,
					new String[] { "%" + clientId + "%" });
			return cursor;
		}
	}

	/**
	 * The table name joins DB_EAS_EMAIL_SFOLDERS with the suffix HashUtil.hashOf returns for
	 * keyhash; rows must match the bound folder id and have READ_STATUS '0'.
	 */
	public final Cursor queryUnreadInFolder(String folderId, String keyhash) {
		synchronized (lock) {
			String query = "select * from DB_EAS_EMAIL_SFOLDERS" + HashUtil.hashOf(keyhash)
					+ " where FOLDER_ID=? and READ_STATUS='0'";
			Cursor cursor = database.rawQuery(query, new String[] { folderId });
			return cursor;
		}
	}

	/**
	 * Inbox rows with READ_STATUS '0' are returned, except those whose MAILID appears in the
	 * DB_EAS_DELETEDITEMS table with the same suffix. Both names use one keyhash, so the subquery
	 * reads the matching deleted-items table.
	 */
	public final Cursor queryUnreadInbox(String keyhash) {
		synchronized (lock) {
			String query = "select * from DB_EAS_EMAIL" + HashUtil.hashOf(keyhash)
					+ " where "
					+ "MAILID not in (select MAILID from DB_EAS_DELETEDITEMS"+ HashUtil.hashOf(keyhash) +") and "
					+ "FOLDER_NAME='Inbox' and READ_STATUS='0'";
			Cursor cursor = database.rawQuery(query, null);
			return cursor;
		}
	}

	/**
	 * Holds both this object's monitor, as a synchronized method, and lock. fields is a raw select
	 * list. Only DATE sorts descending; any other column sorts ascending through upper(), which
	 * ignores letter case. Example: sortRequested SUBJECT yields order by upper(SUBJECT) asc.
	 */
	public final synchronized Cursor queryEmailsInFolder(String folderName,
			String fields, String sortRequested, String keyhash) {
		synchronized (lock) {
			String sort = "asc";
			if ((sortRequested.equals("DATE"))) {
				sort = "desc";
			}
			String query = "select " + fields + " from DB_EAS_EMAIL" + HashUtil.hashOf(keyhash)  + " where "
					+ "MAILID not in (select MAILID from DB_EAS_DELETEDITEMS"+ HashUtil.hashOf(keyhash) +") and "
					+ "FOLDER_NAME=? order by upper("
					+ sortRequested + ") " + sort + "";
			Cursor cursor = database.rawQuery(query, new String[] { folderName });
			return cursor;
		}
	}

	/**
	 * Unlike queryEmailsInFolder, this always sorts descending, whatever column is requested.
	 */
	public final synchronized Cursor queryFolders(String folderId,
			String fields, String sortRequested, String keyHash) {
		synchronized (lock) {
			String query = "select " + fields + " from DB_EAS_EMAIL_SFOLDERS" + HashUtil.hashOf(keyHash)  + " where "
					+ "FOLDER_ID=? order by upper("
					+ sortRequested + ") desc";
			Cursor cursor = database.rawQuery(query, new String[] { folderId });
			return cursor;
		}
	}

	/**
	 * LIKE with % on both sides is a substring match, and SQLite's LIKE ignores case for ASCII
	 * letters by default, so ann matches Joanne.
	 */
	public final Cursor searchLike(String table, String key, String value) {
		synchronized (MailDatabase.lock) {
			String query = "select * from " + table + " where " + key
					+ " like ?";
			Cursor cursor = database.rawQuery(query,
					new String[] { "%" + value + "%" });
			return cursor;
		}
	}

	/**
	 * A null columns array returns every column; there is no filter and no order by, so row order
	 * is whatever SQLite yields.
	 */
	public final Cursor queryColumns(String tableName, String[] columns) {

		synchronized (lock) {
			Cursor cursor = database.query(tableName, columns, null, null,
					null, null, null);
			return cursor;
		}
	}

	/**
	 * whereClause is used as given with no bound arguments, and null updates every row. Unlike
	 * updateAll, exceptions reach the caller instead of becoming false.
	 */
	public final boolean updateValues(String tableName, String[] column_names,
			String[] column_values, String whereClause) {
		synchronized (lock) {
			ContentValues updateValues = new ContentValues();
			for (int i = 0, length = column_names.length; i < length; i++)
				updateValues.put(column_names[i], column_values[i]);

			if (database.update(tableName, updateValues, whereClause, null) > 0) {
				return true;
			}
			return false;
		}
	}

	/**
	 * Removes rows that match both column/value pairs; it returns nothing, so the caller cannot
	 * tell whether any row went.
	 */
	public final void deleteWhere(String table, String field, String value,
			String another_field, String another_value) {
		synchronized (MailDatabase.lock) {
			String query = "delete from " + table + " where " + field
					+ "=? and " + another_field + "=?";
			database.execSQL(query, new Object[] { value, another_value });
		}
	}

	/**
	 * True only when at least one row was deleted; the value is bound, so one containing a quote
	 * needs no escaping.
	 */
	public final boolean deleteWhereEquals(String tableName, String column,
			String columnValue) {
		synchronized (lock) {
			if (database.delete(tableName, column + "=?",
					new String[] { columnValue }) > 0)
				return true;
			return false;
		}
	}
	
	/**
	 * columnValue goes into the clause unquoted, so 42 yields column=42 rather than a bound
	 * string.
	 */
	public final boolean deleteWhereNumeric(String tableName, String column,
			String columnValue) {
		synchronized (lock) {
			if (database.delete(tableName, column + "=" + columnValue,
					null) > 0)
				return true;
			return false;
		}
	}

	/**
	 * Names and values are paired by index as in updateAll; SQLiteDatabase.insert returns the new
	 * row id, or -1 on failure instead of throwing.
	 */
	public final long insertValues(String tableName, String[] column_names,
			String[] column_values) {
		synchronized (lock) {
			ContentValues insertValues = new ContentValues();
			for (int i = 0, length = column_names.length; i < length; i++)
				insertValues.put(column_names[i], column_values[i]);
			
			return database.insert(tableName, null, insertValues);
		}
	}

	/**
	 * The table suffix comes from HashUtil.keyHash() rather than a parameter. A contact matches if
	 * any of its three email slots equals email, and rows with STATUS 2 are excluded.
	 */
	protected final Cursor findContactByEmail(String email) {
		synchronized (lock) {

			String query = "select * from DB_EAS_CONTACT_REFERENCE"
					+ HashUtil.keyHash() + " where (" + "EMAIL1 = ?"
					+ " OR EMAIL2 = ? OR EMAIL3 = ?"
					+ ") AND STATUS!=2";
			Cursor cursor = database.rawQuery(query, new String[] { email,
					email, email });
			return cursor;
		}
	}

	/**
	 * Splits fullname on single spaces and tries exact matches in turn, closing each empty cursor
	 * before the next query. One word is tried as FNAME, then MNAME, then LNAME, with the other
	 * two empty. Two words are tried as FNAME+MNAME, then FNAME+LNAME, then MNAME+LNAME. Three
	 * words get one exact query. Example: Ann Lee finds FNAME Ann, MNAME '', LNAME Lee on the
	 * second try.
	 */
	public final Cursor findContactByName(String fullname, String keyhash) {
		synchronized (lock) {
			Cursor cursor = null;
			String mFName = "";
			String mMName = "";
			String mLName = "";

			// An empty fullname splits into one empty piece, so the prefix fallback below searches
			// with % alone and matches every FNAME that is not NULL.
			String[] strArr = fullname.split(" ");

			if (strArr.length == 1) {
				mFName = strArr[0].trim();
			} else if (strArr.length == 2) {
				mFName = strArr[0].trim();
				mMName = strArr[1].trim();
			} else if (strArr.length >= 3) {
				mFName = strArr[0].trim();

				// A double space, as in Ann  Lee, splits into three pieces with an empty middle
				// one; MNAME then becomes '' and LNAME Lee.
				if (strArr[1].trim().length() > 0) {
					mMName = strArr[1].trim();
				} else {
					mMName = "";
				}

				mLName = strArr[2].trim();
			}

			if (strArr.length == 1) {
				String sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(keyhash) 
						+ " where FNAME = ? "
						+ "AND MNAME = '' AND LNAME = '' AND STATUS!=2 order by upper(FNAME) asc";
				cursor = database.rawQuery(sql, new String[] { mFName });

				if (cursor.getCount() == 0) {
					// Search with FName and LName empty and the word taken
					// as MName
					cursor.close();
					sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(keyhash)
							+ " where MNAME = ? "
							+ "AND FNAME = '' AND LNAME = '' AND STATUS!=2 order by upper(MNAME) asc";
					cursor = database.rawQuery(sql, new String[] { mFName });
				}
				if (cursor.getCount() == 0) {
					// Search with FName and MName empty and the word taken
					// as LName
					cursor.close();
					sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(keyhash)
							+ " where LNAME = ? "
							+ "AND MNAME = '' AND FNAME = '' AND STATUS!=2 order by upper(LNAME) asc";
					cursor = database.rawQuery(sql, new String[] { mFName });
				}
			} else if (strArr.length == 2) {
				String sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(keyhash)
						+ " where FNAME = ? "
						+ "AND MNAME = ? and "
						+ "LNAME = '' AND STATUS!=2 order by upper(FNAME) asc";
				cursor = database.rawQuery(sql, new String[] { mFName, mMName });

				// second word taken as LName
				if (cursor.getCount() == 0) {
					cursor.close();
					sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(keyhash)
							+ " where FNAME = ? "
							+ "AND MNAME = '' AND LNAME = ? "
							+ "AND STATUS!=2 order by upper(LNAME) asc";
					cursor = database.rawQuery(sql, new String[] { mFName, mMName });
				}
				// first word taken as MName, second as LName
				if (cursor.getCount() == 0) {
					cursor.close();
					sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(keyhash)
							+ " where FNAME = '' "
							+ "AND MNAME = ? AND LNAME = ? "
							+ "AND STATUS!=2 order by upper(LNAME) asc";
					cursor = database.rawQuery(sql, new String[] { mFName, mMName });
				}
			} else if (strArr.length == 3) {
				String sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(keyhash)
						+ " where FNAME = ? "
						+ "AND MNAME = ? " + " AND LNAME = ? "
						+ "AND STATUS!=2 order by upper(FNAME) asc";
				cursor = database.rawQuery(sql, new String[] { mFName, mMName, mLName });
			}

			// cursor is still null here when the name had four or more pieces, since no exact
			// query runs for that count.
			if (cursor == null || cursor.getCount() == 0) {
				// fall back to a first-name prefix match
				if (cursor != null)
					cursor.close();
				String sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(keyhash)
						+ " where FNAME like ? ";
				// A prefix pattern on the first word only, so Jo also matches Joan and John.
				cursor = database.rawQuery(sql, new String[] { mFName + "%" });
			}
			return cursor;
		}
	}
	
	/**
	 * Same search order as findContactByName, but the table suffix comes from HashUtil.keyHash()
	 * instead of a keyhash argument.
	 */
	public final Cursor findContactByFullName(String fullname) {
		synchronized (lock) {
			Cursor cursor = null;
			String mFName = "";
			String mMName = "";
			String mLName = "";

			String[] strArr = fullname.split(" ");

			if (strArr.length == 1) {
				mFName = strArr[0].trim();
			} else if (strArr.length == 2) {
				mFName = strArr[0].trim();
				mMName = strArr[1].trim();
			} else if (strArr.length >= 3) {
				mFName = strArr[0].trim();

				if (strArr[1].trim().length() > 0) {
					mMName = strArr[1].trim();
				} else {
					mMName = "";
				}

				mLName = strArr[2].trim();
			}

			if (strArr.length == 1) {
				String sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.keyHash()
						+ " where FNAME = ? "
						+ "AND MNAME = '' AND LNAME = '' AND STATUS!=2 order by upper(FNAME) asc";
				cursor = database.rawQuery(sql, new String[] { mFName });

				if (cursor.getCount() == 0) {
					// Search with FName and LName empty and the word taken
					// as MName
					cursor.close();
					sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.keyHash()
							+ " where MNAME = ? "
							+ "AND FNAME = '' AND LNAME = '' AND STATUS!=2 order by upper(MNAME) asc";
					cursor = database.rawQuery(sql, new String[] { mFName });
				}
				if (cursor.getCount() == 0) {
					// Search with FName and MName empty and the word taken
					// as LName
					cursor.close();
					sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.keyHash()
							+ " where LNAME = ? "
							+ "AND MNAME = '' AND FNAME = '' AND STATUS!=2 order by upper(LNAME) asc";
					cursor = database.rawQuery(sql, new String[] { mFName });
				}
			} else if (strArr.length == 2) {
				String sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.keyHash()
						+ " where FNAME = ? "
						+ "AND MNAME = ? and "
						+ "LNAME = '' AND STATUS!=2 order by upper(FNAME) asc";
				cursor = database.rawQuery(sql, new String[] { mFName, mMName });

				// second word taken as LName
				if (cursor.getCount() == 0) {
					cursor.close();
					sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.keyHash()
							+ " where FNAME = ? "
							+ "AND MNAME = '' AND LNAME = ? "
							+ "AND STATUS!=2 order by upper(LNAME) asc";
					cursor = database.rawQuery(sql, new String[] { mFName, mMName });
				}
				// first word taken as MName, second as LName
				if (cursor.getCount() == 0) {
					cursor.close();
					sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.keyHash()
							+ " where FNAME = '' "
							+ "AND MNAME = ? AND LNAME = ? "
							+ "AND STATUS!=2 order by upper(LNAME) asc";
					cursor = database.rawQuery(sql, new String[] { mFName, mMName });
				}
			} else if (strArr.length == 3) {
				String sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.keyHash()
						+ " where FNAME = ? "
						+ "AND MNAME = ? " + " AND LNAME = ? "
						+ "AND STATUS!=2 order by upper(FNAME) asc";
				cursor = database.rawQuery(sql, new String[] { mFName, mMName, mLName });
			}

			if (cursor == null || cursor.getCount() == 0) {
				// fall back to a first-name prefix match
				if (cursor != null)
					cursor.close();
				String sql = "select * from DB_EAS_CONTACT_REFERENCE" + HashUtil.keyHash()
						+ " where FNAME like ? ";
				cursor = database.rawQuery(sql, new String[] { mFName + "%" });
			}
			return cursor;
		}
	}

	/**
	 * PRIORITY skips upper(), which returns text and would sort 10 before 9, and sorts descending.
	 * Any other column sorts through upper(), descending only for DATE.
	 */
	public Cursor queryCompletedTasks(String tableName, String sortRequested) {
		synchronized (lock) {
			String sort = "asc";
			if ((sortRequested.equals("DATE"))) {
				sort = "desc";
			}
			String query = "";
			if (sortRequested.equals("PRIORITY"))
				query = "select * from " + tableName + " where COMPLETE=1 "
						+ "order by " + sortRequested + " desc";
			else
				query = "select * from " + tableName + " where COMPLETE=1 "
						+ "order by upper(" + sortRequested + ") " + sort + "";
			Cursor cursor = database.rawQuery(query, null);
			return cursor;
		}
	}

	/**
	 * Same ordering rules as queryCompletedTasks, applied to rows with COMPLETE=0.
	 */
	public Cursor queryIncompleteTasks(String tableName, String sortRequested) {
		synchronized (lock) {
			String sort = "asc";
			if ((sortRequested.equals("DATE"))) {
				sort = "desc";
			}
			String query = "";
			if (sortRequested.equals("PRIORITY"))
				query = "select * from " + tableName + " where COMPLETE=0 "
						+ "order by " + sortRequested + " desc";
			else
				query = "select * from " + tableName + " where COMPLETE=0 "
						+ "order by upper(" + sortRequested + ") " + sort + "";
			Cursor cursor = database.rawQuery(query, null);
			return cursor;
		}
	}

	/**
	 * Incomplete tasks with DUE_DATE from sd to ed inclusive; ordering follows
	 * queryIncompleteTasks.
	 */
	public Cursor queryDueBetween(String tableName, String sd, String ed,
			String sortRequested) {
		synchronized (lock) {
			String sort = "asc";
			if ((sortRequested.equals("DATE"))) {
				sort = "desc";
			}
			String query = "";
			if (sortRequested.equals("PRIORITY"))
				query = "select * from " + tableName + " where COMPLETE=0 "
						+ "and (DUE_DATE between ? and ? or DUE_DATE like ?)"
						+ " order by " + sortRequested + " desc";
			else
				query = "select * from " + tableName + " where COMPLETE=0 "
						+ "and (DUE_DATE between ? and ? or DUE_DATE like ?)"
						+ " order by upper(" + sortRequested + ") " + sort
						+ "";
			// Bounds are compared as text; a DUE_DATE that starts with ed, such as one carrying a
			// time part, also matches.
			Cursor cursor = database.rawQuery(query, new String[] { sd,
					ed, ed + "%" });
			return cursor;
		}
	}

	/**
	 * DUE_DATE < ? compares text, so sd must use the stored date format for earlier to mean
	 * earlier in time.
	 */
	public Cursor queryOverdue(String tableName, String sd,
			String sortRequested) {
		synchronized (lock) {
			String sort = "asc";
			if ((sortRequested.equals("DATE"))) {
				sort = "desc";
			}
			String query = "";
			if (sortRequested.equals("PRIORITY"))
				query = "select * from " + tableName + " where COMPLETE=0 "
						+ "and DUE_DATE < ? order by "
						+ sortRequested + " desc";
			else
				query = "select * from " + tableName + " where COMPLETE=0 "
						+ "and DUE_DATE < ? order by upper("
						+ sortRequested + ") " + sort + "";
			Cursor cursor = database.rawQuery(query, new String[] { sd });
			return cursor;
		}
	}

	/**
	 * The transaction is marked successful even when no row matched, so it commits and false comes
	 * back. If update throws, endTransaction in finally runs without that mark, the transaction
	 * rolls back, and the exception propagates.
	 */
	public final boolean updateInTransaction(String key, String value,
			String tableName, String[] column_names, String[] column_values) {
		synchronized (lock) {
			ContentValues updateValues = new ContentValues();
			for (int i = 0, length = column_names.length; i < length; i++)
				updateValues.put(column_names[i], column_values[i]);
			database.beginTransaction();
			Boolean result = false;
			try {
				if (database.update(tableName, updateValues, key + "=?",
						new String[] { value }) > 0) {
					result = true;
				}
				database.setTransactionSuccessful();
			} finally {
				database.endTransaction();
			}
			return result;
		}
	}

	/**
	 * Runs the text as one statement with no bound arguments and no result.
	 */
	public final void execSql(String sql) {
		synchronized (lock) {
			database.execSQL(sql);
		}
	}

	/**
	 * A null where clause deletes every row and keeps the table itself.
	 */
	public void clearTable(String table) {
		synchronized (lock) {
			database.delete(table, null, null);
		}
	}

	/**
	 * The parameter holds a table name; IF EXISTS makes dropping a table that does not exist do
	 * nothing.
	 */
	public final void dropTable(String sql) {
		synchronized (lock) {
			sql = "DROP TABLE IF EXISTS " + sql;
			database.execSQL(sql);
		}
	}

	public final Cursor queryTable(String table) {
		synchronized (lock) {
			return database.query(table, null, null, null, null, null, null);
		}
	}

	/**
	 * Probes by selecting from the table: rawQuery throws for a missing table and the catch turns
	 * that into false. Any other exception also reads as false.
	 */
	public final boolean tableExists(String tableName) {
		synchronized (lock) {
			Cursor cur = null;
			try {
				String sql = "select * from " + tableName;
				cur = database.rawQuery(sql, null);
				cur.close();
				return true;
			} catch (Exception e) {
				return false;
			}
		}
	}

	/**
	 * Whole table under the same sort rules as the task queries: PRIORITY raw and descending, DATE
	 * descending through upper(), anything else ascending through upper().
	 */
	public final Cursor queryAllSorted(String tableName, String orderBy) {
		synchronized (lock) {

			String sort = "asc";
			if (orderBy.equals("DATE"))
				sort = "desc";

			String query = "";

			if (orderBy.equals("PRIORITY"))
				query = "select * from " + tableName + " order by " + orderBy
						+ " desc";
			else
				query = "select * from " + tableName + " order by upper("
						+ orderBy + ") " + sort + "";
			Cursor cursor = database.rawQuery(query, null);
			return cursor;
		}
	}

	/**
	 * column_value is bound, while another_value, a long, goes into the text as a number.
	 */
	public final Cursor queryByColumnAndLong(String tableName,
			String column_name, String column_value, String another_field,
			long another_value) {

		synchronized (lock) {
			String query = "select * from " + tableName + " where "
					+ column_name + " = ? and "
					+ another_field + " = " + another_value;
			Cursor cursor = database.rawQuery(query,
					new String[] { column_value });
			return cursor;
		}
	}

	/**
	 * tableName is bound as the FOLDER_NAME value, not used as a table. The query reads the
	 * keyHash-suffixed email table minus deleted items, as queryEmailsInFolder does, but with
	 * select *.
	 */
	public final Cursor queryFolderSorted(String tableName, String orderBy,
			String keyHash) {
		synchronized (lock) {

			String sort = "asc";
			if (orderBy.equals("DATE"))
				sort = "desc";

			String query = "select * from DB_EAS_EMAIL" + HashUtil.hashOf(keyHash) + " where "
					+ "MAILID not in (select MAILID from DB_EAS_DELETEDITEMS"+ HashUtil.hashOf(keyHash) +") " + "and "
					+ "FOLDER_NAME=? order by upper("
					+ orderBy + ") " + sort + "";
			Cursor cursor = database.rawQuery(query, new String[] { tableName });
			return cursor;
		}
	}

	/**
	 * DISTINCT rows whose column equals the bound value; the caller closes the cursor.
	 */
	public final Cursor queryByColumnValue(String tableName,
			String column_name, String column_value) {
		synchronized (lock) {
			return database.query(true, tableName, null, column_name + "=?",
					new String[] { column_value }, null, null, null, null);
		}
	}

	/**
	 * <> '' is not true for NULL, so rows with a NULL RECUR_TYPE are left out along with the empty
	 * ones.
	 */
	public final Cursor queryRecurring(String tableName) {
		synchronized (MailDatabase.lock) {
			String query = "select * from " + tableName + " where RECUR_TYPE "
					+ "<> ''";
			Cursor cursor = database.rawQuery(query, null);
			return cursor;
		}
	}

	/**
	 * Only non-recurring rows (RECUR_TYPE '') whose column lies between the two values or starts
	 * with the second, the same text-range test queryDueBetween uses.
	 */
	public final Cursor queryRecurrenceBetween(String tableName,
			String column_name, String column_value, String column_value2) {

		synchronized (MailDatabase.lock) {
			String query = "select * from " + tableName + " where ("
					+ column_name + " between ? and ? or " + column_name
					+ " like ?) and " + "RECUR_TYPE=''";
			Cursor cursor = database.rawQuery(query, new String[] {
					column_value, column_value2, column_value2 + "%" });
			return cursor;
		}
	}

	public final Cursor queryContactsByFirstName(String tableName) {

		synchronized (MailDatabase.lock) {
			String query = "select * from " + tableName + " where STATUS!=2 order by upper(FNAME) asc";
			Cursor cursor = database.rawQuery(query, null);
			return cursor;
		}
	}

	/**
	 * Excludes STATUS 2 like queryContactsByFirstName, but sorts by the given column, always
	 * ascending.
	 */
	public final Cursor queryContactsSorted(String tableName, String orderBy) {
		
		synchronized (MailDatabase.lock) {
			String query = "select * from " + tableName + " where STATUS!=2 order by upper("
					+ orderBy + ") asc";
			Cursor cursor = database.rawQuery(query, null);
			return cursor;
		}
	}

	/**
	 * DATE sorts descending and every other column ascending, both through upper().
	 */
	public final Cursor queryByColumn(String tableName, String column_name,
			String column_value, String orderBy) {

		synchronized (MailDatabase.lock) {
			String sort = "asc";
			if (orderBy.equals("DATE"))
				sort = "desc";

			String query = "select * from " + tableName + " where "
					+ column_name + " = ? order by upper("
					+ orderBy + ") " + sort;
			Cursor cursor = database.rawQuery(query,
					new String[] { column_value });
			return cursor;
		}
	}

	/**
	 * DISTINCT rows that match all three column/value pairs, with every value bound.
	 */
	public final Cursor queryByThreeFields(String tableName, String col1,
			String value1, String col2, String value2, String col3,
			String value3) {
		synchronized (lock) {
			Cursor cursor = database.query(true, tableName, null, col1
					+ "=? and " + col2 + "=? and " + col3 + "=?",
					new String[] { value1, value2, value3 }, null, null, null,
					null);
			return cursor;
		}
	}

	/**
	 * Always one row holding max(clientid), NULL when the table is empty; the caller reads column
	 * 0 and closes the cursor.
	 */
	public final Cursor queryMaxClientId(String tableName) {
		synchronized (lock) {
			String query = "select max(clientid) from " + tableName ;
			Cursor cursor = database.rawQuery(query, null);
			return cursor;
		}
	}
	
	/**
	 * Closes the database before its helper. The isOpen check lets a repeated call skip the
	 * database close, and any exception is printed rather than thrown.
	 */
	public final void close2() {
		synchronized (lock) {
			try {
				if ((database != null) && database.isOpen()) {
					database.close();
				}
				if (helper != null) {
					helper.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * The three-argument forms the callers use: rows whose column holds the value (as
	 * queryByColumnValue), deleting them (as deleteWhereEquals), and updating every row (as
	 * updateAll).
	 */
	public final Cursor queryByColumn(String tableName, String column_name,
			String column_value) {
		return queryByColumnValue(tableName, column_name, column_value);
	}

	public final boolean deleteWhere(String tableName, String column,
			String columnValue) {
		return deleteWhereEquals(tableName, column, columnValue);
	}

	public final boolean updateValues(String tableName, String[] column_names,
			String[] column_values) {
		return updateAll(tableName, column_names, column_values);
	}

	/**
	 * Same as close2().
	 */
	public final void close() {
		close2();
	}

	public final void closeDatabase() {
		close2();
	}

	/**
	 * Every row of the table; same as queryTable.
	 */
	public final Cursor fetchAll(String table) {
		return queryTable(table);
	}

	/**
	 * Asks SQLite to free memory it holds but does not need, across the process, and returns the
	 * bytes released; it uses neither this instance's handle nor the lock.
	 */
	public int releaseMemory() {
		return SQLiteDatabase.releaseMemory();
	}

}
