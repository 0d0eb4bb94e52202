/*
 * Maps a tapped row's id, which ProviderAdapter sets to its position, to an account-type code in
 * ProviderList.selectedProvider. Code 18 calls startNewAccountSetup. Any other code opens
 * AccountSettings for request code 7 with the code stored under "Account Type".
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.Intent;
import android.view.View;

import com.galmeren.eas.mobile.ui.activity.account.AccountSettings;

final class ProviderClickListener implements View.OnClickListener {

	final ProviderAdapter adapter;

	ProviderClickListener(ProviderAdapter providerAdapter) {
		adapter = providerAdapter;
	}

	@Override
	public final void onClick(View v) {

		// Positions 2, 3 and 6 all map to 18; any id outside 0–6 keeps the previous selection.
		switch (v.getId()) {

		case 0:

			ProviderList.selectedProvider = (short) 13;
			break;

		case 1:

			ProviderList.selectedProvider = (short) 17;
			break;

		case 2:
			ProviderList.selectedProvider = (short) 18;
			break;

		case 3:
			ProviderList.selectedProvider = (short) 18;
			break;

		case 4:

			ProviderList.selectedProvider = (short) 14;
			break;

		case 5:

			ProviderList.selectedProvider = (short) 16;
			break;

		case 6:

			ProviderList.selectedProvider = (short) 18;

			break;

		}

		// Provider 18 goes to ProviderList.startNewAccountSetup. Every other provider opens account
		// settings.
		if (ProviderList.selectedProvider == 18) {

			ProviderList.startNewAccountSetup(adapter.list);
		}

		else {

			Intent intent = new Intent(adapter.activity,
					AccountSettings.class);
			// providerArgs is the list's shared bundle, so this key replaces any earlier value,
			// and every extra in the bundle goes with the intent.
			adapter.list.providerArgs.putShort("Account Type",
					ProviderList.selectedProvider);

			intent.putExtras(adapter.list.providerArgs);
			adapter.activity.startActivityForResult(intent, 7);
		}
	}
}
