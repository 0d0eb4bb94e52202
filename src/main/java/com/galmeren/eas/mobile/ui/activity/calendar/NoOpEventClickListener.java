/*
 * Click listener whose onClick does nothing. It only holds the new-event screen, so clicks on its
 * view have no effect.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class NoOpEventClickListener implements android.view.View.OnClickListener
{
    NoOpEventClickListener(CalendarNewEvent cne)
    {
        super();
        newEvent = cne;
    }
    
    @Override
    public final void onClick(View v)
    {
    }

    final CalendarNewEvent newEvent;
}
