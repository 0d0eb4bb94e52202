/*
 * Relays sync progress to the shared progress screen by re-sending each message's what code,
 * without its Bundle data, to ProgressView.uiHandler.
 */
package com.galmeren.eas.mobile.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

final class CalendarDayEventViewSyncHandler extends Handler {
    final CalendarDayEventView view;

    CalendarDayEventViewSyncHandler(CalendarDayEventView calendarDayEventView) {
        this.view = calendarDayEventView;
    }

    public final void handleMessage(Message message) {
        // Messages that arrive while EASSync.flgRestoring is set are dropped.
        if (!EASSync.flgRestoring) {
            ProgressView.uiHandler.sendEmptyMessage(message.what);
        }
    }
}
