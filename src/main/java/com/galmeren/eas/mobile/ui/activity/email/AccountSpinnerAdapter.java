package com.galmeren.eas.mobile.ui.activity.email;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

/**
 * The account spinner of EmailExpList: each item is a prebuilt spinnerentry row whose tag holds
 * the account key, shown as it is both closed and in the drop-down.
 */
final class AccountSpinnerAdapter extends ArrayAdapter {
	final EmailExpList owner;

	AccountSpinnerAdapter(EmailExpList owner, Context context, List rows) {
		super(context, android.R.layout.simple_spinner_item, rows);
		this.owner = owner;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = (View) getItem(position);
		if (row.getParent() != null) {
			((ViewGroup) row.getParent()).removeView(row);
		}
		return row;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
