package com.galmeren.eas.mobile.ui.activity.calendar;

import com.galmeren.eas.sync2.SyncRunner;
import com.galmeren.eas.util.HashUtil;

/**
 * Cancels (actionType 3, organizer: the cancellation goes to the attendees) or declines
 * (actionType 6: the answer goes to the organizer) the selected meeting, removes it from the
 * phone, then closes the progress screen (request 7), which refetches the day.
 */
final class MeetingResponseThread extends Thread {
    final CalendarDayView view;

    MeetingResponseThread(CalendarDayView calendardayview) {
        view = calendardayview;
    }

    public final void run() {
        try {
            if (view.actionType == 3)
                SyncRunner.sendMeetingRequest(view.account, view.selectedEvent, 3, view.selectedEvent.getAttendees());
            else
                SyncRunner.sendMeetingRequest(view.account, view.selectedEvent, 4, view.selectedEvent.getOrganizerEmail());
        } catch (Exception e) {
            e.printStackTrace();
        }
        CalendarDayView.removeRespondedEvent(view, HashUtil.key);
        view.finishActivity(7);
    }
}
