/*
 * Handler that turns result codes into UI steps on the folder screen: 0 reloads mails from
 * storage, 1 reports a failed load, and 2 reports a finished sync. Codes 0 and 1 close the
 * activity started with request code 8, and code 2 closes the one with code 9. Other codes do
 * nothing.
 */
package com.galmeren.eas.mobile.ui.activity.email;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.galmeren.eas.account.PolicyHandler;
import com.galmeren.eas.mobile.ui.activity.R;

final class ServerFolderMessageHandler extends Handler {
    final ServerFolder serverFolder;

    ServerFolderMessageHandler(final ServerFolder serverFolder) {
        this.serverFolder = serverFolder;
    }

    @Override
    public final void handleMessage(final Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case 0: {
                this.serverFolder.loadMails(false);
                this.serverFolder.finishActivity(8);
                break;
            }
            case 1: {
                this.serverFolder.finishActivity(8);
                this.serverFolder.showErrorDialog(this.serverFolder.getString(R.string.warning_db_mail_load_failed));
                break;
            }
            case 2: {
                // When a policy update is pending, only the sync dialog appears: mails are not
                // reloaded and syncFailed keeps its value.
                if (PolicyHandler.policyUpdateRequired) {
                    this.serverFolder.showSyncDialog("Device performed a datawipe. You must first remove the partnership by accessing your web account to proceed. At least one collection must be selected for synchronization.");
                    break;
                }
                final Toast toast = Toast.makeText(this.serverFolder.getBaseContext(), "Email Synchronization completed successfully", 1);
                // Gravity 1 centers the toast horizontally, and duration 1 is Toast.LENGTH_LONG.
                toast.setGravity(1, 0, 0);
                toast.show();
                this.serverFolder.loadMails(true);
                this.serverFolder.syncFailed = false;
                this.serverFolder.finishActivity(9);
                break;
            }
        }
    }
}
