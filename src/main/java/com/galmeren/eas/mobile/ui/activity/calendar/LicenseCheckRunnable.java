/*
 * Assigns the reminder view's billingHelper a new d built from its appContext, then passes that
 * helper a LicenseResultCallback holding this runnable.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.d;

/**
 * Runnable that creates the in-app billing helper and starts its setup.
 */
final class LicenseCheckRunnable
	implements Runnable
{
	final CalendarReminderView reminderView;

    
	LicenseCheckRunnable(CalendarReminderView viewIncoming)
	{
		reminderView = viewIncoming;
	}

	
	@Override
	public final void run()
    {
        try
		{
	        reminderView.billingHelper = new d(reminderView.appContext,"YOUR_BASE64_PUBLIC_KEY");		
	        reminderView.billingHelper.a(new LicenseResultCallback(this));
		} 
        catch (Exception e) 
        {
			// Any exception is printed and swallowed; if the constructor throws, billingHelper
			// keeps its earlier value.
			e.printStackTrace();
		}
    }
}
