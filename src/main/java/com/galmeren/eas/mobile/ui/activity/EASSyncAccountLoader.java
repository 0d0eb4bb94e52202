/*
 * Background thread that walks every row of the DB_EAS_ACCOUNTSLIST table and, for each account
 * address, clears its scheduler sync flag, cancels its pending alarm and starts a sync at once. A
 * failure on one row is logged and the loop moves on to the next row; a failure opening or
 * querying the table ends the run quietly. The cursor and database are closed in finally either
 * way.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.Context;
import android.database.Cursor;
import android.util.Log;
import com.galmeren.eas.database.RecordDatabase;
import com.galmeren.eas.mobile.service.SyncScheduler;

final class EASSyncAccountLoader extends Thread {
    private final EASSync        sync;
    private final Context        context;

    EASSyncAccountLoader(EASSync sync, Context context) {
        this.sync = sync;
        this.context = context;
    }

    public final void run() {
        RecordDatabase      acctsDB = new RecordDatabase(context);
        String              colNames[] = { "EMAIL" };
        Cursor              aList = null;
        String              eAddr = null;
        try {
            aList = acctsDB.queryRecords("DB_EAS_ACCOUNTSLIST", colNames);
            if (aList.moveToFirst()) {
                do {
                  try {
                    eAddr = aList.getString(aList.getColumnIndex("EMAIL"));
                    // Addresses containing the character 0x1F are skipped and get no sync.
                    if (eAddr.indexOf(0x1F) < 0) {
                        SyncScheduler.syncFlags.put(aList.getString(aList.getColumnIndex("EMAIL")), false);
                        SyncScheduler.getInstance(sync.getApplication(), aList.getString(aList.getColumnIndex("EMAIL"))).cancelAlarm(aList.getString(aList.getColumnIndex("EMAIL")));
                        SyncScheduler.getInstance(sync.getApplication(), aList.getString(aList.getColumnIndex("EMAIL"))).runSyncNow(aList.getString(aList.getColumnIndex("EMAIL")));
                    }
                  } catch (Exception e) {
                    // Catching inside the loop keeps one bad account from stopping the rest.
                    Log.e("EASSyncAccountLoader", "Could not schedule sync for account", e);
                  }
                } while (aList.moveToNext());
            }
        } catch (Exception e) {}
        finally {
            if (aList != null)
                aList.close();
            acctsDB.close();
        }
    }
}
