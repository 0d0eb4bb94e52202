package com.galmeren.eas.mobile.ui.activity.account;

import android.content.DialogInterface;
import android.content.Intent;

import com.galmeren.eas.database.AccountDatabase;
import com.galmeren.eas.mobile.service.SyncScheduler;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

//Reset to the default schedule and restart the scheduled sync
final class DefaultScheduleConfirmListener implements DialogInterface.OnClickListener {

    final ScheduledListItemClickListener parent;

    DefaultScheduleConfirmListener(ScheduledListItemClickListener scheduledListItemClickListener) {
        super();
        parent = scheduledListItemClickListener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        //Open Account Database to update user specified settings
        AccountDatabase accountDatabase = new AccountDatabase(parent.list.self);
        // The steps run in order and any exception stops the rest. For example, if clearTable
        // throws, the schedules are not reset and sync is not restarted. Errors are only logged.
        try {
            //Reset the sync settings
            parent.list.resetSyncSettings();
            //Delete existing PERIODIC_SYNC Schedules and Reset Default Schedules to the database
            accountDatabase.clearTable("DB_EAS_PERIODIC_SYNC"+HashUtil.keyHash());
            ScheduleManager.resetSchedules(parent.list.self);
            ScheduledList list;
            list = parent.list;
            // finish() does not end this method. The code below still relaunches ScheduledList
            // with fresh extras and request code 11.
            list.finish();
            
            Intent intent;
            intent = new Intent(list, ScheduledList.class);
            intent.putExtras(list.pinValidator.getScheduleBundle(list.self));
            list.startActivityForResult(intent, 11);
            
            // The current alarm is cancelled before the scheduled sync runs again for the same
            // account key, and then the ping restarts.
            SyncScheduler.getInstance(
                    list.getApplication(), HashUtil.key).cancelAlarm(HashUtil.key);
            SyncScheduler.getInstance(
                    list.getApplication(), HashUtil.key).runScheduledSync(HashUtil.key);
            SyncManager.restartPing(HashUtil.key);
            
        } 
        //Catch any exception during DB operations
        catch (Exception se) {
            se.printStackTrace();
        }
        //Irrespective of DB success or failure, close the DB
        finally {
            accountDatabase.close();
        }
    }
}
