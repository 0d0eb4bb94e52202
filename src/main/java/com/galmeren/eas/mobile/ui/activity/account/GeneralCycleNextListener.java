package com.galmeren.eas.mobile.ui.activity.account;

import android.view.View;
import android.widget.TextView;

/**
 * Steps to the next day name; Sun wraps to Mon. The text view's tag holds the dayNames index as a string.
 */
final class GeneralCycleNextListener implements View.OnClickListener {
	final General owner;
	final TextView dayView;

	GeneralCycleNextListener(General owner, TextView dayView) {
		this.owner = owner;
		this.dayView = dayView;
	}

	public final void onClick(View v) {
		int i = Integer.parseInt((String) dayView.getTag());
		i = (i + 1) % owner.dayNames.length;
		dayView.setTag(String.valueOf(i));
		dayView.setText(owner.dayNames[i]);
	}
}
