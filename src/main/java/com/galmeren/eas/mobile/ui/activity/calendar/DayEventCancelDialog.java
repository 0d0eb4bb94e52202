/*
 * Click handler that closes a dialog shown from CalendarDayEventView by cancelling it, so any
 * cancel listener on that dialog runs; the stored view is kept but never read.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

final class DayEventCancelDialog implements DialogInterface.OnClickListener {
    final CalendarDayEventView dayEventView;

    DayEventCancelDialog(CalendarDayEventView view) {
        this.dayEventView = view;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
