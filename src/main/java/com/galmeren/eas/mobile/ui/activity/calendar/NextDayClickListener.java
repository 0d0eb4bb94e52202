package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

/** The day view's right arrow */
final class NextDayClickListener implements View.OnClickListener {
    final CalendarDayView view;

    NextDayClickListener(CalendarDayView calendardayview) {
        view = calendardayview;
    }

    public final void onClick(View v) {
        view.nextDay();
    }
}
