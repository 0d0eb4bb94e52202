/*
 * Button listener that CalendarGridView attaches on each draw. A click calls goToPreviousMonth on
 * the grid view's month view.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class PreviousMonthClickListener implements android.view.View.OnClickListener
{
    PreviousMonthClickListener(CalendarGridView cgv)
    {
        super();
    	gridView = cgv;
    }
    
	@Override
	public final void onClick(View v)
	{
		gridView.monthView.goToPreviousMonth();
	}
	
	final CalendarGridView gridView;
}
