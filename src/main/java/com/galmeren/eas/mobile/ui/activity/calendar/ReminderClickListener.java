/*
 * Opens ReminderSettings for a result with request code 2. That code separates its reply from the
 * start-time (0) and end-time (1) requests in the new-event screen.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class ReminderClickListener implements android.view.View.OnClickListener
{
    ReminderClickListener(CalendarNewEvent cne)
    {
        super();
        newEvent = cne;
    }

    @Override
    public final void onClick(View v)
    {
    	Intent settings = new Intent(newEvent, ReminderSettings.class);
    	newEvent.startActivityForResult(settings, 2);
    	return;
    }

    final CalendarNewEvent newEvent;
}
