/*
 * Handles sync outcomes for EASSync: what 0 means failure, with the text in the errMsg bundle
 * entry, and what 1 means success. "Device Provisioning required" and "Synchronization not
 * enabled" start a data restore instead of an error report. Other failures mark the account
 * sync-enabled, store the text as the ERROR value of the Inbox, Contacts, Calendar and Tasks sync
 * keys, and show an error dialog; success shows a toast and opens MenuGrid. Dialogs, toasts and
 * the menu are skipped while EASSync.flgRestoring is true.
 */
package com.galmeren.eas.mobile.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.widget.Toast;
import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.database.SyncKeyStore;
import com.galmeren.eas.mobile.R;
import com.galmeren.eas.sync.SyncManager;
import com.galmeren.eas.util.HashUtil;

final class EASSyncResultHandler extends Handler {
    private final EASSync        sync;

    EASSyncResultHandler(EASSync sync) {
        super();
        this.sync = sync;
    }

    @Override
    public final void handleMessage(Message msg) {
        Intent              i;
        Toast               mToast;
        String              errMsg;
        new StringBuilder("EASSync.mIsProgressBarCancelled: ").append(EASSync.flgRestoring);
        SyncKeyStore        syncKeysDB = new SyncKeyStore(sync.context);
        try {
            if (msg.what == 0) {
                // A missing errMsg matches neither of these two errors and falls through to the
                // error dialog.
                if ("Device Provisioning required".equals(msg.getData().getString("errMsg")) || "Synchronization not enabled".equals(msg.getData().getString("errMsg"))) {
                    // When a policy update is pending, flgFirstSync is left as it was.
                    if (!PolicyHandler.policyUpdateRequired) {
                        sync.flgFirstSync = true;
                    }
                    if ("Device Provisioning required".equals(msg.getData().getString("errMsg"))) {
                        // Only the provisioning error clears the stored policy key before the
                        // restore.
                        sync.account.setPolicyKey("");
                    }
                    sync.restoreData();
                    // Returning here still runs the finally block, so the sync key store is
                    // closed.
                    return;
                }
                SyncManager.syncEnabled.put(sync.account.getEmail(), true);
                HashUtil.map.put(sync.account.getEmail(), false);
                // For the device-wipe message no per-folder ERROR rows are written, but the dialog
                // below is still shown.
                if (!"Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.".equals(msg.getData().getString("errMsg"))) {
                    errMsg = msg.getData().getString("errMsg");
                    // msg.what is already 0 on this path, so case 0 always applies.
                    switch (msg.what) {
                        case 0:
                            syncKeysDB.updateSyncKeysByName("Inbox", new String[] {"ERROR"}, new String[] {errMsg}, sync.account.getEmail());
                            syncKeysDB.updateSyncKeysByName("Contacts", new String[] {"ERROR"}, new String[] {errMsg}, sync.account.getEmail());
                            syncKeysDB.updateSyncKeysByName("Calendar", new String[] {"ERROR"}, new String[] {errMsg}, sync.account.getEmail());
                            syncKeysDB.updateSyncKeysByName("Tasks", new String[] {"ERROR"}, new String[] {errMsg}, sync.account.getEmail());
                            break;
                    }
                }
                errMsg = msg.getData().getString("errMsg");
                if (!EASSync.flgRestoring) {
                    // The dialog's OK handler finishes the activity only if a policy update is
                    // required.
                    new AlertDialog.Builder(sync.context).setTitle("ERROR").setMessage(errMsg).setIcon(android.R.drawable.ic_dialog_alert).setPositiveButton(android.R.string.ok, new EASSyncErrorDismissListener(sync)).create().show();
                }
            } else if (msg.what == 1) {
                if (!EASSync.flgRestoring) {
                    EASSync.flgMenuShown = false;
                    mToast = Toast.makeText(sync.getBaseContext(), R.string.sync_completed_msg, Toast.LENGTH_LONG);
                    mToast.setGravity(Gravity.CENTER_HORIZONTAL, 0, 0);
                    mToast.show();
                    EASSync.iMenuCounter += 2;
                    i = new Intent(sync.context, MenuGrid.class);
                    // Request code 9 identifies this MenuGrid launch in the activity's result
                    // callback.
                    sync.startActivityForResult(i, 9);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            syncKeysDB.close();
        }
    }
}
