/*
 * Inventory callback that runs only when status.b() returns false. It checks six product IDs in
 * fixed order and sets the static EASSync.flgWaiting to true if inventory.a returns non-null for
 * any of them. It then calls checkTrialPeriod and checkLicense on the month view. Both calls
 * happen whether or not a product was found.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import com.galmeren.eas.mobile.ui.activity.EASSync;

final class PurchaseInventoryListener implements com.a.a.a.a.o
{
	PurchaseInventoryListener(CalendarMonthView cmv)
	{
		monthView = cmv;
	}
	
    @Override
    public final void a(com.a.a.a.a.p status, com.a.a.a.a.q inventory)
    {
    	if(!status.b())
    	{
            // The first ID is tested without a guard. Every later check runs only while flgWaiting
            // is false, so the search stops at the first match.
            if(inventory.a("inappv3_2013") != null)
            {
            	EASSync.flgWaiting = true;
            }

            //check A subscription
            if(!EASSync.flgWaiting)
            {
	            String subscription = "eas_subv3_a_2013";
	            if(inventory.a(subscription) != null)
	            {
	            	EASSync.flgWaiting = true;
	            }
            }

            //check M subscription
            if(!EASSync.flgWaiting)
            {
	            String subscription = "eas_subv3_m_2013";
	            if(inventory.a(subscription) != null)
	            {
	            	EASSync.flgWaiting = true;
	            }
            }

            //check license
            if(!EASSync.flgWaiting)
            {
	            String subscription = "lic_2012";
	            if(inventory.a(subscription) != null)
	            {
	            	EASSync.flgWaiting = true;
	            }
            }

            //check A subscription
            if(!EASSync.flgWaiting)
            {
	            String subscription = "myeas_a_2012";
	            if(inventory.a(subscription) != null)
	            {
	            	EASSync.flgWaiting = true;
	            }
            }

            //check M subscription
            if(!EASSync.flgWaiting)
            {
	            String subscription = "myeas_m_2012";
	            if(inventory.a(subscription) != null)
	            {
	            	EASSync.flgWaiting = true;
	            }
            }

        	// The trial check runs before the license check, after flgWaiting has been settled for
        	// this inventory.
        	CalendarMonthView.checkTrialPeriod(monthView);
        	monthView.checkLicense();
    	}

    	return;
    }

    final CalendarMonthView monthView;
}
