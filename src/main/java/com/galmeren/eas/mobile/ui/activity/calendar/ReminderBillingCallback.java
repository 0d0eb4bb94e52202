package com.galmeren.eas.mobile.ui.activity.calendar;

import com.a.a.a.a.k;

/**
 * Billing listener bound to the reminder view.
 */
final class ReminderBillingCallback
	implements k
{

	/**
	 * Declares no methods; the reminder view reference is its only state.
	 */
	final CalendarReminderView reminderView;

	ReminderBillingCallback(CalendarReminderView viewIncoming)
	{
		reminderView = viewIncoming;
	}

}
