/*
 * Relays each message code from TaskExpList's syncs to ProgressView.uiHandler as an empty message,
 * and drops the code while EASSync.flgRestoring is set.
 */
package com.galmeren.eas.mobile.ui.activity.tasks;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class ProgressForwardHandler extends Handler {
    final TaskExpList list;

    ProgressForwardHandler(TaskExpList list) {
        this.list = list;
    }

    @Override
    public final void handleMessage(Message message) {
        if (!EASSync.flgRestoring)
            ProgressView.uiHandler.sendEmptyMessage(message.what);
    }
}
