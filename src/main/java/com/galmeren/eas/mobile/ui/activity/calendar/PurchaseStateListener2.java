/*
 * Implements m. When b() on its argument is false, it compares r.a() with product ids, and on the
 * in-app id it passes the view's restoreCallback to a() on the billing helper.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.m;
import com.a.a.a.a.p;
import com.a.a.a.a.r;

final class PurchaseStateListener2
    implements m
{

    PurchaseStateListener2(CalendarWeekView calendarweekview)
    {
        view = calendarweekview;
    }

    public final void a(p purchaseinfo)
    {
        if(!purchaseinfo.b())
        {
            if(r.a().equals("inappv3_2013"))
                view.billingHelper.a(view.restoreCallback);
            else
            if(!r.a().equals("eas_subv3_a_2013"))
                r.a().equals("eas_subv3_m_2013");
        }
    }

    final CalendarWeekView view;
}
