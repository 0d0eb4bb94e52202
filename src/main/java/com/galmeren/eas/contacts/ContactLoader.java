/*
 * Loads every contact row of one account from a per-account table into the shared static contacts
 * array, one ContactRecord per row. When encryption is enabled, most fields pass through
 * ScheduleManager.decrypt, which depends on the cipher that initCipher sets up before the read and
 * clearCipher drops in the finally block. readString turns any unreadable or null column into an
 * empty string, so one bad column leaves that field empty while the rest of the row still loads.
 * Any other failure restores the array that was there before the call.
 */
package com.galmeren.eas.contacts;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

/**
 * The {@code ContactLoader} class loads the contacts from database and
 * retains them in memory.
 */
public final class ContactLoader {
    /** {@code contacts} all the eas contacts will be stored in this array **/
    public static ContactRecord[] contacts = null;

    /**
     * The method used to read content of the given column; returns an empty
     * string when the column cannot be read
     * 
     * @param cs
     *            the cursor instance to be queried
     * @param columnName
     *            the column to be queried
     * @return the string content from the column
     */
    private static String readString(Cursor cs, String columnName) {
        // Stays empty when the cursor is null, so callers always get a non-null string.
        String out = "";
        if (cs != null) {
            try {
                // A column missing from the cursor gives index -1 and getString throws; a stored
                // null makes trim throw a NullPointerException. Both cases fall to the catches
                // below and yield "".
                out = cs.getString(cs.getColumnIndex(columnName)).trim();
            } catch (NullPointerException e) {
                out = "";
                e.printStackTrace();
            } catch (Exception e) {
                out = "";

                e.printStackTrace();
            }
        }
        return out;
    }

