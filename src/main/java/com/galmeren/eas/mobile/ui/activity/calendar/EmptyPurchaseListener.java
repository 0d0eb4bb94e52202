/*
 * Keeps a month view reference and declares no methods, so it adds no behaviour beyond its
 * constructor.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class EmptyPurchaseListener implements com.a.a.a.a.k
{
    EmptyPurchaseListener(CalendarMonthView cmv)
    {
        super();
        monthView = cmv;
    }
    
    final CalendarMonthView monthView;
}
