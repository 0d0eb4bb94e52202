package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Attached to a dialog that must stay open until a button is pressed. The view field is not read.
 */
final class ConsumeKeyListener
    implements android.content.DialogInterface.OnKeyListener
{

    final CalendarDayView view;

    ConsumeKeyListener(CalendarDayView calendardayview)
    {
        super();
        view = calendardayview;
    }

    // Consumes every key so the dialog cannot be dismissed by key presses
    public final boolean onKey(DialogInterface dialoginterface, int i, KeyEvent keyevent)
    {
        return true;
    }
}
