/*
 * Handler that relays each message's what code as an empty message to ProgressView.uiHandler,
 * dropping it while EASSync.flgRestoring is set.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class ProgressForwardHandler2 extends Handler {
    final TaskAddEdit activity;

    ProgressForwardHandler2(TaskAddEdit taskaddedit) {
        activity = taskaddedit;
    }

    @Override
    public final void handleMessage(Message message) {
        // Only the what code is passed on, and any bundle data is left behind.
        if (!EASSync.flgRestoring)
            ProgressView.uiHandler.sendEmptyMessage(message.what);
    }
}
