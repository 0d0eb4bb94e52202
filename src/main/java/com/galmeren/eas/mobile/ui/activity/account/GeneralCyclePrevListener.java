package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.TextView;

/**
 * Steps to the previous day name; Mon wraps to Sun. The text view's tag holds the dayNames index as a string.
 */
final class GeneralCyclePrevListener implements View.OnClickListener {
	final General owner;
	final TextView dayView;

	GeneralCyclePrevListener(General owner, TextView dayView) {
		this.owner = owner;
		this.dayView = dayView;
	}

	public final void onClick(View v) {
		int i = Integer.parseInt((String) dayView.getTag());
		i = (i + owner.dayNames.length - 1) % owner.dayNames.length;
		dayView.setTag(String.valueOf(i));
		dayView.setText(owner.dayNames[i]);
	}
}
