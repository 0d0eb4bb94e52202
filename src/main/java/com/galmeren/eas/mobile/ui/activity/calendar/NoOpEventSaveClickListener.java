/*
 * Click listener with an empty onClick. Attaching it to a view makes clicks there do nothing while
 * keeping the new-event reference.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class NoOpEventSaveClickListener implements android.view.View.OnClickListener
{
    NoOpEventSaveClickListener(CalendarNewEvent cne)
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
