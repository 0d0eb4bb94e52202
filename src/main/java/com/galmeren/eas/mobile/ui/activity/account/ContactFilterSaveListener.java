/*
 * Writes the owner's current contactFilters value to the CONTACT_FILTERS column of the account's
 * settings table when its dialog button is clicked.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Context;
import android.content.DialogInterface;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class ContactFilterSaveListener implements android.content.DialogInterface.OnClickListener {
    ContactFilterSaveListener(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        AccountDatabase accountdatabase = new AccountDatabase(owner.context);
        try {
            // as holds the value and as1 the column name, and updateRecord takes the names before
            // the values. For contactFilters 1 the pair is CONTACT_FILTERS and "1".
            String as[] = new String[1];
            String as1[] = new String[1];
            as1[0] = "CONTACT_FILTERS";
            as[0] = String.valueOf(owner.contactFilters);
            Context context = owner.context;
            String s = "DB_EAS_SETTINGS" + HashUtil.keyHash();
            accountdatabase.updateRecord(s, as1, as);
        }
        catch(Exception exception) {
            // A failure is only printed, and the finally block still closes the database.
            exception.printStackTrace();
            return;
        }
        finally {
            accountdatabase.close();
        }
    }

    final SettingsExpList owner;
}
