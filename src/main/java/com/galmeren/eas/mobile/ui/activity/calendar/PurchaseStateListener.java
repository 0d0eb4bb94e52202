package com.galmeren.eas.mobile.ui.activity.calendar;

import com.inapp.billing.iab.util.PurchaseFinishedListener;
import com.inapp.billing.iab.util.PurchaseInfo;
import com.inapp.billing.iab.util.SkuProvider;

/**
 * Queries the inventory again after one of the current products was purchased.
 */
final class PurchaseStateListener
	implements PurchaseFinishedListener
{

	final CalendarReminderView reminderView;

	PurchaseStateListener(CalendarReminderView viewIncoming)
	{
		reminderView = viewIncoming;
	}

	
	@Override
	public final void onPurchaseFinished(PurchaseInfo purchaseInfo)
	{
		//we verify that a purchase was conducted
		if(purchaseInfo.isFailure())
		{
			return;
		}
		
		// Only these three ids trigger a new inventory query with setupListener; any other sku
		// ends here without a refresh.
		if(SkuProvider.getSku().equals("inappv3_2013"))
		{
			reminderView.billingHelper.queryInventory(reminderView.setupListener);
		}
		else if(SkuProvider.getSku().equals("eas_subv3_a_2013"))
		{
			reminderView.billingHelper.queryInventory(reminderView.setupListener);
		}
		else if(SkuProvider.getSku().equals("eas_subv3_m_2013"))
		{
			reminderView.billingHelper.queryInventory(reminderView.setupListener);
		}
	}
}
