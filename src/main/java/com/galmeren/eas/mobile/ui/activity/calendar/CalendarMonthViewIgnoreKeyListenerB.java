/*
 * Key listener for a month-view dialog that returns true for every key, so the dialog consumes all
 * keys, Back included, and keys cannot dismiss it.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CalendarMonthViewIgnoreKeyListenerB implements DialogInterface.OnKeyListener {
    final CalendarMonthView view;

    CalendarMonthViewIgnoreKeyListenerB(CalendarMonthView calendarMonthView) {
        this.view = calendarMonthView;
    }

    public final boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
        return true;
    }
}
