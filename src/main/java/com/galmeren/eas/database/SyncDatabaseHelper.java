/*
 * Upgrades the EASSYNC SQLite database one version at a time from 2 up to 6, altering per-account
 * tables whose names are a fixed prefix followed by HashUtil.hashOf of the account email. The
 * constructor keeps the context, and onUpgrade later uses it to read the ACCOUNTS and RELEASEHELP
 * shared preferences and to open MailDatabase2. onUpgrade calls itself to split a multi-version
 * jump into single steps, and each switch case acts only when newVersion is exactly one above its
 * case. Most failures inside a step are caught and printed or dropped, so the upgrade moves on
 * past a failing table or account.
 */
package com.galmeren.eas.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galmeren.eas.util.HashUtil;

import java.util.Iterator;
import java.util.Map;

/**
 * Package-private SQLiteOpenHelper whose only schema logic is the upgrade chain in onUpgrade.
 */
final class SyncDatabaseHelper extends SQLiteOpenHelper {
    /**
     * Constructor
     * <p>
     * Takes and keeps a reference of the passed context, used to read the
     * shared preferences and to open the mail database during upgrades.
     *
     * @param context the application context
     */
    SyncDatabaseHelper(Context context) {
        // Version 6 is the target of the upgrade chain; a database created fresh goes through
        // onCreate only, so none of the upgrade steps run for it.
        super(context, "EASSYNC", null, 6);
        // Every upgrade step dereferences this field, so the helper must be built with a non-null
        // context before the database is opened.
        this.context = context;
    }

    /**
     * Called when the database is created for the first time.
     *
     * @param db The database.
     */
    @Override
    public final void onCreate(SQLiteDatabase db) {
        // No tables are created here.
    }

