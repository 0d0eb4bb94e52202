/*
 * Purchase-choice dialog handler. It reads which list positions are checked, picks a billing type
 * and product ID, starts the purchase on the month view, then dismisses the dialog.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

//custom OnClickListener class
final class PurchaseChoiceListener implements android.content.DialogInterface.OnClickListener
{
	PurchaseChoiceListener(CalendarMonthView cmv)
	{
		monthView = cmv;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which)
	{
		// The cast requires the dialog to be an android.app.AlertDialog with a list view.
		android.util.SparseBooleanArray array = ((android.app.AlertDialog)dialog).getListView().getCheckedItemPositions();
		String billingType = "inapp";
		String sku = "inappv3_2013";
		
		// Positions are tested in order 0, 1, 2 and the first checked one wins. Positions 0 and 1
		// pick "subs" with one of two subscription IDs, and 2 picks "inapp". Each of these calls
		// allowAccess first. With nothing checked, the "inapp" defaults stand and allowAccess is
		// not called.
		if(array.get(0))
		{
    		com.galmeren.eas.mobile.ui.activity.calendar.CalendarMonthView.allowAccess();
    		billingType = "subs";
			sku = "eas_subv3_m_2013";
		}
		else if(array.get(1))
		{
		    com.galmeren.eas.mobile.ui.activity.calendar.CalendarMonthView.allowAccess();
    		billingType = "subs";
			sku = "eas_subv3_a_2013";
		}
		else if(array.get(2))
		{
		    com.galmeren.eas.mobile.ui.activity.calendar.CalendarMonthView.allowAccess();		    
    		billingType = "inapp";
			sku = "inappv3_2013";
		}
				
		monthView.startPurchase(billingType, sku);
		dialog.dismiss();
	}
	
	final CalendarMonthView monthView;
}
