package com.galmeren.eas.mobile.ui.activity.calendar;

import android.os.Handler;
import android.os.Message;

import com.galmeren.eas.mobile.ui.activity.R;
import com.galmeren.eas.util.HashUtil;
import com.galmeren.eas.util.ScheduleManager;

/**
 * Result of the day view's calendar sync (runSync): closes the progress screen (request 2) and
 * releases the wake lock; what 0 shows errMsg, the queue's 109 reloads the day from the synced
 * tables.
 */
final class SyncResultHandler extends Handler {
    final CalendarDayView view;

    SyncResultHandler(CalendarDayView calendardayview) {
        view = calendardayview;
    }

    public final void handleMessage(Message message) {
        view.finishActivity(2);
        try {
            if (view.wakeLock != null && view.wakeLock.isHeld())
                view.wakeLock.release();
        } catch (Exception e) {
        }
        if (message.what == 0) {
            String text = message.getData().getString("errMsg");
            view.showMessageDialog(text == null ? "Error" : text, view.getString(R.string.title_calendar_sync));
        } else {
            HashUtil.map.put(view.account.getEmail(), Boolean.FALSE);
            ScheduleManager.directPushEnabled = true;
            view.startFetch();
        }
    }
}
