package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

/** The day view's left arrow */
final class PreviousDayClickListener implements View.OnClickListener {
    final CalendarDayView view;

    PreviousDayClickListener(CalendarDayView calendardayview) {
        view = calendardayview;
    }

    public final void onClick(View v) {
        view.previousDay();
    }
}
