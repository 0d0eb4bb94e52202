/*
 * List-dialog click handler. It cancels the dialog, then passes the text of the chosen entry to
 * handleDayOption. item is a position in items, so items must be the same array the dialog was
 * built from.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class MonthItemSelectListener implements android.content.DialogInterface.OnClickListener
{
    MonthItemSelectListener(CalendarMonthView cmv, CharSequence[] items)
    {
        super();
    	monthView = cmv;
        this.items = items;
    	return;
    }

    @Override
    public final void onClick(DialogInterface dialog, int item)
    {
    	dialog.cancel();
    	CalendarMonthView.handleDayOption(monthView, items[item]);
    	return;
    }

    final CalendarMonthView monthView;
    final CharSequence[] items;
}
