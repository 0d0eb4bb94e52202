/*
 * Turns native contact handling off for the current account. If the contact preference type is not
 * already 0, it sets it to 0 in the shared account object and writes CONTACT_NATIVE as "0" to the
 * account table. It then dismisses the dialog either way.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Context;
import android.content.DialogInterface;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class ContactNativeDisableListener implements android.content.DialogInterface.OnClickListener {
    ContactNativeDisableListener(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    	new StringBuilder("getContactPref_Type ").append(SettingsExpList.account.getContactPrefType());
        // When the type is already 0, the database is not touched.
        if(SettingsExpList.account.getContactPrefType() != 0)
        {
        	SettingsExpList.account.setContactPrefType(0);
            // This database is opened with the activity itself as context rather than with
            // owner.context.
            AccountDatabase accountdatabase = new AccountDatabase(owner);
            String as[] = new String[1];
            String as1[] = new String[1];
            as[0] = "CONTACT_NATIVE";
            as1[0] = "0";
            Context context = owner.context;
            String s = "DB_EAS_ACCOUNT" + HashUtil.keyHash();
            accountdatabase.updateRecord(s, as, as1);
            accountdatabase.close();
        }
        dialoginterface.dismiss();
    }

    final SettingsExpList owner;
}
