/*
 * Handler created with the no-argument constructor, so it runs messages on the looper of the
 * thread that built it. Message 13 shows dialog 5 and message 14 shows dialog 6 on the month view.
 * Other codes are ignored.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

final class DialogMessageHandler extends Handler
{
    DialogMessageHandler(CalendarMonthView cmv)
    {
        super();
    	monthView = cmv;
    	return;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        switch (msg.what)
        {
	        case 13:
	        	// The isFinishing check keeps dialogs from being shown on an activity that is
	        	// closing.
	        	if(!monthView.isFinishing())
	        	{
	        		monthView.showDialog(5);
	        	}
	        	break;
	        case 14:
		    	if(!monthView.isFinishing())
		        {
		        	monthView.showDialog(6);
		        }
	        	break;
        }
        
    	return;
    }

    final CalendarMonthView monthView;
}
