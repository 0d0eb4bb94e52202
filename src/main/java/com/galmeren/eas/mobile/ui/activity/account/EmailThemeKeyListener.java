/*
 * Puts the stored email theme back into the owner and into the dialog list when the back key is
 * pressed, reading EMAIL_THEME from the account's settings table. A failed read sets the owner's
 * themeMissing flag, which makes the finally block ask the owner to refresh the database.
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

/**
 * This one dismisses the dialog on the back key, from the finally block.
 */
final class EmailThemeKeyListener implements DialogInterface.OnKeyListener {
    EmailThemeKeyListener(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent) {
        AccountDatabase accountdatabase = new AccountDatabase(owner.context);
        // Starts null so the finally block closes a cursor only when the back path actually
        // queried one.
        Cursor cursor = null;
        try
        {
            // back key: restore the stored email theme selection
            if(i == 4)
            {
                ListView listview = ((AlertDialog)dialoginterface).getListView();
                listview.getCheckedItemPositions();
                Context context = owner.context;
                cursor = accountdatabase.queryTable("DB_EAS_SETTINGS" + HashUtil.keyHash());
                cursor.moveToFirst();
                owner.emailTheme = cursor.getInt(cursor.getColumnIndexOrThrow("EMAIL_THEME"));
                listview.setItemChecked(owner.emailTheme, true);
            }
        }
        catch(Exception exception)
        {
            owner.themeMissing = true;
            exception.printStackTrace();
        }
        finally
        {
            if(cursor != null)
                cursor.close();
            accountdatabase.close();
            // themeMissing is owner state and is not cleared here, so once it is set it triggers
            // refreshDatabase on every later key event too.
            if(owner.themeMissing)
                owner.refreshDatabase();
            if(i == 4 && dialoginterface != null)
                dialoginterface.dismiss();
        }
        return false;
    }

    final SettingsExpList owner;
}
