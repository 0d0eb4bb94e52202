package com.galmeren.eas.mobile.ui.activity.calendar;

/**
 * Closes the week view's event popup when its 5 second timer runs out; an error while closing is
 * ignored.
 */
final class PopupDismissRunnable implements Runnable {
	final CalendarWeekView view;

	PopupDismissRunnable(CalendarWeekView calendarweekview) {
		view = calendarweekview;
	}

	@Override
	public final void run() {
		if (view.eventPopup != null) {
			try {
				view.eventPopup.dismiss();
			} catch (Exception e) {
			}
		}
	}
}
