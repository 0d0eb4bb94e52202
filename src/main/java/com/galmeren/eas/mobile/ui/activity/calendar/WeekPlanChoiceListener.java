/*
 * Maps the checked row of the dialog's choice list to a sku and plan type, starts that purchase
 * through the week view's startPurchase, then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.SparseBooleanArray;

/** Starts the purchase of the plan checked in the dialog */
final class WeekPlanChoiceListener
		implements DialogInterface.OnClickListener
{
	final CalendarWeekView weekView;


	WeekPlanChoiceListener(CalendarWeekView viewIncoming)
	{
		weekView = viewIncoming;
	}


	@Override
	public final void onClick(DialogInterface dialogInterface, int i)
	{
		SparseBooleanArray checked = ((AlertDialog)dialogInterface).getListView().getCheckedItemPositions();

		String purchaseSku;
		String productPlan = "inapp";

		// Without a checked row the defaults give inappv3_2013 as inapp, the same result as row 2;
		// row 0 gives eas_subv3_m_2013 and row 1 eas_subv3_a_2013, both as subs, and the lowest
		// checked row wins.
		purchaseSku = "inappv3_2013";

		// determine which plan has been selected
		if(checked.get(0))
		{
			purchaseSku = "eas_subv3_m_2013";
			productPlan = "subs";
		}
		else if(checked.get(1))
		{
			purchaseSku = "eas_subv3_a_2013";
			productPlan = "subs";
		}
		else if(checked.get(2))
		{
			purchaseSku = "inappv3_2013";
			productPlan = "inapp";
		}

		weekView.startPurchase(productPlan, purchaseSku);
		dialogInterface.dismiss();
	}
}
