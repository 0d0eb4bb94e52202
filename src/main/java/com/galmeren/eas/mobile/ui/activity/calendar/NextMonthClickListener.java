/*
 * Button listener that CalendarGridView attaches on each draw. A click calls goToNextMonth on the
 * grid view's month view.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.view.View;

final class NextMonthClickListener implements android.view.View.OnClickListener
{
	NextMonthClickListener(CalendarGridView cgv)
	{
	    super();
		gridView = cgv;
	}
	
	@Override
	public final void onClick(View v)
	{
		gridView.monthView.goToNextMonth();
	}
	
	final CalendarGridView gridView;
}
