/*
 * Creates the month view's billing service from its activity context and a key string, then calls
 * billingService.a with a BillingSetupListener2 that points back to this runnable. The service is
 * stored on the month view before that call because the listener reads it from there. Any
 * exception is printed and swallowed.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class BillingSetupRunnable2 implements Runnable
{
    BillingSetupRunnable2(CalendarMonthView cmv)
    {
        super();
    	monthView = cmv;
    	return;
    }
    
    @Override
    public final void run()
    {
    	try
    	{
    		monthView.billingService = new com.a.a.a.a.d(monthView.activityContext, "YOUR_BASE64_PUBLIC_KEY");
    		monthView.billingService.a(new BillingSetupListener2(this));
    	}
    	catch (Exception e)
    	{
    	    e.printStackTrace();
    		return;
    	}
    	
    	return;
    }

	final CalendarMonthView monthView;
}
