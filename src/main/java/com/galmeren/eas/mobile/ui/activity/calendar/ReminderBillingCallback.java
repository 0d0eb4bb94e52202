package com.galmeren.eas.mobile.ui.activity.calendar;

import com.inapp.billing.iab.util.BillingSetupListener;

/**
 * Billing listener bound to the reminder view.
 */
final class ReminderBillingCallback
	implements BillingSetupListener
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
