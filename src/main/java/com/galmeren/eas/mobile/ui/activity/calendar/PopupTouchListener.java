package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.MotionEvent;
import android.view.View;

/** A touch on the day view's event bubble closes it */
final class PopupTouchListener implements View.OnTouchListener {
    final CalendarDayView view;

    PopupTouchListener(CalendarDayView calendardayview) {
        view = calendardayview;
    }

    public final boolean onTouch(View v, MotionEvent event) {
        if (view.popup != null && view.popup.isShowing())
            view.popup.dismiss();
        return true;
    }
}
