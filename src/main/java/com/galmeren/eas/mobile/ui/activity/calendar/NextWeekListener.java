/*
 * Click handler that asks the grid's week view to load the previous week; the grid attaches it to
 * its previous button.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class NextWeekListener implements View.OnClickListener {
    final WeekGridView weekGrid;

    @Override
    public final void onClick(View v) {
        weekGrid.weekView.loadPreviousWeek();
    }

    NextWeekListener(WeekGridView weekview) {
        weekGrid  = weekview;
    }
}
