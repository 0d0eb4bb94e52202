package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

/**
 * Item of the day view's long-press choice dialog: the chosen text and the event's server id go
 * to handleChoice.
 */
final class ChoiceClickListener implements DialogInterface.OnClickListener {
    final CalendarDayView view;
    final CharSequence[] items;
    final String serverId;

    ChoiceClickListener(CalendarDayView calendardayview, CharSequence[] items, String serverId) {
        view = calendardayview;
        this.items = items;
        this.serverId = serverId;
    }

    public final void onClick(DialogInterface dialog, int which) {
        CalendarDayView.handleChoice(view, items[which], serverId);
    }
}
