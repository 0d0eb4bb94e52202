package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.o;
import com.a.a.a.a.p;
import com.a.a.a.a.q;
import com.galmeren.eas.mobile.ui.activity.EASSync;

/**
 * Inventory listener that sets the license flag when one of the known products is owned,
 * then updates the trial state and checks the license.
 */
final class LicenseVerifyListener
	implements o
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
	public final void a(p purchaseInfo, q inventoryInfo)
	{
		// inventory query failed
		if(purchaseInfo.b()) 
			return;
		
		// check if an active license was detected
		if(inventoryInfo.a("inappv3_2013") != null )
		{	
			EASSync.flgWaiting = true;
		}
		
		// Each later id is checked only while no earlier one matched; the first match ends the
		// search.
		if(!EASSync.flgWaiting)
		{
			if(inventoryInfo.a("eas_subv3_a_2013") != null )
			{	
				EASSync.flgWaiting = true;
			}
		}
		
		if(!EASSync.flgWaiting)
		{
			if(inventoryInfo.a("eas_subv3_m_2013") != null )
			{	
				EASSync.flgWaiting = true;
			}		
		}
		
		// check the older product ids
		if(!EASSync.flgWaiting)
		{
			if(inventoryInfo.a("lic_2012") != null )
			{	
				EASSync.flgWaiting = true;
			}
		}
		
		if(!EASSync.flgWaiting)
		{
			if(inventoryInfo.a("myeas_a_2012") != null )
			{	
				EASSync.flgWaiting = true;
			}
		}
		
		if(!EASSync.flgWaiting)
		{
			if(inventoryInfo.a("myeas_m_2012") != null )
			{	
				EASSync.flgWaiting = true;
			}
		}
		
		// A successful query always reaches these calls, with or without a product; a failed query
		// skips both.
		CalendarReminderView.updateTrialStatus(reminderView);
		reminderView.checkLicense();
	}
}
