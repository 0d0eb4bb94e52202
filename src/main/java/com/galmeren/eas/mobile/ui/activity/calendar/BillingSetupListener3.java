/*
 * Implements k and keeps a reference to the week view. It adds no behavior of its own.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.k;

final class BillingSetupListener3
    implements k
{

    BillingSetupListener3(CalendarWeekView calendarweekview)
    {
        view = calendarweekview;
    }

    final CalendarWeekView view;
}
