/*
 * Handler on MenuGrid that turns sync status codes in msg.what into UI actions: toasts, dialogs,
 * navigation to the email, contacts, calendar or tasks screens, and error recording. Sync threads
 * set SyncManager.syncEnabled false and HashUtil.map true for the account before syncing. The
 * completion codes 109 and 145, and the error alert path, put them back to true and false. Codes
 * 109 and 145 also start PingService, release the wake lock and post code 2 or 1 to
 * grid.syncHandler. This class handles those codes as the calendar view and a completion toast.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarDayView;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarMonthView;
import com.galmeren.eas.mobile.ui.activity.calendar.CalendarWeekView;
import com.galmeren.eas.mobile.ui.activity.contact.ContactList;
import com.galmeren.eas.mobile.ui.activity.email.EmailFolders;
import com.galmeren.eas.mobile.ui.activity.tasks.TasksFolders;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

final class SyncMessageHandler extends Handler {
    final MenuGrid grid;

    SyncMessageHandler(MenuGrid grid) {
        this.grid = grid;
    }

	@Override
	public final void handleMessage(Message msg) {
        // Opened for every message although only the error alert path writes to it; the finally
        // block closes it whatever happens.
        SyncKeyStore keyStore = new SyncKeyStore(grid.context);
        Message message;
        Bundle bundle;
        new StringBuilder("IN Handler: ").append(msg.what);
        try {
            // Only cases 109 and 145 use these to post a follow-up message to grid.syncHandler.
            message = new Message();
            bundle = new Bundle();
            // Codes with no case here are ignored.
            switch (msg.what) {
                case 15:
                    // The inbox sync request runs on its own thread rather than on the handler's
                    // thread.
                    new Thread(new DeferredSyncRunnable(this)).start();
                    break;
                case 14:
                    // No dialog is shown once the activity is finishing; code 13 below applies the
                    // same check.
                    if (!grid.isFinishing()) {
                        grid.showDialog(6);
                    }
                    break;
                case 13:
                    if (!grid.isFinishing()) {
                        grid.showDialog(5);
                    }
                    break;
                case 12:
                    // Asks whether to sync again: Yes calls grid.startFullSync through
                    // RetrySyncClickListener, No only closes the dialog.
                    new AlertDialog.Builder(grid.context)
                            .setTitle("Warning")
                            .setMessage(R.string.sync_notdone)
                            .setIcon(android.R.drawable.ic_dialog_alert)
                            .setPositiveButton("Yes", new RetrySyncClickListener(this))
                            .setNegativeButton("No", new EmptyClickListener(this))
                            .create()
                            .show();
                    break;
                case 10:
                    // During a restore the toast and the screen change are skipped; the same check
                    // guards codes 8, 2, 6 and 1, but not 11.
                    if (!EASSync.flgRestoring) {
                        Toast toast = Toast.makeText(grid.context, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        // The contacts list opens in plain list mode, with no search and an empty
                        // query, under request code 1.
                        ContactList.suppressSelection = false;
                        Intent contactIntent = new Intent(grid.context, ContactList.class);
                        Bundle conBundle = new Bundle();
                        conBundle.putBoolean("SEARCH", false);
                        conBundle.putString("QUERY", "");
                        contactIntent.putExtras(conBundle);
                        grid.startActivityForResult(contactIntent, 1);
                    }
                    break;
                case 8:
                    if(!EASSync.flgRestoring){
                        Toast toast = Toast.makeText(grid.context, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        // The tasks screen opens on its today tab under request code 3.
                        TasksFolders.statusText = "tab_today";
                        grid.tasksIntent = new Intent(grid.context, TasksFolders.class);
                        grid.startActivityForResult(grid.tasksIntent, 3);
                    }
                    break;
                // Each error code names the sync that failed; the same code picks both the sync to
                // retry and the collections whose ERROR value is written.
                case 7: // Error handling.
                case 5:
                case 9:
                case 3:
                case 0:
                    // A missing errMsg matches neither of these two errors and falls through to
                    // the alert. These two errors retry the same sync instead of alerting.
                    if("Device Provisioning required".equals(msg.getData().getString("errMsg")) || "Synchronization not enabled".equals(msg.getData().getString("errMsg")))
                    {
                        // Provisioning is marked pending only when no policy update is already
                        // required.
                        if(!PolicyHandler.policyUpdateRequired)
                        {
                            // Unset provisioning flags.
                            grid.markProvisionPending();
                        }
                        // The policy key is cleared only for the provisioning error, not for the
                        // disabled-sync error.
                        if("Device Provisioning required".equals(msg.getData().getString("errMsg"))) // If provisioning required
                            grid.account.setPolicyKey("");
                        // Example: errMsg Synchronization not enabled with what 3 skips the key
                        // reset and calls grid.startCalendarSync.
                        if(msg.what==0) // If Sync done from all collections
                        {
                            grid.startFullSync();
                        }
                        else if(msg.what==3) // If Sync done from Calendar
                        {
                            grid.startCalendarSync();
                        }
                        else if(msg.what==5) // If Sync done from Inbox
                        {
                            grid.startInboxSync();
                        }
                        else if(msg.what==7) // If Sync done from Tasks
                        {
                            grid.startTasksSync();
                        }
                        else if(msg.what==9) // If Sync done from Contacts
                        {
                            grid.startContactsSync();
                        }
                    }
                    else
                    {
                        // Any other error, or a missing errMsg, ends the sync: the account flags
                        // are set back to true and false, and the activity started with request
                        // code 9 is finished.
                        SyncManager.syncEnabled.put(grid.account.getAccountId(), true);
                        HashUtil.map.put(grid.account.getAccountId(), false);
                        grid.finishActivity(9);
                        // For the datawipe text no ERROR value is stored, but the alert below is
                        // still shown with that text.
                        if("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.".equals(msg.getData().getString("errMsg"))){
                            // Do nothing.
                        }
                        else {
                            String errorMessage = msg.getData().getString("errMsg");
                            // Example: an errMsg with what 0 is passed as the ERROR value for
                            // Inbox, Contacts, Calendar and Tasks; with what 5, only Inbox gets
                            // it.
                            switch (msg.what) {
                                case 0: // Handling error message for all sync operations.
                                    keyStore.updateSyncKeysByName("Inbox", new String[]{"ERROR"}, new String[]{errorMessage}, grid.account.getAccountId());
                                    keyStore.updateSyncKeysByName("Contacts", new String[]{"ERROR"}, new String[]{errorMessage}, grid.account.getAccountId());
                                    keyStore.updateSyncKeysByName("Calendar", new String[]{"ERROR"}, new String[]{errorMessage}, grid.account.getAccountId());
                                    keyStore.updateSyncKeysByName("Tasks", new String[]{"ERROR"}, new String[]{errorMessage}, grid.account.getAccountId());
                                    break;
                                case 3: // Handling error message for Calendar sync operation.
                                    keyStore.updateSyncKeysByName("Calendar", new String[]{"ERROR"}, new String[]{errorMessage}, grid.account.getAccountId());
                                    break;
                                case 5: // Handling error message for Inbox sync operation.
                                    keyStore.updateSyncKeysByName("Inbox", new String[]{"ERROR"}, new String[]{errorMessage}, grid.account.getAccountId());
                                    break;
                                case 7: // Handling error message for Tasks sync operation.
                                    keyStore.updateSyncKeysByName("Tasks", new String[]{"ERROR"}, new String[]{errorMessage}, grid.account.getAccountId());
                                    break;
                                case 9: // Handling error message for Contacts sync operation.
                                    keyStore.updateSyncKeysByName("Contacts", new String[]{"ERROR"}, new String[]{errorMessage}, grid.account.getAccountId());
                                    break;
                            }
                        }
                        // Show error message.
                        grid.showAlert(msg.getData().getString("errMsg"), "ERROR");
                    }
                    break;
                case 109:
                    // Completion: the account's flags are restored before PingService is asked to
                    // start syncing.
                    SyncManager.syncEnabled.put(grid.account.getAccountId(), true);
                    HashUtil.map.put(grid.account.getAccountId(), false);
                    // Start ping service to run sync.
                    Intent pingIntent = new Intent(grid.context, PingService.class);
                    pingIntent.setAction("START_SYNC");
                    // The EMAIL extra carries HashUtil.key; code 145 starts the service without
                    // it.
                    pingIntent.putExtra("EMAIL", HashUtil.key);
                    grid.context.startService(pingIntent);
                    // The activity started with request code 9 is closed here, as on errors, and
                    // the wake lock is released.
                    grid.finishActivity(9);
                    grid.releaseWakeLock();
                    bundle.putString("Msg", grid.getString(R.string.sync_completed_msg));
                    message.setData(bundle);
                    // The follow-up uses code 2, whose case below shows the text in Msg and opens
                    // the calendar view.
                    message.what = 2;
                    grid.syncHandler.sendMessage(message);
                    break;
                case 2:
                    if(!EASSync.flgRestoring){
                        Toast toast = Toast.makeText(grid.context, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        // The init sync date is loaded and ScheduleManager.scheduleSet is raised
                        // before the calendar view opens at ScheduleManager.dateKey.
                        grid.loadInitSyncDate();
                        ScheduleManager.scheduleSet = true;
                        Intent intent;
                        SharedPreferences calPref = grid.getSharedPreferences("CALENDAR_VIEW", Context.MODE_PRIVATE);
                        // View 202 opens the week view and 203 the month view; anything else,
                        // including the default 0, opens the day view.
                        int viewOption = calPref.getInt("VIEW", 0);
                        if(viewOption == 202) {
                            intent = new Intent(grid.context, CalendarWeekView.class);
                        } else if(viewOption == 203) {
                            intent = new Intent(grid.context, CalendarMonthView.class);
                        } else {
                            intent = new Intent(grid.context, CalendarDayView.class);
                        }
                        intent.putExtra("DAY_VIEW_DATE",ScheduleManager.dateKey);
                        grid.startActivityForResult(intent, 1);
                    }
                    break;
                case 6:
                    if(!EASSync.flgRestoring){
                        Toast toast = Toast.makeText(grid.context, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                        // The email folders screen opens on its inbox tab under request code 0.
                        EmailFolders.currentTab = "tab_inbox";
                        Intent intent = new Intent(grid.context, EmailFolders.class);
                        grid.startActivityForResult(intent, 0);
                    }
                    break;
                case 1:
                    if(!EASSync.flgRestoring){
                        // Unlike the other toasts, this one shows a fixed completion string from
                        // resources rather than Msg, and uses the base context.
                        Toast toast = Toast.makeText(grid.getBaseContext(), R.string.sync_completed_msg, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                        toast.show();
                    }
                    break;
                case 11:
                    // Code 11 shows Msg even while restoring, and opens no screen.
                    Toast toast = Toast.makeText(grid.context, msg.getData().getString("Msg"), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    toast.show();
                    break;
                case 145:
                    // Same completion steps as 109 in another order: the date is loaded and the
                    // activity and wake lock are released before the flags are restored.
                    grid.loadInitSyncDate();
                    grid.finishActivity(9);
                    grid.releaseWakeLock();
                    SyncManager.syncEnabled.put(grid.account.getAccountId(), true);
                    HashUtil.map.put(grid.account.getAccountId(), false);
                    // Start ping service to run sync.
                    Intent requestSyncIntent = new Intent(grid.context, PingService.class);
                    requestSyncIntent.setAction("START_SYNC");
                    grid.context.startService(requestSyncIntent);
                    // The follow-up code 1 carries no data; its case shows the fixed completion
                    // toast.
                    message.what = 1;
                    grid.syncHandler.sendMessage(message);
                    break;
            }
        } catch(Exception e) {
            // Logged with the code, so a failing case can be traced.
            Log.e("SyncMessageHandler", "Failed to handle sync message " + msg.what, e);
        }
        finally {
            // Any exception inside a case is logged and the rest of that case is skipped.
            keyStore.close();
        }
    }
}
