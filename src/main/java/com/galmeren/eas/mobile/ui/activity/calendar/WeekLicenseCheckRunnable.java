/*
 * Assigns the week view's billingHelper a new d built from its context, then passes that helper a
 * PurchaseRestoreListener holding this runnable.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.d;

/**
 * Runnable that creates the in-app billing helper and starts its setup.
 */
final class WeekLicenseCheckRunnable
	implements Runnable
{
	final CalendarWeekView weekView;

    
	WeekLicenseCheckRunnable(CalendarWeekView viewIncoming)
	{
		weekView = viewIncoming;
	}

	
	@Override
	public final void run()
    {
        try
		{
	        weekView.billingHelper = new d(weekView.context,"YOUR_BASE64_PUBLIC_KEY");		
	        weekView.billingHelper.a(new PurchaseRestoreListener(this));
		} 
        catch (Exception e) 
        {
			// Any exception is printed and swallowed; if the constructor throws, billingHelper
			// keeps its earlier value.
			e.printStackTrace();
		}
    }
}
