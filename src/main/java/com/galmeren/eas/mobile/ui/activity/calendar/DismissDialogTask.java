/*
 * Runnable that dismisses dayView.popup when it is non-null; any exception thrown by dismiss is
 * caught and ignored, so run never fails because of it.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class DismissDialogTask implements Runnable {
    final CalendarDayView dayView;

    DismissDialogTask(CalendarDayView view) {
        dayView = view;
    }

    @Override
    public final void run() {
        if (dayView.popup != null) {
            try {
                dayView.popup.dismiss();
            }
            catch (Exception exception) {}
        }
    }
}
