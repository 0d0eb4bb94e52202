package com.galmeren.eas.sync2;

import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.email.EmailFolders;

import java.util.TimerTask;

/**
 * Timer tick that counts toward a limit of ten, then sends the user to the inbox tab of the email
 * folders.
 */
final class EmailRedirectTask extends TimerTask {
    final SyncController controller;

    EmailRedirectTask(SyncController sc) {
        controller = sc;
    }

    public final void run() {
        controller.elapsedSeconds ++;
        // Past the limit, the dialog is dropped, this task is cancelled and the shared timer is
        // cleared before the counter is reset.
        if (controller.elapsedSeconds > 10) {
            try {
                controller.activity.dismissDialog(19);
            } catch (Exception ex) {
            }
            this.cancel();
            SyncController.timer = null;
            controller.elapsedSeconds = 0;
        }
        EmailFolders.currentTab = "tab_inbox";
        Intent intent = new Intent(controller.appContext, com.galmeren.eas.mobile.ui.activity.email.EmailFolders.class);
        intent.setFlags(0x20000);
        controller.activity.startActivity(intent);
        controller.activity.finish();
    }
}
