/*
 * Billing callback that acts only when status.b() returns false. It then calls allowAccess and
 * compares the product ID returned by r.a() with three known IDs.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

///////////
final class PurchaseCheckListener2 implements com.a.a.a.a.m
{    
	PurchaseCheckListener2(CalendarMonthView cmv)
	{
		monthView = cmv;
	}
	
	@Override
	public final void a(com.a.a.a.a.p status)
	{
		if (!status.b())
		{
			CalendarMonthView.allowAccess();

            // Only the in-app product ID leads to a further call, passing restoreCallback to
            // billingService.a. The two subscription IDs match but do nothing, and unknown IDs
            // fall through.
            if(com.a.a.a.a.r.a().equals("inappv3_2013"))
            {
            	monthView.billingService.a(monthView.restoreCallback);
            }
            else if(com.a.a.a.a.r.a().equals("eas_subv3_a_2013"))
            {
            	//nothing to do
            }
            else if(com.a.a.a.a.r.a().equals("eas_subv3_m_2013"))
            {
            	//nothing to do
            }
		}
		
		return;
	}
	
	final CalendarMonthView monthView;
}
