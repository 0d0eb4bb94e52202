/*
 * Background thread that rewrites the ACCOUNTS shared preferences when they are not empty but have
 * no "0" key. It clears them and stores each non-null value, cast to String, under the keys 0, 1,
 * 2 and so on, in iteration order.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

final class AccountSettingsMigrationThread extends Thread {
	final AccountSettings settings;

	AccountSettingsMigrationThread(AccountSettings accountSettings) {
		this.settings = accountSettings;
	}

	public final void run() {
                int i;
		SharedPreferences sharedPreferences = this.settings.context
				.getSharedPreferences("ACCOUNTS", Context.MODE_PRIVATE);
		Map<String, ?> sharedPrefs = sharedPreferences.getAll();
		i = 0;
		// renumber the stored accounts with consecutive keys starting at "0"
		if ((sharedPrefs.size() > 0) && (sharedPrefs.get("0") == null)) {
			Iterator<?> entryIterator = sharedPrefs.entrySet()
					.iterator();
			// The editor's clear and puts only take effect at commit, so iterating the map
			// returned by getAll is not disturbed by them.
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.clear();
			// next() runs before the first hasNext() check, which the non-empty size check allows.
			// A value that is not a String throws in the cast and is skipped without using up a
			// number: values under keys 3 and 7 become keys 0 and 1.
			do
				try {
					Map.Entry entry = (Map.Entry) entryIterator.next();
					if (entry.getValue() != null) {
						edit.putString(String.valueOf(i),
								(String) entry.getValue());
						i++;
					}
				} catch (Exception entryEx) {
				}
			while (entryIterator.hasNext());
			edit.commit();
		}
	}
}
