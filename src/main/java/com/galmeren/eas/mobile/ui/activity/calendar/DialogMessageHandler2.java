/*
 * Turns message 13 into week view dialog 5 and message 14 into dialog 6. Other message codes are
 * ignored.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

final class DialogMessageHandler2 extends Handler
{

    DialogMessageHandler2(CalendarWeekView calendarweekview)
    {
        super();
        view = calendarweekview;
    }

    public final void handleMessage(Message message)
    {
        switch(message.what)
        {
        case 13:
            // Skipped while the activity is finishing, so no dialog is opened on a closing screen.
            if(!view.isFinishing())
                view.showDialog(5);
            break;

        case 14:
            if(!view.isFinishing())
                view.showDialog(6);
            break;

        default:
            break;
        }
    }

    final CalendarWeekView view;
}
