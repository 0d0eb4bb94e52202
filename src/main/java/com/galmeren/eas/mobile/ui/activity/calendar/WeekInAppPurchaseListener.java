/*
 * Always starts the one-time purchase, sku inappv3_2013 with plan inapp, through the week view's
 * startPurchase, then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

/** Starts the In-App purchase of the one-time product */
final class WeekInAppPurchaseListener
		implements DialogInterface.OnClickListener
{
	final CalendarWeekView weekView;


	WeekInAppPurchaseListener(CalendarWeekView viewIncoming)
	{
		weekView = viewIncoming;
	}


	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		String purchaseSku;
		String productPlan = "inapp";

		purchaseSku = "inappv3_2013";

		// No list selection is read here, unlike the plan choice listeners.
		weekView.startPurchase(productPlan, purchaseSku);
		dialogInterface.dismiss();
	}
}
