package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.m;
import com.a.a.a.a.p;
import com.a.a.a.a.r;

/**
 * Hands the follow-up listener to the helper after one of the current products was purchased.
 */
final class PurchaseStateListener
	implements m
{

	final CalendarReminderView reminderView;

	PurchaseStateListener(CalendarReminderView viewIncoming)
	{
		reminderView = viewIncoming;
	}

	
	@Override
	public final void a(p purchaseInfo)
	{
		//we verify that a purchase was conducted
		if(purchaseInfo.b())
		{
			return;
		}
		
		// Only these three ids hand billingCallback to the helper; any other sku
		// ends here without it.
		if(r.a().equals("inappv3_2013"))
		{
			reminderView.billingHelper.a(reminderView.billingCallback);
		}
		else if(r.a().equals("eas_subv3_a_2013"))
		{
			reminderView.billingHelper.a(reminderView.billingCallback);
		}
		else if(r.a().equals("eas_subv3_m_2013"))
		{
			reminderView.billingHelper.a(reminderView.billingCallback);
		}
	}
}
