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
}
