/*
 * Opens CalendarEventDateTimeSettings for a result with request code 0. The end-time listener uses
 * code 1 for the same screen, and only the code tells the two replies apart.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.Intent;
import android.view.View;

final class StartTimeClickListener implements android.view.View.OnClickListener
{
    StartTimeClickListener(CalendarNewEvent cne)
    {
        super();
        newEvent = cne;
    }

    @Override
    public final void onClick(View v)
    {
    	Intent settings = new Intent(newEvent, CalendarEventDateTimeSettings.class);
    	newEvent.startActivityForResult(settings, 0);
    	return;
    }

    final CalendarNewEvent newEvent;
}
