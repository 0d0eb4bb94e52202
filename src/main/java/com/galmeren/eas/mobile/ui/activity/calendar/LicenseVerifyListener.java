package com.galmeren.eas.mobile.ui.activity.calendar;

import com.inapp.billing.iab.util.BillingUpdateListener;
import com.inapp.billing.iab.util.InventoryInfo;
import com.inapp.billing.iab.util.PurchaseInfo;
import com.galmeren.eas.mobile.ui.activity.EASSync;

/**
 * Inventory listener that sets the license flag when one of the known products is owned,
 * then starts the periodic sync and checks the license.
 */
final class LicenseVerifyListener
	implements BillingUpdateListener
{
	final CalendarReminderView reminderView;

	LicenseVerifyListener(CalendarReminderView viewIncoming)
	{
		reminderView = viewIncoming;
	}
	

	/**
	 * flgWaiting is only ever set to true here, never cleared, so a true value from an earlier run
	 * is kept.
	 */
	@Override
	public final void onQueryInventoryFinished(PurchaseInfo purchaseInfo, InventoryInfo inventoryInfo)
	{
		// inventory query failed
		if(purchaseInfo.isFailure()) 
			return;
		
		// check if an active license was detected
		if(inventoryInfo.getPurchase("inappv3_2013") != null )
		{	
			EASSync.flgWaiting = true;
		}
		
		// Each later id is checked only while no earlier one matched; the first match ends the
		// search.
		if(!EASSync.flgWaiting)
		{
			if(inventoryInfo.getPurchase("eas_subv3_a_2013") != null )
			{	
				EASSync.flgWaiting = true;
			}
		}
		
		if(!EASSync.flgWaiting)
		{
			if(inventoryInfo.getPurchase("eas_subv3_m_2013") != null )
			{	
				EASSync.flgWaiting = true;
			}		
		}
		
		// check the older product ids
		if(!EASSync.flgWaiting)
		{
			if(inventoryInfo.getPurchase("lic_2012") != null )
			{	
				EASSync.flgWaiting = true;
			}
		}
		
		if(!EASSync.flgWaiting)
		{
			if(inventoryInfo.getPurchase("myeas_a_2012") != null )
			{	
				EASSync.flgWaiting = true;
			}
		}
		
		if(!EASSync.flgWaiting)
		{
			if(inventoryInfo.getPurchase("myeas_m_2012") != null )
			{	
				EASSync.flgWaiting = true;
			}
		}
		
		// A successful query always reaches these calls, with or without a product; a failed query
		// skips both.
		reminderView.startPeriodicSync();
		reminderView.checkLicense();
	}
}
