package com.galmeren.eas.mobile.ui.activity.tasks;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.util.HashUtil;

/**
 * Account spinner of TaskExpList. Picking another account makes it the current one
 * (HashUtil.key), asks for the PIN when due, and reloads the account and the open group.
 */
final class GetAccountsSpinner implements AdapterView.OnItemSelectedListener {
	final TaskExpList list;
	final Context context;
	final ArrayAdapter adapter;

	GetAccountsSpinner(TaskExpList list, Context context, ArrayAdapter adapter) {
		this.list = list;
		this.context = context;
		this.adapter = adapter;
	}

	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		String selected = adapter.getItem(position).toString();
		list.spinnerSelection = position;
		if (HashUtil.key.equalsIgnoreCase(selected)) {
			return;
		}
		HashUtil.key = selected;
		list.accountEmail = selected;
		TaskExpList.currentAccount = null;
		PingService.accounts = null;
		TaskExpList.tasks = null;
		TaskExpList.checkPinTimeout(list);
		list.loadAccount();
		list.refreshList();
	}

	public final void onNothingSelected(AdapterView<?> parent) {
	}
}
