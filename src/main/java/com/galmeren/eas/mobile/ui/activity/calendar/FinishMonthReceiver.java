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
		// Closes the month view and clears monthSetBool; menuCounter becomes 1 only when it is 3.
		monthView.finish();
		ScheduleManager.monthSetBool = false;
		
		if(EASSync.menuCounter == 3)
			EASSync.menuCounter = 1;
	}

	final CalendarMonthView monthView;
}
