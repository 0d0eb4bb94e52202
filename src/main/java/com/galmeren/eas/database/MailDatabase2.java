/*
 * Stores and reads mail for each account in SQLite tables whose names end in HashUtil.hashOf of
 * the account id, plus one quick-messages table that all accounts share and that is seeded from a
 * string-array resource. createAllTables builds the six per-account tables and deleteAccountTables
 * drops the same six, so both must be given the same account id. The three insert methods copy
 * MailMessage getters into the static parallel arrays columnNames and columnValues, encrypting
 * five or six text columns when ScheduleManager.encryptionEnabled is set, then hand both arrays to
 * MailDatabase's insertValues or updateValues. The remaining methods pass their arguments on to
 * MailDatabase query, update, delete and clear helpers, some reordering them or adding the fixed
 * mailColumns list. A table must have been created before rows can be inserted into it or read
 * from it.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.mail.MailMessage;
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

public final class MailDatabase2 extends MailDatabase
{
	/**
	 * Static, so every instance shares it. Each insert method replaces it with a new array sized
	 * to its own column list (43, 44 or 42 entries). Entry i names the column that receives
	 * columnValues[i].
	 */
	static String columnNames[];
	/**
	 * Parallel to columnNames and the same length. It holds the values of the latest insert until
	 * the next insert method replaces both arrays.
	 */
	static String columnValues[];
	/**
	 * createPrefix and openParen frame each CREATE TABLE string in createAllTables, with the
	 * hashed table name between them, as in "create table DB_EAS_FOLDERS<hash>(PARENTID TEXT,
	 * ...)".
	 */
	private final String createPrefix = "create table ";
	private final String openParen = "(";
	/**
	 * Column list handed to the two query methods below. Of the meeting columns it holds those a
	 * meeting request needs back (start, end, location, organizer, reminder, GlobalObjId); others,
	 * such as ALLDAY_EVENT, are not in it.
	 */
	private final String mailColumns = "MAILID," +
		    "DATE," +
		    "sFROM," +
		    "sTO," +
		    "sCC," +
		    "sBCC," +
		    "sSUBJECT," +
		    "sBODY," +
		    "READ_STATUS," +
		    "MAIL_CLASS," +
		    "ATT_DETAILS," +
		    "TRUNCATED," +
		    "MAIL_SIZE," +
		    "START_TIME," +
		    "END_TIME," +
		    "INSTANCE_TYPE," +
		    "LOCATION," +
		    "ORGANIZER," +
		    "REMINDER," +
		    "GLOBAL_OBJ_ID," +
		    "DSKEY," +
		    "PRIORITY," +
		    "FROM_SEARCH," +
		    "FOLDER_NAME," +
		    "FLAG," +
		    "COLLECTIONID";
	/**
	 * Filled from the quick_messages string-array resource each time the shared table is seeded.
	 * An entry's array index becomes its row ID.
	 */
	private static String[] quickMessages;

	public MailDatabase2(Context context)
	{
		super(context);
	}

	/**
	 * s is the account id. Each name is a base name plus HashUtil.hashOf(s), built the same way as
	 * in createAllTables. The shared DB_EAS_QUICK_MESSAGES table is not dropped. All six drops
	 * share one try, so if one throws, the drops after it are not attempted and nothing is
	 * reported.
	 */
	public final void deleteAccountTables(String s) {
	    try {
	        dropTable((new StringBuilder("DB_EAS_EMAIL")).append(HashUtil.hashOf(s)).toString());
	        dropTable((new StringBuilder("DB_EAS_READSTATUS")).append(HashUtil.hashOf(s)).toString());
	        dropTable((new StringBuilder("DB_EAS_DELETEDITEMS")).append(HashUtil.hashOf(s)).toString());
	        dropTable((new StringBuilder("DB_EAS_FOLDERS")).append(HashUtil.hashOf(s)).toString());
	        dropTable((new StringBuilder("DB_EAS_LOCAL_EMAIL")).append(HashUtil.hashOf(s)).toString());
	        dropTable((new StringBuilder("DB_EAS_EMAIL_SFOLDERS")).append(HashUtil.hashOf(s)).toString());
	    } catch(Exception exception) { }
	}

	/**
	 * Adds one row per resource entry, with ID set to the entry's index as text: three entries
	 * give rows "0", "1" and "2". Both callers run it only right after creating the table, so the
	 * rows are not written twice. Any exception ends the loop without a report.
	 */
	private void insertQuickMessages(Context context) {
        try {
            String[] columns = {"ID", "QUICK_MESSAGES_NAME"};
            String[] values = new String[2];
            quickMessages = context.getResources().getStringArray(R.array.quick_messages);
            
            // The same two-element values array is reused on every pass. Each row is handed to
            // insertValues before the next pass overwrites it.
            for (int i = 0; i < quickMessages.length; i++) {
                values[0] = String.valueOf(i);
                values[1] = quickMessages[i];
                insertValues("DB_EAS_QUICK_MESSAGES", columns, values);
            }
        } catch (Exception exception2) { }
    }

    /**
     * The tableExists guard means the defaults are seeded only when the table was absent, so
     * repeated calls add no duplicate rows. Errors are printed, not thrown.
     */
    public final void createQuickMessagesTable(Context context) {
        try {
            if (!tableExists("DB_EAS_QUICK_MESSAGES")) {
                execSql("create table DB_EAS_QUICK_MESSAGES(ID INTEGER(2), QUICK_MESSAGES_NAME TEXT)");
                insertQuickMessages(context);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * The hash suffix keeps one account's six tables apart from another's. The statements carry no
     * "if not exists" and run in one try, so if any execSql throws, the statements after it are
     * skipped, including the quick-messages check.
     */
    public final void createAllTables(Context context, String accountId) {
        // DB_EAS_EMAIL and DB_EAS_EMAIL_SFOLDERS share the same column list. DB_EAS_LOCAL_EMAIL
        // below adds ID and COMMAND and has no BODY_MORE.
        String emailTable = createPrefix + "DB_EAS_EMAIL" + HashUtil.hashOf(accountId) + openParen + "MAILID TEXT,DATE INTEGER(5),sFROM TEXT,sTO TEXT, sCC TEXT, sBCC TEXT, sSUBJECT TEXT, sBODY TEXT, READ_STATUS TEXT,BODY_MORE TEXT, MAIL_CLASS TEXT, ATT_DETAILS TEXT, TRUNCATED TEXT, MAIL_SIZE INTEGER(3), ALLDAY_EVENT TEXT, START_TIME TEXT, END_TIME TEXT, INSTANCE_TYPE TEXT, LOCATION TEXT, ORGANIZER TEXT, RESPONSE_REQUESTED TEXT, SENSITIVITY TEXT, INTD_BUSY_STATUS TEXT, TIMEZONE TEXT, GLOBAL_OBJ_ID TEXT, REMINDER TEXT, COLLECTIONID TEXT, TYPEOFSEND INTEGER(1), DSKEY TEXT, PRIORITY INTEGER(1), FROM_SEARCH TEXT, RECURSIVE_TYPE TEXT, RECURSIVE_INTERVAL TEXT, RECURSIVE_OCCUR TEXT, RECURSIVE_DAYWEEK TEXT, RECURSIVE_DAYMONTH TEXT, RECURSIVE_WEEKMONTH TEXT, RECURSIVE_MONTHYEAR TEXT, RECURSIVE_UNTIL TEXT, SIGNATURE TEXT, PLAIN_TEXT TEXT, PLAIN_CHECK INTEGER(2), FOLDER_NAME TEXT, FLAG INTEGER(2), FOLDER_ID TEXT)";
        String emailFoldersTable = createPrefix + "DB_EAS_EMAIL_SFOLDERS" + HashUtil.hashOf(accountId) + openParen + "MAILID TEXT, DATE INTEGER(5), sFROM TEXT, sTO TEXT, sCC TEXT, sBCC TEXT, sSUBJECT TEXT, sBODY TEXT, READ_STATUS TEXT,BODY_MORE TEXT, MAIL_CLASS TEXT, ATT_DETAILS TEXT, TRUNCATED TEXT, MAIL_SIZE INTEGER(3), ALLDAY_EVENT TEXT, START_TIME TEXT, END_TIME TEXT, INSTANCE_TYPE TEXT, LOCATION TEXT, ORGANIZER TEXT, RESPONSE_REQUESTED TEXT, SENSITIVITY TEXT, INTD_BUSY_STATUS TEXT, TIMEZONE TEXT, GLOBAL_OBJ_ID TEXT, REMINDER TEXT, COLLECTIONID TEXT, TYPEOFSEND INTEGER(1), DSKEY TEXT, PRIORITY INTEGER(1), FROM_SEARCH TEXT, RECURSIVE_TYPE TEXT, RECURSIVE_INTERVAL TEXT, RECURSIVE_OCCUR TEXT, RECURSIVE_DAYWEEK TEXT, RECURSIVE_DAYMONTH TEXT, RECURSIVE_WEEKMONTH TEXT, RECURSIVE_MONTHYEAR TEXT, RECURSIVE_UNTIL TEXT, SIGNATURE TEXT, PLAIN_TEXT TEXT, PLAIN_CHECK INTEGER(2), FOLDER_NAME TEXT, FLAG INTEGER(2), FOLDER_ID TEXT)";
        // The read-status, deleted-items and folders tables are small key tables that use MAILID,
        // FOLDER_ID or SERVERID columns rather than whole mail rows.
        String readStatusTable = createPrefix + "DB_EAS_READSTATUS" + HashUtil.hashOf(accountId) + openParen + "MAILID TEXT, READ_STATUS TEXT, FLAG INTEGER(2), FOLDER_ID TEXT)";
        String deletedItemsTable = createPrefix + "DB_EAS_DELETEDITEMS" + HashUtil.hashOf(accountId) + openParen + "MAILID TEXT, FOLDER_ID TEXT)";
        String foldersTable = createPrefix + "DB_EAS_FOLDERS" + HashUtil.hashOf(accountId) + openParen + "PARENTID TEXT, SERVERID TEXT, FOLDER_NAME TEXT, TYPE TEXT, SYNCKEY TEXT)";
        String localEmailTable = createPrefix + "DB_EAS_LOCAL_EMAIL" + HashUtil.hashOf(accountId) + openParen + "ID INTEGER,MAILID TEXT,DATE INTEGER(5),sFROM TEXT,sTO TEXT, sCC TEXT, sBCC TEXT, sSUBJECT TEXT, sBODY TEXT, READ_STATUS TEXT, MAIL_CLASS TEXT, ATT_DETAILS TEXT, TRUNCATED TEXT, MAIL_SIZE INTEGER(3), ALLDAY_EVENT TEXT, START_TIME TEXT, END_TIME TEXT, INSTANCE_TYPE TEXT, LOCATION TEXT, ORGANIZER TEXT, RESPONSE_REQUESTED TEXT, SENSITIVITY TEXT, INTD_BUSY_STATUS TEXT, TIMEZONE TEXT, GLOBAL_OBJ_ID TEXT, REMINDER TEXT, COLLECTIONID TEXT, TYPEOFSEND INTEGER(1), DSKEY TEXT, PRIORITY INTEGER(1), FROM_SEARCH TEXT, RECURSIVE_TYPE TEXT, RECURSIVE_INTERVAL TEXT, RECURSIVE_OCCUR TEXT, RECURSIVE_DAYWEEK TEXT, RECURSIVE_DAYMONTH TEXT, RECURSIVE_WEEKMONTH TEXT, RECURSIVE_MONTHYEAR TEXT, RECURSIVE_UNTIL TEXT, SIGNATURE TEXT, PLAIN_TEXT TEXT, PLAIN_CHECK INTEGER(2), FOLDER_NAME TEXT, FLAG INTEGER(2), COMMAND TEXT, FOLDER_ID TEXT)";
        try {
            execSql(emailTable);
            execSql(readStatusTable);
            execSql(deletedItemsTable);
            execSql(foldersTable);
            execSql(localEmailTable);
            execSql(emailFoldersTable);
            
            // The quick-messages table is shared by all accounts, so only the first call that
            // finds it missing creates and seeds it.
            if (!tableExists("DB_EAS_QUICK_MESSAGES")) {
                execSql("create table DB_EAS_QUICK_MESSAGES(ID INTEGER(2), QUICK_MESSAGES_NAME TEXT)");
                insertQuickMessages(context);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Writes 43 columns, including FLAG and FOLDER_ID but not ID, sBCC or COMMAND. Values are
     * paired with columns by index, not by getter name (getDateEnd fills READ_STATUS, for
     * example). Any added column needs a name and a value at the same index, and both array sizes
     * must grow with it.
     */
    public final void insertEmail(String tableName, MailMessage emailBean) {
        columnNames = new String[43];
        columnValues = new String[43];
        columnNames[0] = "MAILID";
        columnNames[1] = "DATE";
        columnNames[2] = "sFROM";
        columnNames[3] = "sTO";
        columnNames[4] = "sCC";
        columnNames[5] = "sSUBJECT";
        columnNames[6] = "sBODY";
        columnNames[7] = "READ_STATUS";
        columnNames[8] = "MAIL_CLASS";
        columnNames[9] = "ATT_DETAILS";
        columnNames[10] = "TRUNCATED";
        columnNames[11] = "ALLDAY_EVENT";
        columnNames[12] = "START_TIME";
        columnNames[13] = "END_TIME";
        columnNames[14] = "INSTANCE_TYPE";
        columnNames[15] = "LOCATION";
        columnNames[16] = "ORGANIZER";
        columnNames[17] = "RESPONSE_REQUESTED";
        columnNames[18] = "SENSITIVITY";
        columnNames[19] = "INTD_BUSY_STATUS";
        columnNames[20] = "TIMEZONE";
        columnNames[21] = "REMINDER";
        columnNames[22] = "COLLECTIONID";
        columnNames[23] = "TYPEOFSEND";
        columnNames[24] = "DSKEY";
        columnNames[25] = "PRIORITY";
        columnNames[26] = "FROM_SEARCH";
        columnNames[27] = "RECURSIVE_TYPE";
        columnNames[28] = "RECURSIVE_INTERVAL";
        columnNames[29] = "RECURSIVE_OCCUR";
        columnNames[30] = "RECURSIVE_DAYWEEK";
        columnNames[31] = "RECURSIVE_DAYMONTH";
        columnNames[32] = "RECURSIVE_WEEKMONTH";
        columnNames[33] = "RECURSIVE_MONTHYEAR";
        columnNames[34] = "RECURSIVE_UNTIL";
        columnNames[35] = "SIGNATURE";
        columnNames[36] = "PLAIN_TEXT";
        columnNames[37] = "PLAIN_CHECK";
        columnNames[38] = "FOLDER_NAME";
        columnNames[39] = "GLOBAL_OBJ_ID";
        columnNames[40] = "MAIL_SIZE";
        columnNames[41] = "FLAG";
        columnNames[42] = "FOLDER_ID";

        // MAILID and DATE, at indices 0 and 1, are stored as given even when encryption is on.
        columnValues[0] = emailBean.getId();
        columnValues[1] = String.valueOf(emailBean.getLastModified());

        // Sender, recipients, subject and body are stored encrypted when enabled
        if (ScheduleManager.encryptionEnabled) {
            columnValues[2] = ScheduleManager.encrypt(emailBean.getOrganizer());
            columnValues[3] = ScheduleManager.encrypt(emailBean.getSummary());
            columnValues[4] = ScheduleManager.encrypt(emailBean.getDescription());
            columnValues[5] = ScheduleManager.encrypt(emailBean.getStartTime());
            columnValues[6] = ScheduleManager.encrypt(emailBean.getStatus());
        } else {
            columnValues[2] = emailBean.getOrganizer();
            columnValues[3] = emailBean.getSummary();
            columnValues[4] = emailBean.getDescription();
            columnValues[5] = emailBean.getStartTime();
            columnValues[6] = emailBean.getStatus();
        }

        columnValues[7] = emailBean.getDateEnd();
        columnValues[8] = emailBean.getPriority();
        columnValues[9] = emailBean.getEmail();
        columnValues[10] = emailBean.getMimeType();
        columnValues[11] = emailBean.getSubject();
        columnValues[12] = emailBean.getSender();
        columnValues[13] = emailBean.getBody();
        columnValues[14] = emailBean.getFolder();
        columnValues[15] = emailBean.getFlags();
        columnValues[16] = emailBean.getAttachment();
        columnValues[17] = emailBean.getColor();
        columnValues[18] = emailBean.getReminder();
        columnValues[19] = emailBean.getUrl();
        columnValues[20] = emailBean.getNote();
        columnValues[21] = emailBean.getLabel();
        columnValues[22] = emailBean.getContact();
        // Every value goes to the table as text, so numeric getters pass through String.valueOf: a
        // level of 2 is stored as "2".
        columnValues[23] = String.valueOf(emailBean.getLevel());
        columnValues[24] = emailBean.getTag();
        columnValues[25] = String.valueOf(emailBean.getIndex());
        columnValues[26] = String.valueOf(emailBean.getSize());
        columnValues[27] = emailBean.getBcc();
        columnValues[28] = emailBean.getReplyTo();
        columnValues[29] = emailBean.getFrom();
        columnValues[30] = emailBean.getTimezone();
        columnValues[31] = emailBean.getRrule();
        columnValues[32] = emailBean.getDtstamp();
        columnValues[33] = emailBean.getCreated();
        columnValues[34] = emailBean.getModified();
        columnValues[35] = emailBean.getSignature();
        columnValues[36] = emailBean.getType();
        columnValues[37] = String.valueOf(emailBean.getSequence());
        columnValues[38] = emailBean.getSenderName();
        columnValues[39] = emailBean.getGuid();
        columnValues[40] = String.valueOf(emailBean.getCount());
        columnValues[41] = String.valueOf(emailBean.getOrder());
        // FOLDER_ID is written only by this variant. insertEmailWithCommand and insertLocalEmail
        // leave it out of their column lists.
        columnValues[42] = String.valueOf(emailBean.getFolderId());

        // insertValues (the three-argument form from MailDatabase) writes the row using the two
        // static arrays just filled.
        insertValues(tableName, columnNames, columnValues);
    }

	/**
	 * Writes 44 columns. Compared with insertEmail it adds sBCC (40), ID (41) and COMMAND (43),
	 * and drops FLAG and FOLDER_ID. The command string is stored as given.
	 */
	public final void insertEmailWithCommand(String tableName, MailMessage emailBean, String command) {
		// Stays 0 unless the mail belongs to the drafts or outbox folder, so every other row gets
		// ID "0".
		int rowId = 0;
		columnNames = new String[44];
		columnValues = new String[44];
		columnNames[0] = "MAILID";
		columnNames[1] = "DATE";
		columnNames[2] = "sFROM";
		columnNames[3] = "sTO";
		columnNames[4] = "sCC";
		columnNames[5] = "sSUBJECT";
		columnNames[6] = "sBODY";
		columnNames[7] = "READ_STATUS";
		columnNames[8] = "MAIL_CLASS";
		columnNames[9] = "ATT_DETAILS";
		columnNames[10] = "TRUNCATED";
		columnNames[11] = "ALLDAY_EVENT";
		columnNames[12] = "START_TIME";
		columnNames[13] = "END_TIME";
		columnNames[14] = "INSTANCE_TYPE";
		columnNames[15] = "LOCATION";
		columnNames[16] = "ORGANIZER";
		columnNames[17] = "RESPONSE_REQUESTED";
		columnNames[18] = "SENSITIVITY";
		columnNames[19] = "INTD_BUSY_STATUS";
		columnNames[20] = "TIMEZONE";
		columnNames[21] = "REMINDER";
		columnNames[22] = "COLLECTIONID";
		columnNames[23] = "TYPEOFSEND";
		columnNames[24] = "DSKEY";
		columnNames[25] = "PRIORITY";
		columnNames[26] = "FROM_SEARCH";
		columnNames[27] = "RECURSIVE_TYPE";
		columnNames[28] = "RECURSIVE_INTERVAL";
		columnNames[29] = "RECURSIVE_OCCUR";
		columnNames[30] = "RECURSIVE_DAYWEEK";
		columnNames[31] = "RECURSIVE_DAYMONTH";
		columnNames[32] = "RECURSIVE_WEEKMONTH";
		columnNames[33] = "RECURSIVE_MONTHYEAR";
		columnNames[34] = "RECURSIVE_UNTIL";
		columnNames[35] = "SIGNATURE";
		columnNames[36] = "PLAIN_TEXT";
		columnNames[37] = "PLAIN_CHECK";
		columnNames[38] = "FOLDER_NAME";
		columnNames[39] = "GLOBAL_OBJ_ID";
		columnNames[40] = "sBCC";
		columnNames[41] = "ID";
		columnNames[42] = "MAIL_SIZE";
		columnNames[43] = "COMMAND";
		columnValues[0] = emailBean.getId();
		columnValues[1] = String.valueOf(emailBean.getLastModified());
		
		if(ScheduleManager.encryptionEnabled) {
		    columnValues[2] = ScheduleManager.encrypt(emailBean.getOrganizer());
		    columnValues[3] = ScheduleManager.encrypt(emailBean.getSummary());
		    columnValues[4] = ScheduleManager.encrypt(emailBean.getDescription());
		    columnValues[5] = ScheduleManager.encrypt(emailBean.getStartTime());
		    columnValues[6] = ScheduleManager.encrypt(emailBean.getStatus());
		    // When encryption is on, sBCC at index 40, filled from getLocation, is encrypted along
		    // with the five columns above.
		    columnValues[40] = ScheduleManager.encrypt(emailBean.getLocation()); 
		} else {
		    columnValues[2] = emailBean.getOrganizer();
            columnValues[3] = emailBean.getSummary();
            columnValues[4] = emailBean.getDescription();
            columnValues[5] = emailBean.getStartTime();
            columnValues[6] = emailBean.getStatus();
            columnValues[40] = emailBean.getLocation(); 
		}
		
		columnValues[7] = emailBean.getDateEnd();
		columnValues[8] = emailBean.getPriority();
		columnValues[9] = emailBean.getEmail();
		columnValues[10] = emailBean.getMimeType();
		columnValues[11] = emailBean.getSubject();
		columnValues[12] = emailBean.getSender();
		columnValues[13] = emailBean.getBody();
		columnValues[14] = emailBean.getFolder();
		columnValues[15] = emailBean.getFlags();
		columnValues[16] = emailBean.getAttachment();
		columnValues[17] = emailBean.getColor();
		columnValues[18] = emailBean.getReminder();
		columnValues[19] = emailBean.getUrl();
		columnValues[20] = emailBean.getNote();
		columnValues[21] = emailBean.getLabel();
		columnValues[22] = emailBean.getContact();
		columnValues[23] = String.valueOf(emailBean.getLevel());
		columnValues[24] = emailBean.getTag();
		columnValues[25] = String.valueOf(emailBean.getIndex());
		columnValues[26] = String.valueOf(emailBean.getSize());
		columnValues[27] = emailBean.getBcc();
		columnValues[28] = emailBean.getReplyTo();
		columnValues[29] = emailBean.getFrom();
		columnValues[30] = emailBean.getTimezone();
		columnValues[31] = emailBean.getRrule();
		columnValues[32] = emailBean.getDtstamp();
		columnValues[33] = emailBean.getCreated();
		columnValues[34] = emailBean.getModified();
		columnValues[35] = emailBean.getSignature();
		columnValues[36] = emailBean.getType();
		columnValues[37] = String.valueOf(emailBean.getSequence());
		columnValues[38] = emailBean.getSenderName();
		columnValues[39] = emailBean.getGuid();
		
		// Drafts and outbox entries get the next local ID of their folder
		if(emailBean.getSenderName().equalsIgnoreCase("tab_personal_drafts") || emailBean.getSenderName().equalsIgnoreCase("tab_personal_outbox")) {
		    // The new ID is the folder's highest ID plus one: if the drafts rows hold IDs up to 4,
		    // this row gets 5. The check above calls equalsIgnoreCase on getSenderName, so that
		    // value must not be null.
		    rowId = queryMaxIdInFolder(tableName, emailBean.getSenderName()) + 1;
        }
		
		// ID is stored as text like the other numeric values.
		columnValues[41] = String.valueOf(rowId);
		columnValues[42] = String.valueOf(emailBean.getCount());
		columnValues[43] = command;
		
		new StringBuilder("Table: ").append(tableName).append(" Inserting ID: ").append(rowId);
		new StringBuilder("emailBean.getSubject(): ").append(emailBean.getStartTime()).append(" emailBean.getBody(): ").append(emailBean.getStatus());
		
		// MAIL_SIZE (getCount) and COMMAND are the last two values written before the insert.
		insertValues(tableName, columnNames, columnValues);
    }

	/**
	 * Same call as queryMailsSorted, but with the fixed mailColumns list as fields. mailId fills
	 * the third slot, which queryMailsSorted names sortRequested.
	 */
	public final Cursor queryMails(String tableName, String mailId, String account) {
		return queryEmailsInFolder(tableName, mailColumns, mailId, account);
	}

	/**
	 * The five arguments go unchanged to deleteWhere, so this removes the matching rows rather
	 * than adding one.
	 */
	public final void insertRow(String tableName, String columnName, String value, String condition, String extra) {
		deleteWhere(tableName, columnName, value, condition, extra);
	}

	/**
	 * Reorders the arguments for queryFolders: account first, then mailColumns, tableName and
	 * mailId.
	 */
	public final Cursor queryMailsInFolder(String tableName, String mailId, String account) {
		return queryFolders(account, mailColumns, tableName, mailId);
	}
	
    /**
     * Fills 42 columns, including FLAG (40, from getOrder) and sBCC (41), but not MAIL_SIZE, ID or
     * FOLDER_ID. command goes to updateValues in the slot that update() names whereClause, so the
     * values are written to the rows that clause selects.
     */
    public final void insertLocalEmail(String tableName, MailMessage emailBean, String command) {
        columnNames = new String[42];
        columnValues = new String[42];
        columnNames[0] = "MAILID";
        columnNames[1] = "DATE";
        columnNames[2] = "sFROM";
        columnNames[3] = "sTO";
        columnNames[4] = "sCC";
        columnNames[5] = "sSUBJECT";
        columnNames[6] = "sBODY";
        columnNames[7] = "READ_STATUS";
        columnNames[8] = "MAIL_CLASS";
        columnNames[9] = "ATT_DETAILS";
        columnNames[10] = "TRUNCATED";
        columnNames[11] = "ALLDAY_EVENT";
        columnNames[12] = "START_TIME";
        columnNames[13] = "END_TIME";
        columnNames[14] = "INSTANCE_TYPE";
        columnNames[15] = "LOCATION";
        columnNames[16] = "ORGANIZER";
        columnNames[17] = "RESPONSE_REQUESTED";
        columnNames[18] = "SENSITIVITY";
        columnNames[19] = "INTD_BUSY_STATUS";
        columnNames[20] = "TIMEZONE";
        columnNames[21] = "REMINDER";
        columnNames[22] = "COLLECTIONID";
        columnNames[23] = "TYPEOFSEND";
        columnNames[24] = "DSKEY";
        columnNames[25] = "PRIORITY";
        columnNames[26] = "FROM_SEARCH";
        columnNames[27] = "RECURSIVE_TYPE";
        columnNames[28] = "RECURSIVE_INTERVAL";
        columnNames[29] = "RECURSIVE_OCCUR";
        columnNames[30] = "RECURSIVE_DAYWEEK";
        columnNames[31] = "RECURSIVE_DAYMONTH";
        columnNames[32] = "RECURSIVE_WEEKMONTH";
        columnNames[33] = "RECURSIVE_MONTHYEAR";
        columnNames[34] = "RECURSIVE_UNTIL";
        columnNames[35] = "SIGNATURE";
        columnNames[36] = "PLAIN_TEXT";
        columnNames[37] = "PLAIN_CHECK";
        columnNames[38] = "FOLDER_NAME";
        columnNames[39] = "GLOBAL_OBJ_ID";
        columnNames[40] = "FLAG";
        columnNames[41] = "sBCC";
        
        columnValues[0] = emailBean.getId();
        columnValues[1] = String.valueOf(emailBean.getLastModified());
        
        if(ScheduleManager.encryptionEnabled) {
            columnValues[2] = ScheduleManager.encrypt(emailBean.getOrganizer());
            columnValues[3] = ScheduleManager.encrypt(emailBean.getSummary());
            columnValues[4] = ScheduleManager.encrypt(emailBean.getDescription());
            columnValues[5] = ScheduleManager.encrypt(emailBean.getStartTime());
            columnValues[6] = ScheduleManager.encrypt(emailBean.getStatus());
            columnValues[41] = ScheduleManager.encrypt(emailBean.getLocation()); 
        } else {
            columnValues[2] = emailBean.getOrganizer();
            columnValues[3] = emailBean.getSummary();
            columnValues[4] = emailBean.getDescription();
            columnValues[5] = emailBean.getStartTime();
            columnValues[6] = emailBean.getStatus();
            columnValues[41] = emailBean.getLocation(); 
        }
        
        columnValues[7] = emailBean.getDateEnd();
        columnValues[8] = emailBean.getPriority();
        // ATT_DETAILS takes getType2 here, while the other two insert methods use getEmail.
        columnValues[9] = emailBean.getType2();
        columnValues[10] = emailBean.getMimeType();
        columnValues[11] = emailBean.getSubject();
        columnValues[12] = emailBean.getSender();
        columnValues[13] = emailBean.getBody();
        columnValues[14] = emailBean.getFolder();
        columnValues[15] = emailBean.getFlags();
        columnValues[16] = emailBean.getAttachment();
        columnValues[17] = emailBean.getColor();
        columnValues[18] = emailBean.getReminder();
        columnValues[19] = emailBean.getUrl();
        columnValues[20] = emailBean.getNote();
        columnValues[21] = emailBean.getLabel();
        columnValues[22] = emailBean.getContact();
        columnValues[23] = String.valueOf(emailBean.getLevel());
        columnValues[24] = emailBean.getTag();
        columnValues[25] = String.valueOf(emailBean.getIndex());
        columnValues[26] = String.valueOf(emailBean.getSize());
        columnValues[27] = emailBean.getBcc();
        columnValues[28] = emailBean.getReplyTo();
        columnValues[29] = emailBean.getFrom();
        columnValues[30] = emailBean.getTimezone();
        columnValues[31] = emailBean.getRrule();
        columnValues[32] = emailBean.getDtstamp();
        columnValues[33] = emailBean.getCreated();
        columnValues[34] = emailBean.getModified();
        columnValues[35] = emailBean.getSignature();
        columnValues[36] = emailBean.getType();
        columnValues[37] = String.valueOf(emailBean.getSequence());
        columnValues[38] = emailBean.getSenderName();
        columnValues[39] = emailBean.getGuid();
        columnValues[40] = String.valueOf(emailBean.getOrder());
        // The result depends on the command string matching existing rows.
        updateValues(tableName, columnNames, columnValues, command);
    }
	
	
	/**
	 * Unlike the three-argument insertValues used above, this four-argument overload goes to
	 * updateValues. The fourth argument is a clause, as in update().
	 */
	public final void insertValues(String tableName, String[] columnNames, String[] columnValues, String command) {
		updateValues(tableName, columnNames, columnValues, command);
	}

	/**
	 * Removes the rows where the column equals the value, through deleteWhereEquals.
	 */
	public final void deleteRows(String tableName, String columnName, String value) {
		deleteWhereEquals(tableName, columnName, value);
	}

	/**
	 * Every row of the table.
	 */
	public final Cursor query(String tableName) {
		return queryTable(tableName);
	}

	/**
	 * The unread Inbox mails of the account keyhash, as queryUnreadInbox; the folder lists count
	 * them.
	 */
	public final Cursor queryAll(String keyhash) {
		return queryUnreadInbox(keyhash);
	}

	/**
	 * The unread mails filed under folderId for the account keyhash, as queryUnreadInFolder.
	 */
	public final Cursor queryInFolder(String folderId, String keyhash) {
		return queryUnreadInFolder(folderId, keyhash);
	}

	/**
	 * Mails of one folder sorted by a column, as queryEmailsInFolder.
	 */
	public final Cursor queryMailsSorted(String folderName, String fields, String sortRequested, String keyhash) {
		return queryEmailsInFolder(folderName, fields, sortRequested, keyhash);
	}

	/**
	 * The contacts of a reference table, deleted ones left out, ordered by first name.
	 */
	public final Cursor queryContactReferences(String tableName) {
		return queryContactsByFirstName(tableName);
	}

	/**
	 * Number of rows matching both column values, as countMatching.
	 */
	public final int countWhere(String tableName, String col1, String value1, String col2, String value2) {
		return countMatching(tableName, col1, value1, col2, value2);
	}

	/**
	 * One more than the highest ID in the table, 0 for an empty table.
	 */
	public final int getNextId(String tableName) {
		// Asks for a single aggregate column. SQL returns one row even when the table is empty.
		Cursor cursor = queryColumns(tableName, new String[] { "max(ID)" });
		try {
			// On an empty table max(ID) is NULL, so the isNull check returns 0 instead of getInt's
			// 0 plus one. With IDs 2 and 5 the result is 6.
			if (cursor.moveToFirst() && !cursor.isNull(0))
				return cursor.getInt(0) + 1;
			return 0;
		} finally {
			// The finally block closes the cursor on both return paths.
			cursor.close();
		}
	}

	/**
	 * Adds one row through MailDatabase's three-argument insertValues.
	 */
	public final void insert(String tableName, String[] columnNames, String[] columnValues) {
		insertValues(tableName, columnNames, columnValues);
	}

	/**
	 * whereClause is used as given, as in updateValues.
	 */
	public final void update(String tableName, String[] columnNames, String[] columnValues, String whereClause) {
		updateValues(tableName, columnNames, columnValues, whereClause);
	}

	/**
	 * Updates the rows whose key column holds value, as updateInTransaction (same argument order).
	 */
	public final boolean updateWhere(String key, String value, String tableName, String[] columnNames, String[] columnValues) {
		return updateInTransaction(key, value, tableName, columnNames, columnValues);
	}

	/**
	 * Identical to updateWhere: both call updateInTransaction with the same arguments in the same
	 * order.
	 */
	public final boolean updateWhereEquals(String key, String value, String tableName, String[] columnNames, String[] columnValues) {
		return updateInTransaction(key, value, tableName, columnNames, columnValues);
	}

	/**
	 * The contacts of a reference table, deleted ones left out, sorted by a column, as
	 * queryContactsSorted.
	 */
	public final Cursor queryTableSorted(String tableName, String orderBy) {
		return queryContactsSorted(tableName, orderBy);
	}

	/**
	 * Mails filed under folderName for the account keyHash, as queryFolderSorted.
	 */
	public final Cursor queryTableSorted(String folderName, String orderBy, String keyHash) {
		return queryFolderSorted(folderName, orderBy, keyHash);
	}

	/**
	 * Empties the table, as clearTable.
	 */
	public final void clearAccountTable(String tableName) {
		clearTable(tableName);
	}

	/**
	 * Identical to clearAccountTable: the same clearTable call on the named table.
	 */
	public final void resetFolderState(String tableName) {
		clearTable(tableName);
	}

	/**
	 * The rows of the table whose column holds the value.
	 */
	public final Cursor queryByMailId(String tableName, String column, String value) {
		// A thin pass-through: the column and value are not tied to MAILID, whatever the method
		// name says.
		return queryByColumnValue(tableName, column, value);
	}
}
