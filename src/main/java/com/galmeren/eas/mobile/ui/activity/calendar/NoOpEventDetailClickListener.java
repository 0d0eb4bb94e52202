/*
 * Placeholder click listener that keeps a reference to the new-event screen. Its onClick body is
 * empty, so clicks on its view do nothing.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class NoOpEventDetailClickListener implements android.view.View.OnClickListener
{    
    NoOpEventDetailClickListener(CalendarNewEvent cne)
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
