/*
 * Implements o. When b() on the first argument is false, it looks up a fixed list of product ids
 * in the second argument and sets the shared EASSync.flgWaiting flag if any lookup returns
 * non-null. It then runs the week view's trial-period and license checks whatever the lookups
 * found.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.o;
import com.a.a.a.a.p;
import com.a.a.a.a.q;
import com.galmeren.eas.mobile.ui.activity.EASSync;

final class PurchaseInventoryListener2
    implements o
{

    PurchaseInventoryListener2(CalendarWeekView calendarweekview)
    {
        view = calendarweekview;
    }

    public final void a(p purchaseinfo, q inventoryinfo)
    {
        if(!purchaseinfo.b())
        {
            // Every later lookup is guarded by the flag, so the scan stops at the first non-null
            // result. If the flag was already true, only this first lookup runs.
            if(inventoryinfo.a("inappv3_2013") != null)
                EASSync.flgWaiting = true;
            if(!EASSync.flgWaiting)
            {
                if(inventoryinfo.a("eas_subv3_a_2013") != null)
                    EASSync.flgWaiting = true;
                if(!EASSync.flgWaiting && inventoryinfo.a("eas_subv3_m_2013") != null)
                    EASSync.flgWaiting = true;
            }
            if(!EASSync.flgWaiting)
            {
                if(inventoryinfo.a("lic_2012") != null)
                    EASSync.flgWaiting = true;
                if(!EASSync.flgWaiting)
                {
                    if(inventoryinfo.a("myeas_a_2012") != null)
                        EASSync.flgWaiting = true;
                    if(!EASSync.flgWaiting && inventoryinfo.a("myeas_m_2012") != null)
                        EASSync.flgWaiting = true;
                }
            }
            // Runs even when no id matched, in which case flgWaiting keeps whatever value it had
            // before.
            CalendarWeekView.checkTrialPeriod(view);
            view.checkLicenseStatus();
        }
    }

    final CalendarWeekView view;
}
