/*
 * Keeps contact records in a table per user, named by a fixed prefix plus HashUtil.hashOf of the
 * user name, so every method that takes a user name first rebuilds that name. createTable makes
 * the table. insert and update flatten a ContactRecord into two parallel string arrays, column
 * names and values, and pass them to the inherited insertValues or updateInTransaction. When
 * ScheduleManager.encryptionEnabled is set, each field is passed through ScheduleManager.encrypt
 * first, except the server id, the three name parts, the status and the deleted-items value. The
 * static arrays are shared by all instances and are replaced by each insert, update and
 * updateStatus call.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;
import com.galmeren.eas.contacts.ContactRecord;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

public final class ContactReferenceDatabase extends MailDatabase {

	static String[] Projection;
	/**
	 * Static, so shared by every instance: each insert, update and updateStatus call assigns new
	 * arrays here, and afterwards they hold the names and values that call wrote.
	 */
	static String[] values;
	static String[] columnNames;
	static String[] selection;
	/**
	 * Taken from ContactRecord.getPhones; insert and update read indexes 0 to 4 and store them as
	 * FAX, HOME, MOBILE, OTHER and WORK in that order, so a shorter array throws
	 * ArrayIndexOutOfBoundsException.
	 */
	static String[] Phones;
	/**
	 * Taken from getAddresses and read at indexes 0 to 14: 0-4 home, 5-9 work and 10-14 other,
	 * each group ordered street, city, state, country, postal code.
	 */
	static String[] Address;

	public ContactReferenceDatabase(Context c) {
		super(c);
	}

	/**
	 * Adds one row for the contact to the user's table; the row's _id is assigned by the table,
	 * not taken from cInfo.
	 */
	public final void insert(ContactRecord cInfo, String userName) {
		String tablenName = "DB_EAS_CONTACT_REFERENCE"
				+ HashUtil.hashOf(userName);
		// Thirty-four slots each; the name at index i receives the value at index i, so both
		// arrays must keep the same order.
		columnNames = new String[34];
		values = new String[34];
		int count = 0;
		Phones = new String[5];
		Address = new String[15];
		Phones = cInfo.getPhones();
		Address = cInfo.getAddresses();

		// The name order sets the slot layout: NOTES ends at 30, then STATUS 31, OFFICELOCATION
		// 32, WEBPAGE 33. The order of columns in createTable does not need to match it.
		columnNames[count++] = "SERVERID";
		columnNames[count++] = "FNAME";
		columnNames[count++] = "MNAME";
		columnNames[count++] = "LNAME";
		columnNames[count++] = "JOBTITLE";
		columnNames[count++] = "COMPANYNAME";
		columnNames[count++] = "FAX";
		columnNames[count++] = "HOME";
		columnNames[count++] = "MOBILE";
		columnNames[count++] = "OTHER";
		columnNames[count++] = "WORK";
		columnNames[count++] = "EMAIL1";
		columnNames[count++] = "EMAIL2";
		columnNames[count++] = "EMAIL3";
		columnNames[count++] = "IM_ADDRESS";
		columnNames[count++] = "HOMEADD_STREET";
		columnNames[count++] = "HOMEADD_CITY";
		columnNames[count++] = "HOMEADD_STATE";
		columnNames[count++] = "HOMEADD_COUNTRY";
		columnNames[count++] = "HOMEADD_POSTALCODE";
		columnNames[count++] = "WORKADD_STREET";
		columnNames[count++] = "WORKADD_CITY";
		columnNames[count++] = "WORKADD_STATE";
		columnNames[count++] = "WORKADD_COUNTRY";
		columnNames[count++] = "WORKADD_POSTALCODE";
		columnNames[count++] = "OTHERADD_STREET";
		columnNames[count++] = "OTHERADD_CITY";
		columnNames[count++] = "OTHERADD_STATE";
		columnNames[count++] = "OTHERADD_COUNTRY";
		columnNames[count++] = "OTHERADD_POSTALCODE";
		columnNames[count++] = "NOTES";
		columnNames[count++] = "STATUS";
		columnNames[count++] = "OFFICELOCATION";
		columnNames[count++] = "WEBPAGE";

		count = 0;

		values[count++] = cInfo.getServerId();
		values[count++] = cInfo.getFirstName();
		values[count++] = cInfo.getMiddleName();
		values[count++] = cInfo.getLastName();
		// Both branches fill the same slots; only the encrypt call differs, so a new field must be
		// added to both.
		if (ScheduleManager.encryptionEnabled) {
			values[count++] = ScheduleManager.encrypt(cInfo.getJobTitle());
			values[count++] = ScheduleManager.encrypt(cInfo.getCompanyName());
			values[count++] = ScheduleManager.encrypt(Phones[0]);
			values[count++] = ScheduleManager.encrypt(Phones[1]);
			values[count++] = ScheduleManager.encrypt(Phones[2]);
			values[count++] = ScheduleManager.encrypt(Phones[3]);
			values[count++] = ScheduleManager.encrypt(Phones[4]);
			values[count++] = ScheduleManager.encrypt(cInfo.getEmail1());
			values[count++] = ScheduleManager.encrypt(cInfo.getEmail2());
			values[count++] = ScheduleManager.encrypt(cInfo.getEmail3());
			values[count++] = ScheduleManager.encrypt(cInfo.getImAddress());
			values[count++] = ScheduleManager.encrypt(Address[0]);
			values[count++] = ScheduleManager.encrypt(Address[1]);
			values[count++] = ScheduleManager.encrypt(Address[2]);
			values[count++] = ScheduleManager.encrypt(Address[3]);
			values[count++] = ScheduleManager.encrypt(Address[4]);
			values[count++] = ScheduleManager.encrypt(Address[5]);
			values[count++] = ScheduleManager.encrypt(Address[6]);
			values[count++] = ScheduleManager.encrypt(Address[7]);
			values[count++] = ScheduleManager.encrypt(Address[8]);
			values[count++] = ScheduleManager.encrypt(Address[9]);
			values[count++] = ScheduleManager.encrypt(Address[10]);
			values[count++] = ScheduleManager.encrypt(Address[11]);
			values[count++] = ScheduleManager.encrypt(Address[12]);
			values[count++] = ScheduleManager.encrypt(Address[13]);
			values[count++] = ScheduleManager.encrypt(Address[14]);
			values[count++] = ScheduleManager.encrypt(cInfo.getNotes());
			// Office location and web page are written to fixed slots 32 and 33 without moving
			// count, which is 31 after notes went into slot 30.
			values[32] = ScheduleManager.encrypt(cInfo.getOfficeLocation());
			values[33] = ScheduleManager.encrypt(cInfo.getWebPage());
		} else {
			values[count++] = cInfo.getJobTitle();
			values[count++] = cInfo.getCompanyName();
			values[count++] = Phones[0];
			values[count++] = Phones[1];
			values[count++] = Phones[2];
			values[count++] = Phones[3];
			values[count++] = Phones[4];
			values[count++] = cInfo.getEmail1();
			values[count++] = cInfo.getEmail2();
			values[count++] = cInfo.getEmail3();
			values[count++] = cInfo.getImAddress();
			values[count++] = Address[0];
			values[count++] = Address[1];
			values[count++] = Address[2];
			values[count++] = Address[3];
			values[count++] = Address[4];
			values[count++] = Address[5];
			values[count++] = Address[6];
			values[count++] = Address[7];
			values[count++] = Address[8];
			values[count++] = Address[9];
			values[count++] = Address[10];
			values[count++] = Address[11];
			values[count++] = Address[12];
			values[count++] = Address[13];
			values[count++] = Address[14];
			values[count++] = cInfo.getNotes();
			values[32] = cInfo.getOfficeLocation();
			values[33] = cInfo.getWebPage();
		}
		// count is 31 in either branch, so the status fills the STATUS slot left open between
		// notes and office location; a status of 1 is stored as the text "1".
		values[count++] = String.valueOf(cInfo.getStatus());

		new StringBuilder("inserting web page ").append(cInfo.getWebPage());
		// The user-specific table name built above selects the target table; the name and value
		// arrays are passed as built.
		this.insertValues(tablenName, columnNames, values);

	}

	/**
	 * Rewrites every stored field of one row from cInfo; itemId picks whether the row is found by
	 * server id or by _id.
	 */
	public final void update(ContactRecord cInfo, boolean itemId, String userName) {
		String tablenName = "DB_EAS_CONTACT_REFERENCE"
				+ HashUtil.hashOf(userName);
		// Thirty-five slots, one more than insert, for DELETED_ITEMS; this moves WEBPAGE to slot
		// 34.
		columnNames = new String[35];
		values = new String[35];
		Phones = new String[5];
		Address = new String[15];
		Phones = cInfo.getPhones();
		Address = cInfo.getAddresses();
		int count = 0;
		columnNames[count++] = "SERVERID";
		columnNames[count++] = "FNAME";
		columnNames[count++] = "MNAME";
		columnNames[count++] = "LNAME";
		columnNames[count++] = "JOBTITLE";
		columnNames[count++] = "COMPANYNAME";
		columnNames[count++] = "FAX";
		columnNames[count++] = "HOME";
		columnNames[count++] = "MOBILE";
		columnNames[count++] = "OTHER";
		columnNames[count++] = "WORK";
		columnNames[count++] = "EMAIL1";
		columnNames[count++] = "EMAIL2";
		columnNames[count++] = "EMAIL3";
		columnNames[count++] = "IM_ADDRESS";
		columnNames[count++] = "HOMEADD_STREET";
		columnNames[count++] = "HOMEADD_CITY";
		columnNames[count++] = "HOMEADD_STATE";
		columnNames[count++] = "HOMEADD_COUNTRY";
		columnNames[count++] = "HOMEADD_POSTALCODE";
		columnNames[count++] = "WORKADD_STREET";
		columnNames[count++] = "WORKADD_CITY";
		columnNames[count++] = "WORKADD_STATE";
		columnNames[count++] = "WORKADD_COUNTRY";
		columnNames[count++] = "WORKADD_POSTALCODE";
		columnNames[count++] = "OTHERADD_STREET";
		columnNames[count++] = "OTHERADD_CITY";
		columnNames[count++] = "OTHERADD_STATE";
		columnNames[count++] = "OTHERADD_COUNTRY";
		columnNames[count++] = "OTHERADD_POSTALCODE";
		columnNames[count++] = "NOTES";
		columnNames[count++] = "STATUS";
		columnNames[count++] = "OFFICELOCATION";
		// Slot 33, filled after the branch below without encryption.
		columnNames[count++] = "DELETED_ITEMS";
		columnNames[count++] = "WEBPAGE";
		count = 0;
		values[count++] = cInfo.getServerId();
		values[count++] = cInfo.getFirstName();
		values[count++] = cInfo.getMiddleName();
		values[count++] = cInfo.getLastName();
		if (ScheduleManager.encryptionEnabled) {
			values[count++] = ScheduleManager.encrypt(cInfo.getJobTitle());
			values[count++] = ScheduleManager.encrypt(cInfo.getCompanyName());
			values[count++] = ScheduleManager.encrypt(Phones[0]);
			values[count++] = ScheduleManager.encrypt(Phones[1]);
			values[count++] = ScheduleManager.encrypt(Phones[2]);
			values[count++] = ScheduleManager.encrypt(Phones[3]);
			values[count++] = ScheduleManager.encrypt(Phones[4]);
			values[count++] = ScheduleManager.encrypt(cInfo.getEmail1());
			values[count++] = ScheduleManager.encrypt(cInfo.getEmail2());
			values[count++] = ScheduleManager.encrypt(cInfo.getEmail3());
			values[count++] = ScheduleManager.encrypt(cInfo.getImAddress());
			values[count++] = ScheduleManager.encrypt(Address[0]);
			values[count++] = ScheduleManager.encrypt(Address[1]);
			values[count++] = ScheduleManager.encrypt(Address[2]);
			values[count++] = ScheduleManager.encrypt(Address[3]);
			values[count++] = ScheduleManager.encrypt(Address[4]);
			values[count++] = ScheduleManager.encrypt(Address[5]);
			values[count++] = ScheduleManager.encrypt(Address[6]);
			values[count++] = ScheduleManager.encrypt(Address[7]);
			values[count++] = ScheduleManager.encrypt(Address[8]);
			values[count++] = ScheduleManager.encrypt(Address[9]);
			values[count++] = ScheduleManager.encrypt(Address[10]);
			values[count++] = ScheduleManager.encrypt(Address[11]);
			values[count++] = ScheduleManager.encrypt(Address[12]);
			values[count++] = ScheduleManager.encrypt(Address[13]);
			values[count++] = ScheduleManager.encrypt(Address[14]);
			values[count++] = ScheduleManager.encrypt(cInfo.getNotes());
			values[32] = ScheduleManager.encrypt(cInfo.getOfficeLocation());
			// Web page moves to slot 34 here, because slot 33 now belongs to DELETED_ITEMS.
			values[34] = ScheduleManager.encrypt(cInfo.getWebPage());
		} else {
			values[count++] = cInfo.getJobTitle();
			values[count++] = cInfo.getCompanyName();
			values[count++] = Phones[0];
			values[count++] = Phones[1];
			values[count++] = Phones[2];
			values[count++] = Phones[3];
			values[count++] = Phones[4];
			values[count++] = cInfo.getEmail1();
			values[count++] = cInfo.getEmail2();
			values[count++] = cInfo.getEmail3();
			values[count++] = cInfo.getImAddress();
			values[count++] = Address[0];
			values[count++] = Address[1];
			values[count++] = Address[2];
			values[count++] = Address[3];
			values[count++] = Address[4];
			values[count++] = Address[5];
			values[count++] = Address[6];
			values[count++] = Address[7];
			values[count++] = Address[8];
			values[count++] = Address[9];
			values[count++] = Address[10];
			values[count++] = Address[11];
			values[count++] = Address[12];
			values[count++] = Address[13];
			values[count++] = Address[14];
			values[count++] = cInfo.getNotes();
			values[32] = cInfo.getOfficeLocation();
			values[34] = cInfo.getWebPage();
		}
		// As in insert, count is 31 here, so the status goes into the STATUS slot.
		values[count++] = String.valueOf(cInfo.getStatus());
		// Stored in plain form whether or not encryption is enabled.
		values[33] = cInfo.getDeletedItems();
		new StringBuilder("updating web page ").append(cInfo.getWebPage());
     
		// Match the row either by server id or by local row id
		if (itemId == false) {
			// With itemId false, the row whose SERVERID equals cInfo.getServerId() is updated; the
			// same server id is also among the written values, so the key keeps its value.
			updateInTransaction("SERVERID", cInfo.getServerId(), tablenName, columnNames,
					values);
			
		} else {	
		
			// With itemId true, the row is found by cInfo.getId(), which lets the SERVERID column
			// be given a new value from cInfo.
			updateInTransaction("_id", cInfo.getId(), tablenName, columnNames,
					values);
		}
	}

	public final void createTable(String userName) {
		// Create table to store contact references
		String tablename = "DB_EAS_CONTACT_REFERENCE"
				+ HashUtil.hashOf(userName);
		StringBuilder buff = new StringBuilder();
		buff.append("create table ");
		buff.append(tablename);
		// _id is numbered by the table and is the key used by updateStatus and by update when
		// itemId is true.
		buff.append("(_id INTEGER PRIMARY KEY autoincrement,");
		buff.append("SERVERID TEXT,");
		buff.append("FNAME TEXT,");
		buff.append("MNAME TEXT,");
		buff.append("LNAME TEXT,");
		buff.append("JOBTITLE TEXT,");
		buff.append("OFFICELOCATION TEXT,");
		buff.append("COMPANYNAME TEXT,");
		buff.append("MOBILE TEXT,");
		buff.append("HOME TEXT,");
		buff.append("WORK TEXT,");
		buff.append("FAX TEXT,");
		buff.append("OTHER TEXT,");
		buff.append("EMAIL1 TEXT,");
		buff.append("EMAIL2 TEXT,");
		buff.append("EMAIL3 TEXT, ");
		buff.append("IM_ADDRESS TEXT,");
		buff.append("HOMEADD_STREET TEXT,");
		buff.append("HOMEADD_CITY TEXT,");
		buff.append("HOMEADD_STATE TEXT,");
		buff.append("HOMEADD_COUNTRY TEXT,");
		buff.append("HOMEADD_POSTALCODE TEXT, ");
		buff.append("WORKADD_STREET TEXT,");
		buff.append("WORKADD_CITY TEXT,");
		buff.append("WORKADD_STATE TEXT,");
		buff.append("WORKADD_COUNTRY TEXT,");
		buff.append("WORKADD_POSTALCODE TEXT, ");
		buff.append("OTHERADD_STREET TEXT,");
		buff.append("OTHERADD_CITY TEXT,");
		buff.append("OTHERADD_STATE TEXT,");
		buff.append("OTHERADD_COUNTRY TEXT,");
		buff.append("OTHERADD_POSTALCODE TEXT, ");
		buff.append("NOTES TEXT,");
		// insert and update write the status as text made by String.valueOf.
		buff.append("STATUS INTEGER(1), ");
		// Only update writes this column; insert passes no value for it.
		buff.append("DELETED_ITEMS TEXT, ");
		buff.append("WEBPAGE TEXT)");
		// Any exception thrown by execSql is caught and dropped, so the caller cannot tell whether
		// the table was created.
		try {
			execSql(buff.toString());
		} catch (Exception e) {
		}
	}

	/**
	 * Takes a full table name rather than a user name, so the caller must supply the hashed name;
	 * delegates to deleteWhereEquals with the column and value to match.
	 */
	public final void deleteRow(String deleteInTable, String searchCol, String searchValue) {
		this.deleteWhereEquals(deleteInTable, searchCol, searchValue);
	}

	/**
	 * Finds the row by _id equal to searchValue and sets only its SERVERID to svrId and its STATUS
	 * to value; neither is encrypted. The other columns stay as they were.
	 */
	public final void updateStatus(String searchValue, String svrId, String value,
			String userName) {
		String tablenName = "DB_EAS_CONTACT_REFERENCE"
				+ HashUtil.hashOf(userName);
		columnNames = new String[2];
		values = new String[2];
		columnNames[0] = "SERVERID";
		columnNames[1] = "STATUS";
		values[0] = svrId;
		values[1] = value;
		updateInTransaction("_id", searchValue, tablenName, columnNames, values);

	}

	/**
	 * Removes the user's table built from the same prefix and hash; any exception, including one
	 * from hashing the name, is caught and dropped.
	 */
	public final void dropTable2(String userName) {

		try {

			String tableName = "DB_EAS_CONTACT_REFERENCE"
					+ HashUtil.hashOf(userName);
			this.dropTable(tableName);
		} catch (Exception e) {
		}
	}

	/**
	 * Only delegates to MailDatabase.clearTable with the caller's full table name.
	 */
	@Override
	public final void clearTable(String tableName) {
		super.clearTable(tableName);
	}

	/**
	 * Passes the argument to findContactByEmail, the same call getContactsByEmail makes.
	 */
	public final Cursor query(String userName) {
		return findContactByEmail(userName);
	}

	/**
	 * The rows of the table whose column holds the value.
	 */
	public final Cursor query(String tableName, String column, String value) {
		return queryByColumnValue(tableName, column, value);
	}

	/**
	 * The contacts of the table, deleted ones left out, ordered by first name.
	 */
	public final Cursor queryContacts(String tableName) {
		return queryContactsByFirstName(tableName);
	}

	/**
	 * Every row of the table.
	 */
	public final Cursor getTableCursor(String tableName) {
		return queryTable(tableName);
	}

	/**
	 * Makes the same queryByColumnValue call as the three-argument query.
	 */
	public final Cursor findRow(String tableName, String column, String value) {
		return queryByColumnValue(tableName, column, value);
	}

	/**
	 * The contacts holding the address in one of their email columns, as findContactByEmail.
	 */
	public final Cursor getContactsByEmail(String email) {
		return findContactByEmail(email);
	}
}
