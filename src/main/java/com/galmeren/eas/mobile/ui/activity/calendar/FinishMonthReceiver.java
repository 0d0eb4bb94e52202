package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

///////////////////////////////////////////////////
//Custom class BroadcastReceiver
final class FinishMonthReceiver extends BroadcastReceiver 
{
	FinishMonthReceiver(CalendarMonthView cmv)
	{
		monthView = cmv;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		// Closes the month view and clears monthSet; iMenuCounter becomes 1 only when it is 3.
		monthView.finish();
		ScheduleManager.monthSet = false;
		
		if(EASSync.iMenuCounter == 3)
			EASSync.iMenuCounter = 1;
	}

	final CalendarMonthView monthView;
}
