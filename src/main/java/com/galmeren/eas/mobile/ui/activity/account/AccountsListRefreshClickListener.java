/*
 * A click opens the add-account screen through the activity's openAddAccount method, and the view
 * argument is ignored.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;

final class AccountsListRefreshClickListener implements View.OnClickListener {
	final AccountsList accountsList;

	AccountsListRefreshClickListener(AccountsList list) {
		this.accountsList = list;
	}

	@Override
	public final void onClick(View view) {
		accountsList.openAddAccount();
		return;
	}
}
