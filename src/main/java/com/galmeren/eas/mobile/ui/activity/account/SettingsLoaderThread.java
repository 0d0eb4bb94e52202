/*
 * Rebuilds the account's settings table on a worker thread without losing its data. It copies the
 * first row of DB_EAS_SETTINGS plus keyHash() into memory, drops the table, creates it again with
 * all thirteen columns and passes the saved values to insertRecord. The first AccountDatabase is
 * closed and released after the drop, and a fresh one does the create and insert. Finishing the
 * activity started with request code 9 is the last step, after the write attempt.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class SettingsLoaderThread extends Thread {
    SettingsLoaderThread(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    // Reads the stored settings, recreates the settings table and writes the values back.
    @Override
    public final void run() {
    	AccountDatabase accountdatabase = new AccountDatabase(owner.context.getApplicationContext());
        // as1 holds the thirteen column names and as holds the values read for them, paired by
        // index. Both go to insertRecord in this order.
        String as[] = new String[13];
        String as1[] = new String[13];
        as1[0] = "COLLECTION";
        as1[1] = "DIRECT_PUSH";
        as1[2] = "PERIODIC_SYNC";
        as1[3] = "EMAIL_FILTERS";
        as1[4] = "SAVE_SENT_MESSAGES";
        as1[5] = "CONTACT_FILTERS";
        as1[6] = "MAIL_ALERT_VIBRATE";
        as1[7] = "MAIL_ALERT_TONE";
        as1[8] = "EMAIL_ALERT_FILTERS";
        as1[9] = "REMINDERS";
        as1[10] = "EMAIL_THEME";
        as1[11] = "ENCRYPTION";
        as1[12] = "EMAIL";
        Context context = owner.context;
        Cursor cursor1 = accountdatabase.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
        // With no row, every value in as stays null, and those nulls are still passed to
        // insertRecord.
        if(cursor1.moveToFirst())
        {
        	// Each column has its own try. A column missing from the old table makes
        	// getColumnIndexOrThrow throw IllegalArgumentException, which leaves only that value
        	// null while the copy goes on.
        	try {
            	as[0] = cursor1.getString(cursor1.getColumnIndexOrThrow(as1[0]));
        	} catch (IllegalArgumentException e) {
			}

        	try {
            	// Integer columns are kept as text, so a DIRECT_PUSH of 1 becomes "1".
            	as[1] = "" + cursor1.getInt(cursor1.getColumnIndexOrThrow(as1[1]));
        	} catch (IllegalArgumentException e) {
			}

        	try {
            	as[2] = "" + cursor1.getInt(cursor1.getColumnIndexOrThrow(as1[2]));
        	} catch (IllegalArgumentException e) {
			}

        	try {
            	as[3] = "" + cursor1.getInt(cursor1.getColumnIndexOrThrow(as1[3]));
        	} catch (IllegalArgumentException e) {
			}

        	try {
            	as[4] = "" + cursor1.getInt(cursor1.getColumnIndexOrThrow(as1[4]));
        	} catch (IllegalArgumentException e) {
			}

        	try {
            	as[5] = "" + cursor1.getInt(cursor1.getColumnIndexOrThrow(as1[5]));
        	} catch (IllegalArgumentException e) {
			}

        	try {
            	as[6] = "" + cursor1.getInt(cursor1.getColumnIndexOrThrow(as1[6]));
        	} catch (IllegalArgumentException e) {
			}

        	try {
            	as[7] = cursor1.getString(cursor1.getColumnIndexOrThrow(as1[7]));
        	} catch (IllegalArgumentException e) {
			}

        	try {
            	as[8] = cursor1.getString(cursor1.getColumnIndexOrThrow(as1[8]));
        	} catch (IllegalArgumentException e) {
			}

        	try {
            	as[9] = "" + cursor1.getInt(cursor1.getColumnIndexOrThrow(as1[9]));
        	} catch (IllegalArgumentException e) {
			}

        	try {
            	// owner.emailTheme is the fallback. If the old table lacks EMAIL_THEME and
            	// emailTheme is 1, as[10] keeps "1".
            	as[10] = "" + owner.emailTheme;
            	as[10] = "" + cursor1.getInt(cursor1.getColumnIndexOrThrow(as1[10]));
			} catch (IllegalArgumentException e1) {
			}

        	try {
            	// ENCRYPTION is the only column whose catch sets a default, "0", when the column
            	// is missing.
            	as[11] = "" + cursor1.getInt(cursor1.getColumnIndexOrThrow(as1[11]));
        	} catch (IllegalArgumentException e) {
        		as[11] = "0";
			}

        	try {
            	as[12] = cursor1.getString(cursor1.getColumnIndexOrThrow(as1[12]));
        	} catch (IllegalArgumentException e) {
			}
        }
        // The cursor is closed before the table it reads from is dropped.
        cursor1.close();
        try {
        	owner.context.getApplicationContext();
        	// Drops the table named "DB_EAS_SETTINGS" plus keyHash(). Any failure is
        	// ignored, and the database is still closed and released.
        	accountdatabase.dropTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
        }catch(Exception exception1) {
        }
        finally {
        	accountdatabase.close();
            accountdatabase.release();
        }
        // The released instance is not reused, and a new AccountDatabase is opened for the
        // rebuild.
        accountdatabase = null;
        try {
        	accountdatabase = new AccountDatabase(owner.context.getApplicationContext());
            owner.context.getApplicationContext();
            try {
                // A create failure is only printed.
                accountdatabase.execSql("create table DB_EAS_SETTINGS" + HashUtil.keyHash() + "(COLLECTION TEXT, DIRECT_PUSH INTEGER(1), PERIODIC_SYNC INTEGER(1), EMAIL_FILTERS INTEGER(1), SAVE_SENT_MESSAGES INTEGER(1),CONTACT_FILTERS INTEGER(1), MAIL_ALERT_VIBRATE INTEGER(1), MAIL_ALERT_TONE TEXT, EMAIL_ALERT_FILTERS TEXT, REMINDERS INTEGER(1),EMAIL_THEME INTEGER(1), ENCRYPTION INTEGER(1), EMAIL TEXT )");
            } catch (Exception e) {
                e.printStackTrace();
            }
        	Context context1 = owner.context;
            String s = "DB_EAS_SETTINGS" + HashUtil.keyHash();
            // If insertRecord fails, the exception is swallowed, so the thread still reaches
            // finishActivity(9).
            accountdatabase.insertRecord(s, as1, as);
        }
        catch(Exception exception2) {
        }
        finally {
        	if(accountdatabase != null)
        		accountdatabase.close();
        }
        // This runs only after the write attempt, so the screen opened with request code 9 closes
        // once the settings are back in place or the attempt has failed.
        owner.finishActivity(9);
    }

    final SettingsExpList owner;
}
