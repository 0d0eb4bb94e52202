/*
 * Reads two facts about a named table through queryTable: the SELECTEDID of its first row, or -1
 * when the table has no rows, and its row count, or -1 when the query throws or gives no cursor.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

public final class SelectionStore extends MailDatabase {
    public SelectionStore(Context context) {
        super(context);
    }

    public final int getSelectedId(String tableName) {
        Cursor cursor = this.queryTable(tableName);
        cursor.moveToFirst();
        int selectedId = -1;
        if(cursor.moveToFirst()) {
            selectedId = cursor.getInt(cursor.getColumnIndexOrThrow("SELECTEDID"));
        }

        cursor.close();
        this.close2();
        return selectedId;
    }

    public final int countEntries(String tableName) {
        // An empty table yields 0, so -1 means only that the query failed or gave no cursor.
        int count = -1;
        try {
            Cursor cursor = this.queryTable(tableName);
            if(cursor != null) {
                int entries = cursor.getCount();
                cursor.close();
                count = entries;
            }
        }
        catch(Exception ignored) {
        }

        return count;
    }
}
