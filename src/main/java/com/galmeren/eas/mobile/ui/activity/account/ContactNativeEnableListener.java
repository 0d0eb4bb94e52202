/*
 * Handles the dialog choice that turns native contact handling on for the current account. The
 * shared account object and the account table are updated first, then the sync key store. Contact
 * storing starts last, after the dialog is gone. Any exception along the way is printed, and the
 * click returns normally.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Context;
import android.content.DialogInterface;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.sync2.AccountSession;
import com.galmeren.eas.mobile.ui.activity.contact.ContactList;

final class ContactNativeEnableListener implements android.content.DialogInterface.OnClickListener {
    ContactNativeEnableListener(SettingsExpList settingsexplist1) {
        owner = settingsexplist1;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
    	new StringBuilder("getContactPref_Type ").append(SettingsExpList.account.getContactPrefType());
        try {
            // Only a change to type 1 clears the loaded contacts, writes CONTACT_NATIVE and restores
            // the Contacts sync state. Otherwise the dialog is just dismissed.
            if(SettingsExpList.account.getContactPrefType() != 1)
            {
            	// Clearing the cached list means any later reader of ContactList.contacts sees
            	// null until the contacts are loaded again.
            	ContactList.contacts = null;
            	SettingsExpList.account.setContactPrefType(1);
                AccountDatabase accountdatabase = new AccountDatabase(owner);
                String as[] = new String[1];
                String as1[] = new String[1];
                as[0] = "CONTACT_NATIVE";
                as1[0] = "1";
                Context context = owner.context;
                String s = "DB_EAS_ACCOUNT" + HashUtil.keyHash();
                accountdatabase.updateRecord(s, as, as1);
                accountdatabase.close();
                SyncKeyStore synckeystore = new SyncKeyStore(owner.context);
                // Restores the state of the Contacts collection for this account name, passing
                // null as the last argument.
                synckeystore.restoreSyncState(owner.context, "Contacts", SettingsExpList.account.getAccountName(), null);
                synckeystore.close();
                // Dismissing first means the dialog is already closed while storeContacts runs.
                dialoginterface.dismiss();
                // storeContacts runs only when a server is set and, after trimming, is not "0".
                if(AccountSession.getInstance().getServer() != null && !AccountSession.getInstance().getServer().trim().equals("0"))
                    owner.storeContacts();
            } else
            {
                dialoginterface.dismiss();
            }
        }
        catch(Exception exception) {
            exception.printStackTrace();
        }
    }

    final SettingsExpList owner;
}
