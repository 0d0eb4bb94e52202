/*
 * Runnable that builds the schedule date key, sets up time zone data and transitions when no sync
 * type is set, then loads the account's calendar cache.
 */
package com.galmeren.eas.calendar;

import android.content.Context;

import com.galmeren.eas.util.ScheduleManager;

final class CalendarInitTask implements Runnable {
    final Context context;
    final String accountKey;

    CalendarInitTask(Context context, String accountKey) {
        this.context = context;
        this.accountKey = accountKey;
    }

    @Override
    public final void run() {
	    ScheduleManager.buildDateKey();
	    if (ScheduleManager.syncType == null || ScheduleManager.syncType.equals("")) {
	    	// Both time zone calls read the date key built just above, so buildDateKey must run
	    	// first.
	    	TimeZoneHelper.getInstance(context).initTimeZone(ScheduleManager.dateKey);
	    	TimeZoneHelper.getInstance(context).setTransitions(ScheduleManager.dateKey);
	    }        
		
		CalendarCache.loadCache(context, accountKey);
    }    	
}
