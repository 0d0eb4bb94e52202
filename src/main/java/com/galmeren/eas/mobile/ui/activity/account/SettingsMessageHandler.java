/*
 * Handles messages for the settings activity on its thread. Code 0 carries an error text under
 * "errMsg": the provisioning and sync-not-enabled errors mark a pending sync and apply the sync
 * settings again, while any other text is shown in an alert. Code 1 opens the out-of-office screen
 * with request code 12 unless a restore is running; other codes are ignored.
 */
package com.galmeren.eas.mobile.ui.activity.account;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;

final class SettingsMessageHandler extends Handler {

	final SettingsExpList activity;
	
	SettingsMessageHandler(final SettingsExpList act){
		this.activity=act;
	}
	
	 
		public final void handleMessage(final Message msg) {
                switch (msg.what) {
                case 0:
                        if ("Device Provisioning required".equals(
                                        msg.getData().getString("errMsg"))
                                        || "Synchronization not enabled".equals(
                                                        msg.getData().getString("errMsg"))) {
                                // The pending flag tells the activity that the settings are
                                // applied again because of this error.
                                this.activity.pendingSync = true;
                                // Reached only when errMsg equals one of the two texts, so the
                                // value is non-null here.
                                if(msg.getData().getString("errMsg").equals("Device Provisioning required")){
                                	// For the provisioning error, the account's policy key is
                                	// emptied before the settings are applied again.
                                	SettingsExpList.account.setPolicyKey("");
                                	
                                }
                                this.activity.applySyncSettings();
                        } else {
                                // The alert's OK handler closes the activity only when a policy
                                // update is required.
                                final String message = msg.getData().getString("errMsg");
                                new AlertDialog.Builder(this.activity.context)
                                                .setTitle("ERROR")
                                                .setMessage(message)
                                                .setIcon(android.R.drawable.ic_dialog_alert)
                                                .setPositiveButton(android.R.string.ok,
                                                                new ErrorDialogClickListener(this.activity))
                                                .create().show();
                        }
                        break;
                case 1:
                     	// While a restore runs, the request is dropped and no screen opens.
                     	if (!EASSync.flgRestoring) {
                     	final Intent quickIntent = new Intent(this.activity.context,
                     			OutOfOffice.class);
                     	this.activity.startActivityForResult(quickIntent, 12);
                        }
 break;
                   
                }
        }


}
