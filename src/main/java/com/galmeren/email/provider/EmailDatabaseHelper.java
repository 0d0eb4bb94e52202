/*
 * Opens the email database at schema version 6. A new database gets its tables created and then
 * initialized through EmailProvider, and an existing older one is handed to EmailProvider's
 * upgrade along with its old version number.
 */
package com.galmeren.email.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class EmailDatabaseHelper extends SQLiteOpenHelper {
    final EmailProvider provider;

    EmailDatabaseHelper(EmailProvider provider, Context context, String name) {
        super(context, name, null, 6);
        this.provider = provider;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
    	EmailProvider.createTables(db);
        EmailProvider.initializeTables(db);
    }

    @Override
    public final void onOpen(SQLiteDatabase db) {
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    	EmailProvider.upgradeDatabase(db, oldVersion);
    }
}