    /**
     * Called when the database needs to be upgraded. Each step only runs when
     * the new version directly follows the old one.
     *
     * @param db         The database.
     * @param oldVersion The old database version.
     * @param newVersion The new database version.
     */
    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only the case for the old version runs, and its step needs newVersion to be exactly one
        // higher. A jump such as 3 to 6 is therefore split into single steps, run in order.
        if (newVersion > oldVersion + 1) {
            onUpgrade(db, oldVersion, oldVersion + 1);
            // Example for 3 to 6: the first call runs step 3 to 4, then this call with (4, 6)
            // splits again into 4 to 5 and then 5 to 6, so steps run in ascending order.
            onUpgrade(db, oldVersion + 1, newVersion);
            return;
        }
        // Old versions with no case here, such as 1 or anything from 6 up, fall to default and
        // change nothing.
        switch (oldVersion) {
            case 2:
                /**
                 * Adding WEBPAGE to DB_EAS_CONTACT_REFERENCE + hashed user
                 * email
                 */
                if (newVersion == 3) {
                    try {
                        // Every value in the ACCOUNTS preferences is taken as an account email; a
                        // value that is not a String fails the cast inside the inner try and only
                        // that entry is skipped.
                        SharedPreferences prefs = context.getSharedPreferences(
                                "ACCOUNTS", Context.MODE_PRIVATE);
                        Map<String, ?> prefsMap = prefs.getAll();
                        for (Map.Entry<String, ?> a : prefsMap.entrySet()) {
                            // Catching per entry keeps one account whose table is missing or
                            // already has WEBPAGE from stopping the other accounts.
                            try {
                                // The table name is the prefix joined directly to the hash with no
                                // separator, the same naming that step 5 uses for its tables.
                                db.execSQL("ALTER TABLE DB_EAS_CONTACT_REFERENCE"
                                        + HashUtil.hashOf((String) a.getValue())
                                        + " ADD COLUMN WEBPAGE TEXT NOT NULL DEFAULT ' '");
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        // Failures while reading the accounts are ignored.
                    }
                }
                break;

            case 3:
                /**
                 * Introduced DB_EAS_ACCOUNTSLIST + transfer accounts, from
                 * prefs to SQLite.
                 */
                if (newVersion == 4) {
                    try {
                        // If this CREATE throws, for example because the table already exists, the
                        // outer catch prints it and no accounts are copied from preferences.
                        db.execSQL("create table DB_EAS_ACCOUNTSLIST (ID INTEGER PRIMARY KEY autoincrement, "
                                + "SERVER_NAME TEXT, SSL INTEGER(1), USERNAME TEXT, PASSWORD TEXT, "
                                + "ISDEFAULT INTEGER(1), DOMAIN TEXT, EMAIL TEXT not null, PIN TEXT, CONFIRM_PIN "
                                + "TEXT, SERVER_TYPE TEXT, SIGNATURE TEXT, POLICY_AEFrqType INTEGER(1), "
                                + "POLICY_AEFrqValue INTEGER(1), MIN_PASS_LENGTH INTEGER(2), PASS_COMPLEXCITY "
                                + "INTEGER(1), DEVICE_WIPE INTEGER(1), POLICY TEXT,"
                                + " LAST_LOGIN INTEGER(10), HAS_NEW_POLICY INTEGER(1), REMEMBER_PIN INTEGER(1), "
                                + "DEV_PASS_ENABLED INTEGER(1), DEV_ENCRYPT INTEGER(1), ATT_ENABLED INTEGER(1), "
                                + "INACTIVE_TIME INTEGER(1), MAX_ATT_SIZE INTEGER(10), ALLOW_SIMPLE_PASS "
                                + "INTEGER(1), DEVICE_PASSWORD_EXPIRATION INTEGER(2), IGNORE_SSL INTEGER(1), "
                                + "ACCOUNT_TYPE INTEGER(2), CONTACT_NATIVE INTEGER(1))");

                        SharedPreferences prefs = context.getSharedPreferences(
                                "ACCOUNTS", Context.MODE_PRIVATE);
                        Map<String, ?> prefsMap = prefs.getAll();
                        for (Map.Entry<String, ?> a : prefsMap.entrySet()) {
                            try {
                                // Only three columns are filled and the email is written to both
                                // EMAIL and USERNAME. Example: a preference with key "0" and value
                                // "a@b" gives EMAIL "a@b", ISDEFAULT "1", USERNAME "a@b"; a key of
                                // "2" gives ISDEFAULT "0".
                                String[] column = {"EMAIL", "ISDEFAULT",
                                        "USERNAME"};
                                String[] args = {(String) a.getValue(),
                                        a.getKey().equalsIgnoreCase("0") ? "1"
                                                : "0", (String) a.getValue()};

                                ContentValues values = new ContentValues();
                                // column and args are parallel arrays of the same length, so index
                                // i pairs each column with its value.
                                for (int i = 0; i < args.length; i++) {
                                    values.put(column[i], args[i]);
                                }

                                // SQLiteDatabase.insert reports a failed row by returning -1
                                // rather than throwing, so a rejected row does not reach the catch
                                // below.
                                db.insert("DB_EAS_ACCOUNTSLIST", null, values);
                            } catch (Exception e) {
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;

            case 4:
                /**
                 * Marks the release help status
                 */
                if (newVersion == 5) {
                    // This step has no try, so a failure here propagates out of onUpgrade; commit
                    // writes the flag synchronously before the step returns.
                    SharedPreferences prefs = context.getSharedPreferences(
                            "RELEASEHELP", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putBoolean("STATUS", true);
                    editor.commit();
                }
                break;

            case 5:
                /**
                 * Adding SYNCKEY to DB_EAS_FOLDERS and FOLDER_ID to the mail
                 * tables + hashed user email
                 */
                /**
                 * DB_EAS_FOLDERS - All current sync keys are set to 0.
                 */
                if (newVersion == 6) {
                    Cursor cursor = null;
                    try {
                        // Accounts now come from the DB_EAS_ACCOUNTSLIST table created in step 3
                        // rather than from preferences.
                        cursor = db.query("DB_EAS_ACCOUNTSLIST",
                                new String[]{"EMAIL"}, null, null, null, null,
                                null);
                        if (cursor != null && cursor.moveToFirst()) {
                            do {
                                String user_email = cursor
                                        .getString(cursor
                                                .getColumnIndexOrThrow("EMAIL"));
                                // Emails containing the character with code 31 are skipped; inside
                                // a do-while, continue jumps to the moveToNext condition, so the
                                // loop advances to the next row.
                                if (user_email.indexOf((char) 31) >= 0) {
                                    continue;
                                }

                                try {
                                    // Each ALTER has its own try so a missing table or an existing
                                    // column affects only that table; SYNCKEY goes on the folders
                                    // table and FOLDER_ID on the five mail tables.
                                    try {
                                        db.execSQL("ALTER TABLE DB_EAS_FOLDERS"
                                                + HashUtil.hashOf(user_email)
                                                + " ADD COLUMN SYNCKEY TEXT ");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        db.execSQL("ALTER TABLE DB_EAS_EMAIL"
                                                + HashUtil.hashOf(user_email)
                                                + " ADD COLUMN FOLDER_ID TEXT ");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        db.execSQL("ALTER TABLE DB_EAS_DELETEDITEMS"
                                                + HashUtil.hashOf(user_email)
                                                + " ADD COLUMN FOLDER_ID TEXT ");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        db.execSQL("ALTER TABLE DB_EAS_READSTATUS"
                                                + HashUtil.hashOf(user_email)
                                                + " ADD COLUMN FOLDER_ID TEXT ");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        db.execSQL("ALTER TABLE DB_EAS_LOCAL_EMAIL"
                                                + HashUtil.hashOf(user_email)
                                                + " ADD COLUMN FOLDER_ID TEXT ");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        db.execSQL("ALTER TABLE DB_EAS_EMAIL_SFOLDERS"
                                                + HashUtil.hashOf(user_email)
                                                + " ADD COLUMN FOLDER_ID TEXT ");
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } catch (Exception e2) {
                                    e2.printStackTrace();
                                }

                                // After the columns exist, every row of this account's folders
                                // table gets SYNCKEY "0" through MailDatabase2.updateAll, again
                                // with parallel column and value arrays.
                                String[] values = {"0"};
                                String[] column = {"SYNCKEY"};
                                MailDatabase2 dh2 = null;
                                try {
                                    // A separate MailDatabase2 is opened for each account and
                                    // closed in the finally block, even when updateAll throws.
                                    dh2 = new MailDatabase2(context);
                                    dh2.updateAll("DB_EAS_FOLDERS"
                                            + HashUtil.hashOf(user_email), column,
                                            values);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                } finally {
                                    if (null != dh2) {
                                        dh2.close();
                                    }
                                }

                            } while (cursor.moveToNext());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The cursor is closed whether the loop finishes or an exception leaves it
                        // early.
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    // Context used to read the shared preferences and open the mail database.
    Context context;
}
