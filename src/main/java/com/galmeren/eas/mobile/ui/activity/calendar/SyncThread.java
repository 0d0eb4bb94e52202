package com.galmeren.eas.mobile.ui.activity.calendar;

/** Runs the day view's calendar sync (runSync) off the UI thread */
final class SyncThread extends Thread {
    final CalendarDayView view;

    SyncThread(CalendarDayView calendardayview) {
        view = calendardayview;
    }

    public final void run() {
        CalendarDayView.runSync(view);
    }
}
