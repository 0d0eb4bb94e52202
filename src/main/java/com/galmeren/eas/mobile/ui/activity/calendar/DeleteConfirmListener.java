package com.galmeren.eas.mobile.ui.activity.calendar;

import android.content.DialogInterface;

import com.galmeren.eas.util.HashUtil;

/**
 * OK of the day view's delete dialog: actionType 0 deletes the selected event, 3 and 6 cancel or
 * decline the meeting.
 */
final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final CalendarDayView view;

    DeleteConfirmListener(CalendarDayView calendardayview) {
        view = calendardayview;
    }

    public final void onClick(DialogInterface dialog, int which) {
        if (view.actionType == 0)
            CalendarDayView.deleteSelectedEvent(view, HashUtil.key);
        else
            CalendarDayView.respondToMeeting(view);
    }
}
