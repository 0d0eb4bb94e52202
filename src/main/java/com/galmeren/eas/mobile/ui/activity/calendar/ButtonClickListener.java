/*
 * Forwards a click on the view it is attached to into the day view's onButtonClicked, ignoring
 * which view was clicked.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class ButtonClickListener
    implements android.view.View.OnClickListener
{

    final CalendarDayView view;

    ButtonClickListener(CalendarDayView calendardayview)
    {
        super();
        view = calendardayview;
    }

    public final void onClick(View view1)
    {
        this.view.onButtonClicked();
    }
}
