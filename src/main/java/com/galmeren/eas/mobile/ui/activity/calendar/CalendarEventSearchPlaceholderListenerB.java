/*
 * Click listener for the event search screen whose onClick does nothing, so clicks on its view
 * have no effect.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class CalendarEventSearchPlaceholderListenerB implements View.OnClickListener {
    final CalendarEventSearch search;

    CalendarEventSearchPlaceholderListenerB(CalendarEventSearch calendarEventSearch) {
        this.search = calendarEventSearch;
    }

    public final void onClick(View view) {
    }
}
