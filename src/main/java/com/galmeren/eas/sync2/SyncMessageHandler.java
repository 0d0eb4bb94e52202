/*
 * Handles the sync result codes posted to the controller's message handler on the sync looper
 * thread. Provisioning and not-enabled failures start the same sync again. Other failures restore
 * the account's sync flags, record the error per collection in the sync key store and show an
 * error dialog. Success codes restore the same flags, start the ping service and post a follow-up
 * code back through the message handler. The display codes show a toast and, unless a restore is
 * running, open the screen for the synced collection.
 */
package com.galmeren.eas.sync2;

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
import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.mobile.ui.activity.contact.ContactList;
import com.galmeren.eas.mobile.ui.activity.email.EmailFolders;
import com.galmeren.eas.mobile.ui.activity.tasks.TaskExpList;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

final class SyncMessageHandler extends Handler {
    /**
     * Gives access to the controller as looper.controller; every case below goes through it.
     */
    final SyncLooperThread looper;

    SyncMessageHandler(SyncLooperThread slt) {
        looper = slt;
    }

    /**
     * Any exception is swallowed; a missing errMsg on a failure code goes to the error dialog.
     * The sync key store is closed in every case.
     */
    public final void handleMessage(Message msg) {
        // Opened for every message, even for codes that never touch it, and closed in the finally
        // block.
        SyncKeyStore skdb = new SyncKeyStore(looper.controller.appContext);
        String errMsg = null;
        try {
            // Used only by codes 109 and 145 to post a follow-up message.
            Message inMessage = new Message();
            Bundle msgData = new Bundle();
            switch (msg.what) {
                // sync failures: 0 all collections, 3 calendar, 5 inbox, 7 tasks, 9 contacts
                case 0:
                case 3:
                case 5:
                case 7:
                case 9:
                    errMsg = msg.getData().getString("errMsg");
                    // Both texts mean the sync can be retried, so the same collection's sync is
                    // started again and no error is shown.
                    if ("Device Provisioning required".equals(errMsg)
                            || "Synchronization not enabled".equals(errMsg)) {
                        // syncing is set only when no policy update is pending.
                        if (!PolicyHandler.policyUpdateRequired) {
                            looper.controller.syncing = true;
                        }
                        if (errMsg.equals("Device Provisioning required")) {
                            // The policy key is cleared before the retry, so the retried sync
                            // starts with no stored key.
                            looper.controller.account.setPolicyKey("");
                        }
                        // Code 0 retries through the queued inbox sync; each other code uses the
                        // direct start method of its own collection.
                        if (msg.what == 0) {
                                looper.controller.startQueuedInboxSync();
                        } else if (msg.what == 3) {
                            looper.controller.startCalendarSync();
                        } else if (msg.what == 5) {
                            looper.controller.startInboxSync();
                        } else if (msg.what == 7) {
                            looper.controller.startTasksSync();
                        } else if (msg.what == 9) {
                            looper.controller.startContactsSync();
                        }
                    } else {
                        // These two flags are the reverse of what SyncStartThread and
                        // SyncRestartThread set before a run: syncEnabled goes back to TRUE and
                        // HashUtil.map back to FALSE for this account.
                        SyncManager.syncEnabled.put(looper.controller.account.getAccountKey(), Boolean.TRUE);
                        HashUtil.map.put(looper.controller.account.getAccountKey(), Boolean.FALSE);
                        looper.controller.activity.finishActivity(9);
                        // The datawipe text is shown but is not stored against any collection.
                        if (!"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.".equals(msg.getData().getString("errMsg"))) {
                            String[] cols;
                            String[]  vals;
                            // This re-reads the message data, which holds the same value errMsg
                            // already has.
                            errMsg = msg.getData().getString("errMsg");
                            switch (msg.what) {
                                // Code 0 writes the error to all four sync key rows; each other
                                // code writes only its own collection's row, looked up by name and
                                // HashUtil.key.
                                case 0:
                                    cols = new String[]{"ERROR"}; 
                                    vals = new String[]{errMsg};
                                    skdb.updateSyncKeysByName("Inbox", cols, vals, HashUtil.key);
                                    skdb.updateSyncKeysByName("Contacts", cols, vals, HashUtil.key);
                                    skdb.updateSyncKeysByName("Calendar", cols, vals, HashUtil.key);
                                    skdb.updateSyncKeysByName("Tasks", cols, vals, HashUtil.key);
                                    break;
                                case 5:
                                    cols = new String[]{"ERROR"}; 
                                    vals = new String[]{errMsg};
                                    skdb.updateSyncKeysByName("Inbox", cols, vals, HashUtil.key);
                                    break;
                                case 3:
                                    cols = new String[]{"ERROR"}; 
                                    vals = new String[]{errMsg};
                                    skdb.updateSyncKeysByName("Calendar", cols, vals, HashUtil.key);
                                    break;
                                case 7:
                                    cols = new String[]{"ERROR"}; 
                                    vals = new String[]{errMsg};
                                    skdb.updateSyncKeysByName("Tasks", cols, vals, HashUtil.key);
                                    break;
                                case 9:
                                    cols = new String[]{"ERROR"}; 
                                    vals = new String[]{errMsg};
                                    skdb.updateSyncKeysByName("Contacts", cols, vals, HashUtil.key);
                                    break;
                            }
                        } 
                        // Reached for every failure that is not retried, including the datawipe
                        // text.
                        looper.controller.showSyncError(msg.getData().getString("errMsg"), "ERROR");
                    }
                    break;
                // initial setup not done: ask whether to run a full sync
                case 12:
                    // Yes starts the queued inbox sync through RetryClickListener, and No only
                    // closes the dialog.
                    new AlertDialog.Builder(looper.controller.appContext) 
                            .setTitle("Warning") 
                            .setMessage(R.string.sync_notdone)
                            .setIcon(android.R.drawable.ic_dialog_alert)  
                            .setPositiveButton("Yes", new RetryClickListener(this))  
                            .setNegativeButton("No", new CancelClickListener(this))  
                            .create()
                            .show();
                    break;
                case 109: {
                    // Completion path: the flags are restored, the ping service is started with
                    // START_SYNC, and code 2 is posted with the completion text, so the toast and
                    // the calendar day view come in a later message.
                    SyncManager.syncEnabled.put(looper.controller.account.getAccountKey(), Boolean.TRUE);
                    HashUtil.map.put(looper.controller.account.getAccountKey(), Boolean.FALSE);
                    Intent intent = new Intent(looper.controller.appContext, PingService.class);
                    intent.setAction("START_SYNC");
                    looper.controller.appContext.startService(intent);
                    looper.controller.activity.finishActivity(9);
                    looper.controller.releaseWakeLock();
                    msgData.putString("Msg", looper.controller.activity.getString(R.string.sync_completed_msg));
                    inMessage.setData(msgData);
                    inMessage.what = 2;
                    // messageHandler is the SyncMessageHandler that SyncLooperThread created, so
                    // this message returns to this method on the same thread.
                    looper.controller.messageHandler.sendMessage(inMessage);
                    break;
                }
                case 145: {
                    // Works like 109 but posts code 1, which shows a plain completion toast and
                    // opens no screen.
                    looper.controller.releaseWakeLock();
                    looper.controller.activity.finishActivity(9);
                    looper.controller.releaseWakeLock();
                    SyncManager.syncEnabled.put(looper.controller.account.getAccountKey(), Boolean.TRUE);
                    HashUtil.map.put(looper.controller.account.getAccountKey(), Boolean.FALSE);
                    Intent intent = new Intent(looper.controller.appContext, PingService.class);
                    intent.setAction("START_SYNC");
                    looper.controller.appContext.startService(intent);
                    inMessage.what = 1;
                    looper.controller.messageHandler.sendMessage(inMessage);
                    break;
                }
                case 1:
                    // While EASSync.flgRestoring is set, codes 1, 2, 6, 8 and 10 show nothing and
                    // open nothing; code 11 always shows its toast.
                    if (!EASSync.flgRestoring) {
                        Toast toast = Toast.makeText(looper.controller.activity.getBaseContext(), R.string.sync_completed_msg, 1);
                        toast.setGravity(1, 0, 0);
                        toast.show();
                    }
                    break;
                case 2:
                    if (!EASSync.flgRestoring) {
                        Toast toast = Toast.makeText(looper.controller.appContext, msg.getData().getString("Msg"), 1);
                        toast.setGravity(1, 0, 0);
                        toast.show();
                        looper.controller.releaseWakeLock();
                        // scheduleSet and dateKey are shared with CalendarRedirectTask, which sets
                        // the flag and passes the date the same way.
                        ScheduleManager.scheduleSet = true; 
                        Intent intent = new Intent(looper.controller.appContext, CalendarDayView.class);
                        intent.putExtra("DAY_VIEW_DATE", ScheduleManager.dateKey);
                        // This always opens the day view, whatever calendar view type
                        // CalendarRedirectTask would read from preferences.
                        looper.controller.activity.startActivityForResult(intent, 1);
                    }
                    break;
                case 11: {
                    Toast toast = Toast.makeText(looper.controller.appContext, msg.getData().getString("Msg"), 1);
                    toast.setGravity(1, 0, 0);
                    toast.show();
                    break;
                }
                case 6:
                    if (!EASSync.flgRestoring) {
                        Toast toast = Toast.makeText(looper.controller.appContext, msg.getData().getString("Msg"), 1);
                        toast.setGravity(1, 0, 0);
                        toast.show();
                        EmailFolders.currentTab = "tab_inbox";
                        Intent intent = new Intent(looper.controller.appContext, EmailFolders.class);
                        looper.controller.activity.startActivityForResult(intent, 0);
                    }
                    break;
                case 8:
                    if (!EASSync.flgRestoring) {
                        Toast toast = Toast.makeText(looper.controller.appContext, msg.getData().getString("Msg"), 1);
                        toast.setGravity(1, 0, 0);
                        toast.show();
                        TaskExpList.currentTab="tab_today";
                        // The intent is kept on the controller, in the same field that
                        // TaskRedirectTask fills.
                        looper.controller.intent = new Intent(looper.controller.appContext, TaskExpList.class);
                        looper.controller.intent.setFlags(0x20000);
                        looper.controller.activity.startActivityForResult(looper.controller.intent, 3);
                    }
                    break;
                case 10:
                    if (!EASSync.flgRestoring) {
                        Toast toast = Toast.makeText(looper.controller.appContext, msg.getData().getString("Msg"), 1);
                        toast.setGravity(1, 0, 0);
                        toast.show();
                        // Contacts open in list mode, with no search and an empty query.
                        ContactList.suppressSelection = false;
                        Intent intent = new Intent(looper.controller.appContext, ContactList.class);
                        Bundle intentParams = new Bundle();
                        intentParams.putBoolean("SEARCH",false);
                        intentParams.putString("QUERY", "");
                        intent.putExtras(intentParams);
                        intent.setFlags(0x20000);
                        looper.controller.activity.startActivityForResult(intent, 1);
                    }
                    break;
                // Unknown codes do nothing, but they still open and close the sync key store.
                default:
                    break;
            }
        } catch (Exception ex) {
        } finally {
            skdb.close();
        }
    }
}
