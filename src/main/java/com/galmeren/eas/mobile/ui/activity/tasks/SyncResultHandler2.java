/*
 * Handler that acts on sync results for the task editor. On an error it shows an alert or retries
 * the sync, and on a finish message it shows a toast and closes the activity. On a tasks-completed
 * message it restarts PingService and posts a what=1 message to activity.uiHandler. Each call
 * opens a SyncKeyStore and closes it in the finally block, whatever the outcome.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mobile.service.PingService;
import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class SyncResultHandler2 extends Handler {
    final TaskAddEdit activity;

    SyncResultHandler2(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    // what: 0 = sync error, 1 = finished, 148 = tasks sync completed
    @Override
    public final void handleMessage(Message message) {
        // The store is opened for every message, including those that do no store work, and is
        // always closed in the finally block.
        SyncKeyStore synckeystore = new SyncKeyStore(activity.context);
        try {
            switch (message.what) {
                case 0:
                    // This closes the child activity that was started with request code 3.
                    activity.finishActivity(3);
                    // A missing errMsg matches neither of these two errors and goes to the
                    // alert.
                    if (!"Device Provisioning required".equals(message.getData().getString("errMsg"))
                            && !"Synchronization not enabled".equals(message.getData().getString("errMsg"))) {
                        // For any other error, the account's entries are set to true in
                        // SyncManager.syncEnabled and to false in HashUtil.map.
                        SyncManager.syncEnabled.put(activity.account.getEmail(), Boolean.valueOf(true));
                        HashUtil.map.put(activity.account.getEmail(), Boolean.valueOf(false));
                        // For every error but this datawipe text, the error message is stored as
                        // the "ERROR" value in the Inbox sync keys for this account.
                        if (!"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.".equals(message.getData().getString("errMsg"))) {
                            String as[] = new String[1];
                            String as1[] = new String[1];
                            as[0] = "ERROR";
                            as1[0] = message.getData().getString("errMsg");
                            synckeystore.updateSyncKeysByName("Inbox", as, as1, activity.account.getEmail());
                        }
                        String errorMessage = message.getData().getString("errMsg");
                        new AlertDialog.Builder(activity.context).setTitle("ERROR").setIcon(android.R.drawable.ic_dialog_alert)
                                .setMessage(errorMessage).setPositiveButton(android.R.string.ok, new SaveResultDialogClickListener(activity)).create().show();
                        break;
                    }
                    // This point is reached only for the two listed errors. accountSyncPending is
                    // set unless a policy update is flagged.
                    if (!PolicyHandler.policyUpdateRequired)
                        activity.accountSyncPending = true;
                    // errMsg is one of the two known strings here, so it is non-null. For the
                    // provisioning case, the policy key is emptied before the retry.
                    if (message.getData().getString("errMsg").equals("Device Provisioning required"))
                        activity.account.setPolicyKey("");
                    activity.retrySync();
                    break;
                case 1:
                    EASSync.flgOnPause = false;
                    new StringBuilder("EASSync.mIsProgressBarCancelled::").append(EASSync.flgRestoring);
                    // While a restore is running, the message is ignored and the activity stays
                    // open.
                    if (!EASSync.flgRestoring) {
                        // Duration 0 is Toast.LENGTH_SHORT and gravity 1 is
                        // Gravity.CENTER_HORIZONTAL.
                        Toast toast = Toast.makeText(activity.context, message.getData().getString("Msg"), 0);
                        toast.setGravity(1, 0, 0);
                        toast.show();
                        activity.setResult(-1);
                        activity.finish();
                    }
                    break;
                case 148:
                    Message message1 = new Message();
                    Bundle bundle = new Bundle();
                    // Any exception from this step onward is caught below, printed, and stops the
                    // remaining steps.
                    activity.wakeLock.release();
                    // The flags are keyed by HashUtil.key rather than the activity's account
                    // email, and the same key goes to PingService as EMAIL.
                    SyncManager.syncEnabled.put(HashUtil.key, Boolean.valueOf(true));
                    HashUtil.map.put(HashUtil.key, Boolean.valueOf(false));
                    Intent intent = new Intent(activity.context, PingService.class);
                    intent.setAction("START_SYNC");
                    intent.putExtra("EMAIL", HashUtil.key);
                    activity.context.startService(intent);
                    activity.finishActivity(3);
                    bundle.putString("Msg", "Tasks Synchronization completed successfully");
                    bundle.putString("EMAIL", activity.account.getEmail());
                    message1.setData(bundle);
                    message1.what = 1;
                    // The message has what 1 and a Msg string, the same shape that case 1 reads.
                    activity.uiHandler.sendMessage(message1);
                    break;
                default:
                    break;
            }
        } catch (Exception exception) {
            // Exceptions are only printed, and the store is still closed in finally.
            exception.printStackTrace();
            return;
        } finally {
            synckeystore.close();
        }
    }
}
