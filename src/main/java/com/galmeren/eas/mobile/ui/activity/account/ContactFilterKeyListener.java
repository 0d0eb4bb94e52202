/*
 * Restores the stored contact filter choice when the back key reaches the contact filter dialog.
 * It reads CONTACT_FILTERS from the account's settings table into the owner's contactFilters and
 * checks that row of the list.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.KeyEvent;
import android.widget.ListView;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class ContactFilterKeyListener implements DialogInterface.OnKeyListener {
    ContactFilterKeyListener(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        // Opened for every key. The back path closes it in its finally block, and any other key
        // closes it just before the final return.
        AccountDatabase accountdatabase = new AccountDatabase(owner.context);
        // back key: restore the stored contact filter selection
        if(i == 4) {
            try {
                ListView listview = ((AlertDialog)dialoginterface).getListView();
                listview.getCheckedItemPositions();
                Context context = owner.context;
                Cursor cursor = accountdatabase.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
                try {
                    cursor.moveToFirst();
                    owner.contactFilters = cursor.getInt(cursor.getColumnIndexOrThrow("CONTACT_FILTERS"));
                } finally {
                    cursor.close();
                }
                // The stored number is used as the list position, so a stored 1 checks the second
                // row.
                listview.setItemChecked(owner.contactFilters, true);
            }
            catch(Exception exception) {
                exception.printStackTrace();
            }
            finally {
                accountdatabase.close();
            }
            // Returning false leaves the key unconsumed, so the dialog's usual back handling still
            // runs.
            return false;
        }
        accountdatabase.close();
        return false;
    }

    final SettingsExpList owner;
}
