/*
 * Handles the messages posted back after each sync step for one account, and either starts the
 * next collection or ends the run. Codes 151, 154 and 156 look in the owner's collection list and
 * start the first listed collection still ahead, in the order contacts, calendar, tasks. Code 158,
 * or any of those three codes with nothing left to start, ends the run: it clears the shared sync
 * flags and calls notifyNewEmails for the message's EMAIL extra. Codes 153, 155, 157 and 159 pass
 * the errMsg extra to handleSyncError under a collection label. Each message opens a SyncKeyStore
 * and a MailDatabase2 and closes both in finally.
 */
package com.galmeren.eas.mobile.service;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.database.MailDatabase2;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.util.ScheduleManager;
import com.galmeren.eas.mobile.ui.activity.EASSync;

final class SyncMessageHandler extends Handler
{
    /**
     * Looper thread whose owner gets every follow-up call; the handler reads the owner's
     * collection list and calls its sync, notify and error methods.
     */
    final LooperThread service;

    SyncMessageHandler(LooperThread lsyncthread)
    {
        super();
        service = lsyncthread;
    }

    @Override
    public final void handleMessage(Message message)
    {
        // Both stores are opened before the try, so the finally closes them after every early
        // return and after an exception inside the switch.
        SyncKeyStore syncKeyStore = null;
        MailDatabase2 mailDb = null;
        syncKeyStore = new SyncKeyStore(SyncScheduler.context);
        mailDb = new MailDatabase2(SyncScheduler.context);
        try
        {
            switch (message.what)
            {
                // Codes 153, 155, 157 and 159 all follow this shape, with the labels Inbox,
                // Contacts, Calendar and Tasks respectively.
                case 155:
                {
                    String errMsg = message.getData().getString("errMsg");
                    service.owner.handleSyncError(syncKeyStore, "Contacts", errMsg, message.getData().getString("EMAIL"));
                    return;
                }
                // Only the first listed collection is started. For example, if collection holds
                // CALENDAR and TASKS but not CONTACT, syncCalendar runs and tasks are left for a
                // later message.
                case 151:
                {
                    if (service.owner.collection.contains("CONTACT"))
                    {
                        service.owner.syncContacts();
                        return;
                    }
                    if (service.owner.collection.contains("CALENDAR"))
                    {
                        service.owner.syncCalendar();
                        return;
                    }
                    if (service.owner.collection.contains("TASKS"))
                    {
                        service.owner.syncTasks();
                        return;
                    }
                    // Reached only when none of the three collections is listed: it clears the
                    // account-settings flag, sets this account's syncFlags entry and
                    // scheduleChanged to false, then notifies for the account.
                    EASSync.flgAccountSettings = false;
                    SyncScheduler.syncFlags.put(message.getData().getString("EMAIL"), Boolean.FALSE);
                    ScheduleManager.scheduleChanged = false;
                    new StringBuilder("SCHEDULE_SYNC..............").append(SyncScheduler.syncFlags);
                    service.owner.notifyNewEmails(message.getData().getString("EMAIL"));
                    return;
                }
                case 157:
                {
                    String errMsg = message.getData().getString("errMsg");
                    service.owner.handleSyncError(syncKeyStore, "Calendar", errMsg, message.getData().getString("EMAIL"));
                    return;
                }
                case 153:
                {
                    String errMsg = message.getData().getString("errMsg");
                    service.owner.handleSyncError(syncKeyStore, "Inbox", errMsg, message.getData().getString("EMAIL"));
                    return;
                }
                // Same chain as 151 minus the CONTACT check, so contacts are never started from
                // this code.
                case 154:
                {
                    if (service.owner.collection.contains("CALENDAR"))
                    {
                        service.owner.syncCalendar();
                        return;
                    }
                    if (service.owner.collection.contains("TASKS"))
                    {
                        service.owner.syncTasks();
                        return;
                    }
                    EASSync.flgAccountSettings = false;
                    SyncScheduler.syncFlags.put(message.getData().getString("EMAIL"), Boolean.FALSE);
                    ScheduleManager.scheduleChanged = false;
                    new StringBuilder("SCHEDULE_SYNC..............").append(SyncScheduler.syncFlags);
                    service.owner.notifyNewEmails(message.getData().getString("EMAIL"));
                    return;
                }
                case 159:
                {
                    String errMsg = message.getData().getString("errMsg");
                    service.owner.handleSyncError(syncKeyStore, "Tasks", errMsg, message.getData().getString("EMAIL"));
                    return;
                }
                // Only TASKS is checked here before the run is ended.
                case 156:
                {
                    if (service.owner.collection.contains("TASKS"))
                    {
                        service.owner.syncTasks();
                        return;
                    }
                    EASSync.flgAccountSettings = false;
                    SyncScheduler.syncFlags.put(message.getData().getString("EMAIL"), Boolean.FALSE);
                    ScheduleManager.scheduleChanged = false;
                    new StringBuilder("SCHEDULE_SYNC..............").append(SyncScheduler.syncFlags);
                    service.owner.notifyNewEmails(message.getData().getString("EMAIL"));
                    return;
                }
                // Goes straight to ending the run, with no collection check.
                case 158:
                {
                    EASSync.flgAccountSettings = false;
                    SyncScheduler.syncFlags.put(message.getData().getString("EMAIL"), Boolean.FALSE);
                    ScheduleManager.scheduleChanged = false;
                    new StringBuilder("SCHEDULE_SYNC..............").append(SyncScheduler.syncFlags);
                    service.owner.notifyNewEmails(message.getData().getString("EMAIL"));
                    return;
                }
                // Unknown codes do nothing, but the finally still closes both stores.
                default:
                    return;
            }
        }
        catch (Exception e)
        {
            // An exception from any branch, including a sync call, is passed to handleSyncError
            // with an empty label and the exception message, which may be null.
            e.printStackTrace();
            new StringBuilder("Exception in ping new handler").append(e.getMessage());
            service.owner.handleSyncError(syncKeyStore, "", e.getMessage(), message.getData().getString("EMAIL"));
            return;
        }
        finally
        {
            // Runs after every return above, so each message closes its two stores exactly once.
            syncKeyStore.close();
            mailDb.close();
        }
    }
}
