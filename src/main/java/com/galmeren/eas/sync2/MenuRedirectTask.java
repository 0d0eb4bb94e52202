/*
 * Timer task that opens the menu grid and finishes the current activity on every run, counting
 * runs on the controller's shared counter. After more than ten runs it dismisses dialog 19,
 * cancels itself and clears SyncController.timer.
 */
package com.galmeren.eas.sync2;

import android.content.Intent;

import java.util.TimerTask;

final class MenuRedirectTask extends TimerTask {
    final SyncController controller;

    MenuRedirectTask(SyncController sc) {
        controller = sc;
    }

    public final void run() {
        controller.elapsedSeconds ++;
        // Past the limit, the task cancels itself and clears the shared timer before
        // the counter is reset.
        if (controller.elapsedSeconds > 10) {
            try {
                controller.activity.dismissDialog(19);
            } catch (Exception ex) {
            }
            this.cancel();
            SyncController.timer = null;
            controller.elapsedSeconds = 0;
        }
        // This also runs on the stopping run, so the eleventh run both stops the timer and opens
        // the menu.
        Intent intent = new Intent(controller.activity.getApplicationContext(), com.galmeren.eas.mobile.ui.activity.MenuGrid.class);
        intent.setFlags(0x20000);
        controller.activity.startActivity(intent);
        controller.activity.finish();
    }
}
