/*
 * Handles the Yes choice on a prompt that asks to synchronize a collection that was left out of
 * sync. The prompt text itself, held in collection, selects which collection to add. The listener
 * reads the comma-separated COLLECTION setting, rebuilds it with that collection included, writes
 * it back and then starts the matching sync on the controller. Database failures are printed and
 * swallowed, and the dialog is dismissed in every case.
 */
package com.galmeren.eas.sync2;

import android.content.DialogInterface;
import android.database.Cursor;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class CollectionChoiceListener implements android.content.DialogInterface.OnClickListener {
    final SyncController controller;
    /**
     * Holds the full prompt text, not a collection code; it is compared against four fixed prompt
     * strings below, so a prompt whose text differs from all four changes nothing and starts no
     * sync.
     */
    final String collection;

    CollectionChoiceListener(SyncController sc, String s) {
        controller = sc;
        collection = s;
    }

    public final void onClick(DialogInterface dialog, int which) {
        // Opened before the try so the finally block can close it whatever happens inside.
        AccountDatabase db = new AccountDatabase(controller.appContext);
        try {
            // The table name is the settings table name with HashUtil.keyHash() appended; the
            // update below builds the same name.
            Cursor c = db.queryTable("DB_EAS_SETTINGS"+HashUtil.keyHash());
            String collections = "";
            try {
                // The result of moveToFirst is not checked: with no row, getString throws, the
                // outer catch prints the error, nothing is written and no sync starts, though the
                // dialog is still dismissed.
                c.moveToFirst();
                collections = c.getString(c.getColumnIndexOrThrow("COLLECTION"));
            } finally {
                c.close();
            }
            String[] cols;
            String[]  vals;
            // Rebuilt lists always use the order EMAIL, CONTACT, CALENDAR, TASKS, and each branch
            // expects the stored list in that same order. Any other order, or a list already
            // holding the asked collection, matches no branch and is written back unchanged. An
            // empty stored value is taken as no entries, so it reaches the zero-entry branch.
            String syncCols[] = collections.length() == 0 ? new String[0] : collections.split(",");
            // Worked example for the email prompt: a stored "CALENDAR,TASKS" splits into two
            // entries and becomes "EMAIL,CALENDAR,TASKS", while a single "EMAIL" matches no
            // one-entry branch and stays as it is.
            if (collection.equals("Email collection was not synchronized. Do you wish to synchronize Email now?")) {
                if (syncCols.length == 0) {
                    collections = "EMAIL";
                } else if (syncCols.length == 1) {
                    if (syncCols[0].equals("CONTACT")) {
                        collections = "EMAIL,CONTACT";
                    } else if (syncCols[0].equals("CALENDAR")) {
                        collections = "EMAIL,CALENDAR";
                    } else if (syncCols[0].equals("TASKS")) {
                        collections = "EMAIL,TASKS";
                    }
                } else if (syncCols.length == 2) {
                    if (syncCols[0].equals("CONTACT") && syncCols[1].equals("CALENDAR")) {
                        collections = "EMAIL,CONTACT,CALENDAR";
                    } else if (syncCols[0].equals("CONTACT") && syncCols[1].equals("TASKS")) {
                        collections = "EMAIL,CONTACT,TASKS";
                    } else if (syncCols[0].equals("CALENDAR") && syncCols[1].equals("TASKS")) {
                        collections = "EMAIL,CALENDAR,TASKS";
                    }
                } else if (syncCols.length == 3) {
                    // Three entries always become all four collections; the entries themselves are
                    // not checked here.
                    collections = "EMAIL,CONTACT,CALENDAR,TASKS";
                }
            } else if (collection.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?")) {
                if (syncCols.length == 0) {
                    collections = "CONTACT";
                } else if (syncCols.length == 1) {
                    if (syncCols[0].equals("EMAIL")) {
                        collections = "EMAIL,CONTACT";
                    } else if (syncCols[0].equals("CALENDAR")) {
                        collections = "CONTACT,CALENDAR";
                    } else if (syncCols[0].equals("TASKS")) {
                        collections = "CONTACT,TASKS";
                    }
                } else if (syncCols.length == 2) {
                    if (syncCols[0].equals("EMAIL") && syncCols[1].equals("CALENDAR")) {
                        collections = "EMAIL,CONTACT,CALENDAR";
                    } else if (syncCols[0].equals("EMAIL") && syncCols[1].equals("TASKS")) {
                        collections = "EMAIL,CONTACT,TASKS";
                    } else if (syncCols[0].equals("CALENDAR") && syncCols[1].equals("TASKS")) {
                        collections = "CONTACT,CALENDAR,TASKS";
                    } 
                } else if (syncCols.length == 3) {
                    collections = "EMAIL,CONTACT,CALENDAR,TASKS";
                }
            } else if (collection.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?")) {
                // Example: a stored "CONTACT,TASKS" becomes "CONTACT,CALENDAR,TASKS", with
                // CALENDAR placed between the two to keep the fixed order.
                if (syncCols.length == 0) {
                    collections = "CALENDAR";
                } else if (syncCols.length == 1) {
                    if (syncCols[0].equals("EMAIL")) {
                        collections = "EMAIL,CALENDAR";
                    } else if (syncCols[0].equals("CONTACT")) {
                        collections = "CONTACT,CALENDAR";
                    } else if (syncCols[0].equals("TASKS")) {
                        collections = "CALENDAR,TASKS";
                    }
                } else if (syncCols.length == 2) {
                    if (syncCols[0].equals("EMAIL") && syncCols[1].equals("CONTACT")) {
                        collections = "EMAIL,CONTACT,CALENDAR";
                    } else if (syncCols[0].equals("EMAIL") && syncCols[1].equals("TASKS")) {
                        collections = "EMAIL,CALENDAR,TASKS";
                    } else if (syncCols[0].equals("CONTACT") && syncCols[1].equals("TASKS")) {
                        collections = "CONTACT,CALENDAR,TASKS";
                    } 
                } else if (syncCols.length == 3) {
                    collections = "EMAIL,CONTACT,CALENDAR,TASKS";
                }
            } else if (collection.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?")) {
                if (syncCols.length == 0) {
                    collections = "TASKS";
                } else if (syncCols.length == 1) {
                    if (syncCols[0].equals("EMAIL")) {
                        collections = "EMAIL,TASKS";
                    } else if (syncCols[0].equals("CONTACT")) {
                        collections = "CONTACT,TASKS";
                    } else if (syncCols[0].equals("CALENDAR")) {
                        collections = "CALENDAR,TASKS";
                    }
                } else if (syncCols.length == 2) {
                    if (syncCols[0].equals("EMAIL") && syncCols[1].equals("CONTACT")) {
                        collections = "EMAIL,CONTACT,TASKS";
                    } else if (syncCols[0].equals("EMAIL") && syncCols[1].equals("CALENDAR")) {
                        collections = "EMAIL,CALENDAR,TASKS";
                    } else if (syncCols[0].equals("CONTACT") && syncCols[1].equals("CALENDAR")) {
                        collections = "CONTACT,CALENDAR,TASKS";
                    } 
                } else if (syncCols.length == 3) {
                    collections = "EMAIL,CONTACT,CALENDAR,TASKS";
                }
            }
            // The value is written back even when no branch changed it.
            cols = new String[]{"COLLECTION"}; 
            vals = new String[]{ collections};
            // The update runs before any sync is started; if it throws, the catch skips the sync
            // start.
            db.updateRecord("DB_EAS_SETTINGS"+HashUtil.keyHash(), cols, vals);
            // The same four prompt strings as above, each mapped to the controller's start method
            // for its collection; an unmatched prompt starts nothing.
            if (collection.equals("Email collection was not synchronized. Do you wish to synchronize Email now?")) {
                controller.startInboxSync();
            } else if (collection.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?")) {
                controller.startCalendarSync();
            } else if (collection.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?")) {
                controller.startTasksSync();
            } else if (collection.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?")) {
                controller.startContactsSync();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally { 
            // The database is closed here on success and on failure alike, before the dialog is
            // dismissed.
            db.close();
        }
        // This call sits outside the try, so the dialog is dismissed even after a caught failure.
        dialog.dismiss();
    }
}
