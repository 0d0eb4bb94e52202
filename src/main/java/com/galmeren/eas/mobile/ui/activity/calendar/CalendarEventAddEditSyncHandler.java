/*
 * Handles replies from calendar sync work for the add/edit activity, switching on the message's
 * what code. Each call first releases the activity's wake lock if it is held. It also opens a
 * SyncKeyStore, which the finally block closes on every path, early returns included. Code 0
 * either restarts sync or records and shows the error. Code 1 finishes the activity and restarts
 * PingService sync. Codes 109 and 147 become a success message, and code 150 queues a follow-up
 * command.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.sync2.CommandWorker;
import com.galmeren.eas.sync2.SyncCommand;
import com.galmeren.eas.util.HashUtil;

final class CalendarEventAddEditSyncHandler extends Handler {
    final CalendarEventAddEdit activity;

    CalendarEventAddEditSyncHandler(CalendarEventAddEdit calendarEventAddEdit) {
        this.activity = calendarEventAddEdit;
    }

    public final void handleMessage(Message message) {
        SyncKeyStore syncKeyStore = new SyncKeyStore(this.activity.context);
        try {
            Message message2 = new Message();
            Bundle bundle = new Bundle();
            // isHeld is checked first because releasing a wake lock that is not held throws.
            if (!(this.activity.wakeLock == null || !this.activity.wakeLock.isHeld())) {
                this.activity.wakeLock.release();
            }
            switch (message.what) {
                // Sync failed.
                case 0:
                    // These two errors restart sync instead of failing. A null errMsg matches
                    // neither string and takes the error path.
                    if ("Device Provisioning required".equals(message.getData().getString("errMsg")) || "Synchronization not enabled".equals(message.getData().getString("errMsg"))) {
                        // restartSync is left unchanged while PolicyHandler reports a pending
                        // policy update.
                        if (!PolicyHandler.policyUpdateRequired) {
                            this.activity.restartSync = true;
                        }
                        if (message.getData().getString("errMsg").equals("Device Provisioning required")) {
                            this.activity.account.setPolicyKey("");
                        }
                        this.activity.startSyncProgress();
                        return;
                    }
                    // Other errors mark the account, keyed by e-mail address, as sync enabled, and
                    // set its HashUtil.map entry to false.
                    SyncManager.syncEnabled.put(this.activity.account.getEmailAddress(), true);
                    HashUtil.map.put(this.activity.account.getEmailAddress(), false);
                    // Every error except this exact datawipe text is saved as the Calendar ERROR
                    // sync key, using the message's Msg value.
                    if (!"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.".equals(message.getData().getString("errMsg"))) {
                        syncKeyStore.updateSyncKeysByName("Calendar", new String[]{"ERROR"}, new String[]{message.getData().getString("Msg")}, this.activity.account.getEmailAddress());
                    }
                    // Closes the activity this one started with request code 2, if it is still
                    // open.
                    this.activity.finishActivity(2);
                    CalendarEventAddEdit calendarEventAddEdit = this.activity;
                    String errorMessage = message.getData().getString("errMsg");
                    // OK finishes this activity with RESULT_OK through
                    // CalendarEventAddEditFinishListener.
                    new AlertDialog.Builder(calendarEventAddEdit.context).setTitle("ERROR").setIcon(android.R.drawable.ic_dialog_alert).setMessage(errorMessage).setPositiveButton(android.R.string.ok, new CalendarEventAddEditFinishListener(calendarEventAddEdit)).create().show();
                    return;
                case 1:
                    EASSync.flgOnPause = false;
                    new StringBuilder("EASSync.mIsProgressBarCancelled::").append(EASSync.flgRestoring);
                    // The toast shows only when not restoring; both branches return RESULT_OK and
                    // finish.
                    if (!EASSync.flgRestoring) {
                        Toast makeText = Toast.makeText(this.activity.context, message.getData().getString("Msg"), 0);
                        makeText.setGravity(1, 0, 0);
                        makeText.show();
                        this.activity.setResult(-1);
                        this.activity.finish();
                    } else {
                        this.activity.setResult(-1);
                        this.activity.finish();
                    }
                    SyncManager.syncEnabled.put(HashUtil.key, true);
                    HashUtil.map.put(HashUtil.key, false);
                    // Sync is then started again through PingService for the HashUtil.key account.
                    Intent intent = new Intent(this.activity.context, PingService.class);
                    intent.setAction("START_SYNC");
                    intent.putExtra("EMAIL", HashUtil.key);
                    this.activity.context.startService(intent);
                    return;
                // Same as 147: closes the request-2 activity and posts a what=1 success message to
                // messageHandler.
                case 109:
                    this.activity.finishActivity(2);
                    bundle.putString("Msg", "Calendar Synchronization completed successfully");
                    message2.setData(bundle);
                    message2.what = 1;
                    this.activity.messageHandler.sendMessage(message2);
                    return;
                case 147:
                    this.activity.finishActivity(2);
                    bundle.putString("Msg", "Calendar Synchronization completed successfully");
                    message2.setData(bundle);
                    message2.what = 1;
                    this.activity.messageHandler.sendMessage(message2);
                    return;
                case 150:
                    // Queues command 147 on the account's CommandWorker, with replies sent to
                    // messageHandler and syncHandler as the callback.
                    SyncCommand syncCommand = new SyncCommand();
                    syncCommand.account = this.activity.account;
                    syncCommand.replyHandler = this.activity.messageHandler;
                    syncCommand.context = this.activity.context;
                    syncCommand.appContext = this.activity.getApplication();
                    syncCommand.command = 147;
                    syncCommand.callback = this.activity.syncHandler;
                    CommandWorker.getWorker(this.activity.account.getEmailAddress()).enqueue(syncCommand);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {
            // Exceptions are only printed; the finally block still closes the store.
            e.printStackTrace();
        } finally {
            syncKeyStore.close();
        }
    }
}
