/*
 * Cancels a list dialog and passes the chosen item and the dialog title to the week view's event
 * choice handler.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class ItemSelectionListener
    implements android.content.DialogInterface.OnClickListener
{

    ItemSelectionListener(CalendarWeekView calendarweekview, CharSequence acharsequence[], String s)
    {
        super();
        view = calendarweekview;
        items = acharsequence;
        title = s;
    }

    public final void onClick(DialogInterface dialoginterface, int i)
    {
        dialoginterface.cancel();
        // i indexes the same array the dialog showed, so items[i] is the row that was picked.
        CalendarWeekView.handleEventChoice(view, items[i], title);
    }

    final CharSequence items[];
    final String title;
    final CalendarWeekView view;
}