    /**
     * The method used to load all the contacts from database and stores in
     * {@code contacts} field
     * 
     * @param context
     *            the context of the calling activity
     * @param email
     *            the account email to which these contacts belong to
     */
    public static void loadContacts(Context context, String email) {
        MailDatabase2 mdb = new MailDatabase2(context);
        // Write index into contacts, advanced once per row. The array is sized from getCount, so
        // it matches the number of rows the loop visits.
        int i = 0;
        Cursor cs = null;
        // Kept so the catch block can restore the last good array if this load fails.
        ContactRecord[] previous = contacts;

        try {
            // Must run before any decrypt call in the loop; the finally block undoes it on every
            // exit path.
            ScheduleManager.initCipher();

            // Each account has its own table, named by this prefix followed by the hash of its
            // email.
            cs = mdb.queryContactReferences("DB_EAS_CONTACT_REFERENCE" + HashUtil.hashOf(email));
            // The field is replaced before any row is read, so until the loop ends some slots are
            // still null. A table with zero rows leaves an empty array, not null, because
            // moveToFirst then returns false.
            contacts = new ContactRecord[cs.getCount()];
            if (cs.moveToFirst()) {
                do {
                    contacts[i] = new ContactRecord();

                    // In this branch _id, SERVERID and the three name columns are read as stored;
                    // every other text field is decrypted.
                    if (ScheduleManager.encryptionEnabled) {
                        contacts[i].setId(readString(cs, "_id"));
                        contacts[i].setServerId(readString(cs, "SERVERID"));

                        contacts[i].setFirstName(readString(cs, "FNAME"));
                        contacts[i].setMiddleName(readString(cs, "MNAME"));
                        contacts[i].setLastName(readString(cs, "LNAME"));
                        contacts[i].setJobTitle(ScheduleManager.decrypt(readString(cs, "JOBTITLE")));
                        contacts[i].setOfficeLocation(ScheduleManager.decrypt(readString(cs, "OFFICELOCATION")));
                        contacts[i].setCompanyName(ScheduleManager.decrypt(readString(cs, "COMPANYNAME")));

                        // Phone slots are 1 fax, 2 home, 3 mobile, 4 other, 5 work, and the
                        // unencrypted branch uses the same numbering.
                        contacts[i].setPhone(1, ScheduleManager.decrypt(readString(cs, "FAX")));
                        contacts[i].setPhone(2, ScheduleManager.decrypt(readString(cs, "HOME")));
                        contacts[i].setPhone(3, ScheduleManager.decrypt(readString(cs, "MOBILE")));
                        contacts[i].setPhone(4, ScheduleManager.decrypt(readString(cs, "OTHER")));
                        contacts[i].setPhone(5, ScheduleManager.decrypt(readString(cs, "WORK")));
                        contacts[i].setEmail1(ScheduleManager.decrypt(readString(cs, "EMAIL1")));
                        contacts[i].setEmail2(ScheduleManager.decrypt(readString(cs, "EMAIL2")));
                        contacts[i].setEmail3(ScheduleManager.decrypt(readString(cs, "EMAIL3")));
                        contacts[i].setImAddress(ScheduleManager.decrypt(readString(cs, "IM_ADDRESS")));

                        // A failure while reading, decrypting or setting the web page is swallowed
                        // here, so the row keeps loading with its web page left unset.
                        try {
                            contacts[i].setWebPage(ScheduleManager.decrypt(readString(cs, "WEBPAGE")));
                        } catch (Exception e) {
                        }

                        // Address slots are 1 home, 2 work, 3 other, each given street, city,
                        // state, country and postal code in that order.
                        contacts[i].setAddress(1,
                                ScheduleManager.decrypt(readString(cs, "HOMEADD_STREET")),
                                ScheduleManager.decrypt(readString(cs, "HOMEADD_CITY")),
                                ScheduleManager.decrypt(readString(cs, "HOMEADD_STATE")),
                                ScheduleManager.decrypt(readString(cs, "HOMEADD_COUNTRY")),
                                ScheduleManager.decrypt(readString(cs, "HOMEADD_POSTALCODE")));

                        contacts[i].setAddress(2,
                                ScheduleManager.decrypt(readString(cs, "WORKADD_STREET")),
                                ScheduleManager.decrypt(readString(cs, "WORKADD_CITY")),
                                ScheduleManager.decrypt(readString(cs, "WORKADD_STATE")),
                                ScheduleManager.decrypt(readString(cs, "WORKADD_COUNTRY")),
                                ScheduleManager.decrypt(readString(cs, "WORKADD_POSTALCODE")));

                        contacts[i].setAddress(3,
                                ScheduleManager.decrypt(readString(cs, "OTHERADD_STREET")),
                                ScheduleManager.decrypt(readString(cs, "OTHERADD_CITY")),
                                ScheduleManager.decrypt(readString(cs, "OTHERADD_STATE")),
                                ScheduleManager.decrypt(readString(cs, "OTHERADD_COUNTRY")),
                                ScheduleManager.decrypt(readString(cs, "OTHERADD_POSTALCODE")));

                        contacts[i].setNotes(ScheduleManager.decrypt(readString(cs, "NOTES")));

                        // STATUS is read as an int directly, not through readString. Any error
                        // from this read is not absorbed here, so it reaches the outer catch and
                        // the previous array is restored.
                        contacts[i].setStatus(cs.getInt(cs.getColumnIndex("STATUS")));
                    } else {
                        // Same columns and slots as the encrypted branch, all taken as stored with
                        // no decryption.
                        contacts[i].setId(readString(cs, "_id"));
                        contacts[i].setServerId(readString(cs, "SERVERID"));

                        contacts[i].setFirstName(readString(cs, "FNAME"));
                        contacts[i].setMiddleName(readString(cs, "MNAME"));
                        contacts[i].setLastName(readString(cs, "LNAME"));
                        contacts[i].setJobTitle(readString(cs, "JOBTITLE"));
                        contacts[i].setOfficeLocation(readString(cs, "OFFICELOCATION"));
                        contacts[i].setCompanyName(readString(cs, "COMPANYNAME"));

                        contacts[i].setPhone(1, readString(cs, "FAX"));
                        contacts[i].setPhone(2, readString(cs, "HOME"));
                        contacts[i].setPhone(3, readString(cs, "MOBILE"));
                        contacts[i].setPhone(4, readString(cs, "OTHER"));
                        contacts[i].setPhone(5, readString(cs, "WORK"));
                        contacts[i].setEmail1(readString(cs, "EMAIL1"));
                        contacts[i].setEmail2(readString(cs, "EMAIL2"));
                        contacts[i].setEmail3(readString(cs, "EMAIL3"));
                        contacts[i].setImAddress(readString(cs, "IM_ADDRESS"));

                        try {
                            contacts[i].setWebPage(readString(cs, "WEBPAGE"));
                        } catch (Exception e) {
                        }

                        contacts[i].setAddress(1, readString(cs, "HOMEADD_STREET"),
                                readString(cs, "HOMEADD_CITY"), readString(cs, "HOMEADD_STATE"),
                                readString(cs, "HOMEADD_COUNTRY"), readString(cs, "HOMEADD_POSTALCODE"));

                        contacts[i].setAddress(2, readString(cs, "WORKADD_STREET"),
                                readString(cs, "WORKADD_CITY"), readString(cs, "WORKADD_STATE"),
                                readString(cs, "WORKADD_COUNTRY"), readString(cs, "WORKADD_POSTALCODE"));

                        contacts[i].setAddress(3, readString(cs, "OTHERADD_STREET"),
                                readString(cs, "OTHERADD_CITY"), readString(cs, "OTHERADD_STATE"),
                                readString(cs, "OTHERADD_COUNTRY"), readString(cs, "OTHERADD_POSTALCODE"));

                        contacts[i].setNotes(readString(cs, "NOTES"));

                        contacts[i].setStatus(cs.getInt(cs.getColumnIndex("STATUS")));
                    }
                    // Advanced only after the record is fully filled, so slot i is complete before
                    // the cursor moves to the next row.
                    i++;
                } while (cs.moveToNext());
            }
        } catch (Exception e) {
            // Any error ends the load and puts the previous array back, so no partly filled array
            // is left behind. The finally block still releases the cursor, the database and the cipher.
            e.printStackTrace();
            contacts = previous;
            return;
        } finally {
            // The cursor stays null if the query itself threw, so it is closed only when it was
            // opened.
            if (cs != null) {
                cs.close();
            }

            // Runs after a normal finish and after the early return in the catch block alike.
            mdb.close();

            // Pairs with initCipher at the start of the load, so the cipher is cleared whether the
            // load succeeded or failed.
            ScheduleManager.clearCipher();
        }
    }
}
