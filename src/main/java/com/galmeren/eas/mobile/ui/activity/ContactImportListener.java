/*
 * Dialog button handler that turns on native contact storage for the current account. It sets
 * CONTACT_NATIVE to 1 in the account table and on the in-memory account, resets the stored
 * Contacts sync state, and then starts the contact store if a server is set. Any exception is
 * printed and the dialog is still dismissed.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mobile.ui.activity.contact.ContactList;
import com.galmeren.eas.sync2.AccountSession;
import com.galmeren.eas.util.HashUtil;

final class ContactImportListener implements DialogInterface.OnClickListener
{
	final MenuGrid grid;
	
	ContactImportListener(MenuGrid grid)
	{
		this.grid = grid;
	}
	
	public final void onClick(DialogInterface dialog, int id) {
		try {
			// This is cleared before any other step, so it stays false even if a later step
			// throws.
			ContactList.suppressSelection = false;
			AccountDatabase accountDb = new AccountDatabase(this.grid.application);
			String[] colFields = new String[1];
			String[] colValues = new String[1];
			colFields[0] = "CONTACT_NATIVE";
			colValues[0] = "1";
			accountDb.updateRecord("DB_EAS_ACCOUNT" + HashUtil.keyHash(), colFields, colValues);
			this.grid.account.setContactNative(1);
			accountDb.close();
			SyncKeyStore syncdb = new SyncKeyStore(this.grid.context);	
			syncdb.restoreSyncState(this.grid.context, "Contacts", this.grid.account.getId(), null);
			syncdb.close();
			dialog.dismiss();
			// This is skipped when the server is null, or when it equals "0" after trimming.
			if (AccountSession.getInstance().getServer() != null && !AccountSession.getInstance().getServer().trim().equals("0"))	
				this.grid.startContactStore();
		} catch (Exception err) {
			err.printStackTrace();
			dialog.dismiss();
		}
	}
}
