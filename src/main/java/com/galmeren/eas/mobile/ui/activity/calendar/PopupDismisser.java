/*
 * Runnable that dismisses the owner's popup if one is set, ignoring any exception the dismiss call
 * throws.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

final class PopupDismisser implements Runnable{
	final UniversalDayView owner;
	PopupDismisser(UniversalDayView calendarDayView){
		owner = calendarDayView;
	}

	@Override
	public final void run() {
		if (owner.popup != null) {
			try {
				owner.popup.dismiss();
			} catch (Exception e) {
			}
		}
	}

}
