/*
 * Dialog button handler that starts an "inapp" purchase for one fixed product ID through the month
 * view, then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

//custom OnClickListener class
final class DefaultPurchaseListener implements android.content.DialogInterface.OnClickListener
{
	DefaultPurchaseListener(CalendarMonthView cmv)
	{
		monthView = cmv;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		monthView.startPurchase("inapp", "inappv3_2013");
		dialog.dismiss();
	}
	
	final CalendarMonthView monthView;
}
