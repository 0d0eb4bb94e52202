package com.galmeren.eas.mobile.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.EASSync;
import com.galmeren.eas.mobile.ui.activity.ProgressView;

/**
 * Passes the day view's sync progress codes to the shared progress screen, except while a restore
 * is running (as CalendarDayEventViewSyncHandler).
 */
final class ProgressHandler extends Handler {
    final CalendarDayView view;

    ProgressHandler(CalendarDayView calendardayview) {
        view = calendardayview;
    }

    public final void handleMessage(Message message) {
        if (!EASSync.flgRestoring)
            ProgressView.uiHandler.sendEmptyMessage(message.what);
    }
}
