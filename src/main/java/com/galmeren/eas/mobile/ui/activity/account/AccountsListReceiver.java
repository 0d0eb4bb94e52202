/*
 * On any broadcast it is registered for, this closes the account list, clears
 * ScheduleManager.monthSet and turns a menu counter of 3 back to 1.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class AccountsListReceiver extends BroadcastReceiver {
	final AccountsList accountsList;

	AccountsListReceiver(AccountsList list) {
		this.accountsList = list;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {

		accountsList.finish();
		ScheduleManager.monthSet=false;
		if(EASSync.iMenuCounter==3){EASSync.iMenuCounter=1;}

	}
}
