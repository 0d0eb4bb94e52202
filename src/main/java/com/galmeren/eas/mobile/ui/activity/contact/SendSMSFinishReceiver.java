/*
 * Broadcast receiver that closes the SendSMS screen on a broadcast and resets the shared schedule
 * flag and menu counter.
 */
package com.galmeren.eas.mobile.ui.activity.contact;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.util.ScheduleManager;

final class SendSMSFinishReceiver extends BroadcastReceiver
{
    final SendSMS sms;
    
    SendSMSFinishReceiver(final SendSMS sendsms)
    {
        super();
        this.sms = sendsms;
    }
    
    public final void onReceive(final Context arg0, final Intent arg1)
    {
        this.sms.finish();
        // monthSet is cleared each time; iMenuCounter is changed only from 3 to 1.
        ScheduleManager.monthSet = false;
        if (EASSync.iMenuCounter == 3)
        	EASSync.iMenuCounter = 1;
    }
}
