/*
 * Handles a tap on an account row by making that account the current one, clearing cached
 * per-account data and opening the menu grid screen.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.galmeren.eas.calendar.CalendarCache;
import com.galmeren.eas.contacts.ContactLoader;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.MenuGrid;
import com.galmeren.eas.util.HashUtil;

final class AccountItemClickListener implements AdapterView.OnItemClickListener {
	final AccountsList accountsList;

	AccountItemClickListener(AccountsList list) {
		this.accountsList = list;
	}

	@Override
	public final void onItemClick(AdapterView adapterView, View view, int position,
			long id) {
		// The clicked row's tag holds the account key
		LinearLayout lSelected = (LinearLayout) accountsList.findViewById((int) id);
		// The static HashUtil.key now names the current account. The id argument must be the row's
		// view id, as LinearLayoutListAdapter.getItemId gives it, or the lookup above finds
		// nothing.
		HashUtil.key = lSelected.getTag().toString();
		EASSync.iMenuCounter=EASSync.iMenuCounter+2;
		// The counter steps by two and skips 3: from 1 it goes to 3 and then 4, and from 0 it goes
		// to 2.
		if(EASSync.iMenuCounter==3){EASSync.iMenuCounter=EASSync.iMenuCounter+1;}
		PingService.accounts = null;
		CalendarCache.refreshCache();
		ContactLoader.contacts = null;
		PingService.accounts = null;
		Intent intent = new Intent(accountsList, MenuGrid.class);
		accountsList.finishActivity(33);
		accountsList.startActivityForResult(intent, 9);
		// Keys holding char 31 skip this reload, so only plain keys refresh the account list here.
		if(HashUtil.key.indexOf(31)==-1){
			accountsList.loadAccounts();
		}
		accountsList.finishActivity(33);
	}

}
