/*
 * Runs a calendar sync off the UI thread under a wake lock and reports the outcome to the event
 * view's handler. When resyncPending is set, a settings resync runs first. After that, a pending
 * policy update, an empty calendar folder server id or a normal event upload followed by a
 * calendar sync decides the result. Each of these branches, and the SyncException handler, closes
 * the progress activity with request code 2 and releases the wake lock before reporting. They
 * report code 0 for errors or code 4 for success, or finish the view directly.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.os.Bundle;
import android.os.Message;
import android.os.PowerManager;

import com.galmeren.eas.exception.SyncException;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.sync2.SyncRunner;

final class CalendarSyncThread extends Thread
{
    final CalendarDayEventView view;

    CalendarSyncThread(CalendarDayEventView calendarview)
    {
        super();
        view = calendarview;
    }

    public final void run()
    {
        Message message = new Message();
        Bundle bundle = new Bundle();
        PowerManager powermanager = (PowerManager)view.getSystemService("power");
        // Level 1 is PowerManager.PARTIAL_WAKE_LOCK, which keeps the CPU running while the screen
        // may turn off.
        android.os.PowerManager.WakeLock wakelock = powermanager.newWakeLock(1, "RemoSync Tag");
        wakelock.acquire();
        try
        {
            if(view.resyncPending)
            {
                // Cleared before syncing, so one request triggers at most one settings resync.
                view.resyncPending = false;
                SyncRunner.getInstanceForKey(view.itemStore, view.account.getId());
                SyncRunner.syncSettings(view.account, view.calendarSettings);
            }
            // The handler treats this text as an error, because it is not one of its two
            // recoverable notices.
            if(PolicyHandler.policyUpdateRequired)
            {
                view.finishActivity(2);
                wakelock.release();
                bundle.putString("errMsg", "Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                message.setData(bundle);
                message.what = 0;
                view.handler.sendMessage(message);
            } else
            if(!view.calendarFolder.getServerId().equals(""))
            {
                SyncRunner.getInstanceForKey(view.itemStore, view.account.getId());
                SyncRunner.updateCalendarEvent(view.account, view.calendarFolder, view.syncOptions, view.calendarFolder.getServerId());
                SyncRunner.getInstanceForKey(view.itemStore, view.account.getId());
                SyncRunner.syncCalendar(view.account, view.calendarSettings);
                view.finishActivity(2);
                wakelock.release();
                bundle.putString("errMsg", "Calendar Synchronization completed successfully");
                message.setData(bundle);
                message.what = 4;
                view.handler.sendMessage(message);
            } else
            {
                // With no server id there is nothing to sync, so the view finishes with result -1
                // and sends no message.
                view.finishActivity(2);
                wakelock.release();
                view.setResult(-1);
                view.finish();
            }
        }
        catch(SyncException syncexception)
        {
            // The failure text is sent as code 0 for the handler to log and show.
            view.finishActivity(2);
            wakelock.release();
            bundle.putString("errMsg", syncexception.getMessage());
            message.setData(bundle);
            message.what = 0;
            view.handler.sendMessage(message);
        }
    }
}
