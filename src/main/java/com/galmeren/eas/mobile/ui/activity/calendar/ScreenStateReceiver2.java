/*
 * Broadcast receiver that copies screen on/off events into dayEventView.screenOff. It does this
 * only while ScheduleManager.periodicSyncEnabled is false; while sync is enabled the flag keeps
 * its last value. Broadcasts with other actions leave the flag unchanged.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.util.ScheduleManager;

//Custom class BroadcastReceiver
final class ScreenStateReceiver2 extends BroadcastReceiver 
{
	ScreenStateReceiver2(CalendarDayEventView cdev)
	{
	    super();
		dayEventView = cdev;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent)
	{
		if (!ScheduleManager.periodicSyncEnabled)
		{
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{
				dayEventView.screenOff = true;
			}
			else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
				dayEventView.screenOff = false;
			}
		}
	}

	final CalendarDayEventView dayEventView;
}
