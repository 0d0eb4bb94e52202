package com.galmeren.eas.mobile.service;

import android.content.Context;
import android.database.Cursor;

import com.galmeren.eas.database.RecordDatabase;

import java.util.Vector;

/**
 * Pings every account of the accounts list, one after the other, on its own thread.
 */
final class AccountSyncThread extends Thread {
	final PingService service;

	AccountSyncThread(PingService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		Vector accounts = listAccounts(service);
		for (int i = 0; i < accounts.size(); i++) {
			try {
				service.pingAccount((String) accounts.elementAt(i));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The EMAIL of every row of the accounts list, except the IMAP/POP entries whose key holds
	 * the unit separator (0x1F).
	 */
	static Vector listAccounts(Context context) {
		Vector accounts = new Vector();
		RecordDatabase db = new RecordDatabase(context);
		try {
			Cursor cursor = db.queryRecords("DB_EAS_ACCOUNTSLIST", new String[] { "EMAIL" });
			if (cursor.moveToFirst()) {
				do {
					String email = cursor.getString(cursor.getColumnIndex("EMAIL"));
					if (email != null && email.indexOf(31) < 0)
						accounts.addElement(email);
				} while (cursor.moveToNext());
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			db.close();
		}
		return accounts;
	}
}
