/*
 * Keeps per-account sync keys in tables named DB_EAS_SYNCKEY plus HashUtil.hashOf of the account
 * or folder name, so callers must pass the same name string to reach the same table. Rows are
 * created, inserted, updated by COLLECTION_NAME, read and dropped through MailDatabase helpers,
 * and restoreSyncState copies a stored key into the AccountSession singleton. Every method is
 * synchronized, so calls through one instance run one at a time.
 */
package com.galmeren.eas.database;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.sync2.AccountSession;
import com.galmeren.eas.util.HashUtil;

public final class SyncKeyStore extends MailDatabase {
    public SyncKeyStore(Context context) {
        super(context);
    }

    /**
     * Passes the account's table, COLLECTION_NAME and collection to countByColumn and returns its
     * result as is.
     */
    public final synchronized int getCollectionId(String collection, String folderName) {
        return this.countByColumn("DB_EAS_SYNCKEY" + HashUtil.hashOf(folderName), "COLLECTION_NAME", collection);
    }

    public final synchronized void restoreSyncState(Context context, String syncType, String clientId, String serverId) {
        Cursor cursor = null;
        String key;
        // Only the SFolders type, matched ignoring case, with a non-null serverId reads the
        // folders table; SFolders with a null serverId falls to the else branch and is looked up
        // as a COLLECTION_NAME.
        if (syncType.equalsIgnoreCase("SFolders") && serverId != null) {
            key = null;
            MailDatabase2 success = null;

            try {
                // The folder sync key lives in a DB_EAS_FOLDERS table of a separate MailDatabase2,
                // opened here and closed with close2 in the finally block after its cursor.
                success = new MailDatabase2(context);
                cursor = success.queryByColumnValue("DB_EAS_FOLDERS" +
                        HashUtil.hashOf(clientId), "SERVERID", serverId);
                if(cursor != null && cursor.moveToFirst()) {
                    key = cursor.getString(cursor.getColumnIndexOrThrow("SYNCKEY"));
                }

                // A missing or empty SYNCKEY sets the server value to "0", as any exception does
                // below, and the email value is cleared to "" either way.
                if(key != null && key.length() > 0) {
                    AccountSession.getInstance().setServer(key);
                } else {
                    AccountSession.getInstance().setServer("0");
                }

                AccountSession.getInstance().setEmail("");
            } catch(Exception e) {
                e.printStackTrace();
                AccountSession.getInstance().setServer("0");
                AccountSession.getInstance().setEmail("");
            } finally {
                if(cursor != null) {
                    cursor.close();
                }

                if(success != null) {
                    success.close2();
                }
            }

            return;
        } else {
            cursor = this.queryByColumnValue("DB_EAS_SYNCKEY" + HashUtil.hashOf(clientId), "COLLECTION_NAME", syncType);
            try {
                if(cursor.moveToFirst()) {
                    // Each matching row overwrites both session values, so with duplicate
                    // COLLECTION_NAME rows the last one wins, and with no match the session keeps
                    // its earlier values.
                    do {
                        AccountSession.getInstance().setEmail(cursor.getString(cursor.getColumnIndexOrThrow(
                                "COLLECTION_ID")));
                        AccountSession.getInstance().setServer(cursor.getString(cursor.getColumnIndexOrThrow(
                                "COLLECTION_KEY")));
                    } while(cursor.moveToNext());
                }

                if(cursor == null) {
                    return;
                }
            } catch(Exception e) {
                e.printStackTrace();
            } finally {
                if(cursor != null) {
                    cursor.close();
                }
            }

            return;
        }
    }

    public final synchronized void createSyncKeyTable(String folderName) {
        // COLLECTION_NAME is the lookup column of restoreSyncState and updateSyncKeysByName;
        // COLLECTION_ID and COLLECTION_KEY are the values restoreSyncState copies into the
        // session.
        String createQuery = "create table DB_EAS_SYNCKEY" + HashUtil.hashOf(folderName) + "(COLLECTION_ID INTEGER(2),COLLECTION_NAME TEXT,COLLECTION_KEY TEXT, INIT_SYNC TEXT, LAST_SYNC TEXT, ERROR TEXT)";
        try {
            // Any exception from execSql is printed and swallowed, so a failed create gives the
            // caller no sign.
            this.execSql(createQuery);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public final synchronized void updateSyncKeys(String[] columns, String[] values, String account) {
        // columns and values are parallel arrays, index for index; the table comes from the hash
        // of account, which must be the name the table was created with.
        this.insertValues("DB_EAS_SYNCKEY" + HashUtil.hashOf(account), columns, values);
    }

    public final synchronized Cursor getSyncKeys(String folderName) {
        // The cursor is returned open; the caller must close it.
        return this.queryTable("DB_EAS_SYNCKEY" + HashUtil.hashOf(folderName));
    }

    public final synchronized void updateSyncKeysByName(String collection, String[] columns, String[] values, String account) {
        // Every row whose COLLECTION_NAME equals collection gets the given values.
        this.updateInTransaction("COLLECTION_NAME", collection, "DB_EAS_SYNCKEY" + HashUtil.hashOf(account), columns, values);
    }

    public final synchronized void dropSyncKeyTable(String account) {
        try {
            this.dropTable("DB_EAS_SYNCKEY" + HashUtil.hashOf(account));
        }
        catch(Exception ignored) {
        }

    }

    /**
     * Stores the values in the row of one collection, as updateSyncKeysByName (same argument
     * order); the calendar screen writes its last ERROR this way.
     */
    public final synchronized void insertLog(String collection, String[] columns, String[] values, String account) {
        this.updateSyncKeysByName(collection, columns, values, account);
    }

    /**
     * All sync key rows of the account, as getSyncKeys.
     */
    public final synchronized Cursor querySyncStates(String account) {
        return this.getSyncKeys(account);
    }

    /**
     * whereClause is used as given, as in updateValues.
     */
    public final synchronized void updateWhere(String tableName, String[] columns, String[] values, String whereClause) {
        this.updateValues(tableName, columns, values, whereClause);
    }

    /**
     * Reads the sync key of one collection into SyncSettings, as restoreSyncState.
     */
    public final synchronized void getSyncState(Context context, String syncType, String clientId, String serverId) {
        this.restoreSyncState(context, syncType, clientId, serverId);
    }

    public final synchronized void initFolder(Context context, String syncType, String clientId, String serverId) {
        // Forwards unchanged to restoreSyncState, as getSyncState and update do.
        this.restoreSyncState(context, syncType, clientId, serverId);
    }

    public final synchronized void update(Context context, String syncType, String clientId, String serverId) {
        this.restoreSyncState(context, syncType, clientId, serverId);
    }

    /**
     * Row count of the table, as countTableRows.
     */
    public final synchronized int getRowCount(String tableName) {
        return this.countTableRows(tableName);
    }
}
