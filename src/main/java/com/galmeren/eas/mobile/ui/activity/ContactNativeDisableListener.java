/*
 * Dialog button handler that turns off native contact storage. CONTACT_NATIVE becomes 0 on the
 * in-memory account first, then in the account table whose name ends with HashUtil.keyHash().
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.DialogInterface;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class ContactNativeDisableListener implements DialogInterface.OnClickListener 
{
	final MenuGrid grid;
	
	ContactNativeDisableListener(MenuGrid grid)
	{
		this.grid = grid;
	}

	public final void onClick(DialogInterface dialog, int id) {
		// The account object changes before the database write, so it shows 0 even if the write
		// fails.
		this.grid.account.setContactNative(0);
		AccountDatabase accountDb = new AccountDatabase(this.grid.application);
		String[] colFields = new String[1];
		String[] colValues = new String[1];
		colFields[0] = "CONTACT_NATIVE";
		colValues[0] = "0";
		accountDb.updateRecord("DB_EAS_ACCOUNT" + HashUtil.keyHash(), colFields, colValues);
		accountDb.close();
		dialog.dismiss();
	}
}
