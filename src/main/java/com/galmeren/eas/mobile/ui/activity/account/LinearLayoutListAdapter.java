/*
 * Adapter over a list of prebuilt LinearLayout rows. Rows are added in order, each one is returned
 * as its own view, and each row's id is its view id.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import java.util.ArrayList;

final class LinearLayoutListAdapter extends BaseAdapter {
	final AccountsList accountsList;

	public LinearLayoutListAdapter(AccountsList list) {
		this.accountsList = list;
	}

	private ArrayList layouts = new ArrayList();

	public final void addLayout(LinearLayout layout) {
		layouts.add(layout);

	}

	@Override
	public final int getCount() {
		return layouts.size();
	}

	@Override
	public final Object getItem(int pos) {
		return (Object) layouts.get(pos);
	}

	@Override
	public final long getItemId(int pos) {
		// Returning the view id lets AccountItemClickListener find the clicked row with
		// findViewById.
		LinearLayout lLay = (LinearLayout) layouts.get(pos);
		return (long) lLay.getId();
	}

	@Override
	public final View getView(int pos, View convertView, ViewGroup parent) {
		// convertView is not reused; the stored row itself is returned.
		LinearLayout lLay = (LinearLayout) layouts.get(pos);
		return lLay;
	}

}
