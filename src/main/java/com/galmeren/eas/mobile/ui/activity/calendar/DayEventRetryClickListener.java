package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

/** Listens for clicks on a dialog button of the day event view */
final class DayEventRetryClickListener
	implements DialogInterface.OnClickListener
{
	final CalendarDayEventView dayEventView;


	DayEventRetryClickListener(CalendarDayEventView dayEventViewIncoming)
	{
		dayEventView = dayEventViewIncoming;
	}


	/**
	 * Every button using this listener retries the last action; which is ignored.
	 */
	@Override
	public final void onClick(DialogInterface dialogInterface, int which)
	{
		dayEventView.retryLastAction();
	}

}
