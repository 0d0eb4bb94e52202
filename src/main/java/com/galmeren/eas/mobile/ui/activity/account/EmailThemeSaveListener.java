/*
 * Stores the owner's emailTheme in the EMAIL_THEME column of the account's settings table when its
 * dialog button is clicked.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Context;
import android.content.DialogInterface;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class EmailThemeSaveListener implements android.content.DialogInterface.OnClickListener {
    EmailThemeSaveListener(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    	AccountDatabase accountdatabase = new AccountDatabase(owner.context);
        try {
            // as carries the value and as1 the column name. For emailTheme 0, updateRecord gets
            // EMAIL_THEME and "0".
            String as[] = new String[1];
            String as1[] = new String[1];
            as1[0] = "EMAIL_THEME";
            as[0] = String.valueOf(owner.emailTheme);
            Context context = owner.context;
            String s = "DB_EAS_SETTINGS" + HashUtil.keyHash();
            accountdatabase.updateRecord(s, as1, as);
        } catch(Exception exception) {
        	// On failure themeMissing is set before the early return. The finally block still closes
        	// the database and refreshes it when themeMissing is set.
        	owner.themeMissing = true;
            exception.printStackTrace();
            return;
        }finally {
        	accountdatabase.close();
            // This check also runs after a successful write, so a themeMissing flag already set
            // elsewhere still triggers refreshDatabase.
            if(owner.themeMissing)
            	owner.refreshDatabase();
        }
    }

    final SettingsExpList owner;
}
