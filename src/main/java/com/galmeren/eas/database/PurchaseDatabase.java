package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

public final class PurchaseDatabase extends MailDatabase {
    
    public PurchaseDatabase(Context context) {
        super(context);
    }

    /**
     * Returns -1 when the cursor is null or the query throws. An empty table returns 0, so callers
     * can tell the two cases apart.
     */
    public final int countRows(String tableName) {
        try {
            Cursor cursor = queryTable(tableName);
            if (cursor != null) {
                int count = cursor.getCount();
                cursor.close();
                return count;
            }
        } catch (Exception exception) { }
        return -1;
    }

    @Override
    public final int releaseMemory()
    {
        return super.releaseMemory();
    }

    /**
     * Runs the CREATE on every call with no existence check. All five columns are TEXT, including
     * S_DATE and NOOFDAYS.
     */
    public final void open()
    {
        execSql((new StringBuilder("create table ")).append("DB_PURCHASE").append("( ").append("PRODUCT_ID").append(" TEXT, ").
                append("ORDER_ID").append(" TEXT ,").
                append("S_DATE").append(" TEXT,").
                append("NOOFDAYS").append(" TEXT,").
                append("STATUS").append(" TEXT)").toString());
    }

    /**
     * Drops any earlier DB_PURCHASE, empty or not, so that the open() the callers run next can
     * create it again.
     */
    public final void createTable(String tableName) {
        dropTable(tableName);
    }

    /** Creates the DB_PURCHASE table, like open(). */
    public final void initialize() {
        open();
    }

    public final void prepare() {
        open();
    }

    /** The rows of the table; the names the callers use for queryTable. */
    public final Cursor query(String tableName) {
        return queryTable(tableName);
    }

    public final Cursor queryAll(String tableName) {
        return queryTable(tableName);
    }

    /** Same as countRows: -1 when the table cannot be read. */
    public final int getRowCount(String tableName) {
        return countRows(tableName);
    }

    /** Adds one row; the names the callers use for insertValues. */
    public final void insert(String tableName, String[] columns, String[] values) {
        insertValues(tableName, columns, values);
    }

    public final void insertRow(String tableName, String[] columns, String[] values) {
        insertValues(tableName, columns, values);
    }

    public final void insertRecord(String tableName, String[] columns, String[] values) {
        insertValues(tableName, columns, values);
    }

    /** Writes the values into every row (the table holds one); the names the callers use for updateAll. */
    public final void update(String tableName, String[] columns, String[] values) {
        updateAll(tableName, columns, values);
    }

    public final void updateRow(String tableName, String[] columns, String[] values) {
        updateAll(tableName, columns, values);
    }

    public final void updateRows(String tableName, String[] columns, String[] values) {
        updateAll(tableName, columns, values);
    }

    public final void updateRecord(String tableName, String[] columns, String[] values) {
        updateAll(tableName, columns, values);
    }
}
