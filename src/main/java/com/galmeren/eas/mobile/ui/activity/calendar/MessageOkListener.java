package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

/** OK of the day view's message dialog: closes it */
final class MessageOkListener implements DialogInterface.OnClickListener {
    final CalendarDayView view;

    MessageOkListener(CalendarDayView calendardayview) {
        view = calendardayview;
    }

    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
