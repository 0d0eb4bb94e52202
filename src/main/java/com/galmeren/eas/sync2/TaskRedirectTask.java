/*
 * Timer task that opens the task list on its today tab and finishes the current activity on every
 * run. After more than ten runs, counted on the controller's shared counter, it dismisses dialog
 * 19, cancels itself and clears SyncController.timer.
 */
package com.galmeren.eas.sync2;

import android.content.Intent;

import com.galmeren.eas.mobile.ui.activity.tasks.TaskExpList;

import java.util.TimerTask;

final class TaskRedirectTask extends TimerTask {
    final SyncController controller;

    TaskRedirectTask(SyncController sc) {
        controller = sc;
    }

    public final void run() {
        controller.elapsedSeconds ++;
        if (controller.elapsedSeconds > 10) {
            try {
                controller.activity.dismissDialog(19);
            } catch (Exception ex) {
            }
            this.cancel();
            SyncController.timer = null;
            controller.elapsedSeconds = 0;
        }
        TaskExpList.currentTab = "tab_today";
        // Stored in controller.intent, the same field SyncMessageHandler uses when it starts the
        // task list.
        controller.intent = new Intent(controller.appContext, com.galmeren.eas.mobile.ui.activity.tasks.TaskExpList.class);
        controller.intent.setFlags(0x20000);
        controller.activity.startActivity(controller.intent);
        controller.activity.finish();
    }
}
