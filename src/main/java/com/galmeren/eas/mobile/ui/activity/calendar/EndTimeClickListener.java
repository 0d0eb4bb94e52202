/*
 * Opens CalendarEventDateTimeSettings for a result with request code 1. That code is what
 * separates it from the start-time (0) and reminder (2) requests in the new-event screen.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class EndTimeClickListener implements android.view.View.OnClickListener
{
    EndTimeClickListener(CalendarNewEvent cne)
    {
        super();
        newEvent = cne;
    }

    @Override
    public final void onClick(View v)
    {
    	Intent settings = new Intent(newEvent, CalendarEventDateTimeSettings.class);
    	newEvent.startActivityForResult(settings, 1);
    	return;
    }

    final CalendarNewEvent newEvent;
}
