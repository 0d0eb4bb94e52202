/*
 * Marks the start date as the one being edited and clears the end-date flag. It then opens dialog
 * id 1 and moves focus and touch focus to startDateField.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.view.View;

final class SearchFocusClickListener
	implements android.view.View.OnClickListener
{

	final SearchMail mail;

	SearchFocusClickListener(SearchMail searchmail)
	{
		super();
		mail = searchmail;
	}

	@Override
	public final void onClick(View view)
	{
		mail.startDateChanged = true;
		mail.endDateChanged = false;
		mail.showDialog(1);
		mail.startDateField.requestFocus();
		mail.startDateField.requestFocusFromTouch();
	}
}
