/*
 * Key listener for the provider list that acts when the D-pad center key is released. It maps
 * ProviderList.selectedIndex, which ProviderSelectedListener keeps up to date, to an account type
 * using the same table as ProviderClickListener. It then calls startNewAccountSetup for code 18,
 * or otherwise opens AccountSettings for request code 7.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.galmeren.eas.mobile.ui.activity.account.AccountSettings;

final class ProviderKeyListener implements View.OnKeyListener {
	final ProviderList list;

	ProviderKeyListener(ProviderList providerList) {
		super();
		this.list = providerList;
	}

	@Override
	public final boolean onKey(View view, int keyCode, KeyEvent event) {

		// 23 is the D-pad center key
		if (23 == keyCode && event.getAction() == KeyEvent.ACTION_UP) {

			// An index outside 0–6 keeps the previous selectedProvider, and that value then
			// decides the branch below.
			switch (list.selectedIndex) {
			case 0:

				ProviderList.selectedProvider = (short) 13;
				break;

			case 1:
				ProviderList.selectedProvider = (short) 17;
				break;

			case 2:

				ProviderList.selectedProvider = 18;
				break;

			case 3:
				ProviderList.selectedProvider = 18;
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

			// Provider 18 goes to ProviderList.startNewAccountSetup instead of account settings.
			if (ProviderList.selectedProvider == 18) {

				ProviderList.startNewAccountSetup(this.list);

			} else if (list.selectedIndex != 2) {

				Intent intent = new Intent(list.getApplicationContext(),
						AccountSettings.class);
				list.providerArgs.putShort("Account Type",
						ProviderList.selectedProvider);

				intent.putExtras(list.providerArgs);
				list.startActivityForResult(intent, 7);
			}

		}

		// It returns false even when it acted, so the key event still reaches the view's other
		// handlers.
		return false;
	}

}
