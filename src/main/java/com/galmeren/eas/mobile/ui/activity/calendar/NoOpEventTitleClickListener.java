/*
 * Keeps a reference to the new-event screen and ignores every click, because its onClick body is
 * empty.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class NoOpEventTitleClickListener implements android.view.View.OnClickListener
{
    NoOpEventTitleClickListener(CalendarNewEvent cne)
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
