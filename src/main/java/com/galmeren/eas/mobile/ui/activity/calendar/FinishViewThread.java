/*
 * As a thread, reloads the owning day view, then closes the screen it started with request code 9.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class FinishViewThread extends Thread {
	final CalendarDayView owner;

	FinishViewThread(CalendarDayView calendarDayView) {
		owner = calendarDayView;
	}

	@Override
	public final void run() {
		CalendarDayView.reloadDay(owner);
		owner.finishActivity(9);
	}
}
