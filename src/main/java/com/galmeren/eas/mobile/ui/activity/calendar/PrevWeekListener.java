/*
 * Click handler that asks the grid's week view to load the next week; the grid attaches it to its
 * next button.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class PrevWeekListener implements android.view.View.OnClickListener {
    final WeekGridView weekGrid;

    PrevWeekListener(WeekGridView weekview) {
        weekGrid  = weekview;
    }

    @Override
    public final void onClick(View v) {
        weekGrid.weekView.loadNextWeek();
    }
}
