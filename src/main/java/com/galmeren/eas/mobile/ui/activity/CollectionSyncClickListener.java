/*
 * Click handler for a prompt saying a collection was not synchronized. It reads the
 * comma-separated COLLECTION setting and adds the prompted collection in the fixed order EMAIL,
 * CONTACT, CALENDAR, TASKS. It then writes the result back and starts the matching grid sync. The
 * message text chooses both the collection added and the sync started, by exact string match. The
 * cursor and database are closed in finally, and the dialog is dismissed even when a step fails.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;
import android.database.Cursor;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class CollectionSyncClickListener implements DialogInterface.OnClickListener{
    final MenuGrid grid;
    /**
     * Must equal one of the four prompt texts exactly; any other text writes COLLECTION back
     * unchanged and starts no sync.
     */
    final String message;

    CollectionSyncClickListener(MenuGrid grid, String message) {
        this.grid = grid;
        this.message = message;
    }

    @Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        Cursor c1 = null;
        AccountDatabase accdb = new AccountDatabase(grid.context);
        try {
            // The read and the update below use the same table name, a fixed prefix plus
            // HashUtil.keyHash().
            c1 = accdb.getRecords("DB_EAS_SETTINGS" + HashUtil.keyHash());
            c1.moveToFirst();
            // Only the first row is read; a null value throws at length() below and ends in the
            // catch, with no update or sync.
            String sV = c1.getString(c1.getColumnIndexOrThrow("COLLECTION"));
            // split drops trailing empty strings, so a value of only commas gives length 0; an
            // empty string is also taken as an empty list.
            String[] sV1 = sV.length() == 0 ? new String[0] : sV.split(",");
            // Example: COLLECTION CONTACT,TASKS with the Email prompt gives EMAIL,CONTACT,TASKS.
            if(message.equals("Email collection was not synchronized. Do you wish to synchronize Email now?"))
            {
                // An empty setting becomes just the prompted collection.
                if(sV1.length==0)
                {
                    sV = "EMAIL";
                }
                else
                    if(sV1.length==1){
                        // A single value that is already EMAIL, or any other name, matches nothing
                        // and leaves sV as read.
                        if(sV1[0].equals("CONTACT")){
                            sV = "EMAIL,CONTACT";
                        }
                        else if(sV1[0].equals("CALENDAR")){
                            sV = "EMAIL,CALENDAR";
                        }
                        else if(sV1[0].equals("TASKS")){
                            sV = "EMAIL,TASKS";
                        }
                    }
                    else if(sV1.length==2){
                        // Only pairs in the fixed order match; CALENDAR,CONTACT, or a pair already
                        // holding EMAIL, is left unchanged.
                        if(sV1[0].equals("CONTACT")&&sV1[1].equals("CALENDAR")){
                            sV = "EMAIL,CONTACT,CALENDAR";
                        }
                        else if(sV1[0].equals("CONTACT")&&sV1[1].equals("TASKS")){
                            sV = "EMAIL,CONTACT,TASKS";
                        }
                        else if(sV1[0].equals("CALENDAR")&&sV1[1].equals("TASKS")){
                            sV = "EMAIL,CALENDAR,TASKS";
                        }
                    }
                    else
                        if(sV1.length==3){
                            // Any three values give all four names, whichever three they are; four
                            // or more values are left as read.
                            sV = "EMAIL,CONTACT,CALENDAR,TASKS";
                        }
            }
            else if(message.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?"))
            {
                // Same scheme with CONTACT inserted at its place in the order; for example
                // EMAIL,TASKS becomes EMAIL,CONTACT,TASKS.
                if(sV1.length==0)
                {
                    sV = "CONTACT";
                }
                else
                    if(sV1.length==1){
                        if(sV1[0].equals("EMAIL")){
                            sV = "EMAIL,CONTACT";
                        }
                        else if(sV1[0].equals("CALENDAR")){
                            sV = "CONTACT,CALENDAR";
                        }
                        else if(sV1[0].equals("TASKS")){
                            sV = "CONTACT,TASKS";
                        }
                    }
                    else if(sV1.length==2){
                        if(sV1[0].equals("EMAIL")&&sV1[1].equals("CALENDAR")){
                            sV = "EMAIL,CONTACT,CALENDAR";
                        }
                        else if(sV1[0].equals("EMAIL")&&sV1[1].equals("TASKS")){
                            sV = "EMAIL,CONTACT,TASKS";
                        }
                        else if(sV1[0].equals("CALENDAR")&&sV1[1].equals("TASKS")){
                            sV = "CONTACT,CALENDAR,TASKS";
                        }
                    }
                    else
                        if(sV1.length==3){
                            sV = "EMAIL,CONTACT,CALENDAR,TASKS";
                        }
            }
            else if(message.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?"))
            {
                // Same scheme for CALENDAR; for example CONTACT,TASKS becomes
                // CONTACT,CALENDAR,TASKS.
                if(sV1.length==0)
                {
                    sV = "CALENDAR";
                }
                else
                    if(sV1.length==1){
                        if(sV1[0].equals("EMAIL")){
                            sV = "EMAIL,CALENDAR";
                        }
                        else if(sV1[0].equals("CONTACT")){
                            sV = "CONTACT,CALENDAR";
                        }
                        else if(sV1[0].equals("TASKS")){
                            sV = "CALENDAR,TASKS";
                        }
                    }
                    else if(sV1.length==2){
                        if(sV1[0].equals("EMAIL")&&sV1[1].equals("CONTACT")){
                            sV = "EMAIL,CONTACT,CALENDAR";
                        }
                        else if(sV1[0].equals("EMAIL")&&sV1[1].equals("TASKS")){
                            sV = "EMAIL,CALENDAR,TASKS";
                        }
                        else if(sV1[0].equals("CONTACT")&&sV1[1].equals("TASKS")){
                            sV = "CONTACT,CALENDAR,TASKS";
                        }
                    }
                    else
                        if(sV1.length==3){
                            sV = "EMAIL,CONTACT,CALENDAR,TASKS";
                        }
            }
            else if(message.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?"))
            {
                // Same scheme for TASKS, which always goes last; for example EMAIL,CALENDAR
                // becomes EMAIL,CALENDAR,TASKS.
                if(sV1.length==0)
                {
                    sV = "TASKS";
                }
                else
                    if(sV1.length==1){
                        if(sV1[0].equals("EMAIL")){
                            sV = "EMAIL,TASKS";
                        }
                        else if(sV1[0].equals("CONTACT")){
                            sV = "CONTACT,TASKS";
                        }
                        else if(sV1[0].equals("CALENDAR")){
                            sV = "CALENDAR,TASKS";
                        }
                    }
                    else if(sV1.length==2){
                        if(sV1[0].equals("EMAIL")&&sV1[1].equals("CONTACT")){
                            sV = "EMAIL,CONTACT,TASKS";
                        }
                        else if(sV1[0].equals("EMAIL")&&sV1[1].equals("CALENDAR")){
                            sV = "EMAIL,CALENDAR,TASKS";
                        }
                        else if(sV1[0].equals("CONTACT")&&sV1[1].equals("CALENDAR")){
                            sV = "CONTACT,CALENDAR,TASKS";
                        }
                    }
                    else
                        if(sV1.length==3){
                            sV = "EMAIL,CONTACT,CALENDAR,TASKS";
                        }
            }
            String[] names = {"COLLECTION"};
            String[] values = {sV};
            // The record is written even when sV did not change, so an unmatched layout is stored
            // as it was read.
            accdb.updateRecord("DB_EAS_SETTINGS" + HashUtil.keyHash(), names, values);
            // The sync starts only after the update returns; a failed read or write skips it.
            if(message.equals("Email collection was not synchronized. Do you wish to synchronize Email now?"))
            {
                grid.startInboxSync();
            }
            else if(message.equals("Calendar collection was not synchronized. Do you wish to synchronize Calendar now?"))
            {
                grid.startCalendarSync();
            }
            else if(message.equals("Tasks collection was not synchronized. Do you wish to synchronize Tasks now?"))
            {
                grid.startTasksSync();
            }
            else if(message.equals("Contacts collection was not synchronized. Do you wish to synchronize Contacts now?"))
            {
                grid.startContactsSync();
            }
        } catch(Exception ex) {
            // Exceptions are only printed; the finally block still closes the cursor, if one was
            // opened, and the database.
            ex.printStackTrace();
        }
        finally {
            if (c1 != null) {
                c1.close();
            }
            accdb.close();
        }
        // Dismissal sits outside the try, so the dialog closes on success and on failure alike.
        dialog.dismiss();
    }
}
