/*
 * Loads the stored account's server settings from the account database on a background thread,
 * copies them into the compose screen's sync helper, then starts the corporate directory search.
 * The search button and the result handler's retry each start a fresh thread, so every search
 * reads the settings anew. Any exception, such as a missing column, is printed and the search is
 * not run, while the cursor and database are closed in every case.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.database.Cursor;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.util.HashUtil;

final class AccountLoaderThread extends Thread {

	final ContactCompose compose;
	
	AccountLoaderThread(final ContactCompose compose) {
        this.compose = compose;
    }

	public final void run() {
		Cursor c = null;
		AccountDatabase database = new AccountDatabase(compose.context);
		try {
			// The table name joins a fixed prefix with the value of HashUtil.keyHash().
			c = database
					.queryTable("DB_EAS_ACCOUNT" + HashUtil.keyHash());
			// On an empty table the reads below throw, the catch logs it and the search is
			// skipped.
			c.moveToFirst();
			compose.syncHelper.setServerName(c.getString(c.getColumnIndexOrThrow("SERVER_NAME")));
			compose.syncHelper.setSsl(c.getInt(c.getColumnIndexOrThrow("SSL")));
			compose.syncHelper.setUserName(c.getString(c.getColumnIndexOrThrow("USERNAME")));
			compose.syncHelper.setPassword(c.getString(c.getColumnIndexOrThrow("PASSWORD")));
			compose.syncHelper.setDomain(c.getString(c.getColumnIndexOrThrow("DOMAIN")));
			compose.syncHelper.setServerType(c.getString(c.getColumnIndexOrThrow("SERVER_TYPE")));
			compose.syncHelper.setIgnoreSsl(c.getInt(c.getColumnIndexOrThrow("IGNORE_SSL")));
			compose.syncHelper.setPin(c.getString(c.getColumnIndexOrThrow("PIN")));
			compose.syncHelper.setConfirmPin(c.getString(c.getColumnIndexOrThrow("CONFIRM_PIN")));
			compose.syncHelper.setAccountType(c.getShort(c.getColumnIndexOrThrow("ACCOUNT_TYPE")));
			c.close();
			// Runs only after every setter has succeeded, so the search sees the complete set of
			// settings.
			compose.searchCorporateDirectory();
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			if (c != null) {
				c.close();
			}
			database.close();
		}
	}

}
