package com.galmeren.eas.database;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.database.Cursor;

import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;

import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Holds three tables per account, each named by a fixed prefix plus the hash of the email.
 * createTables and deleteAccount must build the same names.
 */
public final class AccountDatabase extends MailDatabase {

    /** Table names of this class **/
    static String tableNames[] = null;

    /** The prefix for create table string **/
    private final String createTablePrefix = "create table ";

    /** {@code openParen} The open paren for create table string **/
    private final String openParen = "(";

    /** Column names of this class **/
    static String[] columnNames = null;

    public AccountDatabase(Context context) {
        super(context);
    }

    /**
     * Method to delete all the resources for an account.
     * 
     * @param context
     *            context of the calling activity
     * @param email
     *            email of the account
     **/
    public void deleteAccount(Context context, String email) {
        // The in-memory sync objects for the account are dropped first. A removal that throws
        // skips the removals after it, but the preference and table cleanup still run.
        try {
            com.galmeren.eas.sync.SyncManager.removeInstance(email);
            CommandWorker.removeWorker(email);
            SyncScheduler.removeInstance(email);
            SyncRunner.removeInstance(email);
        } catch (Exception e) {
            // continue the flow even seeing the error
        }
        try {
            // Removes every ACCOUNTS entry whose value matches the email, ignoring case, whatever
            // key it was stored under.
            SharedPreferences myPrefs = context.getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE);
            Map<String, ?> map = myPrefs.getAll();
            Editor editor = myPrefs.edit();
            Set<? extends Entry<String, ?>> emailSet = map.entrySet();
            String key = "";
            String value = "";

            // Removals are staged on the editor while looping over the getAll snapshot, so the map
            // being iterated is never changed. A non-string or null value throws, and that entry
            // is skipped.
            for (Entry<String, ?> mapEntry : emailSet) {
                try {
                    key = mapEntry.getKey();
                    value = (String) mapEntry.getValue();
                    if (value.equalsIgnoreCase(email)) {
                        editor.remove(key);
                    }
                } catch (Exception e) {
                }
            }
            // One synchronous commit writes all staged removals together.
            editor.commit();
        } catch (Exception e) {
            // continue the flow even seeing the error
        }
        // The three drops share one try, so if an earlier drop fails, the tables after it are left
        // in place.
        try {
            dropTable("DB_EAS_ACCOUNT" + HashUtil.hashOf(email));
            dropTable("DB_EAS_SETTINGS" + HashUtil.hashOf(email));
            dropTable("DB_EAS_PERIODIC_SYNC" + HashUtil.hashOf(email));
        } catch (Exception e2) {
            // continue the flow even seeing the error
        }
    }

    /**
     * Used to create the three basic tables for each user , this method is used
     * while adding a new account
     * 
     * @param email
     *            the email of the user , used to create the custom table for
     *            each user
     **/
    public void createTables(String email) {

        // These use plain "create table" without "if not exists". Calling this twice for the same
        // email makes the first statement throw, and the catch then skips the other two.
        String SQL_CREATE_DATABASE_USERNAME = "create table " + "DB_EAS_ACCOUNT" + HashUtil.hashOf(email)
                + "(ID INTEGER PRIMARY KEY autoincrement,"
                + " SERVER_NAME TEXT not null, SSL INTEGER(1), USERNAME TEXT not null, PASSWORD TEXT not null, DOMAIN TEXT not null,"
                + " EMAIL TEXT, PIN TEXT, CONFIRM_PIN TEXT, SERVER_TYPE TEXT, SIGNATURE TEXT," +
                 " POLICY_AEFrqType INTEGER(1), POLICY_AEFrqValue INTEGER(1), MIN_PASS_LENGTH INTEGER(2), PASS_COMPLEXCITY INTEGER(1),"+
                 " DEVICE_WIPE INTEGER(1), POLICY TEXT, LAST_LOGIN INTEGER(10), HAS_NEW_POLICY INTEGER(1), REMEMBER_PIN INTEGER(1), DEV_PASS_ENABLED INTEGER(1), DEV_ENCRYPT INTEGER(1), ATT_ENABLED INTEGER(1),"
                 +" INACTIVE_TIME INTEGER(1), MAX_ATT_SIZE INTEGER(10), ALLOW_SIMPLE_PASS INTEGER(1), DEVICE_PASSWORD_EXPIRATION INTEGER(2),"
                 +" IGNORE_SSL INTEGER(1), ACCOUNT_TYPE INTEGER(2), CONTACT_NATIVE INTEGER(1)"
                 + ")";
        

        String SQL_CREATE_DATABASE_FILTERS = "create table " + "DB_EAS_SETTINGS" + HashUtil.hashOf(email)
                + "(COLLECTION TEXT, DIRECT_PUSH INTEGER(1), PERIODIC_SYNC INTEGER(1), EMAIL_FILTERS INTEGER(1), SAVE_SENT_MESSAGES"
                + " INTEGER(1),CONTACT_FILTERS INTEGER(1), MAIL_ALERT_VIBRATE INTEGER(1), MAIL_ALERT_TONE TEXT, EMAIL_ALERT_FILTERS TEXT,"
                + " REMINDERS INTEGER(1),EMAIL_THEME INTEGER(1), ENCRYPTION INTEGER(1), EMAIL TEXT" + " )";

        String SQL_CREATE_DATABASE_PERIODIC_SYNC = "create table DB_EAS_PERIODIC_SYNC" + HashUtil.hashOf(email)
                + "(KEY INTEGER PRIMARY KEY autoincrement, SYNC_TYPE TEXT, START_TIME INTEGER(2),"
                + " END_TIME INTEGER(2), SYNC_DAYS INTEGER(3)"
                + ", FREQUENCY INTEGER(3), ISACTIVE INTEGER(1) ,DAY_SELECTION TEXT, EMAIL TEXT)";
        try {
            execSql(SQL_CREATE_DATABASE_USERNAME);
            execSql(SQL_CREATE_DATABASE_FILTERS);
            execSql(SQL_CREATE_DATABASE_PERIODIC_SYNC);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replace records of a table
     * 
     * @param table
     *            the table name on to insert values
     * @param columnName
     *            the column name to be updated
     * @param where
     *            the value to be exist in may be a condition
     * @param col
     *            columns of the columns to be inserted into
     * @param values
     *            the values to be inserted
     **/
    public void replaceRecords(String table, String columnName, String where, String[] col, String[] values) {
        // The parent method takes the table third, after the column name and the condition.
        updateInTransaction(columnName, where, table, col, values);
    }

    /**
     * Inserts records of a table
     * 
     * @param table
     *            the table name on to insert values
     * @param col
     *            columns of the columns to be inserted into
     * @param values
     *            the values to be inserted
     **/
    public void insertRecord(String table, String[] col, String[] values) {
        insertValues(table, col, values);
    }

    /**
     * Update records of a table
     * 
     * @param table
     *            the table name on to insert values
     * @param col
     *            the columns to be updated
     * @param values
     *            the values to be inserted
     **/
    public void updateRecord(String table, String[] col, String values[]) {
        updateAll(table, col, values);
    }

    /** Every row of the table; the names the callers use for queryTable. **/
    public Cursor query(String table) {
        return queryTable(table);
    }

    public Cursor queryAll(String table) {
        return queryTable(table);
    }

    public Cursor getRecords(String table) {
        return queryTable(table);
    }

    public Cursor getTableCursor(String table) {
        return queryTable(table);
    }

    public Cursor queryAccount(String table) {
        return queryTable(table);
    }

    public Cursor queryAccountTable(String table) {
        return queryTable(table);
    }

    /** The rows whose column holds the value. **/
    public Cursor queryWhere(String table, String column, String value) {
        return queryByColumnValue(table, column, value);
    }

    /** Row count of the table; the names the callers use for countTableRows. **/
    public int countRows(String table) {
        return countTableRows(table);
    }

    public int countRecords(String table) {
        return countTableRows(table);
    }

    public int getRecordCount(String table) {
        return countTableRows(table);
    }

    public int getRowCount(String table) {
        return countTableRows(table);
    }

    /** Count of the rows whose column holds the value. **/
    public int countRecords(String table, String column, String value) {
        return countByColumn(table, column, value);
    }

    /** Updates every row of the table, like updateRecord. **/
    public void updateTable(String table, String[] col, String[] values) {
        updateAll(table, col, values);
    }

    /** Lets SQLite free the memory it can. **/
    public void release() {
        releaseMemory();
    }
}
